/*
 * Main screen of the app: it hosts five content fragments inside a sliding-menu activity and wires
 * the side menus and SIP call events around them. onCreate finds the current gateway from the
 * application or the database and makes sure a settings row exists for it. It caches both as JSON
 * in shared preferences, schedules health reminder alarms and sends two start-up broadcasts. It
 * then restores saved fragments and builds the sliding menu, which ends by choosing the first tab
 * through onTabSelcted. Each tab switch hides every fragment, shows or lazily adds the chosen one,
 * and sets the menu mode: left plus right for tab 2, left only otherwise.
 */
package cn.by88990.smarthome.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.SoftwareSettings;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.dao.SecurityDao;
import cn.by88990.smarthome.dao.SoftwareSettingDao;
import cn.by88990.smarthome.fragment.HealthFragment;
import cn.by88990.smarthome.fragment.HealthLeftMenuFragment;
import cn.by88990.smarthome.fragment.NewIntelligentizeControlFragment;
import cn.by88990.smarthome.fragment.NewMainFragment;
import cn.by88990.smarthome.fragment.RightMenuFragment;
import cn.by88990.smarthome.fragment.SecurityFragment;
import cn.by88990.smarthome.fragment.SetFragment;
import cn.by88990.smarthome.healthy.CallAlarm;
import cn.by88990.smarthome.healthy.Contants;
import cn.by88990.smarthome.healthy.bo.HealthRemind;
import cn.by88990.smarthome.healthy.dao.HealthremindDao;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.ScreenInfo;
import cn.by88990.smarthome.util.SkinSettingManager;

import com.alibaba.fastjson.JSON;
import com.syronor.sdk.ISimpleListener;
import com.syronor.sdk.SipCoreManager;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 *@类描述：MainActivity(主页)
 */
public class MainActivity extends SlidingFragmentActivity implements ISimpleListener.onCallStateChangedListener,ISimpleListener.onRegistrationStateChangedListener{

	private static final String TAG = "MainActivity";
	private SkinSettingManager mSettingManager;
	/**
	 * View ids that onResume looks up and skins; there is one id, so one LinearLayout.
	 */
	private int[] layouts = { R.id.main };
	private LinearLayout[] layout;
	private Context context;
	/** 左右滑动菜单 **/
	protected SlidingMenu mSlidingMenu;
	public static int fragmentIndex = 0;
	private FragmentManager fragmentManager;
	private NewMainFragment newSceneFragment;//场景界面
	private NewIntelligentizeControlFragment intelligentizeControlFragment;//智能控制界面
	private HealthFragment healthFragment;//健康管理
	private SecurityFragment securityFragment;//视频
	private SetFragment setFragment;//设置界面
	private Handler copyshandler;
	private SharedPreferences mysharedpreference;
	private BoYunApplication application;
	private Gateway gateway;
	private DeviceItemDao deviceItemDao;
	private SecurityDao securityDao;
	/** 退出时间 **/
	private long exitTime = 0;
	private FragmentTransaction transaction;
	/***宽高**/
	private ScreenInfo screenInfo;
	private Fragment[] mFragments;


	private int whatf;
	/**
	 * Set to true each time the security tab is shown; nothing in this class sets it back to
	 * false.
	 */
	public static boolean ismultiviewfragment=false;
	
