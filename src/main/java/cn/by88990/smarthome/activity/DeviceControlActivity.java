/*
 * Shows the controllable devices of one room (the Room passed in the launching Intent) in a list,
 * and sends control frames for them through DcAction. Button taps, dimmer drags and the
 * lock-password popup each build a frame with ZCLAction into an IoBuffer, copy its written bytes
 * into an array and pass it to zclControl. They also record the target in the shared deviceInfoNo
 * field. Results come back as broadcasts to the receiver registered in onCreate, which hides the
 * progress dialog, shows a toast or restores the slider, and schedules a list reload through
 * mHandler. refreshList loads rows off the UI thread and creates the adapter on the first load,
 * then refreshes it on later loads.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DevicecontrolAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.backgroundmusic.BgMusicPlayActivity;
import cn.by88990.smarthome.backgroundmusic.TwoBgMusicPlayActivity;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BoYunAction;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.rgb.NewRgbActivity;
import cn.by88990.smarthome.security.activity.BackGroundMusicActivity;
import cn.by88990.smarthome.security.activity.NewAirActivity;
import cn.by88990.smarthome.security.activity.NewCurtainActivity;
import cn.by88990.smarthome.security.activity.OpenWindowMachine;
import cn.by88990.smarthome.security.activity.StbActivity;
import cn.by88990.smarthome.security.activity.TVActivity;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;
import cn.by88990.smarthome.wxapi.WXEntryActivity;

import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 设备控制
 * 
 */
public class DeviceControlActivity extends Activity implements DevicecontrolAdapter.Callback{

	private static final String TAG = "DeviceControlActivity";
	private LinearLayout bar_ll;
	private ListView light_lv;
	private PopupWindow popupWindow;
	private View doorLock_view;
	private Context context;
	/**
	 * Rows from the latest DAO query, kept so onDestroy can clear them; the adapter is given the
	 * same list on its first load.
	 */
	private List<DeviceItem> deviceItems;
	private DeviceItemDao deviceItemDao;
	private DevicecontrolAdapter devicecontroladapter;
	private Dialog progDialog;
	private Room room;
	private DcAction dcAction;
	private ZCLAction zclAction;
	/**
	 * Device number of the last command sent; the receiver uses it to check whether that device is
	 * online after a failure, and to match the slider to restore.
	 */
	private int deviceInfoNo;
	/**
	 * Ids of the layouts that get the current skin in onResume.
	 */
	private  int[]layouts = new int[]{R.id.background_ll};
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	private SeekBar diming_seekbar;
	//调光前的明亮度
	private int oldProgress = 0;
	private EditText password_et;
	
