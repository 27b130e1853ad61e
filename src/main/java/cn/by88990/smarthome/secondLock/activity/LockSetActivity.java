/*
 * Shows the settings menu for one lock, which is passed in the "lock" intent extra; the screen
 * finishes at once when that extra is absent. Each menu row opens another lock screen and hands it
 * the same lock. The application's lock index picks whether the admin rows or the temporary-user
 * rows are shown. A broadcast receiver closes the screen on flag -3. While the activity is
 * registered as the phone-bind listener, a bind result for this lock's address cancels the
 * 8-second timeout, dismisses the progress dialog, and then flips fingerIsSet or toasts a failure.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 锁具设置界面（门锁）
 * */
public class LockSetActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener,SecondLockCallback.onLockUserPhoneBindCompletedListener {
	private Context context;
	private TextView title_tv;
	private ImageButton right_tv;
	/**
	 * View ids that onResume hands to SkinSettingManager for skinning; there is one entry,
	 * background_ll.
	 */
	private int[] layouts = new int[] { R.id.background_ll };
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	private TextView phone_finger_set_status_tv;
	private LinearLayout admin_view;
	private View provision_view;
	private DeviceItem lock;
	private DcAction dcAction;
	private ZCLAction zclAction;
	private String deviceAddress;
	private Map<String, Object> map = new HashMap<String, Object>();
	private int action = 0X0010;// 发送zcl时所需参数，动作类型
	private int endPoint = 1;// 发送zcl时所需参数，终端节点
	private int callbackId = 0;// 发送zcl时所需参数，回调id
	private Dialog progDialog;// 操作提示
	/**
	 * The what value of the delayed timeout message; mHandler matches on it and lockUserPhoneBind
	 * removes it when a reply arrives.
	 */
	private int operTimeoutMsg = -2;// 操作超时消息
	/**
	 * Milliseconds the progress dialog may stay up before mHandler reports oper_timeout.
	 */
	private int operTime = 8000; // 8秒超时
	private ImageView phone_finger_set_iv ;
	/**
	 * Holds 0 or 1; a successful bind result flips it, with 1 shown as lock_choose and 0 as
	 * lock_unchoose.
	 */
	private int  fingerIsSet = 0;
	private String phoneId ;//手机id
	private int userId;//user id
	private int phonewidth;
	private int phoneheight;
	private int deviceInfoNo;
	
	private ReadTables readTables;
	
	private LockUserDao lockUserDao ;
	private LockUserBo lockUser ;
	
	private static final String TAG = "LockRecordShowActivity";
	