	private final String FROMMAIN = "frommain";
	/**
	 * UDP gateway id, used as the prefix of the per-gateway "choosehome" preference key read by
	 * initContentFragment.
	 */
	private String updateid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=BoYunApplication.getInstance();
		context=this;
		screenInfo=new ScreenInfo(MainActivity.this);
		Log.e(TAG, "onCreate called.");
		// This preference file holds the gateway JSON under "gatway", the settings JSON under
		// "softwaresetjson" and the per-gateway "choosehome" tab choice.
		mysharedpreference=getSharedPreferences(Constat.SaveWeather, Context.MODE_PRIVATE);
		application.addActivity(this);
		MyCamera.init();
		Log.e(TAG, "MyCamera.init();");
		// The key is spelled "gatway"; any reader must use the same spelling.
		if(BoYunApplication.getInstance()!=null&&BoYunApplication.getInstance().getGateway()!=null){
			String gatewayjson=JSON.toJSONString(BoYunApplication.getInstance().getGateway());
			Log.e("gatewayjson", gatewayjson);
			mysharedpreference.edit().putString("gatway", gatewayjson).commit();
		}
		// With no gateway in the application, the last logged-in gateway from the database is used
		// and published back to the application, so later code can read it from there.
		if(BoYunApplication.getInstance().getGateway()==null){
				gateway = new GatewayDao(context).selLastLoginUser();
				updateid=gateway.getUdpGatewayId();
				BoYunApplication.getInstance().setGateway(gateway);
		}else{
			gateway=BoYunApplication.getInstance().getGateway();
			updateid=gateway.getUdpGatewayId();
		}
		SoftwareSettings softwareSettings=null;
		// Settings are kept per gateway id; when none are stored, a row with all six flags set to
		// 0 is inserted. An insert failure is only printed, so the in-memory defaults are still
		// used below.
		if(gateway!=null&&gateway.getUdpGatewayId()!=null){
			softwareSettings=new SoftwareSettingDao(context).selSoftwareSettingByGatewayId(gateway.getUdpGatewayId());
			if(softwareSettings==null){
				softwareSettings=new SoftwareSettings();
				softwareSettings.setGatewayId(gateway.getUdpGatewayId());
				softwareSettings.setIsAlarmVoice(0);
				softwareSettings.setIsnotification(0);
				softwareSettings.setIsRunningExit(0);
				softwareSettings.setIsspread(0);
				softwareSettings.setIsStartRoot(0);
				softwareSettings.setIsVibrate(0);
				try{
				new SoftwareSettingDao(context).insSoftwareSetting(softwareSettings);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		if(BoYunApplication.getInstance()!=null&&BoYunApplication.getInstance().getGateway()!=null){
			String gatewayjson=JSON.toJSONString(BoYunApplication.getInstance().getGateway());
			Log.e("gatewayjson", gatewayjson);
			mysharedpreference.edit().putString("gatway", gatewayjson).commit();
		}
		if(BoYunApplication.getInstance().getGateway()==null){
				gateway = new GatewayDao(context).selLastLoginUser();
				BoYunApplication.getInstance().setGateway(gateway);
		}else{
			gateway=BoYunApplication.getInstance().getGateway();
		}
		// The settings are published to the application and cached as JSON, so code without
		// database access can read them.
		if(softwareSettings!=null){
			BoYunApplication.getInstance().setSoftwareSettings(softwareSettings);
			String softwaresetjson=JSON.toJSONString(softwareSettings);
			Log.e("softwaresetjson", softwaresetjson);
			mysharedpreference.edit().putString("softwaresetjson", softwaresetjson).commit();
		}
		deviceItemDao=new DeviceItemDao(context);
		securityDao = new SecurityDao(context);
		setContentView(R.layout.main);
		String whatfstring = getIntent().getStringExtra("whatf");
		if(whatfstring!=null&&!whatfstring.equals("")){
			Integer.parseInt(whatfstring);
			Log.e("log", whatfstring);
		}
		
		// Alarms are registered again on every create; because each uses the remind id as its
		// request code with FLAG_CANCEL_CURRENT, a repeat replaces the earlier alarm instead of
		// adding one.
		setalarm();
		deviceItemDao = new DeviceItemDao(context);
		// Only receivers registered with LocalBroadcastManager in this process get this intent; it
		// carries a null "receData" and flag 2.
		Intent hbIntent = new Intent(Constat.long_connect_action);
		byte[] receData = null;
		hbIntent.putExtra("receData", receData);
		hbIntent.putExtra("flag", 2);
		LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(hbIntent);
		// This one is a normal system broadcast with action "frommain" and extra from="main".
		Intent intentsensor = new Intent();
		intentsensor.setAction(FROMMAIN);
		intentsensor.putExtra("from", "main");
		context.sendBroadcast(intentsensor);
		// The fragment manager must be set before RestoreFragment and initSlidingMenu, since both
		// use it and initSlidingMenu ends by selecting the first tab.
		fragmentManager = getSupportFragmentManager();
		RestoreFragment(savedInstanceState);
		initSlidingMenu();
	}
	
	/**判断服务是否运行
	 * @param mContext
	 * @param servicename
	 * @return
	 */
	private boolean isServicework(Context mContext,String servicename) {
		// Checks at most 40 running services and compares each full class name exactly with
		// servicename; an empty list gives false.
		boolean iswork = false;
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(servicename)) {
				iswork = true;
				break;
			}
		}
		return iswork;
		
	}