	/**
	 * 列表项按钮点击回调
	 */
	@Override
	public void click(View v) {
		// A return of -1 from checkNet is treated as no network, and nothing is sent.
		if(NetUtil.checkNet(context) == -1){
			ToastUtil.show(context, R.string.network_error, Toast.LENGTH_LONG);
		}else{
			// The content description is a comma-separated record: field 0 is the device number,
			// field 1 is the online flag, field 2 is the device type, and for type 70 field 3
			// picks the order. For example, "12,1,70,3" gives device 12, online, type 70, and
			// field 3 > 0.
			String info = (String) v.getContentDescription();
			int deviceInfoNo;
			int devicetype;
			int offline;
			try {
				// Any missing or non-numeric field lands in the catch block, which shows a failure
				// toast and sends nothing.
				deviceInfoNo = Integer.parseInt(info.split(",")[0]);
				devicetype = Integer.parseInt(info.split(",")[2]);
				offline = Integer.parseInt(info.split(",")[1]);
				DeviceControlActivity.this.deviceInfoNo = deviceInfoNo;
			} catch (Exception e) {
				ToastUtil.show(context, R.string.fail , Toast.LENGTH_LONG);
				return;
			}
			// An online flag of 0 means the device is offline, so the command is refused.
			if(offline == 0){
				ToastUtil.show(context, R.string.device_offLine_error , Toast.LENGTH_LONG);
			}else{
				// Type 70 chooses between two order codes based on field 3, which is parsed here
				// outside the try block. Every other type sends one fixed order code.
				if(devicetype == 70){
					String order = "";
					if(Integer.parseInt(info.split(",")[3]) > 0){
						order = "030102";
					}else{
						order = "030101";
					}
					// The buffer starts at 17 bytes but can auto-expand, so longer frames still
					// fit. Its position after getZCL is the frame length.
					IoBuffer zcl = IoBuffer.allocate(17);
					zcl.setAutoExpand(true);
					int ret = new ZCLAction(context).getZCL(order, 0, 0, deviceInfoNo, zcl);
					if(ret == 0){
						try{
							VibratorUtil.setVirbrator(context);
							MyDialog.show(context, progDialog);
						}catch(Exception e){}
						// Sizing the array from position() and then calling flip() (limit becomes
						// position, position becomes 0) makes get(out) copy exactly the bytes that
						// getZCL wrote.
						byte[] out = new byte[zcl.position()];
						zcl.flip();
						zcl.get(out);
						dcAction.zclControl(out, Constat.getFlag(BoYunApplication.getInstance().getActivityFlag()), true);
					}else{
						ToastUtil.show(context, R.string.system_error , Toast.LENGTH_LONG);
					}
				}else{
					// The same build-copy-send sequence as the type 70 branch, but it uses the
					// shared zclAction instead of a new instance.
					IoBuffer lightCtrZcl = IoBuffer.allocate(17);
					lightCtrZcl.setAutoExpand(true);
					int ret = zclAction.getZCL("010012", 0, 0, deviceInfoNo, lightCtrZcl);
					if(ret == 0){
						try{
							VibratorUtil.setVirbrator(context);
							MyDialog.show(context, progDialog);
						}catch(Exception e){}
						byte[] out = new byte[lightCtrZcl.position()];
						lightCtrZcl.flip();
						lightCtrZcl.get(out);
						dcAction.zclControl(out, Constat.getFlag(BoYunApplication.getInstance().getActivityFlag()), true);
					}else{
						ToastUtil.show(context, R.string.system_error , Toast.LENGTH_LONG);
					}
				}
			}
		}
	}

