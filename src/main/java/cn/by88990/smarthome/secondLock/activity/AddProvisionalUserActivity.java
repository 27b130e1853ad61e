/*
 * Adds a temporary user to a smart lock and then records that user locally. The form collects a
 * name, a password pre-filled with six random digits, a use-time value and an expiry date picked
 * on wheels. saveProvisionalUser checks these values, builds a ZCL frame through ZCLAction, sends
 * it with DcAction and starts an 8-second timeout. The lock's reply comes back through the
 * SecondLockCallback listener registered in onResume as addProvisionalUser; on success it posts
 * doUserBind, which picks a free bind number and writes a bind record through TableOperate.
 * TableOperate's onResult then hands write results to proTmResult, which stores the record in
 * LockUserMemberBindDao and closes the screen, and hands sync results to proReadTable.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.secondLock.dao.LockUserMemberBindDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.ScreenInfo;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;
import cn.by88990.smarthome.wheel.callout.NumericWheelAdapter;
import cn.by88990.smarthome.wheel.callout.OnWheelChangedListener;
import cn.by88990.smarthome.wheel.callout.WheelView;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Description:添加临时用户
 */
public class AddProvisionalUserActivity extends Activity implements View.OnClickListener, SecondLockCallback.onLockProvisionalUserAddCompletedListener{

	private static final String TAG = "AddProvisionalUserActivity";
	// 上下文 
	private Context context;
	private SkinSettingManager mSettingManager;
	// 容器id集合
	private int[] layouts = { R.id.background_ll };
	// 容器集合
	private LinearLayout[] layout;
	// popupwindow消失，针对临时用户不需要回调
	private int whatpop = -1;
	// 操作类型，3为添加临时用户
	private int action = 16;
	// 端点
	private int endPoint = 1;
	// 回调类型
	private int callbackId = 0;
	// 智能锁信息
	private DeviceItem lock;
	// zcl指令操作action
	private ZCLAction zclAction;
	// 长连接action
	private DcAction dcAction;
	// 设备address
	private String deviceAddress;
	// 设备编号
	private int deviceInfoNo;
	// 标题栏
	private TextView title_tv;
	// 临时用户名称
	private EditText provisional_user_name_tv;
	// 截止开始计时的时间《结束时间减去开始时间》
	private EditText provisional_lock_time_tv;
	// 截止时间
	private TextView provisional_invalid_date_tv;
	// 随机生成的密码
	private EditText provisional_user_pwd_tv;
	// 保存按钮
	private Button save_provisionaluser_btn;
	// 生成按钮
	private Button generate_pwd_bt;
	// 选择截止时间的PopupWindow
	private PopupWindow popupWindow;
	/**
	 * Reused on every save: it is cleared first, then filled with the pwd, expirationTime and
	 * useTime keys and passed to getSecondDoorZCL.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	// 屏幕宽高
	private int phonewidth;
	private int phoneheight;
	// 日历图标宽高
	private int calendarw;
	private int calendarh;
	// 进度条
	private Dialog progDialog;
	/**
	 * Its height sets every wheel's text size to 3% of the screen height, so a 1920-pixel-high
	 * screen gives 57.
	 */
	private ScreenInfo screenInfo;
	// 锁的用户数据库操作类
	private LockUserMemberBindDao lockUserMemberBindDao;
	// 锁的用户关联
	private LockUserMemberBindBo lockUserMemberBindBo;
	// 智能锁临时用户IndexId
	private int lockerIndex;

	/**
	 * The wheel listeners refresh these fields from all five wheels on each change, then rebuild
	 * newBirthday from them.
	 */
	private int newYear;// 年
	private int newMonth;// 月
	private int newDay;// 日
	private int newHour;// 时
	private int newMin;// 分
	/**
	 * Holds the "yyyy-MM-dd HH:mm" string that the picker's confirm button copies into the expiry
	 * field.
	 */
	private String newBirthday;
	