	private void initSlidingMenu() {
		mSlidingMenu = getSlidingMenu();
		// The menu dims by 0.25 while opening, and its content scrolls at half the speed of the
		// page above it.
		mSlidingMenu.setFadeDegree(0.25f);
		// 设置触摸屏幕的模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.5f);

		mSlidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
			}
		});

		mSlidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
			}
		});

		// The menu is three quarters of the screen width; the multiply comes first so integer
		// division keeps precision, e.g. 1080 px gives 3240 / 4 = 810 px.
		mSlidingMenu.setBehindWidth((screenInfo.getWidth() * 3) / 4);
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				if (mSlidingMenu.getMode() == SlidingMenu.LEFT) {
				}
			}
		});

		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				if (mSlidingMenu.getMode() == SlidingMenu.LEFT) {
				}
			}
		});
		initContentFragment();
	}
	
	private void initContentFragment(){
		// A stored value of 0 (the default) means no saved choice: tab 0, or tab 2 when there are
		// no device and no camera numbers. Any other value is tab+1, e.g. 4 opens tab 3.
		int choosefrome=mysharedpreference.getInt(updateid+"choosehome", 0);
        DeviceInfoDao deviceInfoDao=new DeviceInfoDao(context);
        CameraDao cameraDao=new CameraDao(context);
    	List<Integer> deviceinfos=deviceInfoDao.selAllDeviceInfoNos();
    	List<Integer> cameras=cameraDao.selAllCameraNos();
    	int what=0;
    	if(choosefrome==0){
    		if((deviceinfos==null||deviceinfos.size()<=0)&&(cameras==null||cameras.size()<=0)){
    			what=2;// 没有设备和摄像头时显示健康管理
    		}
    	}else{
    		what=choosefrome-1;
    	}
		onTabSelcted(what, true);
	}


	/**
	 * Mode 1 puts RightMenuFragment in the left menu slot alone; mode 2 puts
	 * HealthLeftMenuFragment on the left and adds a secondary right menu with RightMenuFragment.
	 * Other values only change the SlidingMenu mode. Each call replaces the menu fragments with
	 * new instances.
	 */
	public void setMenumode(int mode) {
		mSlidingMenu.setMode(mode);
		switch (mode) {
		case 1:
			setBehindContentView(R.layout.menu_left_layout);
			Fragment mRightFragm = new RightMenuFragment();
			fragmentManager.beginTransaction().replace(R.id.menu_left_fragment, mRightFragm).commit();
			break;
		case 2:
			setBehindContentView(R.layout.menu_left_layout);
			Fragment mFrag = new HealthLeftMenuFragment();
			fragmentManager.beginTransaction().replace(R.id.menu_left_fragment, mFrag).commit();
			mSlidingMenu.setSecondaryMenu(R.layout.menu_right_layout);
			Fragment mRightFrag = new RightMenuFragment();
			fragmentManager.beginTransaction().replace(R.id.menu_right_fragment, mRightFrag).commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Type 1 opens the primary menu; any other value opens the secondary menu, which only exists
	 * after setMenumode(2).
	 */
	public void showLeftOrRightMenu(int type){
		if(type==1){
			mSlidingMenu.showMenu(true);
		}else{
			mSlidingMenu.showSecondaryMenu(true);
		}
	}

	/**
	 * With flag true the menu mode is set before the tab changes; with flag false it is set 100 ms
	 * after the toggle below, so the menu is not rebuilt while it is still sliding. Tab 2 always
	 * gets mode 2, every other tab mode 1.
	 */
	public void onTabSelcted(final int index, boolean flag) {
		if (flag) {
			if (index == 2) {
				setMenumode(2);
			} else {
				setMenumode(1);
			}
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有的Fragment，避免fragment的重叠
		hideFragments(transaction);
		switch (index) {
		case 0:
			// Fragments are created once and then only hidden and shown, so each keeps its state
			// between tab switches.
			if (newSceneFragment == null) {
				newSceneFragment = new NewMainFragment();
				transaction.add(R.id.content_frame, newSceneFragment);
			} else {
				transaction.show(newSceneFragment);
			}
			BoYunApplication.getInstance().setActivityFlag(156);
				Intent intent = new Intent(Constat.newSceneFragment_action);
				// The event value is 1<<8 | 1, which is 257.
				intent.putExtra("event", 1<<8 |1);
				intent.putExtra("cmdtype", "refreshsave");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			break;
		case 1:
			if (intelligentizeControlFragment == null) {
				intelligentizeControlFragment = new NewIntelligentizeControlFragment();
				transaction.add(R.id.content_frame, intelligentizeControlFragment);
			} else {
				transaction.show(intelligentizeControlFragment);
				// Hiding and showing a fragment does not run its lifecycle onResume, so tabs 1 to
				// 4 call it directly to refresh when shown again; tab 0 relies on the broadcast
				// above.
				intelligentizeControlFragment.onResume();
			}
			BoYunApplication.getInstance().setActivityFlag(164);
			break;
		case 2:
			if (healthFragment == null) {
				healthFragment = new HealthFragment();
				transaction.add(R.id.content_frame, healthFragment);
			} else {
				transaction.show(healthFragment);
				healthFragment.onResume();
			}
			BoYunApplication.getInstance().setActivityFlag(159);
			break;
		case 3:
			if (securityFragment == null) {
				securityFragment = new SecurityFragment();
				ismultiviewfragment=true;
				transaction.add(R.id.content_frame, securityFragment);
			} else {
				transaction.show(securityFragment);
				ismultiviewfragment=true;
				securityFragment.onResume();
			}
			break;
		case 4:
			if (setFragment == null) {
				setFragment = new SetFragment();
				transaction.add(R.id.content_frame, setFragment);
			} else {
				transaction.show(setFragment);
				setFragment.onResume();
			}
			break;
		}
		transaction.commit();
		// Toggling after the commit flips the menu, so a tab picked from an open menu closes it.
		mSlidingMenu.toggle();
		if (!flag) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (index == 2) {
						setMenumode(2);
					} else {
						setMenumode(1);
					}
				}
			}, 100);
		}
	}
	/**
	 * 隐藏Fragment
	 *            
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that have been created are hidden; null fields are skipped.
		if (newSceneFragment != null) {
			transaction.hide(newSceneFragment);
		}
		if (intelligentizeControlFragment != null) {
			transaction.hide(intelligentizeControlFragment);
		}
		if (healthFragment != null) {
			transaction.hide(healthFragment);
		}
		if (securityFragment != null) {
			transaction.hide(securityFragment);
		}
		if (setFragment != null) {
			transaction.hide(setFragment);
		}
	}

	/**
	 * 恢复Fragment
	 * @param savedInstanceState
	 */
	private void RestoreFragment(Bundle savedInstanceState) {
		// The keys must match those written in onSaveInstanceState. Without this, the fields would
		// be null after recreation and onTabSelcted would add new fragments on top of the ones the
		// framework restored.
		if (savedInstanceState != null) {
			newSceneFragment = (NewMainFragment) fragmentManager.getFragment(savedInstanceState, "newSceneFragment");
			intelligentizeControlFragment = (NewIntelligentizeControlFragment) fragmentManager.getFragment(savedInstanceState, "intelligentizeControlFragment");
			healthFragment = (HealthFragment) fragmentManager.getFragment(savedInstanceState, "healthFragment");
			securityFragment = (SecurityFragment) fragmentManager.getFragment(savedInstanceState, "securityFragment");
			setFragment = (SetFragment) fragmentManager.getFragment(savedInstanceState, "setFragment");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The gateway is saved as a Serializable so onRestoreInstanceState can put it back into
		// the application.
		outState.putSerializable("gatway",   BoYunApplication.getInstance().getGateway());
		// 保存Fragment
		if (newSceneFragment != null) {
			fragmentManager.putFragment(outState, "newSceneFragment", newSceneFragment);
		}
		if (intelligentizeControlFragment != null) {
			fragmentManager.putFragment(outState, "intelligentizeControlFragment", intelligentizeControlFragment);
		}
		if (healthFragment != null) {
			fragmentManager.putFragment(outState, "healthFragment", healthFragment);
		}
		if (securityFragment != null) {
			fragmentManager.putFragment(outState, "securityFragment", securityFragment);
		}
		if (setFragment != null) {
			fragmentManager.putFragment(outState, "setFragment", setFragment);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so it puts the saved gateway back and reads the fragment references
		// again.
		BoYunApplication.getInstance().setGateway((Gateway) savedInstanceState.getSerializable("gatway"));
		RestoreFragment(savedInstanceState);
	}

	/**
	 * 不把任务移到后台，直接返回 true
	 */
	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		// Returns true without calling super, so the task is never moved to the back by this call.
		return true;
	}
	
	/**设置闹钟
	 * 
	 */
	private void setalarm(){
		PendingIntent sender;
		HealthremindDao healthremindDao=new HealthremindDao(MainActivity.this);
		List<HealthRemind> reminds=healthremindDao.selAllHealthremind();
		if(reminds==null||reminds.size()==0){
			return;
		}
		for(int i=0;i<reminds.size();i++){
			Calendar c = Calendar.getInstance();
			String time=reminds.get(i).getAlarmTime();
			Log.e("time", time);
			// The alarm time is read as "hour:minute"; a value without ':' throws
			// ArrayIndexOutOfBoundsException at index 1 and non-digits throw
			// NumberFormatException, and neither is caught here.
			int hourOfDay=Integer.valueOf(time.split(":")[0]);
			int minute=Integer.valueOf(time.split(":")[1]);
			
			//设置当前时间  
			c.setTimeInMillis(System.currentTimeMillis());
			
			// The calendar now holds today's date at the reminder time with seconds and
			// milliseconds cleared, so the trigger falls on the exact minute.
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);  
			c.set(Calendar.MINUTE, minute);  
			c.set(Calendar.SECOND, 0);  
			c.set(Calendar.MILLISECOND, 0);  
			// The remind id is the PendingIntent request code, giving each remind its own alarm
			// slot; FLAG_CANCEL_CURRENT replaces any earlier intent so the new remind extra is
			// delivered.
			int senderrequestCode=reminds.get(i).getId();
			int nowDay=Contants.getNowWeek();
			Intent againIntent=new Intent(MainActivity.this,CallAlarm.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("remind", reminds.get(i));
			againIntent.putExtras(bundle); 
			sender=PendingIntent.getBroadcast(MainActivity.this, senderrequestCode, againIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am;  
			am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
			String str1=reminds.get(i).getAlarmRepeat();
			// Repeat days are stored as a comma-separated list and turned into day numbers for the
			// Contants helpers.
			String[] setStr=str1.split(",");
			int[] dayOfNum=Contants.getDayOfNum(setStr);
			int setDay=Contants.getResultDifferDay(dayOfNum,nowDay);
			int differDay=Contants.compareDayNowToNext(nowDay, setDay);
			// differDay 0 means the next repeat day is today. If Contants.differSetTimeAndNowTime
			// accepts today's time, the alarm fires today; otherwise it moves to the next repeat
			// day, a full 7 days ahead when today is the only one.
			if(differDay==0){
				if(Contants.differSetTimeAndNowTime(c.getTimeInMillis())){
					am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);  
					Log.e("log", str1+differDay+"..."+c.getTimeInMillis());
				}else{
					int nextDiffer=7;
					// nextDiffer keeps the smallest differ between 1 and 6 over the repeat days;
					// for example differs {0, 2, 5} give 2, so the alarm is set two times
					// getDifferMillis(1) later, if that helper is linear.
					for(int d:dayOfNum){
						int differ=Contants.compareDayNowToNext(nowDay, d);
						if(differ>0&&differ<nextDiffer){
							nextDiffer=differ;
						}
					}
					am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis()+Contants.getDifferMillis(nextDiffer), sender);  
					Log.e("log", str1+nextDiffer+"..."+(c.getTimeInMillis()+Contants.getDifferMillis(nextDiffer)));
				}
			}else{
				// A non-zero differDay moves the trigger ahead from today's time by
				// getDifferMillis(differDay).
				am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis()+Contants.getDifferMillis(differDay), sender);
				Log.e("log", str1+differDay+"..."+(c.getTimeInMillis()+Contants.getDifferMillis(differDay)));
				
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Looks up the default home screen activity so the back key can open it.
		PackageManager pm = this.getPackageManager();
	      Intent homeIntent = new Intent(Intent.ACTION_MAIN)
	                .addCategory(Intent.CATEGORY_HOME);
	        ResolveInfo homeInfo = pm
	                .resolveActivity(homeIntent, 0);//模拟 home的点击功能。
	 
	        boolean flag = false;
	        // A first back press starts the home activity in a new task, which sends the app to
	        // the background while this activity stays alive, and the event is consumed. Held-down
	        // repeats and other keys go to super.
	        if ((keyCode == KeyEvent.KEYCODE_BACK
	                &&event.getRepeatCount() == 0)) {
	            ActivityInfo ai = homeInfo.activityInfo;
	            Intent i = new Intent(Intent.ACTION_MAIN);
	            i.addCategory(Intent.CATEGORY_LAUNCHER);
	            i.setComponent(new ComponentName(ai.packageName, ai.name));
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(i);
	            flag = true;
	        } else {
	            flag = super.onKeyDown(keyCode, event);
	        }
	 
	        return flag;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.d(TAG , "onConfigurationChanged() - 语言改变");
	    // Relaunches the package's launch activity with CLEAR_TOP, so activities above it are
	    // removed and the UI is rebuilt with the new configuration. Android calls this only for
	    // changes the activity declares it handles.
	    Intent i = getBaseContext().getPackageManager()
	            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skin is applied again on each resume, so a skin changed elsewhere shows when the
		// user returns.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) this.findViewById(layouts[i]);
			// 判断皮肤资源,并使用皮肤
			mSettingManager = new SkinSettingManager(this, layout[i]);
			// 初始化皮肤
			mSettingManager.initSkins();
		}
		Log.e(TAG, "onResume called....");
		// Removing before adding keeps a single registration of this listener across repeated
		// resumes.
		SipCoreManager.removeListener(this);
		SipCoreManager.addListener(this);
		// Only the first call is checked; if it is incoming, in early media or streaming, the call
		// screen is reopened so an ongoing call is not hidden behind this screen.
		if (SipCoreManager.getCalls().length > 0) {
			LinphoneCall call = SipCoreManager.getCalls()[0];
			LinphoneCall.State callState = call.getState();
			Log.e(TAG, " callState = " + callState.toString());
			if (callState == LinphoneCall.State.IncomingReceived || callState == LinphoneCall.State.CallIncomingEarlyMedia || callState == LinphoneCall.State.StreamsRunning) {
				startActivity(new Intent(this, InCallActivity.class));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared camera status map held by the application; the map is null-checked
		// because the application may not have one.
		Map<String, Integer> cameraStatusMap = BoYunApplication.getInstance().getStatemap();
		if (cameraStatusMap != null) {
			cameraStatusMap.clear();
		}
		securityDao.selAllCamera(-1);
		// Pairs with the add in onResume so the SIP manager stops calling this destroyed activity.
		SipCoreManager.removeListener(this);
		Log.e(TAG, "onDestroy called.");
	}

	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
		
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, final LinphoneCall.State state, String message) {
		// An incoming call opens the call screen at once. An outgoing call picks the video or
		// audio screen from its current parameters, and the end, error and released states are
		// only logged.
		if (state==LinphoneCall.State.IncomingReceived) {
			Log.e(TAG, " @@@@@@@@@@@@@@@@@@@@@@@@@");
			startActivity(new Intent(this,InCallActivity.class));
		}else if (state == LinphoneCall.State.OutgoingInit) {
			Log.e(TAG, " onCallStateChanged :: OutgoingInit");
			if (call.getCurrentParamsCopy().getVideoEnabled()) {
				startVideoCall(call);
			}else{
				startAudioCall(call);
			}
		}else if (state == LinphoneCall.State.CallEnd
				|| state == LinphoneCall.State.Error
				|| state == LinphoneCall.State.CallReleased) {
			// Only these three exact message texts are logged; any other end message is ignored.
			if (message != null && message.equals("Call declined.")) {
				Log.e(TAG, " Call declined.");
			}else if (message != null && message.equals("User not found.")) {
				Log.e(TAG, " User not found");
			}else if (message != null && message.equals("Incompatible media parameters.")) {
				Log.e(TAG, "Incompatible media parameters");
			}
		}
	}
	
	public void startVideoCall(LinphoneCall mCall) {
		// The video call screen gets isVideoEnabled=true and isSurveillance=false.
		Intent intent = new Intent(MainActivity.this,InCallActivity.class);
		intent.putExtra("isVideoEnabled", true);
		intent.putExtra("isSurveillance", false);
		startActivity(intent);
	}
	
	public void startAudioCall(LinphoneCall mCall) {
		// The audio call screen gets only isVideoEnabled=false; no isSurveillance extra is set.
		Intent intent = new Intent(MainActivity.this,InCallActivity.class);
		intent.putExtra("isVideoEnabled", false);
		startActivity(intent);
	}
	
}
