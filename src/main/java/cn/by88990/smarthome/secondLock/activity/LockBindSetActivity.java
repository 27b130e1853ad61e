/*
 * Lets the user view, set and delete what a second-generation lock is bound to: a device action or
 * a scene, optionally limited to a daily time window. On creation it asks ReadTables for the
 * lock's binding table and then waits for the bind-show broadcast. Event 255 on that broadcast
 * runs showBindInfo, which decodes the stored LockSetBo into the fields no, order, value and the
 * four time fields, then renders them through showDevice and showTimeInfo. A target picked in
 * LockBindSelectDeviceActivity arrives through lockBindSelect, the time popup fills the begin/end
 * fields, and confirmEvent or deleteBind turn that state into a ZCL command for DcAction. The
 * lock's answers come back through operLock, which reacts only for this lock's address and moves
 * view work onto the main thread through mHandler.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.LockBindAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.SceneDao;
import cn.by88990.smarthome.secondLock.bo.LockBindBo;
import cn.by88990.smarthome.secondLock.bo.LockSetBo;
import cn.by88990.smarthome.secondLock.dao.LockSetDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.ScreenInfo;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.wheel.callout.NumericWheelAdapter;
import cn.by88990.smarthome.wheel.callout.OnWheelChangedListener;
import cn.by88990.smarthome.wheel.callout.WheelView;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
* 门锁绑定设置
*/
public class LockBindSetActivity extends Activity implements View.OnClickListener, LockBindSelectDeviceActivity.OnLockBindSelectListener, SecondLockCallback.onLockOperCompletedListener {
	