	// 2次设值的标志
	private boolean secondDone = false;
	
	// 操作超时消息handler
	private int operTimeoutMsg = -2;
	/**
	 * Milliseconds after sending before operTimeoutMsg fires; addProvisionalUser and proTmResult
	 * remove that message when a reply arrives first.
	 */
	private int operTime = 8000;
	
	/** 创建活动时由系统调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManager here and removed again in onDestroy.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.lock_add_provisionaluser);
		screenInfo = new ScreenInfo(this);
		lock = (DeviceItem) getIntent().getSerializableExtra("lock");
		// The screen needs the DeviceItem passed under "lock"; without it, the activity closes
		// before any field or receiver is set up.
		if (lock == null) {
			finish();
			return;
		}
		context = this;
		// Address, endpoint and device number all come from the passed lock; addProvisionalUser
		// compares replies against deviceAddress.
		deviceAddress=lock.getExtAddr();
		endPoint = lock.getEndPoint();
		deviceInfoNo=lock.getDeviceNo();
		// Listens for connection-state broadcasts; the receiver closes the screen when flag is -3.
		BroadcastUtil.recBroadcast(receiver, context, Constat.second_lock_provisional_user_set_action);
		phonewidth = PhoneTool.getViewWandH(AddProvisionalUserActivity.this)[0];
		phoneheight = PhoneTool.getViewWandH(AddProvisionalUserActivity.this)[1];
		// Icon size scales with screen height against a 1920 base, so a 1280-pixel height gives
		// 1280*125/1920 = 83 wide and 1280*100/1920 = 66 high.
		calendarw = phoneheight * 125 / 1920;
		calendarh = phoneheight * 100 / 1920;
		initObj();
		findView();
	}
	
	/***
	 * 活动可见是由系统调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BoYunApplication.getInstance().setActivityFlag(178);
		// Each container listed in layouts is looked up again on every resume, and a new
		// SkinSettingManager applies the current skin to it.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		// Lock replies reach addProvisionalUser only while this listener is set; onDestroy clears
		// it.
		SecondLockCallback.setLockProvisionalUserAddListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		provisional_user_name_tv = (EditText) findViewById(R.id.provisional_user_name_tv);
		provisional_user_pwd_tv = (EditText) findViewById(R.id.provisional_user_pwd_tv);
		provisional_lock_time_tv = (EditText) findViewById(R.id.provisional_lock_time_tv);
		provisional_invalid_date_tv = (TextView) findViewById(R.id.provisional_invalid_date_tv);
		provisional_invalid_date_tv.setOnClickListener(this);
		Drawable birthday_tvdrawable = getResources().getDrawable(R.drawable.calendar_icon);
		birthday_tvdrawable.setBounds(0, 0, calendarw, calendarh);
		provisional_invalid_date_tv.setCompoundDrawables(null, null, birthday_tvdrawable, null);
		save_provisionaluser_btn = (Button) findViewById(R.id.save_provisionaluser_btn);
		save_provisionaluser_btn.setOnClickListener(this);
		generate_pwd_bt = (Button) findViewById(R.id.generate_pwd_bt);
		generate_pwd_bt.setOnClickListener(this);
		// All three inputs are emptied and lose focus before the defaults below are filled in.
		provisional_user_name_tv.setText("");
		provisional_user_name_tv.clearFocus();
		provisional_invalid_date_tv.setText("");
		provisional_invalid_date_tv.clearFocus();
		provisional_lock_time_tv.setText("");
		provisional_lock_time_tv.clearFocus();
		title_tv.setText(R.string.add_provisional_user);
		// Default use-time value; saveProvisionalUser accepts only 1 to 255.
		provisional_lock_time_tv.setText("5");
		// The password field starts with a random value, and the generate button replaces it
		// later.
		generateNewPwd();
		initTime();
	}
	
	// 截止时间设置默认为1周后
	private void initTime(){
		// Only the first 16 characters are kept, so the value matches the "yyyy-MM-dd HH:mm"
		// offsets that chooseBirthDay parses and the ":59" that saveProvisionalUser appends.
		newBirthday = DateUtil.getNextWeekTime().substring(0, 16);
		provisional_invalid_date_tv.setText(newBirthday);
	}

	/**
	 * Description：初始化对象
	 */
	private void initObj() {
		this.dcAction = new DcAction(context);
		this.zclAction = new ZCLAction(context);
		progDialog = MyDialog.getMyDialog(context);
		// Reads the existing bind numbers and inserts the new bind row once the table write
		// succeeds.
		lockUserMemberBindDao=new LockUserMemberBindDao(context);
	}