	private LinearLayout lock_user_ll ;
	private LinearLayout lock_model_set_ll ;
	private LinearLayout lock_record_ll ;
	private LinearLayout lock_bind_ll; 
	private LinearLayout provisional_user_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.lock_set_new);
		context = this;
		// Every device field below comes from this lock, so the screen finishes before any of them
		// is read when the extra is missing.
		lock = (DeviceItem) getIntent().getSerializableExtra("lock");
		if (lock == null) {
			finish();
			return;
		}
		deviceAddress = lock.getExtAddr();
		endPoint = lock.getEndPoint();
		deviceInfoNo = lock.getDeviceNo();
		// Registered here; it is unregistered in onDestroy, and also by the receiver itself on
		// flag -3.
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.second_lock_model_setting_action);
		// getViewWandH returns width at index 0 and height at index 1, and is called once for each
		// value.
		phonewidth = PhoneTool.getViewWandH(this)[0];
		phoneheight = PhoneTool.getViewWandH(this)[1];
		
		// findView compares this application-wide lock index against 6 to choose between the admin
		// and temporary-user layouts.
		userId = BoYunApplication.getInstance().getLockIndex();
		
		initObj();
		findView();
	}

	private void initFinger() {
		
		lockUser = lockUserDao.selLockUserByPhone(deviceInfoNo);
		if(lockUser!=null){
			String phoneIdDb = lockUser.getPhoneId() ;
			int lockUserId = lockUser.getLockUserId() ;
			if(phoneIdDb != null && !"".equals(phoneIdDb) && phoneIdDb.equals(phoneId)){
				if(lockUserId==userId){
					phone_finger_set_iv.setImageResource(R.drawable.lock_choose);
					phone_finger_set_status_tv.setVisibility(View.GONE);
					phone_finger_set_iv.setVisibility(View.VISIBLE);
					fingerIsSet = 1 ;
				}else{
					phone_finger_set_iv.setVisibility(View.GONE);
					phone_finger_set_status_tv.setVisibility(View.VISIBLE);
					phone_finger_set_status_tv.setText("已设置");
				}
			}else{
				phone_finger_set_iv.setImageResource(R.drawable.lock_unchoose);
				fingerIsSet =0;
			}
		}else{
			phone_finger_set_iv.setVisibility(View.VISIBLE);
			phone_finger_set_iv.setImageResource(R.drawable.lock_unchoose);
			fingerIsSet = 0 ;
		}
	}

	private void initObj() {
		
		dcAction = new DcAction(context);
		zclAction = new ZCLAction(context);
		progDialog = MyDialog.getMyDialog(context);
		readTables = new ReadTables(context);
		lockUserDao = new LockUserDao(context);
	}

	/**
	 * 绑定控件
	 */
	private void findView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.lock_set);
		right_tv = (ImageButton) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);
		
		
		lock_user_ll = (LinearLayout) findViewById(R.id.lock_user_ll) ;
		lock_user_ll.setOnClickListener(this);
		provisional_user_ll = (LinearLayout) findViewById(R.id.provisional_user_ll) ;
		provisional_user_ll.setOnClickListener(this);
		lock_record_ll = (LinearLayout) findViewById(R.id.lock_record_ll) ;
		lock_record_ll.setOnClickListener(this);
		lock_bind_ll = (LinearLayout)findViewById(R.id.lock_bind_ll) ;
		lock_bind_ll.setOnClickListener(this);
		lock_model_set_ll = (LinearLayout) findViewById(R.id.lock_model_set_ll) ;
		lock_model_set_ll.setOnClickListener(this);
		
		admin_view = (LinearLayout) findViewById(R.id.admin_view) ;
		provision_view = findViewById(R.id.provision_view);
		//临时用户
		if(userId<6){
			admin_view.setVisibility(View.VISIBLE);
			provision_view.setVisibility(View.GONE);
		}else{
			provision_view.setVisibility(View.VISIBLE);
			admin_view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout array and skins are rebuilt on every resume, so skin changes made on other
		// screens appear when the user returns here.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		BoYunApplication.getInstance().setActivityFlag(174);
		// Registration happens in onResume, but it is cleared only in onDestroy, so bind results
		// still reach this activity while it is paused.
		SecondLockCallback.setLockUserPhoneBindListener(this);
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		// The static listener is cleared so SecondLockCallback no longer calls into this destroyed
		// activity.
		SecondLockCallback.setLockUserPhoneBindListener(null) ;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// Every handled row starts its screen with the same "lock" extra; clicks on other ids do
		// nothing.
		switch (view.getId()) {
		
		case R.id.lock_user_ll:
			Intent intent = new Intent(LockSetActivity.this,
					LockUserManageActivity.class);
			intent.putExtra("lock", lock);
			startActivity(intent);
			break;
		
		case R.id.provisional_user_ll:
			Intent provisionalintent = new Intent(LockSetActivity.this,
					ProvisionalUserActivity.class);
			provisionalintent.putExtra("lock", lock);
			startActivity(provisionalintent);
			break;
		
		//查看操作记录
		case R.id.lock_record_ll:
			Intent recordIntent = new Intent(LockSetActivity.this,
					LockRecordShowActivity.class);
			recordIntent.putExtra("lock", lock);
			startActivity(recordIntent);
			break;
		
		//门锁绑定设置
		case R.id.lock_bind_ll:
			Intent bindIntent = new Intent(LockSetActivity.this,
					LockBindSetActivity.class);
			bindIntent.putExtra("lock", lock);
			startActivity(bindIntent);
			break;
		
		//门锁模式设置
		case R.id.lock_model_set_ll:
			Intent modelIntent = new Intent(LockSetActivity.this,
					LockModelSetActivity.class);
			modelIntent.putExtra("lock", lock);
			startActivity(modelIntent);
			break;
		}
	}
	
	private void lockUserFingerSet(){
		map.clear();
		map.put("phoneId", phoneId);
		map.put("type", String.valueOf(fingerIsSet));
		map.put("pwd", "123456");
		
		action = 0x0001;
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		int ret = zclAction.getSecondDoorZCL(action, deviceAddress, endPoint,
				callbackId, map, lightCtrZcl);
		if (ret == 0) {
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			MyDialog.show(context, progDialog);
			dcAction.zclControl(out, Constat.second_lock_user_list_action , false);
	        mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime);
		} else {
			ToastUtil.show(context, R.string.system_error, 1);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras default to -1 when the broadcast does not carry them.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-灯光接收到广播flag[" + flag + "],event["
					+ event + "]");

			switch (event) {
			
			// pr属性报告
			case 265:
				LogUtil.d(TAG, "onReceive()-pr属性报告");
				int type = intent.getIntExtra("type", -1);
				break;
				
			default:
				// Any event other than 265 that carries flag -3 unregisters the receiver and
				// closes the screen.
				if(flag==-3){
					BroadcastUtil.unregisterBroadcast(receiver, context);
					finish();
				}
				break;
			}
		}
	};
	
	 /**
	  * Created during field initialisation on the thread that builds the activity, so
	  * handleMessage and posted runnables run on that thread's looper.
	  */
	 private Handler mHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		int msgWhat = msg.what;
		        if(msgWhat== operTimeoutMsg){// 防止操作超时后收不到回复，无法进行后续操作
		        	// Dismissing here, and toasting below, leaves the screen usable when no reply
		        	// comes back within operTime.
		        	MyDialog.dismiss(progDialog, mHandler);
	        		ToastUtil.show(context, R.string.oper_timeout, 1);
	        	}
	    	}
	    };
	    
	    @Override
	    public void lockUserPhoneBind(String extAddr, int cmd, int result,int userId) {
	    	// Bind results for other lock addresses are ignored, so they neither cancel this
	    	// screen's timeout nor close its dialog.
	    	if(extAddr.equals(deviceAddress)){
	    		// Removing the timeout before dismissing keeps mHandler from also showing
	    		// oper_timeout after a reply has already arrived.
	    		mHandler.removeMessages(operTimeoutMsg);// 取消超时消息
		        MyDialog.dismiss(progDialog, mHandler);
		        if(result==0){
		        	// Posting through mHandler, created on the main thread with the activity, runs
		        	// the view changes on that thread. lock_set_new has no phone bind icon to show
		        	// them on.
		        	mHandler.post(new Runnable() {
		        		@Override
		        		public void run() {
		        			if(phone_finger_set_iv==null){
		        				return;
		        			}
		        			// Result 0 flips the state: 0 becomes 1 with lock_choose, and 1
		        			// becomes 0 with lock_unchoose.
		        			if(fingerIsSet==0){
		        				fingerIsSet = 1 ;
		        				phone_finger_set_iv.setImageResource(R.drawable.lock_choose);
		        			}else if(fingerIsSet==1){
		        				fingerIsSet = 0;
		        				phone_finger_set_iv.setImageResource(R.drawable.lock_unchoose);
		        			}
		        		}
		        	});
		        }else if(result==2){
		        	mHandler.post(new Runnable() {
		        		@Override
		        		public void run() {
		        		}
		        	});
		        }else{
		        	// Every result other than 0 and 2 shows oper_fail on the handler's thread.
		        	mHandler.post(new Runnable() {
		        		@Override
		        		public void run() {
		        			ToastUtil.show(context, R.string.oper_fail, 1);
		        		}
		        	});
		        }
	    	}
	    }

}