	/**
	 * Listener for the dimmer sliders inside the list rows. It records the starting brightness
	 * when a touch begins, and sends the new brightness once the touch ends.
	 */
	public class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener {
		int startProgress = 0;
		int curProgress = 0;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Keeping the slider and its starting value lets the receiver move it back when the
			// device reports a failure.
			diming_seekbar = seekBar;
			startProgress = seekBar.getProgress();
			oldProgress = this.startProgress;
			//震动
			VibratorUtil.setVirbrator(context);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// With no network, the slider snaps back at once to the value it had when the touch
			// began.
			if(NetUtil.checkNet(context) == -1){
				ToastUtil.show(context, R.string.network_error, Toast.LENGTH_LONG);
				seekBar.setProgress(oldProgress);
			}else{
				// The slider's content description must be a plain device number. A non-numeric
				// value throws NumberFormatException here.
				final int deviceInfoNo = Integer.valueOf((String) seekBar.getContentDescription());
				DeviceControlActivity.this.deviceInfoNo = deviceInfoNo;
				MyDialog.show(context, progDialog);
				dimingCtrl(deviceInfoNo, seekBar.getProgress(), false);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.light);
		context = this;
		room = (Room) getIntent().getSerializableExtra("room");
		initObj();
		initBar();
		// The receiver only hears broadcasts for the flag derived from 182. This is the same value
		// onResume stores as the activity flag, and the one click() uses when it sends.
		BroadcastUtil.recBroadcast(receiver, context, Constat.getFlag(182));
	}
	@Override
	protected void onResume() {
		super.onResume();
		MyDialog.dismiss(progDialog);
		// Skins are applied again on each resume, so a skin changed elsewhere shows up when the
		// user returns. Only the last SkinSettingManager stays in the field.
		layout = new LinearLayout[layouts.length];
		for(int i = 0; i < layouts.length; i ++){
			layout[i] = (LinearLayout) this.findViewById(layouts[i]);
			 mSettingManager = new SkinSettingManager(this,layout[i]);
			 mSettingManager.initSkins();
		}
		
		light_lv = (ListView) findViewById(R.id.light_lv);
		light_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final DeviceItem deviceitem=(DeviceItem) devicecontroladapter.getItem(position);
				// Type 36 is let through even when it is offline, because it opens the password
				// popup instead of a control screen.
				if(deviceitem.getOnLine() == 0 && deviceitem.getDeviceType() != 36){
					ToastUtil.show(context, R.string.device_offLine_error, Toast.LENGTH_LONG );
				}else{
					//调节光亮度的布局不能响应点击
					int type = devicecontroladapter.getItemViewType(position);
					// Adapter view types 4 and 5 are the brightness rows. A tap on one only
					// refreshes that row rather than opening a screen.
					if(type != 4 && type != 5){
						if(deviceitem.getDeviceType()==32){
							// The DeviceInfo is looked up by the item's device number before the
							// new screen starts, and is handed to it whole as an extra.
							final DeviceInfo deviceinfo = new DeviceInfoDao(context).selectDeviceInfoByDeviceInfoNo(deviceitem.getDeviceNo());
							new Thread(){
								public void run() {
									Intent intent = new Intent(context,NewRgbActivity.class);
									intent.putExtra("deviceInfo",deviceinfo);
									startActivity(intent);
								};
							}.start();
						}else if(deviceitem.getDeviceType() == 5){
							Intent airintent = new Intent(DeviceControlActivity.this,NewAirActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("air", deviceitem);
							airintent.putExtras(bundle);
							startActivity(airintent);
						}else if(deviceitem.getDeviceType() == 6){
							Intent intent = new Intent(DeviceControlActivity.this,TVActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("tvdevice", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(deviceitem.getDeviceType() == 555 ){
							// Looks up the device number of the matching transmitter by the item's
							// extended address. -1 means none was found, and the custom control
							// screen is not opened.
							int deviceinfono= new DeviceInfoDao(context).selectNoBytypeadd(deviceitem.getExtAddr());
							if(deviceinfono==-1){
								ToastUtil.show(context, "未找到红外转发器", Toast.LENGTH_SHORT);
							}else{
								Intent intent = new Intent(DeviceControlActivity.this,CustomControlActivity.class);
								intent.putExtra("deviceno", deviceitem.getDeviceNo());
								intent.putExtra("irdeviceno", deviceinfono);
								intent.putExtra("name", deviceitem.getDeviceName());
								startActivity(intent);
							}
						}else if(deviceitem.getDeviceType() == 31){
							Intent intent = new Intent(DeviceControlActivity.this,StbActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("stbdevice", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(deviceitem.getDeviceType() == 272){
							Intent intent = new Intent(DeviceControlActivity.this,BgMusicPlayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("deviceitem", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(deviceitem.getDeviceType() == 273){
							// 双区
							Intent intent = new Intent(DeviceControlActivity.this,TwoBgMusicPlayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("deviceitem", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(deviceitem.getDeviceType() == 7){
							Intent intent = new Intent(DeviceControlActivity.this,BackGroundMusicActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("musicdevice", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(deviceitem.getDeviceType() == 8 || deviceitem.getDeviceType() == 34){
							final Intent intent = new Intent(DeviceControlActivity.this,NewCurtainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("curtaindevice", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(deviceitem.getDeviceType() == 71 ){
							final Intent intent = new Intent(DeviceControlActivity.this,OpenWindowMachine.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("openwindow", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(deviceitem.getDeviceType() == 36){
							// The popup view and window are built once and reused. Later taps only
							// dismiss a showing popup before it is shown again for the new device.
							int[] r = PhoneTool.obtainResolution(DeviceControlActivity.this);
							if(doorLock_view == null){
								doorLock_view = LayoutInflater.from(context).inflate(R.layout.door_lock, null);
								password_et = (EditText) doorLock_view.findViewById(R.id.password_et);
								TextView cancle_tv = (TextView) doorLock_view.findViewById(R.id.cancle_tv);
								cancle_tv.setOnClickListener(new OpenLock());
								// The popup is scaled from a 640×1136 reference. For a 1080×1920
								// screen, width = 1080*595/640 = 1004 and height = 1920*379/1136 =
								// 640.
								int width = r[0] * 595 / 640;
								int height = r[1] * 379 / 1136;
								popupWindow = new PopupWindow(doorLock_view, width, height);
								PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.drawable.tra_bg), 0);
							}else{
								if(popupWindow.isShowing()){
									popupWindow.dismiss();
								}
							}
							// The confirm button gets a fresh listener and the tapped device's
							// number as its tag on every show, so one popup serves any lock row.
							TextView confirm_tv = (TextView) doorLock_view.findViewById(R.id.confirm_tv);
							confirm_tv.setOnClickListener(new OpenLock());
							confirm_tv.setTag(String.valueOf(deviceitem.getDeviceNo()));
							popupWindow.showAtLocation(doorLock_view, Gravity.CENTER, 0, 0);
						}else if(deviceitem.getDeviceType() == 103){
							final Intent intent = new Intent(DeviceControlActivity.this,WXEntryActivity.class);
							BoYunApplication.getInstance().setCurrentLock(deviceitem);
							Bundle bundle = new Bundle();
							bundle.putSerializable("lock", deviceitem);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else{
						devicecontroladapter.refresh(position);
					}
				}
			}
			
		});
		BoYunApplication.getInstance().setActivityFlag(182);
		refreshList(false);
	}
	
	 /**
	  * Handles the two buttons of the lock popup. Confirm checks the typed password and sends the
	  * unlock frame for the device number in the tag. Cancel closes the popup and clears the
	  * field.
	  */
	 public class OpenLock implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("log","点击了、、、");
			if(NetUtil.checkNet(context) == -1){
				ToastUtil.show(context, R.string.network_error, Toast.LENGTH_LONG);
			}else{
				String noStr = (String) v.getTag();
				LogUtil.d(TAG, "lockCtrl()-tag="+noStr);
				switch(v.getId()){
					case R.id.confirm_tv:
						String pwd = password_et.getText().toString().trim();
						if(pwd == null || pwd.length() == 0){
							LogUtil.e(TAG, "lockCtrl()-密码为空");
						}else{
							int ctrlNo = Integer.valueOf(noStr);
							deviceInfoNo = ctrlNo;
							// With no gateway object nothing happens: there is no toast and no
							// frame.
							Gateway gateway = BoYunApplication.getInstance().getGateway();
							if(gateway != null){
								boolean isRight = false;
								String rePwd = gateway.getUdpPassword();
								// When the gateway has no stored remote password, a fixed fallback
								// value is compared instead. Each mismatch shows its own toast.
								if(rePwd == null || rePwd.length() == 0){
									if(pwd.equals("888888")){
										isRight = true;
									}else{
										LogUtil.e(TAG, "lockCtrl()-工程密码不正确" );
										ToastUtil.showToast(context,R.string.project_pwd_wrong);
									}
								}else{
									if(pwd.equals(rePwd)){
										isRight = true;
									}else{
										LogUtil.e(TAG, "lockCtrl()-远程密码不正确" );
										ToastUtil.showToast(context,R.string.remote_pwd_wrong);
									}
								}
								// The popup is closed and the field cleared only after a frame is
								// built. A failed getZCL leaves the popup open with the typed
								// password.
								if(isRight){
									IoBuffer zcl = IoBuffer.allocate(17);
									zcl.setAutoExpand(true);
									int ret = new ZCLAction(context).getZCL("020003", 0, 0, ctrlNo, zcl);
									if(ret == 0){
										byte[] out = new byte[zcl.position()];
										zcl.flip();
										zcl.get(out);
										VibratorUtil.setVirbrator(context);
										MyDialog.show(context, progDialog);
										dcAction.zclControl(out, Constat.getFlag(BoYunApplication.getInstance().getActivityFlag()), true);
										PopupWindowUtil.disPopup(popupWindow);
										password_et.setText(null);
									}else{
										ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
									}
								}
							}
						}
						break;
					case R.id.cancle_tv:
						PopupWindowUtil.disPopup(popupWindow);
						password_et.setText(null);
						break;
				}
			}
		}
		
	}
	public void back(View v){
		this.finish();
		this.onDestroy();
	}

	/**
	 * 初始dao，对象
	 */
	private void initObj() {
		deviceItemDao = new DeviceItemDao(context);
		progDialog = MyDialog.getMyDialog(context);
		dcAction = new DcAction(context);
		zclAction = new ZCLAction(context);
	}

	/**
	 * 初始化标题栏
	 */
	private void initBar() {
		bar_ll = (LinearLayout) this.findViewById(R.id.bar_ll);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(room.getName());
		((ImageButton) findViewById(R.id.right_tv)).setVisibility(View.INVISIBLE);
	}

	
	// 创建Handler对象
	private Handler mHandler = new Handler() {
		// A what of 0 is the only message handled. It is posted with a 100 ms delay by the
		// receiver, and it closes the dialog and reloads the list.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.e("enenen", "刷新");
				MyDialog.dismiss(progDialog);
				LogUtil.i(TAG, "handleMessage()-刷新列表");
				refreshList(false);
			}
		};
	};
	
	/**
	 * Runs the DAO query on a background thread and updates the ListView on the UI thread.
	 */
	private void refreshList(final boolean isPR) {
		LogUtil.d(TAG, "refreshList()-start");
		new AsyncTask<Void, Void, List<DeviceItem>>(){

			@Override
			protected List<DeviceItem> doInBackground(Void... arg0) {
				if(deviceItemDao != null){
					// Device type codes shown in this screen. A device whose type is not listed is
					// not loaded.
					int[] types={0,1,2,3,32,4,100,8,36,71,34,18,40,41,42,60,70,27,37,38,43,44,45,272,273,103,5,6,7,31,555};
					deviceItems=deviceItemDao.selSensorByRoomNoandtypes(room.getRoomNo(),types);
					return deviceItems;
				}else{
					return null;
				}
			}
			
			protected void onPostExecute(List<DeviceItem> result) {
				if(context != null && result != null){
					// The adapter is created once with the slider listener and this activity as
					// the button callback. Later loads only swap in the new data.
					if(devicecontroladapter == null){
						devicecontroladapter = new DevicecontrolAdapter(DeviceControlActivity.this, progDialog,result, new DimingSeekbarListener(),DeviceControlActivity.this);
						light_lv.setAdapter(devicecontroladapter);
					}else{
						devicecontroladapter.refresh(result);
					}
					LogUtil.i(TAG, "refreshList()-end");
				}
			}
		}.execute();
	}
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast carries a "flag" source code and an "event" result code. A missing
			// extra reads as -1.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-灯光接收到广播flag[" + flag + "],event[" + event
					+ "]");
			// For flag 255, events 0 and 257 both lead to a delayed list reload. Other events are
			// ignored.
			if (flag == 255) {
				switch (event) {
				case 0:
				case 257:
					mHandler.sendEmptyMessageDelayed(0, 100);
					break;
				}
			} else if (flag == 142) {
				// Flag 142 reports the result of a control frame, so the progress dialog is closed
				// first, whatever the event.
				MyDialog.dismiss(progDialog);
				switch (event) {
				case 256:
				case 259:
					// Events 256 and 259 start a background online check of the last target
					// device. A result of 1 shows the offline message, and any other result shows
					// the timeout message.
					AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){

						@Override
						protected Integer doInBackground(Void... params) {
							return new BoYunAction().isDeviceOnline(deviceInfoNo, DeviceControlActivity.this);
						}
						
						@Override
						protected void onPostExecute(Integer result) {
							String resultStr = getString(R.string.timeOut_error);
							LogUtil.d(TAG, "检查结果result["+result+"]");
							if(result == 1){
								resultStr = getString(R.string.device_offLine_error);
							}
							ToastUtil.show(DeviceControlActivity.this, resultStr, Toast.LENGTH_LONG);
						}
					};
					task.execute();
					break;
				case 0:
					mHandler.sendEmptyMessageDelayed(0, 100);
					break;
				case 14:
					ToastUtil.show(context,R.string.authentication_failed,Toast.LENGTH_LONG);
					break;
				default:
					ToastUtil.show(context,R.string.fail,Toast.LENGTH_LONG);
					break;
				}

				/*
				 * 控制失败恢复原来的刻度
				 */
				if(event != 0 && diming_seekbar != null && new StringBuilder(String.valueOf(deviceInfoNo)).toString().equals(diming_seekbar.getContentDescription())){
					diming_seekbar.setProgress(oldProgress);
				}
			} else if (event == 257) {
				// Event 257 from any other flag is handled as an attribute report: close the
				// dialog and reload.
				LogUtil.d(TAG, "onReceive()-pr属性报告");
				MyDialog.dismiss(progDialog);
				mHandler.sendEmptyMessageDelayed(0, 100);
			} else if (flag == -3) {
				// Flag -3 unregisters the receiver and closes the screen.
				BroadcastUtil.unregisterBroadcast(receiver, context);
				DeviceControlActivity.this.finish();
			}else if(flag == 131){
				MyDialog.dismiss(progDialog);
				if(event == 0){
					ToastUtil.show(context, R.string.success, Toast.LENGTH_SHORT);
					mHandler.sendEmptyMessageDelayed(0, 100);
				}else if(event == 256){
					ToastUtil.show(context, R.string.timeOut_error, Toast.LENGTH_SHORT);
				}else{
					ToastUtil.show(context, R.string.fail, Toast.LENGTH_SHORT);
				}
			}
		}

	};
	/**
	 * 亮度控制
	 * @param deviceInfoNo
	 * @param lightness
	 */
	private void dimingCtrl(int deviceInfoNo,int lightness,boolean isReconnect){
		// Builds and sends a brightness frame. The lightness value goes into the second argument
		// of getZCL.
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		// The return value is not checked here, unlike in click(): whatever bytes were written are
		// sent.
		zclAction.getZCL("010001", lightness, 0, deviceInfoNo, lightCtrZcl);
		byte[] out = new byte[lightCtrZcl.position()];
		lightCtrZcl.flip();
		lightCtrZcl.get(out);
		// Sent with the flag for 182 directly, instead of the stored activity flag that click()
		// reads.
		dcAction.zclControl(out, Constat.getFlag(182), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		MyDialog.dismiss(progDialog);
		progDialog = null;
		// Unregisters the broadcast receiver and drops references to the DAO, the row list and the
		// last slider, after the dialog is closed.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
		deviceItemDao = null;
		if(deviceItems != null){
			if(deviceItems.size() > 0){
				deviceItems.clear();
			}
			deviceItems = null;
		}
		if(diming_seekbar != null){
			diming_seekbar.destroyDrawingCache();
			diming_seekbar = null;
		}
	}

}