	private static final String TAG = "RoomEditActivity";
	private TextView title_tv;
	private ImageButton right_tv;	//右上角按钮
	private TextView begin_time_tv;	//开始时间
	private TextView end_time_tv;	//结束时间
	private LinearLayout time_period_ll; //时间段所在的布局
	private SkinSettingManager mSettingManager;
	/**
	 * Filled in onResume with the view for each id in layouts, so the skin is applied again each
	 * time the screen comes back to the front.
	 */
	private LinearLayout[] layout;	
	private int[] layouts = {
			R.id.background_ll
	};
	/**
	 * Taken from the "lock" intent extra. If it is missing, deviceAddress stays null, endPoint
	 * stays 0x01 and deviceInfoNo stays 0, and operLock then matches no reply.
	 */
	private DeviceItem lock;//二代锁设备对象
	private TextView lock_bind_save_tv; 	//保存按钮
	private TextView lock_bind_del_tv;      //删除按钮      
	private LinearLayout choose_bind_ll;    //选择"绑定设备"的线性布局
	private TextView lock_bind_info_tv; 	//设备信息
	private TextView lock_bind_action_tv; 	//设备动作
	private String deviceAddress;			//设备地址
	/**
	 * Key passed to lockSetDao to find this lock's stored binding row.
	 */
	private int deviceInfoNo = 0;			//设备索引号
	private LinearLayout show_time_period_ll;	//显示时间段的布局
	private LinearLayout show_time_period_no_ll; //选择"无时间段"
	private LinearLayout choose_time_ll;    //选择时间
	private ImageView lock_bind_no_peroid_iv; //无时间段选择项
	private ImageView lock_bind_peroid_iv;   //有时间段选择项
	private LinearLayout bind_device_info_ll; //绑定设备的背景布局
	private LockBindAction bindAction;	//绑定的操作接口
	private String begin_time; 	//开始时间
	private String end_time; 	//结束时间
	private int begin_hour;		//开始的小时数
	private int begin_min;		//开始的分钟数
	private int end_hour;		//结束的小时数
	private int end_min;		//结束的分钟数
	/**
	 * no, order and value describe the current bind target. They are set either by lockBindSelect
	 * or by decoding the stored binding, and an order of "020000" marks a scene. A null order
	 * means nothing is chosen, and confirmEvent then refuses to send.
	 */
	private int no;		        //绑定情景传过来的no
	private String order; 		//绑定情景传过来的orer
	private int value;			//绑定情景传过来的value
	private Context context;
	private Dialog progDialog;
	private DcAction dcAction;
	private ReadTables readTables;
	private ZCLAction zclAction;
	/**
	 * Action code passed to getSecondDoorZCL. deleteBind overwrites it with 51, the same cmd that
	 * operLock treats as the delete reply.
	 */
	private int action = 16; 			//ZCL动作
	/**
	 * Replaced by the lock's own endpoint in onCreate. callbackId and the empty map are passed
	 * unchanged into getSecondDoorZCL.
	 */
	private int endPoint = 0x01;
	private int callbackId = 0;
	private Map<String,Object> map = new HashMap<String,Object>();
	private SceneDao sceneDao;
	private DeviceInfoDao deviceInfoDao;
	private ScreenInfo screenInfo;
	private PopupWindow popupWindow;
	/**
	 * 1 means a device binding and 2 a scene binding; the decode methods set it. showBindInfo
	 * decides with its own local copy read from lockSet, not with this field.
	 */
	private int bindStatus;  		//绑定状态 
	private LockBindBo lockBindBo; 	//绑定类
	private LockSetDao lockSetDao; 	//门锁设置数据库类
	private LockSetBo lockSet;
	/**
	 * Created together with the activity on the main thread, so anything posted here runs on that
	 * thread. The callbacks use it for every view update.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);	//加入管理堆栈
		setContentView(R.layout.lock_bind_set);
		context = this;
		screenInfo = new ScreenInfo(this);
		// The lock fields must be filled before initObj, because LockBindAction keeps the address
		// and endpoint it is given at construction.
		lock = (DeviceItem)getIntent().getSerializableExtra("lock");
		if(lock != null){
			deviceAddress = lock.getExtAddr();
			endPoint = lock.getEndPoint();
			deviceInfoNo = lock.getDeviceNo();
		}
		// The receiver is registered before the table read starts, so the reply broadcast for that
		// read can be received.
		BroadcastUtil.recBroadcast(receiver, context, 
		Constat.second_lock_bind_show_action);//注册广播
		initObj();		//初始化对象
		findView();		//初始化布局
		//显示绑定信息
		queryLockBindInfo();
	}
	
	private void queryLockBindInfo() {
		// Requests table 27 and names the bind-show action as the broadcast for the reply. The
		// progress dialog stays up until the receiver handles event 10, 15, 255 or another event
		// on flag 10002.
		int[] tableNos = new int[]{27};
		readTables.read(tableNos, Constat.second_lock_bind_show_action, 1);
		MyDialog.show(context, progDialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		layout = new LinearLayout[layouts.length];
		for(int i = 0; i < layouts.length; i++){
			layout[i] = (LinearLayout)findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		// Flag value passed as it stands. The lock-operation listener is set on every resume and
		// only cleared in onDestroy, so replies are still delivered while the screen is paused.
		BoYunApplication.getInstance().setActivityFlag(179);
		SecondLockCallback.setLockOperCompletedListener(this);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}
	
	//返回
	public void back(View v){
		finish();
	}
	
	//初始化对象
	private void initObj(){
		// The listener for LockBindSelectDeviceActivity is a static hook, so a selection made on
		// that screen calls back into this instance.
		dcAction = new DcAction(context);
		zclAction = new ZCLAction(context);
		progDialog = MyDialog.getMyDialog(context);
		sceneDao = new SceneDao(context);
		deviceInfoDao = new DeviceInfoDao(context);
		LockBindSelectDeviceActivity.setLockBindSelectListener(this);
		bindAction = new LockBindAction(context,deviceAddress,endPoint);
		readTables = new ReadTables(context);
		lockSetDao = new LockSetDao(context);
	}

	/**
	 * Both static listeners are reset to null here, so their holders no longer keep or call a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyDialog.dismiss(progDialog);
		AppManager.getAppManager().finishActivity(this);//从管理堆栈中移除
		progDialog = null;
		SecondLockCallback.setLockOperCompletedListener(null);
		LockBindSelectDeviceActivity.setLockBindSelectListener(null);
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	
	//清除时间段
	private void clearTime(){
		// Zeroing all four fields makes begin equal end. showTimeInfo reads that as "no period",
		// and confirmEvent then sends "0,0" for both times.
		begin_time = "";
		begin_hour = 0;
		begin_min = 0;
		end_time = "";
		end_hour= 0;
		end_min= 0;
		begin_time_tv.setText("");
		end_time_tv.setText("");
		lock_bind_no_peroid_iv.setImageResource(R.drawable.lockradiob);
		lock_bind_peroid_iv.setImageResource(R.drawable.lockradioa);
		time_period_ll.setVisibility(View.INVISIBLE);
	}
	
	//选择时间段
	private void selectTime(){
		// Only swaps the radio images and shows the time row. The stored hours and minutes are
		// left as they are until the popup confirms new ones.
		lock_bind_peroid_iv.setImageResource(R.drawable.lockradiob);
		lock_bind_no_peroid_iv.setImageResource(R.drawable.lockradioa);
		time_period_ll.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each row and its radio icon lead to the same action, so the user can tap either one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_bind_ll:  //选择绑定设备
			Intent intent = new Intent(context,LockBindSelectDeviceActivity.class);
			intent.putExtra("lock", lock);
			startActivity(intent);
			break;
		case R.id.show_time_period_no_ll: //选择"无时间段"
			clearTime();
			break;
		case R.id.lock_bind_no_peroid_iv: //无时间段选择项
			clearTime();
			break;
		case R.id.choose_time_ll:  //绑定时间段选择
			selectTime();
			break;
		case R.id.lock_bind_peroid_iv: //有时间段的选择项
			selectTime();
			break;
		case R.id.begin_time_tv: //开始时间
			choosePeriod(1);
			break;
		case R.id.end_time_tv: //结束时间
			choosePeriod(2);
			break;
		case R.id.lock_bind_save_tv: //保存
			confirmEvent();
			break;
		case R.id.lock_bind_del_tv: //删除操作
			deleteBind();
			break;
		default:
			break;
		}
	}
	
	// 保存数据
	public void confirmEvent() {
		// --判断是否有选择设备动作--
		if (order == null) {
			// order is null until a target is chosen or a stored binding is decoded, and again
			// after showUnBindInfo. In that case no command is built.
			LogUtil.e(TAG, "confirmEvent()-没有选择设备动作");
			ToastUtil.showToast(context, R.string.not_select_device_action);
		} else {
			MyDialog.show(context, progDialog);
			// Times go out as "hour,minute" without padding, for example 8:05 becomes "8,5". With
			// no period selected both strings are "0,0".
			String startTime = begin_hour + "," + begin_min;
			String endTime = end_hour + "," + end_min;
			byte[] cmd = bindAction.getBindZCLCmd(order, no, value, startTime, endTime);
			if(cmd != null){
				// The dialog stays open until operLock gets cmd 48 or 50 for this lock, or until
				// the receiver reports an error.
				dcAction.zclControl(cmd, Constat.second_lock_bind_set_action, false);
			} else {
				MyDialog.dismiss(progDialog);
				ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
			}
		}
	}
	
	//删除二代锁绑定的操作
	private void deleteBind(){
		action = 51; //删除 
		// The buffer grows on its own past 17 bytes. After getSecondDoorZCL writes, position()
		// equals the number of bytes written. flip then sets the limit to that count and resets
		// position to 0, so get copies exactly the command into out.
		IoBuffer  lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		int ret = zclAction.getSecondDoorZCL(action,deviceAddress, endPoint, callbackId, map, lightCtrZcl);
		if (ret == 0) {
			byte [] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			MyDialog.show(context, progDialog);
			// The reply comes back through operLock as cmd 51, which resets the page with
			// showUnBindInfo.
			dcAction.zclControl(out, Constat.second_lock_user_list_action, false);
		} else {
			ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * type 1 edits the begin time and type 2 the end time. Both wheels and every listener branch
	 * on this value.
	 */
	private void choosePeriod(final int type) {
		View view = LayoutInflater.from(context).inflate(R.layout.lock_bind_select_time_pop, null);
		// A new popup is built on each call and stored in the field, so the cancel and confirm
		// handlers dismiss the one that is currently showing.
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent), 2);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(false);
		
		ImageView lock_bind_choose_time_pop_cancel = (ImageView) view.findViewById(R.id.lock_bind_choose_time_pop_cancel);
		lock_bind_choose_time_pop_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		final WheelView min_wv = (WheelView) view.findViewById(R.id.min_wv);
		min_wv.setVisibleItems(3);
		min_wv.setCyclic(true);
		min_wv.setLabel(getString(R.string.min));
		// The wheels are 0-based: the minute wheel runs 0 to 59 and the hour wheel 0 to 23. So
		// the wheel index is the value, for example index 8 on the hour wheel gives 8.
		final NumericWheelAdapter minAdapter = new NumericWheelAdapter(0, 59, "%02d");
		min_wv.setAdapter(minAdapter);
		// Font size is 3% of the screen height; a height of 1920 gives 1920*3/100 = 57.
		min_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;
		
		final WheelView hour_wv = (WheelView) view.findViewById(R.id.hour_wv);
		hour_wv.setVisibleItems(3);
		hour_wv.setCyclic(true);
		hour_wv.setLabel(getString(R.string.hour));
		final NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, "%02d");
		hour_wv.setAdapter(hourAdapter);
		hour_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;

		// While the popup is open, the begin or end fields follow the wheels directly. Only
		// confirm writes the text into the time view.
		min_wv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(type == 1){
					// Each change rebuilds the whole time string from both wheels. The confirm
					// button rebuilds begin_time/end_time from the wheels again.
					begin_min = newValue;
					begin_hour=hour_wv.getCurrentItem();
					// Pads single digits by hand: hour 8 and minute 5 give "08:05", while 14 and
					// 30 give "14:30".
					begin_time = (begin_hour < 10 ? "0" + begin_hour : begin_hour) + ":" + 
							(begin_min < 10 ? "0" + begin_min : begin_min);
				}
				if(type == 2){
					end_min = newValue;
					end_hour=hour_wv.getCurrentItem();
					end_time = (end_hour < 10 ? "0" + end_hour : end_hour) + ":" + 
							(end_min < 10 ? "0" + end_min : end_min);
				}
			}
		});
		
		hour_wv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(type == 1){
					begin_hour = newValue;
					begin_min=min_wv.getCurrentItem();
					begin_time = (begin_hour < 10 ? "0" + begin_hour : begin_hour) + ":" + 
							(begin_min < 10 ? "0" + begin_min : begin_min);
				}
				if(type == 2){
					end_hour = newValue;
					end_min=min_wv.getCurrentItem();
					end_time = (end_hour < 10 ? "0" + end_hour : end_hour) + ":" + 
							(end_min < 10 ? "0" + end_min : end_min);
				}
			}
		});
		ImageView lock_bind_choose_time_pop_confirm = (ImageView) view.findViewById(R.id.lock_bind_choose_time_pop_confirm);
		lock_bind_choose_time_pop_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(type == 1){
					// Hour, minute and the text are taken again from the wheels on confirm.
					begin_hour=hour_wv.getCurrentItem();
					begin_min=min_wv.getCurrentItem();
					begin_time = (begin_hour < 10 ? "0" + begin_hour : begin_hour) + ":" + 
							(begin_min < 10 ? "0" + begin_min : begin_min);
					begin_time_tv.setText(begin_time);
					begin_time_tv.setTextColor(getResources().getColor(R.color.black));
				}
				if(type == 2){
					end_hour=hour_wv.getCurrentItem();
					end_min=min_wv.getCurrentItem();
					end_time = (end_hour < 10 ? "0" + end_hour : end_hour) + ":" + 
							(end_min < 10 ? "0" + end_min : end_min);
					end_time_tv.setText(end_time);
					end_time_tv.setTextColor(getResources().getColor(R.color.black));
				}
				popupWindow.dismiss();
			}
		});
		// This restores the wheel to the stored time; the wheel index equals the value.
		if(type == 1){
			if(begin_hour > 0){
				hour_wv.setCurrentItem(begin_hour);
			}else{
				hour_wv.setCurrentItem(0);
			}
			if(begin_min > 0){
				min_wv.setCurrentItem(begin_min);
			}else{
				min_wv.setCurrentItem(0);
			}
		}
		if(type == 2){
			if(end_hour > 0){
				hour_wv.setCurrentItem(end_hour);
			}else{
				hour_wv.setCurrentItem(0);
			}
			if(end_min > 0){
				min_wv.setCurrentItem(end_min);
			}else{
				min_wv.setCurrentItem(0);
			}
		}
	}
	
	//获取布局对象
	private void findView(){
		// Must run before anything touches these views. onCreate calls it before
		// queryLockBindInfo, whose reply may fill them.
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		title_tv.setText(R.string.lock_bind);
		right_tv = (ImageButton) this.findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);
		
		choose_bind_ll=(LinearLayout) findViewById(R.id.choose_bind_ll);
		choose_bind_ll.setOnClickListener(this);
		bind_device_info_ll = (LinearLayout) findViewById(R.id.bind_device_info_ll);
		lock_bind_info_tv=(TextView) findViewById(R.id.lock_bind_info_tv); //绑定设备提示信息
		lock_bind_action_tv=(TextView) findViewById(R.id.lock_bind_action_tv);
		show_time_period_ll=(LinearLayout) findViewById(R.id.show_time_period_ll);
		show_time_period_no_ll=(LinearLayout) findViewById(R.id.show_time_period_no_ll);
		show_time_period_no_ll.setOnClickListener(this);
		lock_bind_no_peroid_iv=(ImageView) findViewById(R.id.lock_bind_no_peroid_iv);
		lock_bind_no_peroid_iv.setOnClickListener(this);
		choose_time_ll =(LinearLayout) findViewById(R.id.choose_time_ll); 
		choose_time_ll.setOnClickListener(this);
		time_period_ll = (LinearLayout) findViewById(R.id.time_period_ll);
		lock_bind_peroid_iv =(ImageView)findViewById(R.id.lock_bind_peroid_iv);
		lock_bind_peroid_iv.setOnClickListener(this);
		begin_time_tv = (TextView)findViewById(R.id.begin_time_tv);
		begin_time_tv.setOnClickListener(this);
		end_time_tv = (TextView)findViewById(R.id.end_time_tv);
		end_time_tv.setOnClickListener(this);
		lock_bind_save_tv =(TextView) findViewById(R.id.lock_bind_save_tv);
		lock_bind_save_tv.setOnClickListener(this);
		lock_bind_del_tv=(TextView) findViewById(R.id.lock_bind_del_tv);
		lock_bind_del_tv.setOnClickListener(this);
	}
	
	//展示绑定设备或者情景信息
	private void showDevice(final int no,final String order,final int value) {
		// The database lookups run in doInBackground, and onPostExecute sets the two text views
		// back on the main thread.
		LogUtil.d(TAG, "onReceive()-" + "deviceInfoNo[" + no
				+ "],order[" + order + "],value[" + value + "]");
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				String name = null;
				String action = null;
				if(order != null){
					// "020000" marks a scene, so no is looked up as a scene number. Any other
					// order is treated as a device command, and no is used as a deviceInfoNo.
					if (order.equals("020000")) {
						Scene scene = null;
						try {
							scene = sceneDao.selSceneBySceneNo(no);
						}catch(Exception e){
							e.printStackTrace();
						}
						if(scene != null) {
							// The scene name is followed by the localized scene label in
							// parentheses. The action text stays empty because a scene has no
							// separate action.
							name = scene.getSceneName() + "(" + context.getString(R.string.scene) + ")";
							action = "";
						} else {
							name = "";
							action = "";
						}
					} else {
						DeviceInfo device = deviceInfoDao.selectDeviceInfoByDeviceInfoNo(no);
						if(device != null){
							name = device.getDeviceName();
							action = DeviceTool.getOrderName(context, order, device.getDeviceType(), value);
						} else {
							name = "";
							action = "";
						}
					}
				}
				LogUtil.d(TAG, "name[" + name + "],action[" + action + "]");
				// A null name, which happens only when order is null, is shown as "--".
				// onPostExecute never reads the third element.
				return new String[]{name == null ? "--" : name, action, null};
			}

			@Override
			protected void onPostExecute(String[] result) {
				lock_bind_info_tv.setText(result[0] + "");
				lock_bind_action_tv.setText(result[1] + "");
			};
		}.execute();
	}
	
	//展示时间信息
	private void showTimeInfo(){
		// Equal begin and end mean no time window. For example a stored 0:00 to 0:00 resets the
		// radio group to "no period", while 8:00 to 18:30 shows "08:00" and "18:30".
		if(begin_hour == end_hour && begin_min == end_min){
			clearTime();
		}else{
			selectTime();
			begin_time = (begin_hour < 10 ? "0" + begin_hour : begin_hour) + ":" + 
					(begin_min < 10 ? "0" + begin_min : begin_min);
			end_time = (end_hour < 10 ? "0" + end_hour : end_hour) + ":" + 
					(end_min < 10 ? "0" + end_min : end_min);
			begin_time_tv.setText(begin_time);
			begin_time_tv.setTextColor(getResources().getColor(R.color.black));
			end_time_tv.setText(end_time);
			end_time_tv.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	/**
	 * Hides the time and delete controls and clears order. Because of that, save is refused until
	 * a new target is picked.
	 */
	private void showUnBindInfo(){
		show_time_period_ll.setVisibility(View.INVISIBLE);
		lock_bind_del_tv.setVisibility(View.INVISIBLE);
		lock_bind_info_tv.setText("");
		lock_bind_action_tv.setText("");
		order = null;
	}

	//广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Defaults of -1 let a missing extra fall through every branch without effect.
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			int type = intent.getIntExtra("type", -1);
			// flag -3 closes the screen. The receiver is unregistered first so no further
			// broadcast reaches it.
			if (flag == -3) {
				BroadcastUtil.unregisterBroadcast(receiver, context);
				finish();
			} else if(flag == 10002) {
				switch (event) {
				case 10: //超时没有接收到服务端发来的数据
					String info = context.getString(R.string.timeOut_error)+"["+10+"]";
					MyDialog.dismiss(progDialog);
					ToastUtil.show(context, info, Toast.LENGTH_LONG);
					break;
				case 15: // 与后台断开连接
					MyDialog.dismiss(progDialog);
					ToastUtil.show(context, R.string.host_off_line, Toast.LENGTH_LONG);
					break;
				case 255:
					showBindInfo();//显示绑定信息
					break;
				default:
					String string = context.getString(R.string.system_error)+"[rt-default]";
					MyDialog.dismiss(progDialog);
					ToastUtil.show(context, string, Toast.LENGTH_LONG);
					break;
				}
			} else if(event == 0x0109 && type == 0x06){
				queryLockBindInfo();//显示绑定信息
			}
		}
	};

	@Override
	public void lockBindSelect(int no, String order, int value) {
		this.no = no;
		this.order = order;
		this.value = value;	
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showDevice(no,order,value);
				show_time_period_ll.setVisibility(View.VISIBLE);	
			}
		});
	}

	/**
	 * A null argument is ignored, so an earlier bo is kept.
	 */
	public void getLockBind(LockBindBo lockBindBo) {
		if(lockBindBo != null){
			this.lockBindBo = lockBindBo;
		}
	}

	@Override
	public void operLock(String extAddr, int cmd,int result, int userId) {
		// Replies for other locks are ignored. extAddr must be non-null, otherwise equals cannot
		// be called on it.
		if(extAddr.equals(deviceAddress)){
			// A successful cmd 48 or 50 closes the screen. A failure only closes the dialog, so
			// the user can try again.
			if(cmd == 48 || 
					cmd == 50){
				if (result == 0) {
					mHandler.post(new Runnable() {
						public void run() {
							MyDialog.dismiss(progDialog);
							ToastUtil.show(context, R.string.oper_success,
									Toast.LENGTH_LONG);
							finish();
						}
					});
				}else{
					mHandler.post(new Runnable() {
						public void run() {
							MyDialog.dismiss(progDialog);
							ToastUtil.show(context, R.string.oper_fail,
									Toast.LENGTH_LONG);
						}
					});
				}
			}
			// A successful delete keeps the screen open and resets it to the unbound state.
			if ((cmd == 51)) {
				// 删除绑定成功则恢复页面，失败则提示失败
				if (result == 0) {
					mHandler.post(new Runnable() {
						public void run() {
							MyDialog.dismiss(progDialog);
							ToastUtil
									.show(context, R.string.oper_success,
											Toast.LENGTH_LONG);
							showUnBindInfo();//页面恢复成初始状态
						}
					});
					
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							MyDialog.dismiss(progDialog);
							ToastUtil
									.show(context, R.string.oper_fail,
											Toast.LENGTH_LONG);
						}
					});
				}
			}
		}
	}
	
	//绑定信息展示
	private void showBindInfo(){
				// Takes the binding row for deviceInfoNo; if there is none, nothing is shown or
				// cleared. bindInfo is a comma-separated list of decimal numbers, each narrowed to
				// a byte, so "255" is stored as -1 and read back as 255 through & 0xff. A list
				// shorter than 23 leaves the remaining bytes at zero.
				MyDialog.dismiss(progDialog, mHandler);
				lockSet = lockSetDao.selLockSetByDeviceNo(deviceInfoNo);
				if(lockSet != null){
					// This local shadows the field and takes its value from lockSet. A status
					// other than 1 or 2 that is still nonzero shows whatever no, order and value
					// already hold.
					int bindStatus = lockSet.getBindStatus();
					String bindInfo = lockSet.getBindInfo();
					if(bindStatus == 1){//绑定设备
						byte[] bindArray = new byte[23];
						String [] array = bindInfo.split(",");
						for(int k=0;k<array.length;k++){
							bindArray[k] = (byte) Integer.parseInt(array[k]);
						}
						dealSecondLockDeviceBind(bindArray);
					}
					if(bindStatus == 2){//绑定情景
						byte[] bindArray = new byte[23];
						String [] array = bindInfo.split(",");
						for(int k=0;k<array.length;k++){
							bindArray[k] = (byte) Integer.parseInt(array[k]);
						}
						dealSecondLockSceneBind(bindArray);
					}
				
				if(bindStatus != 0){
					mHandler.post(new Runnable() {
						public void run() {
							showDevice(no,order,value);//展示绑定设备信息
							showTimeInfo();//展示时间信息
						}
					});
				}else{
					mHandler.post(new Runnable() {
						public void run() {
							showUnBindInfo();//清空绑定和时间
						}
					});
					
				}
			}
		}	
	
	/**
	 * 处理二代锁绑定设备的信息
	 * 0-7 设备地址，8 端点号，11-14 开始小时/开始分钟/结束小时/结束分钟，
	 * 15-16 簇ID，17 payload长度，18起 payload
	 * 一共23个字节的数组
	 */
	private void dealSecondLockDeviceBind(byte [] buf) {
		// Looks the device up by the hex address from bytes 0-7 together with the endpoint. If no
		// device matches, no stays -1, the name stays empty and the device type stays -1.
		try {
			DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context); 
			String extAddr = StringUtil.bytesToHexString(buf,0,8);
			int endPoint = buf[8] & 0xff; 
			DeviceInfo deviceInfo = deviceInfoDao.selDeviceByAddressAndEndPoint(extAddr,endPoint);
			String name = ""; 
			int no = -1;
			int deviceType = -1;
			if(deviceInfo != null){
				no = deviceInfo.getDeviceInfoNo();
				name = deviceInfo.getDeviceName();
				deviceType = deviceInfo.getDeviceType();
			}
			
			int beginHour = buf[11] & 0xff;//开始小时
		    int beginMin = buf[12] & 0xff; //开始分钟
		    int endHour = buf[13] & 0xff;//结束小时
		    int endMin= buf[14] & 0xff;//结束分钟
			
			byte [] cluster = new byte[2];
			System.arraycopy(buf, 15, cluster, 0, 2);//拷贝簇ID
		    
			// In the 23-byte array at most 5 bytes follow offset 18. A larger length makes
			// arraycopy throw, which the catch below absorbs, leaving the fields unchanged.
			int extLen =  buf[17] & 0xff;	//序号17-payload长度
			byte [] payLoad = new byte[extLen];
			System.arraycopy(buf, 18, payLoad, 0, extLen);
			// The bo built here from payload, cluster, endpoint and device type supplies the order
			// and value that showDevice and confirmEvent later use.
			lockBindBo = LockBindAction.getLockBindInfo(payLoad, cluster,endPoint,deviceType);
			lockBindBo.setBeginHour(beginHour);
			lockBindBo.setName(name);
			lockBindBo.setEndPoint(endPoint);
			lockBindBo.setBeginMin(beginMin);
			lockBindBo.setEndHour(endHour);
			lockBindBo.setEndMin(endMin);
			lockBindBo.setNo(no);
			lockBindBo.setBindStatus(1);
			lockBindBo.setClusterID(cluster);
			// These fields are what showDevice, showTimeInfo and confirmEvent read, so copying
			// them here is what brings the stored binding onto the page.
			this.no = lockBindBo.getNo();
			this.order = lockBindBo.getOrder();
			this.value = lockBindBo.getValue();
			this.bindStatus = lockBindBo.getBindStatus();
			this.begin_hour = lockBindBo.getBeginHour();
			this.begin_min = lockBindBo.getBeginMin();
			this.end_hour = lockBindBo.getEndHour();
			this.end_min = lockBindBo.getEndMin();
		} catch (Exception e) {
			// Any parse or lookup failure is only printed. The page then shows the previous field
			// values.
			e.printStackTrace();
		}
	}
	
	//处理二代门锁场景绑定的信息
	private void dealSecondLockSceneBind(byte [] buf) {
		try {
			// Scene layout: the scene id is read from offset 2 through byte2Int2, and the four
			// time bytes sit at offsets 4 to 7. value comes from a fresh LockBindBo, since this
			// layout does not carry one.
			LockBindBo lockBindBo = new LockBindBo();
			lockBindBo.setBindStatus(2);
			String name = "";
			int no = StringUtil.byte2Int2(buf, 2); //情景ID
			SceneDao sceneDao = new SceneDao(context);
			Scene scene = sceneDao.selSceneBySceneId(no);
			if(scene != null){
				name = scene.getSceneName();
			}
			// The fixed order "020000" makes showDevice treat no as a scene number.
			lockBindBo.setOrder("020000");
			lockBindBo.setNo(no);
			lockBindBo.setName(name);
			
			int beginHour = buf[4] & 0xff;//开始小时
		    lockBindBo.setBeginHour(beginHour);
		    int beginMin = buf[5] & 0xff; //开始分钟
		    lockBindBo.setBeginMin(beginMin);
		    int endHour = buf[6] & 0xff;//结束小时
		    lockBindBo.setEndHour(endHour);
		    int endMin= buf[7] & 0xff;//结束分钟
		    lockBindBo.setEndMin(endMin);
		    this.no = lockBindBo.getNo();
			this.order = lockBindBo.getOrder();
			this.value = lockBindBo.getValue();
			this.bindStatus = lockBindBo.getBindStatus();
			this.begin_hour = lockBindBo.getBeginHour();
			this.begin_min = lockBindBo.getBeginMin();
			this.end_hour = lockBindBo.getEndHour();
			this.end_min = lockBindBo.getEndMin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