	// 返回主界面
	public void back(View view) {
		doback();
	}

	/**
	 * 返回
	 */
	private void doback() {
		// The historyRecord broadcast is sent only when whatpop differs from -1; the screen
		// finishes either way.
		if (whatpop != -1) {
			Intent intent = new Intent();
			intent.setAction(Constat.historyRecord_action);
			intent.putExtra("type", "addnumber");
			intent.putExtra("whatpop", String.valueOf(whatpop));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		finish();
	}

	// 销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		MyDialog.dismiss(progDialog);
		AppManager.getAppManager().finishActivity(this);
		// Clearing the listener stops later lock replies from calling into this destroyed
		// activity.
		SecondLockCallback.setLockProvisionalUserAddListener(null);
		// 不再接收之后别的界面的写表、读表结果
		if (tableOperate != null) tableOperate.mFinish();
		System.gc();
	}


	//控制事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.provisional_invalid_date_tv://选择截止时间
			chooseBirthDay();
			break;
		case R.id.save_provisionaluser_btn://保存
			saveProvisionalUser();
			break;
		case R.id.generate_pwd_bt://产生密码
			generateNewPwd();
			break;
		}
	}
	
	// 随机生成六位数字的密码
	private void generateNewPwd(){
		// Each of the six draws is 0 to 9 and is appended as text, so leading zeros survive, for
		// example "034512".
		SecureRandom random = new SecureRandom();
		String result = "";
		for (int i = 0; i < 6; i++) {
			int intVal = random.nextInt(10);
			result += String.valueOf(intVal);
		}
		provisional_user_pwd_tv.setText(result);
	}
	
	
	/**
	 * 选择到期时间 yyyy-MM-dd HH:mm:ss 滚轮
	 * 
	 */
	private void chooseBirthDay() {
		// Every tap inflates a new popup and replaces the previous popupWindow reference.
		View view = LayoutInflater.from(context).inflate(R.layout.lock_provision_day_pop, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent), 2);
		popupWindow.showAtLocation(view, 80, 0, 0);
		popupWindow.setOutsideTouchable(false);
		ImageView setBirthdayConfirm = (ImageView) view.findViewById(R.id.setBirthdayConfirm);
		// 确定
		setBirthdayConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm copies whatever newBirthday holds at that moment; cancel leaves the
				// field unchanged.
				provisional_invalid_date_tv.setText(newBirthday);
				provisional_invalid_date_tv.setTextColor(getResources().getColor(R.color.black));
				popupWindow.dismiss();
			}
		});
		// 取消
		ImageView birthday_pop_cancel = (ImageView) view.findViewById(R.id.birthday_pop_cancel);
		birthday_pop_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		TextView title_tv=(TextView) view.findViewById(R.id.birthday_pop_title);
		title_tv.setText(R.string.lock_invalid_date);

		// 选择分
		final WheelView min_wv = (WheelView) view.findViewById(R.id.min_wv);
		min_wv.setVisibleItems(3);
		min_wv.setCyclic(true);
		min_wv.setLabel(getResources().getString(R.string.min));
		min_wv.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		min_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;
		// 选择时
		final WheelView hour_wv = (WheelView) view.findViewById(R.id.hour_wv);
		hour_wv.setVisibleItems(3);
		hour_wv.setCyclic(true);
		hour_wv.setLabel(getResources().getString(R.string.hour));
		hour_wv.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;
		// 选择到天
		final WheelView day_wv = (WheelView) view.findViewById(R.id.day_wv);
		day_wv.setVisibleItems(3);
		day_wv.setCyclic(true);
		day_wv.setLabel(getResources().getString(R.string.day));
		// The first day range follows the current month; the year and month listeners rebuild it
		// for the chosen month.
		day_wv.setAdapter(new NumericWheelAdapter(1, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		day_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;
		// 选择到月
		final WheelView month_wv = (WheelView) view.findViewById(R.id.mongth_wv);
		month_wv.setVisibleItems(3);
		month_wv.setCyclic(true);
		month_wv.setLabel(getResources().getString(R.string.month));
		month_wv.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;
		// 选择到年
		final WheelView year_wv = (WheelView) view.findViewById(R.id.year_wv);
		year_wv.setVisibleItems(3);
		year_wv.setLabel(getResources().getString(R.string.year));
		year_wv.setCyclic(false);
		// The year wheel is not cyclic, and its index is the year minus 1900, as the listeners and
		// the preset below assume.
		year_wv.setAdapter(new NumericWheelAdapter(1900, DateUtil.getYear() + 1900));
		
		this.newBirthday = getTimeStr(DateUtil.getYear() + 1900, 1, 1, 0, 0);
		year_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;
		
		year_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A year change rebuilds the day wheel with DateUtil.getDay for the new year and
				// month, then resets the day to the first, because the old day index may not exist
				// in the new month.
				newYear = newValue + 1900;
				newMonth = month_wv.getCurrentItem() + 1;
				day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(newValue + 1900, newMonth), "%02d"));
				day_wv.setCurrentItem(0);
				newDay = day_wv.getCurrentItem() + 1;
				newHour=hour_wv.getCurrentItem();
				newMin=min_wv.getCurrentItem();
				AddProvisionalUserActivity.this.newBirthday = getTimeStr(newYear, newMonth, newDay,newHour,newMin);
			}
		});
		
		month_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The month index is zero-based, so index 2 is month 3; the day wheel is rebuilt
				// and reset to day 1, just as for a year change.
				newMonth = newValue + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(newYear, newValue + 1), "%02d"));
				day_wv.setCurrentItem(0);
				newDay = day_wv.getCurrentItem() + 1;
				newHour=hour_wv.getCurrentItem();
				newMin=min_wv.getCurrentItem();
				AddProvisionalUserActivity.this.newBirthday = getTimeStr(newYear, newMonth, newDay,newHour,newMin);
			}
		});

		day_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The day index is zero-based, so index 0 is day 1; the other parts are read back
				// from their wheels.
				newDay = newValue + 1;
				newMonth = month_wv.getCurrentItem() + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				newHour=hour_wv.getCurrentItem();
				newMin=min_wv.getCurrentItem();
				AddProvisionalUserActivity.this.newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});
		
		hour_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Hour and minute wheels start at 0, so their index is the value itself; newDay
				// keeps its last stored value here.
				newHour = newValue;
				newMonth = month_wv.getCurrentItem() + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				newHour=hour_wv.getCurrentItem();
				newMin=min_wv.getCurrentItem();
				AddProvisionalUserActivity.this.newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});
		min_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newMin = newValue;
				newMonth = month_wv.getCurrentItem() + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				newHour=hour_wv.getCurrentItem();
				newMin=min_wv.getCurrentItem();
				AddProvisionalUserActivity.this.newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});

		// The picker opens at the date already in the field, which initTime fills by default.
		// Substring offsets for "yyyy-MM-dd HH:mm" are 0–4 year, 5–7 month, 8–10 day, 11–13 hour
		// and 14–16 minute. Month and day wheels start at 1 and hour and minute wheels at 0, so
		// hour 14 is index 14.
		String birthdays = provisional_invalid_date_tv.getText().toString().trim();
		// An empty field falls back to the current time. Otherwise the field text becomes
		// newBirthday, so confirming without turning a wheel keeps it.
		if (birthdays == null || birthdays.length() == 0) {
			Date date = new Date();
			SimpleDateFormat	mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			newBirthday = mSimpleDateFormat.format(date);
			year_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(0, 4)) - 1900);
			month_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(5, 7)) - 1);
			day_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(8, 10)) - 1);
			hour_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(11, 13)));
			min_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(14, 16)));
		} else {
			newBirthday = birthdays;
			year_wv.setCurrentItem(Integer.valueOf(birthdays.substring(0, 4)) - 1900);
			month_wv.setCurrentItem(Integer.valueOf(birthdays.substring(5, 7)) - 1);
			day_wv.setCurrentItem(Integer.valueOf(birthdays.substring(8, 10)) - 1);
			hour_wv.setCurrentItem(Integer.valueOf(birthdays.substring(11, 13)));
			min_wv.setCurrentItem(Integer.valueOf(birthdays.substring(14, 16)));
		}
	}

	/**
	 * 得到年月日时分的字符串
	 */
	private String getTimeStr(int year, int month, int day, int hour, int min) {
		// Each part below 10 gets a leading zero, so month 3, day 5, hour 9 and minute 7 become
		// "03-05 09:07" after the year and a dash.
		String mon = month + "";
		String d = day + "";
		String h = hour + "";
		String m = min + "";
		if (month < 10) {
			mon = "0" + month;
		}
		if (day < 10) {
			d = "0" + day;
		}
		if (hour < 10) {
			h = "0" + hour;
		}
		if (min < 10) {
			m = "0" + min;
		}
		return year + "-" + mon + "-" + d+ " " + h+ ":" + m;
	}

	/**
	 * 保存临时用户
	 */
	private void saveProvisionalUser() {
		map.clear();
		// Command 3 is the value addProvisionalUser checks for in cmd before it starts the bind
		// step.
		action = 3;
		
		String name = provisional_user_name_tv.getText().toString();
		String pwd = provisional_user_pwd_tv.getText().toString();
		String useTime = provisional_lock_time_tv.getText().toString();
		// Seconds are fixed at 59, so a field ending in "14:30" becomes "14:30:59".
		String expirationTime = provisional_invalid_date_tv.getText().toString()+":59";
		
		if (expirationTime==null||"".equals(expirationTime)) {
			ToastUtil.show(context, R.string.lock_provisional_user_date_null_invalid, Toast.LENGTH_LONG);
			return;
		}
		
		Date da1;
		try {
			//截止时间不能比当前时间早
			da1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expirationTime);
			String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			nowTime = nowTime.substring(0, 16)+":59";
			Date da2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowTime);
			if (da1.before(da2)){
				ToastUtil.show(context, R.string.lock_provisional_user_date_early_invalid, Toast.LENGTH_LONG);
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//用户名不能为空
		if (name==null||"".equals(name)) {
			ToastUtil.show(context, R.string.lock_provisional_user_name_invalid, Toast.LENGTH_LONG);
			return;
		}
		
		//密码不能为空
		if (pwd==null||"".equals(pwd)) {
			ToastUtil.show(context, R.string.lock_provisional_user_pwd_invalid, Toast.LENGTH_LONG);
			return;
		}
		
		//密码只能6位
		if(pwd.length()>6){
			ToastUtil.show(context, R.string.lock_provisional_user_pwd_len_invalid, Toast.LENGTH_LONG);
			return;
		}
		
		//使用时间不能为空
		if (useTime==null||"".equals(useTime)) {
			ToastUtil.show(context, R.string.lock_provisional_user_usertime_invalid, Toast.LENGTH_LONG);
			return;
		}
		//使用时间只能设定在一个字节内1-255
		int time;
		// Non-numeric text becomes 0, so the range check below rejects it along with values such
		// as 0 or 300.
		try {
			time = Integer.parseInt(useTime);
		} catch (NumberFormatException e) {
			time = 0;
		}
		if (time<1||time>255) {
			ToastUtil.show(context, R.string.lock_provisional_user_usertime_limit_invalid, Toast.LENGTH_LONG);
			return;
		}
		
		map.put("pwd", pwd);
		map.put("expirationTime", expirationTime);
		map.put("useTime", useTime);
		
		// The buffer starts at 17 bytes and auto-expands, so getSecondDoorZCL can write a longer
		// frame.
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		// A return of 0 means the frame was built; anything else shows a system error and sends
		// nothing.
		int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint, callbackId, map, lightCtrZcl);
		if (ret == 0) {
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			// position() is the number of bytes written, and flip then get copies exactly those
			// bytes into out.
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			dcAction.zclControl(out, Constat.second_lock_provisional_user_set_action, false);
			// If no reply removes this message within operTime, the handler closes the progress
			// dialog and shows a timeout.
			mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime);
		} else {
			ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Description：创建临时用户绑定表数据
	 */
	private void doUserBind() {
		// The bind record uses the lock-side user index from the reply, member index 0 and the
		// name currently in the field.
		lockUserMemberBindBo=new LockUserMemberBindBo();
		lockUserMemberBindBo.setDeviceNo(deviceInfoNo);
		lockUserMemberBindBo.setLockerIndex(lockerIndex);
		lockUserMemberBindBo.setMemberIndex(0);
		String name=provisional_user_name_tv.getText().toString();
		lockUserMemberBindBo.setName(name);
		// The bind-number lookup reads the database in doInBackground; onPostExecute then starts
		// the table write on the main thread.
		new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {
				int result = 0;
				List<Integer> bindNoList = lockUserMemberBindDao.selAllLockUserMemberNos();
				// getAvailableIndex picks a bind number from the list of numbers already in use.
				int bindNo = StringUtil.getAvailableIndex(bindNoList);
				lockUserMemberBindBo.setBindNo(bindNo);
				return result;
			}

			protected void onPostExecute(Integer result) {
				VibratorUtil.setVirbrator(context);
				// The result comes back through tableOperate.onResult; a flag of 132 routes it to
				// proTmResult.
				tableOperate.tableManage(lockUserMemberBindBo, 26, 0, Constat.second_lock_user_set_action);
			}

		}.execute();
	}
	
	/**
	 * Created with the activity on the main thread, so the Runnables posted in addProvisionalUser
	 * run there too.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgWhat=msg.what;
			if (msgWhat==operTimeoutMsg) {
				MyDialog.dismiss(progDialog);
				ToastUtil.show(context,R.string.oper_timeout,Toast.LENGTH_LONG);
			} 
		}
	};
	
	/** 定义tableOperate */
	private TableOperate tableOperate = new TableOperate(this) {
		public void onResult(String actionType, int flag, int result) {
			LogUtil.i(TAG, "onResult()-actionType[" + actionType + "],flag[" + flag + "],result[" + result + "]");
			// flag and result are copied into final locals so the thread below can read them.
			final int sqNo = flag;
			final int TmResult = result;
			// Result handling runs on a new thread, not inside the onResult call.
			new Thread() {
				@Override
				public void run() {
					// 临时用户绑定
					if (sqNo == 132) {
						proTmResult(TmResult);
					}
					// 数据同步
					else if (sqNo == 10002) {
						LogUtil.d(TAG,"onResult()-数据同步结果");
						proReadTable(TmResult);
					} 
				}
			}.start();
		}
	};
	

	/***
	 * 临时用户绑定结果处理
	 * 
	 * @param result
	 */
	private void proTmResult(int result) {
		// The dialog is closed and the timeout removed before the result is checked, so no branch
		// leaves either behind.
		MyDialog.dismiss(progDialog, mHandler);
		mHandler.removeMessages(operTimeoutMsg);
		if (result == 0) {
			// The record is stored locally only after the lock side reports success.
			lockUserMemberBindDao.insLockUserMemberBindBo(lockUserMemberBindBo);
			ToastUtil.show(context, mHandler, R.string.success, Toast.LENGTH_SHORT);
			finish();
		} else if (result == 250) {
			// Result 250 only closes the dialog and shows no message.
			MyDialog.dismiss(progDialog, mHandler);
		} else if (result == 256) {
			ToastUtil.show(context, mHandler, R.string.timeOut_error, Toast.LENGTH_LONG);
		} else {
			// Other codes are shown in hex, so a result of 31 appears as "[0x1f]" after the fail
			// text.
			String t = context.getString(R.string.fail) + "[0x" + Integer.toHexString(result) + "]";
			ToastUtil.show(context, mHandler, t, Toast.LENGTH_LONG);
		}
	}
	
	
	/***
	 * 从指定表第一条记录读数据结果处理
	 * 
	 * @param result
	 */
	private void proReadTable(int result) {
		switch (result) {
		case 10:// 超时
			LogUtil.e(TAG, "receive()-数据同步超时");
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(context, mHandler, R.string.timeOut_error, Toast.LENGTH_LONG);
			break;
		case 255:// 查询成功
			if (!secondDone) {// 第一次查询完成
				// secondDone allows a single retry: the first 255 picks a fresh bind number and
				// writes again, and a second 255 is reported as a failure.
				secondDone = true;
				List<Integer> bindNoList = lockUserMemberBindDao.selAllLockUserMemberNos();
				// The bind number is recomputed from the current table contents before the write
				// is repeated.
				int bindNo = StringUtil.getAvailableIndex(bindNoList);
				lockUserMemberBindBo.setBindNo(bindNo);
				tableOperate.tableManage(lockUserMemberBindBo, 26, 0, Constat.second_lock_provisional_user_set_action);
			} else {
				MyDialog.dismiss(progDialog, mHandler);
				ToastUtil.show(context, mHandler, R.string.fail, Toast.LENGTH_LONG);
			}
			break;
		default:
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(context, mHandler, R.string.fail, Toast.LENGTH_LONG);
			break;
		}
	}

	/**
	 * 监听按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through doback, so the same broadcast rule applies as for the title-bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 注册广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Missing extras read as -1, which matches no branch.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-灯光接收到广播flag["+flag+"],event["+event+"]");
			// 连接断开时关闭界面
			if (flag == -3) {
				// The receiver unregisters itself before finishing; onDestroy unregisters it
				// again.
				BroadcastUtil.unregisterBroadcast(receiver, context);
				finish();
			}
		}
	};


	@Override
	public void addProvisionalUser(String extAddr, int cmd, final int result,int userId) {
		// Replies for other devices are ignored, and their timeout keeps running.
		if (extAddr.equals(deviceAddress)) {
			mHandler.removeMessages(operTimeoutMsg);
			// The user index is stored before the result is checked, so doUserBind can put it into
			// the bind record.
			lockerIndex = userId;
			if (result == 0) {
				// Only command 3 moves on to binding; a success for any other command only cancels
				// the timeout.
				if (cmd == 3) {
					mHandler.post(new Runnable() {
						public void run() {
							doUserBind();
						}
					});
				}
			} else {
				// A failure leaves the screen open, so the user can change the inputs and save
				// again.
				mHandler.post(new Runnable() {
					public void run() {
						MyDialog.dismiss(progDialog);
						ToastUtil.show(context,R.string.oper_fail,Toast.LENGTH_LONG);
					}
				});
			}
		}
	}

}
