/*
 * Screen for editing one device's name and room, sending it a test command, opening its setup or
 * binding screens, and switching its energy-saving reminder. onCreate builds the static deviceInfo
 * from the DeviceItem extra, starts a thread that swaps in the database record, registers the
 * receiver on Constat.deviceModify_action and calls init to fill the views. save and deviceTest
 * send requests, and their replies come back as broadcasts to the receiver, which updates the
 * checkbox, shows a toast or finishes the screen. save sets isEdit2Endpoint, the receiver reads
 * it, and edit2Endpoint clears it, so a rename can be sent to a second endpoint before the screen
 * closes.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.ChoiceRoomAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.DeviceStatus;
import cn.by88990.smarthome.bo.EnergySave;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BoYunAction;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.SceneAction;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.dao.EnergySaveDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class SecondDoorSetActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "DeviceEditActivity";
	/**
	 * View ids that onResume applies the skin to; there is one entry, so the loop there runs once.
	 */
	private int[] layouts = { R.id.background_ll };
	private LinearLayout[] layout;
	private Context context;
	private CheckBox energyRemind_cb;
	private CheckBox test_cb;
	private ChoiceRoomAdapter choiceRoomAdapter;
	/**
	 * save sets this before each request; the receiver reads it on a successful flag 132 reply,
	 * and edit2Endpoint clears it so the reply to the second request closes the screen instead of
	 * chaining again.
	 */
	private boolean isEdit2Endpoint = false; // 是否修改第二个通道
	private ListView listview;
	/**
	 * Static and set to 0 by save before each request; the receiver handles flag 132 replies only
	 * while it is 0.
	 */
	private static int actionType = 0;
	private TableManageAction tableManageAction;
	private DcAction dcAction;
	private Dialog progDialog;
	private DeviceInfoDao deviceInfoDao;

	private EditText deviceName_et;
	/**
	 * Static and shared with the background threads and the receiver; onCreate first fills it from
	 * the intent, then a thread replaces it with the stored record, and onItemClick and save write
	 * the new room and name into it.
	 */
	private static DeviceInfo deviceInfo;

	/**
	 * Room at the time the screen opened; the receiver compares it with deviceInfo's room after a
	 * save.
	 */
	private int oldRoomNo;
	/**
	 * Currently selected room; onItemClick compares taps against it so tapping the selected row
	 * again does nothing.
	 */
	private int roomNo;
	private SkinSettingManager mSettingManager;
	private Handler mHandler;
	private int appDeviceId;

	/**
	 * 自定义广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both default to -1 when the extra is missing, which matches none of the branches
			// below.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-接收到广播flag=" + flag + ",event="
					+ event);
			// Checked before flag, so a 257 event is handled here whatever flag it carries.
			if (event == 257) { // 接受到zc通知
				long[] param = intent.getLongArrayExtra("param");
				// Only notices whose first element is this device's number are used; others are
				// ignored.
				if (param != null && param.length > 0
						&& deviceInfo.getDeviceInfoNo() == param[0]) {
					if (test_cb != null
							&& deviceInfo.getDeviceType() != 8
							&& deviceInfo.getAppDeviceId() != 14) { // 如果发送的是测试指令，则设置checkbox状态。门锁除外！！！
						MyDialog.dismiss(progDialog, mHandler);
						// The third element carries the reported state, for example param[2] = 1
						// checks the box; shorter arrays only dismiss the dialog.
						if (param.length > 2) {
							test_cb.setChecked(param[2] > 0);
						}
					}
				}
			} else if (flag == 127) { // 修改设备信息广播
				// Event 0 means success and closes the screen, 1 shows the update error, and any
				// other code shows the system error.
				MyDialog.dismiss(progDialog);
				if (event == 0) {
					ToastUtil.showToast(context, R.string.success);
					finish(); // 退出界面
				} else if (event == 1) {
					ToastUtil.showToast(context, R.string.update_device_error);
				} else {
					ToastUtil.showToast(context, R.string.system_error);
				}
			} else if (flag == 132) {// 更新设备名称、区域
				if (actionType == 0) {// 0 修改设备
					if (event == 0) { // 请求成功
						// If the room changed and SceneAction.isAddScene is true for this device,
						// the screen closes right away. Example: oldRoomNo 2, room now 5,
						// isAddScene true gives the success toast and finish, and no
						// second-endpoint request is sent.
						if (oldRoomNo != deviceInfo.getRoomNo()
								&& SceneAction.isAddScene(deviceInfo
										.getAppDeviceId())) {
							MyDialog.dismiss(progDialog, mHandler);
							ToastUtil.showToast(context,
									R.string.update_success);
							LogUtil.d(TAG, "onReceive()-不需要修改房间情景。");
							finish();
						} else {
							int deviceType = deviceInfo.getDeviceType();
							int appDeviceId = deviceInfo.getAppDeviceId();
							int endPoint = deviceInfo.getEndPoint();
							// For the two type groups at endpoint 1 with the flag set,
							// edit2Endpoint returns 0 once the second request is sent; returning
							// here keeps the dialog up and waits for that request's own flag 132
							// reply, which then falls through to the success toast. A result of 1
							// (no endpoint 2 record) closes the screen now.
							if ((deviceType == 8 || appDeviceId == 14)
									&& (endPoint == 1)) { // 门锁 需要将所有绑定的设备的区域移动到新的区域
								if (isEdit2Endpoint) {
									int result = edit2Endpoint();
									if (result == 0) {
										return;
									}
								}
							} else if (((deviceType == 35 || appDeviceId == 13) && (endPoint == 1))) {// 编辑可视对讲
								if (isEdit2Endpoint) {
									int result = edit2Endpoint();
									if (result == 0) {
										return;
									}
								}
							}
							MyDialog.dismiss(progDialog, mHandler);
							ToastUtil.showToast(context,
									R.string.update_success);
							LogUtil.d(TAG, "onReceive()-不需要修改房间情景。");
							finish();
						}
					} else if (event == 256) {
						MyDialog.dismiss(progDialog, mHandler);
						ToastUtil.show(context, mHandler,
								R.string.timeOut_error, 1);
					} else {
						MyDialog.dismiss(progDialog, mHandler);
						ToastUtil.show(context, mHandler, context
								.getString(R.string.createDevice_fail)
								+ "[" + event + "]", 1);
					}
				}
			} else if (142 == flag) {// 测试设备广播
				MyDialog.dismiss(progDialog, mHandler);
				// deviceTest undid the click's automatic toggle before sending, so the box changes
				// state here only once the device confirms with event 0.
				if (event == 0) { // 控制设备成功
					MyDialog.dismiss(progDialog, mHandler);
					if (test_cb != null) {
						boolean isChecked = test_cb.isChecked();
						test_cb.setChecked(!isChecked);
					}
				} else if (event == 256) {
					ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
				} else {
					ToastUtil.show(
							context,
							mHandler,
							context.getString(R.string.fail) + "[" + event + "]",
							1);
				}
			} else if (flag == -3) { // mina断线
				// Closes the screen on this broadcast.
				finish(); // 退出界面
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers the activity with AppManager; onDestroy removes it through the same manager.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.second_door_set);

		context = this;
		// Registered before any request can be sent, so no reply is missed; onDestroy unregisters
		// it.
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.deviceModify_action);

		Intent intent = getIntent();
		DeviceItem deviceItem = (DeviceItem) intent
				.getSerializableExtra("deviceItem");
		// Built from the intent so init can show the name and room at once. If no DeviceItem was
		// passed, it keeps the defaults of a new DeviceInfo.
		deviceInfo = new DeviceInfo();
		deviceInfoDao = new DeviceInfoDao(context);
		if (deviceItem != null) {
			deviceInfo.setDeviceInfoNo(deviceItem.getDeviceNo());
			deviceInfo.setDeviceType(deviceItem.getDeviceType());
			deviceInfo.setDeviceName(deviceItem.getDeviceName());
			deviceInfo.setAppDeviceId(deviceItem.getAppDeviceId());
			deviceInfo.setRoomNo(deviceItem.getRoomNo());

			// Both start at the passed room, so the adapter highlights it and onItemClick can
			// detect a change.
			oldRoomNo = deviceInfo.getRoomNo();
			roomNo = oldRoomNo;
			// 替换为数据库的对象
			new Thread() {
				@Override
				public void run() {
					deviceInfo = deviceInfoDao.selectDeviceInfoByDeviceInfoNo(deviceInfo.getDeviceInfoNo());
				}
			}.start();
		}

		init(); // 初始化
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter puts the Room on each row under R.id.tag_room; that tag is read here instead
		// of using position.
		Room room = (Room) view.getTag(R.id.tag_room);
		int no = room.getRoomNo();
		if (no != roomNo) {
			roomNo = no;
			// Written into deviceInfo so that save sends the new room and the receiver sees it
			// differ from oldRoomNo.
			deviceInfo.setRoomNo(roomNo);
			choiceRoomAdapter.refreshList(roomNo);
		}
	}

	/**
	 * 命令测试
	 */
	public void deviceTest(View v) {
		LogUtil.d(TAG, "deviceTest()-发送测试指令");
		CheckBox cb = (CheckBox) v;
		// A CheckBox toggles itself before this click handler runs, so this undoes that toggle and
		// leaves the box unchanged until the device replies.
		cb.setChecked(!cb.isChecked());
		new Thread() {
			public void run() {
				DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
				int deviceinfoNo = deviceInfo.getDeviceInfoNo();
				int deviceType = deviceInfo.getDeviceType();
				int appDeviceId = deviceInfo.getAppDeviceId();
				// 是否需要检查设备的在线状态
				if (Constat.checkOffline) {
					BoYunAction orviboAction = new BoYunAction();
					if (orviboAction.isDeviceOnline(deviceinfoNo, context) != 0) {
						ToastUtil.show(context, mHandler,
								R.string.device_offLine_error, 1);
						LogUtil.e(TAG, "设备不在线，无法控制");
						return;
					}
				}
				// These defaults are sent when none of the type branches below matches.
				String testOrder = "010012";
				int testValue = 2;
				// The value is the opposite of the stored state: a status of 1 sends 0, and a
				// status of 0 sends 255.
				if (deviceType == 0 || deviceType == 2 || appDeviceId == 1 || appDeviceId == 257) {
					DeviceStatus deviceStatus = deviceStatusDao
							.selectDeviceInfoByDeviceInfoNo(deviceinfoNo);
					testOrder = "010001";
					if (deviceStatus.getStatus()>0) { // 关灯
						testValue = 0;
					} else {
						testValue = 255;
					}
				} else if (deviceType == 34 || appDeviceId == 515) {
					DeviceStatus deviceStatus = deviceStatusDao
							.selectDeviceInfoByDeviceInfoNo(deviceinfoNo);
					LogUtil.d(TAG, "新窗帘类型,当前状态为：" + deviceStatus);
					// Only a status of exactly 100 picks the first order with value 1; any other
					// status picks the second order with value 0.
					if (deviceStatus.getStatus() == 100) {
						testOrder = "010018";
						testValue = 1;
					} else {
						testOrder = "010017";
						testValue = 0;
					}
				} else if (deviceType == 36 || appDeviceId == 254) {
					DeviceStatus deviceStatus = deviceStatusDao
							.selectDeviceInfoByDeviceInfoNo(deviceinfoNo);
					LogUtil.d(TAG, "门锁类型,当前状态为：" + deviceStatus);
					// Status 2 sends 020002 with 0; status 1 and every other status send 020003
					// with 1, for example status 0 gives 020003,1.
					if (deviceStatus.getStatus() == 1) {
						testOrder = "020003";
						testValue = 1;
					} else if (deviceStatus.getStatus() == 2) {
						testOrder = "020002";
						testValue = 0;
					} else {
						testOrder = "020003";
						testValue = 1;
					}
				}
				LogUtil.d(TAG, "testValue=" + testValue + ",testOrder="
						+ testOrder);

				// Starts at 17 bytes, and auto-expand lets getZCL write a longer frame without
				// overflowing.
				IoBuffer lightCtrZcl = IoBuffer
						.allocate(17);
				lightCtrZcl.setAutoExpand(true);
				ZCLAction zclAction = new ZCLAction(context);
				int ret = zclAction.getZCL(testOrder, testValue, 0,
						deviceinfoNo, lightCtrZcl);

				// On a result of 0, position is the number of bytes written; flip sets the limit
				// to it and resets position, so get copies exactly the frame into out.
				if(ret == 0) {
					byte[] out = new byte[lightCtrZcl.position()];
					lightCtrZcl.flip();
					lightCtrZcl.get(out);
					VibratorUtil.setVirbrator(context);
					// mHandler was created on the main thread in initObj, so posting to it shows
					// the dialog on the UI thread.
					mHandler.post(new Runnable() { // 在主线程显示对话框
						@Override
						public void run() {
							MyDialog.show(context, progDialog);
						}
					});
					// The reply is sent on the same action the receiver listens to, where the test
					// result is handled.
					dcAction.zclControl(out, Constat.deviceModify_action, false);
				} else {
					ToastUtil.show(context, mHandler, R.string.system_error, 1);
				}
			}
		}.start();
	}

	/**
	 * 设置按钮
	 */
	public void mSetup(View v) {
		int deviceType = deviceInfo.getDeviceType();
		int appDeviceId = deviceInfo.getAppDeviceId();
		Intent intent = new Intent();
		int deviceInfoNo = deviceInfo.getDeviceInfoNo();
		String deviceInfoName = deviceInfo.getDeviceName();
		String extAddr = deviceInfo.getExtAddr();
		intent.putExtra("deviceInfoNo", deviceInfoNo);

		// Starts at 1. For the three types below, the stored status is used (0 is offline, 2 is
		// not found); for all others, an isDeviceOnline result of 0 maps to 1 and any other result
		// maps to 0.
		int testIrOnLineFlag = 1;
		if (deviceType == 5
				|| deviceType == 6
				|| deviceType == 31) {
			DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
			testIrOnLineFlag = deviceStatusDao
					.selectIrDeviceStatus(deviceInfoNo); // 红外是否在线
			try {
				// Pauses the calling thread for 200 ms after the status read.
				Thread.sleep(200); // 停止200毫秒，使程序停止执行
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e("deviceInfoNo", String.valueOf(deviceInfoNo));
		} else {
			BoYunAction oAction = new BoYunAction();
			testIrOnLineFlag = oAction.isDeviceOnline(deviceInfoNo, context) == 0 ? 1
					: 0;
		}

		if (testIrOnLineFlag == 0) {
			ToastUtil.showToast(context, R.string.device_offLine_error);
			LogUtil.e(TAG, "设备不在线，无法控制");
		} else {
			// A result of 2 only shows the not-found toast; the code still picks a target screen
			// and starts it.
			if (testIrOnLineFlag == 2) {
				ToastUtil.showToast(context, R.string.device_notFound_error);
				LogUtil.e(TAG, "设备不存在，无法控制");
			}
			// The target screen is chosen first by deviceType and then by appDeviceId;
			// deviceInfoNo was already put at the top, so some branches put it again with the same
			// value.
			if (deviceType == 5) {
				intent.setClass(this, AirSetActivity.class);
				intent.putExtra("deviceInfoNo", deviceInfoNo);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceInfoName", deviceInfoName);
			} else if (deviceType == 6) {
				intent.setClass(this, TvSetActivity.class);
				intent.putExtra("deviceInfoNo", deviceInfoNo);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceInfoName", deviceInfoName);
			} else if (deviceType == 31) {
				intent.setClass(this, StbSetActivity.class);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("deviceInfoName", deviceInfoName);
			} else if (appDeviceId == 6) {
				intent.setClass(this, RemoteActivity.class);
			} else if (appDeviceId == 12
					|| appDeviceId == 33 || appDeviceId == 32) {
				intent.setClass(this, KeypanelActivity.class);
				intent.putExtra("deviceInfoNo", deviceInfoNo);
				intent.putExtra("appDeviceId", appDeviceId);
			} else if (appDeviceId == 13) {
				intent.setClass(this, IntercomSetNumActivity.class);
			}

			new Thread() {
				@Override
				public void run() {
					startActivity(intent);
				}
			}.start();
		}
	}

	/**
	 * 显示绑定信息
	 */
	public void showBindedInfo(View v) {
		new Thread() {
			@Override
			public void run() {
				Intent intent;
				intent = new Intent(SecondDoorSetActivity.this,
						RemoveBindActivity.class);
				intent.putExtra("deviceInfoNo", deviceInfo.getDeviceInfoNo());
				intent.putExtra("deviceInfoName", deviceInfo.getDeviceName());
				intent.putExtra("appDeviceId", deviceInfo.getAppDeviceId());
				startActivity(intent);
			}
		}.start();
	}

	/**
	 * 返回按钮
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 保存设备信息
	 */
	private void save() {// 是否需要检查设备的在线状态
		if (Constat.checkOffline) {
			if (DeviceTool.isIrDevice(deviceInfo.getDeviceType())) {
				DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
				if (deviceStatusDao.selectIrDeviceStatus(deviceInfo
						.getDeviceInfoNo()) == 0) {
					ToastUtil.showToast(context, R.string.device_offLine_error);
					LogUtil.e(TAG, "设备不在线，无法控制");
					return;
				}
			} else {
				BoYunAction oAction = new BoYunAction();
				if (oAction.isDeviceOnline(deviceInfo.getDeviceInfoNo(),
						context) != 0) {
					ToastUtil.show(context, R.string.device_offLine_error, 1);
					return;
				}
			}
		}
		int addNameLen;
		String deviceName = deviceName_et.getText().toString().trim();
		try {
			// Counts GBK bytes, so "客厅灯" (3 characters) counts as 6 and "Lamp" as 4; with the
			// 16-byte limit below, that allows up to 8 Chinese or 16 ASCII characters. It falls
			// back to the default charset if GBK encoding throws.
			addNameLen = deviceName.getBytes("GBK").length; // 通过GBK方式进行编码，所以有多少中文就+多少长度
		} catch (Exception e) {
			addNameLen = deviceName.getBytes().length;
		}

		// Checked in order: empty after trim, then more than 16 bytes, then checkInvalidChars
		// returning -1; the first failure shows its toast and nothing is sent.
		if (deviceName == null || deviceName.equals("")) { // 非空判断
			ToastUtil.showToast(context, R.string.device_name_null_error);
			LogUtil.e(TAG, "onClick()-修改设备-名称为空");
		} else if (addNameLen > 16) {
			ToastUtil.showToast(context, R.string.device_name_tooLong_error);
			LogUtil.e(TAG, "onClick()-修改设备-名称过长");
		} else if (StringUtil.checkInvalidChars(deviceName) == -1) { // 非法字符判断
			ToastUtil.showToast(context, R.string.device_name_illegal_error);
			LogUtil.e(TAG, "onClick()-修改设备-名称包含非法字符");
		} else {
			deviceInfo.setDeviceName(deviceName);
			int newRoomNo = deviceInfo.getRoomNo();
			int deviceInfoNo = deviceInfo.getDeviceInfoNo();
			int deviceType = deviceInfo.getDeviceType();
			int appDeviceId = deviceInfo.getAppDeviceId();
			// Reads the stored record again; if DeviceTool.isDeviceEqual reports no change, the
			// update-error toast is shown and no request goes out.
			DeviceInfo oldDeviceInfo = deviceInfoDao.selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
			if (DeviceTool.isDeviceEqual(deviceInfo, oldDeviceInfo)) { // 如果相同，无需进行后续操作
				ToastUtil.showToast(context, R.string.update_device_error);
				return;
			}
			// A type of 0xFFFF is resolved by DeviceTool.setDeviceType before the record is sent.
			if (deviceInfo.getDeviceType() == 0xFFFF) {
				DeviceTool.setDeviceType(deviceInfo);
			}
			// Three groups set the flag, but the receiver only acts on it for endpoint 1 devices
			// of the first two groups; for the rest it closes after the first reply.
			if (deviceType == 8
					|| appDeviceId == 14) { // 门锁
				isEdit2Endpoint = true;
			} else if ((deviceType == 35
					|| appDeviceId == 13)) {
				isEdit2Endpoint = true;
			} else if(deviceType == 100
					|| appDeviceId == 35
					|| appDeviceId == 264) {
				isEdit2Endpoint = true;
			} else {
				isEdit2Endpoint = false;
			}
			// Reset before sending so the receiver's flag 132 branch handles this request's reply.
			actionType = 0;
			MyDialog.show(context, progDialog);
			VibratorUtil.setVirbrator(context);
			// The result comes back as a broadcast on Constat.deviceModify_action with flag 132.
			tableManageAction.tableManage(deviceInfo,
					3, 1,
					Constat.deviceModify_action);
		}
	}

	/**
	 * 同步修改第二个通道的名称和区域，成功发起返回0，否则返回1
	 */
	private int edit2Endpoint() {
		// Finds the record with the same extAddr at endpoint 2 and copies in the new name and
		// room. The flag is cleared before sending, so the next reply closes the screen. Returns 1
		// without sending when no such record exists.
		DeviceInfo oldDeviceInfo;
		int result = 1;
		oldDeviceInfo = deviceInfoDao.selDeviceByAddressAndEndPoint(
				deviceInfo.getExtAddr(), 2);
		if (oldDeviceInfo != null) {
			oldDeviceInfo.setDeviceName(deviceInfo.getDeviceName()); // 设备名称和所有设备一致
			oldDeviceInfo.setRoomNo(deviceInfo.getRoomNo()); // 房间编号和所有设备一致
			isEdit2Endpoint = false;
			tableManageAction.tableManage(oldDeviceInfo,
					3, 1,
					Constat.deviceModify_action);
			result = 0;
		}
		return result;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// initObj runs first because the handler, dialog and action objects it creates are used by
		// the later steps' listeners and by the receiver.
		initObj();
		initBar();
		initDeviceName();
		initRoomList();
		initTest();
		initEnergySaving();
	}

	/**
	 * 初始化对象
	 */
	private void initObj() {
		mHandler = new Handler();
		progDialog = MyDialog.getMyDialog(context);
		tableManageAction = new TableManageAction(context);
		dcAction = new DcAction(context);
	}

	/**
	 * 初始化标题栏
	 */
	private void initBar() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.device_edit_title);
		ImageButton right_tv = (ImageButton) findViewById(R.id.right_tv);
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				save();
			}
		});
	}

	/**
	 * 初始化显示设备名称编辑框
	 */
	private void initDeviceName() {
		deviceName_et = (EditText) findViewById(R.id.deviceName_et);
		String deviceInfoName = deviceInfo.getDeviceName();
		deviceName_et.setText(deviceInfoName);
		// Places the cursor after the existing name; the null check skips this when the record has
		// no name.
		if(deviceInfoName!=null)
			deviceName_et.setSelection(deviceInfoName.length());
	}

	/**
	 * 初始化区域信息
	 */
	private void initRoomList() {
		// Rooms load off the main thread; onPostExecute runs on the UI thread and creates the
		// adapter with roomNo highlighted, or refreshes an existing adapter with oldRoomNo.
		new AsyncTask<Void, Void, List<Room>>() {//在后台执行一些初始化操作
			protected List<Room> doInBackground(Void... params) {
				RoomDao roomDao = new RoomDao(context);
				List<Room> list = roomDao.selAllRoom();
				return list;
			}

			@Override
			protected void onPostExecute(List<Room> result) {
				if (choiceRoomAdapter == null) {
					choiceRoomAdapter = new ChoiceRoomAdapter(
							SecondDoorSetActivity.this, result, roomNo);
					ListView room_lv = (ListView) findViewById(R.id.room_lv);
					room_lv.setOnItemClickListener(SecondDoorSetActivity.this);
					room_lv.setAdapter(choiceRoomAdapter);
				} else {
					choiceRoomAdapter.refreshList(result, oldRoomNo); // 刷新ui
				}
			}
		}.execute();
	}

	/**
	 * 初始化命令测试
	 */
	private void initTest() {
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		TextView setup_tv = (TextView) findViewById(R.id.setup_tv);
		test_cb = (CheckBox) findViewById(R.id.test_cb);
		int deviceType = deviceInfo.getDeviceType();
		int appDeviceId = deviceInfo.getAppDeviceId();
		int deviceInfoNo = deviceInfo.getDeviceInfoNo();

		// Devices in this list get a setup button instead of the test row; the button label, and
		// whether the binding link shows, depend on the type checks below.
		if (deviceType == 5
				|| deviceType == 6
				|| deviceType == 23
				|| deviceType == 31
				|| deviceType == 33
				|| deviceType == 35
				|| deviceType == 91
				|| deviceType == 92
				|| appDeviceId == 6
				|| appDeviceId == 12
				|| appDeviceId == 33
				|| appDeviceId == 13
				|| appDeviceId == 32) {
			setup_tv.setVisibility(View.VISIBLE);
			linearlayout.setVisibility(View.GONE);
			TextView bind_tv = (TextView) findViewById(R.id.bind_tv);
			if (deviceType == 5) {
				setup_tv.setText(R.string.air_set);
			} else if (deviceType == 6) {
				setup_tv.setText(R.string.tv_set);
			} else if (deviceType == 31) {
				setup_tv.setText(R.string.stb_set);
			} else if (deviceType == 23
					|| appDeviceId == 6) { // 红外遥控设置按钮
				bind_tv.setVisibility(View.VISIBLE);
				setup_tv.setText(R.string.remote_set);
			} else if (deviceType == 35
					|| appDeviceId == 13) {
				DeviceInfo intercomDevice = deviceInfoDao
						.selectDeviceInfoByDeviceInfoNo(deviceInfo
								.getDeviceInfoNo());
				// Only the endpoint 1 record shows binding and setup; any other endpoint hides the
				// row with INVISIBLE, which keeps its space in the layout.
				if (intercomDevice.getEndPoint() == 1) {
					bind_tv.setVisibility(View.VISIBLE);
					setup_tv.setText(R.string.visual_talk_set);
				} else {
					findViewById(R.id.linearlayout).setVisibility(
							View.INVISIBLE);
				}
			} else if (deviceType == 33
					|| appDeviceId == 12) {
				bind_tv.setVisibility(View.VISIBLE);
				bind_tv.setText(R.string.threekeypadbindedInfo);
				setup_tv.setText(R.string.three_scenePanel_set);
			} else if (deviceType == 92
					|| appDeviceId == 33) { // 四键场景面板
				bind_tv.setVisibility(View.VISIBLE);
				bind_tv.setText(R.string.fourkeypadbindedInfo);
				setup_tv.setText(R.string.four_scenePanel_set);
			} else if (deviceType == 91
					|| appDeviceId == 32) { // 单轨窗帘控制面板
				bind_tv.setVisibility(View.VISIBLE);
				bind_tv.setText(R.string.curtainpadbindedInfo);
				setup_tv.setText(R.string.curtain_scenePanel_set);
			}
		} else {
			// Outside the setup list, types above 4 that are not excluded show neither control;
			// the rest show the test checkbox. For example, deviceType 3 fails the first test and
			// gets the checkbox.
			if (deviceType > 4 && deviceType != 8 && deviceType != 32 && deviceType != 34
					&& deviceType != 100
					&& appDeviceId != 0 && appDeviceId != 1
					&& appDeviceId != 258
					&& appDeviceId != 261
					&& appDeviceId != 2
					&& appDeviceId != 256 && appDeviceId != 14 && appDeviceId != 515 && appDeviceId != 35) { // 首先排除门锁这类设备是否测试
				setup_tv.setVisibility(View.GONE);
				linearlayout.setVisibility(View.GONE);

			} else {
				setup_tv.setVisibility(View.GONE);
				linearlayout.setVisibility(View.VISIBLE);
				DeviceStatus deviceStatus = new DeviceStatusDao(context)
						.selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
				// A missing status record counts as 0.
				int value = deviceStatus != null ? deviceStatus.getStatus() : 0;
				if (deviceType == 34
						|| appDeviceId == 515) {
					// This group is checked when the status is 0; all others are checked when the
					// status is above 0.
					test_cb.setChecked(value==0);
				} else {
					test_cb.setChecked(value >0);
				}
			}
		}
	}

	/**
	 * Shows the reminder row only when DeviceTool.isNeedEnertyNotice allows it. A stored notice of
	 * 0, or no record, shows as checked; a click stores 0 when checked and 1 when unchecked, the
	 * same mapping used when loading.
	 */
	private void initEnergySaving() {
		LinearLayout jn_ll = (LinearLayout) findViewById(R.id.jn_ll);
		jn_ll.setVisibility(View.GONE);
		if (DeviceTool.isNeedEnertyNotice(deviceInfo.getDeviceType(),
				deviceInfo.getAppDeviceId())) {
			jn_ll.setVisibility(View.VISIBLE);
			energyRemind_cb = (CheckBox) findViewById(R.id.jn_cb);
			final int deviceInfoNo = deviceInfo.getDeviceInfoNo();
			EnergySave energysave = new EnergySaveDao(context)
					.selEnergySave(deviceInfoNo);
			if (energysave != null) {
				if (energysave.getNotice() == 0) {
					energyRemind_cb.setChecked(true);
				} else {
					energyRemind_cb.setChecked(false);
				}
			} else {
				energyRemind_cb.setChecked(true);
			}
			energyRemind_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnergySaveDao energysavedao = new EnergySaveDao(context);
					if (energyRemind_cb.isChecked()) {
						energysavedao.disNotice(deviceInfoNo,
								0);
					} else {
						energysavedao.disNotice(deviceInfoNo,
								1);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on each resume so the current skin is applied; mSettingManager keeps the manager
		// from the last loop pass.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		// Registers 127 with the application as this screen's activity flag each time it comes to
		// the front.
		BoYunApplication.getInstance().setActivityFlag(
				127);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver, then dismisses and drops the dialog so no later callback shows
		// it, and removes the activity from AppManager.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		MyDialog.dismiss(progDialog);
		progDialog = null;
		AppManager.getAppManager().finishActivity(this);
	}
}
