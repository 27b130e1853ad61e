/*
 * Shows the locally stored devices in a list. Tapping a row opens a settings screen chosen by
 * device type. A long press starts a delete. Some deletes go through DeleteDeviceOperate. Others
 * send a remove command over MinaService and wait for an "rd" broadcast reply, or for a timeout
 * message on rdHandler. Every successful path ends by posting the refresh message, which reloads
 * the list in RefreshListTask. The deviceItem field holds the last tapped or long-pressed row, and
 * the dialogs, the popup buttons and the receiver all act on it.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeleteDevicesAdapter;
import cn.by88990.smarthome.adapter.DeviceItemAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.backgroundmusic.BgMusicSetActivity;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.DeleteDeviceOperate;
import cn.by88990.smarthome.control.IOPerate;
import cn.by88990.smarthome.control.RoomOperate;
import cn.by88990.smarthome.core.CmdManage;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeleteDeviceDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.dao.SecurityDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.ui.PopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import java.util.List;

/**
 * 设备列表界面
 */
public class DeviceInfoListActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IOPerate {
	/**
	 * Bundle keys read by both message handlers below.
	 */
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	private final static String TAG = "DeviceInfoListActivity";
	private Context context;// 上下文对象
	private DeviceItemAdapter deviceItemAdapter;// 设备列表适配器
	private Dialog progDialog;// 进度框
	private DeleteDeviceOperate deleteDeviceOperate;// 删除设备类
	/**
	 * Layout ids that get a skin; onResume looks each one up and applies the current skin.
	 */
	private int[] layouts = {R.id.background_ll};
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;// 皮肤管理类
	private StatusContentObserver mStatusObserver;
	private SecurityDao securityDao;
	private List<OCamera> oCameras;
	private PopupWindow deleteDevicesPopup;// 删除所有子设备PopupWindow
	private DeleteDevicesAdapter deleteDevicesAdapter;// 删除设备适配器
	/**
	 * Overwritten on every tap or long press, so a later confirm or broadcast reply always applies
	 * to the most recently selected row.
	 */
	private DeviceItem deviceItem;// 当前选中的设备
	private DeleteDialog deleteDialog;// 删除对话框
    private Intent intentbrod =null;

	/**
	 * Device numbers above this value carry an offset. onItemClick strips it, so 10005 becomes 5.
	 * DeleteDialog sends numbers strictly between 10000 and 20000 to delCamera.
	 */
	private int baseNo = 10000;// 设备编号偏移量
	/**
	 * rdTimeout and refresh are message codes on rdHandler. rdTimeoutTime is the delay in
	 * milliseconds before the timeout message fires, unless an "rd" reply removes it first.
	 */
	private int rdTimeout = 12;
	private int refresh = 19;
	private int rdTimeoutTime = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_common_list);
		context = this;
		// Registered before anything can send a command, so gateway replies are not missed;
		// onDestroy unregisters it.
		BroadcastUtil.recBroadcast(receiver, context, Constat.devicemanage_action);
		securityDao = new SecurityDao(context);
        intentbrod = new Intent("drop");
		// Creates deleteDialog and progDialog, which every click and delete path relies on.
		initObj();
		initBar();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mStatusObserver != null) {
			context.getContentResolver().unregisterContentObserver(mStatusObserver);
			mStatusObserver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume so a skin changed in another screen is reapplied here.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		BoYunApplication.getInstance().setActivityFlag(110);

		if (mStatusObserver == null) {
			Log.e(TAG, " onResume register contentObserver");
			mStatusObserver = new StatusContentObserver(mHandler);
		}

		// Reloads on every resume so devices added or removed in other screens show up.
		new RefreshListTask().execute();
	}

	// 监听网关执行命令的回调广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each extra falls back to -1, or null for the byte array, when absent.
			int flag = intent.getIntExtra("flag", -1);// 数据来源标志
			int event = intent.getIntExtra("event", -1);// 返回码
			byte[] receData = intent.getByteArrayExtra("receData");// 返回数据
			LogUtil.i(TAG, "onReceive()-报警信息界面收到广播flag[" + flag + "],event[" + event + "]");

			// For this flag any event dismisses the progress box and shows a toast for the code.
			// Refresh is posted afterwards whether the event succeeded or not.
			if (flag == 132) {
				MyDialog.dismiss(progDialog);
				if (event == 0) {// 成功
					ToastUtil.show(context, R.string.success, 1);
				} else if (event == 256) {// 超时
					ToastUtil.show(context, R.string.timeOut_error, 1);
				} else if (event == 263) {

					String floorMax = context.getString(R.string.floor_max_error);
					// The format string is filled with RoomOperate.FLOOR_MAX.
					floorMax = String.format(floorMax, RoomOperate.FLOOR_MAX);
					ToastUtil.show(context, floorMax, 1);
				} else {// 失败并弹出提示
					ToastUtil.show(context, context.getString(R.string.fail) + "[" + event + "]", 1);
				}

				rdHandler.sendEmptyMessage(refresh);

			} else if (flag == -3) {
				finish();
			} else if (flag == 255) {// 操作命令标识
				if (receData != null) {
					// The command text is read starting at index 2, the status is byte 7 read
					// unsigned (0..255), and the extended address is hex starting at index 8.
					String cmd = StringUtil.bytesToString(receData, 2, 4);// 获取收到的命令类型
					int status = receData[7] & 0xff;// 获取状态值
					String extAddr = StringUtil.bytesToHexString(receData, 8, 8);// 设备扩展地址

					if (deviceItem != null) {
						// Only "rd" replies are handled. The pending timeout is removed first so a
						// late timeout toast cannot follow a real reply.
						if ("rd".equals(cmd)) {// 收到删除单个终端设备的回复
							rdHandler.removeMessages(rdTimeout);
							if (status == 0) {// 收到成功码
								MyDialog.dismiss(progDialog);// 摧毁进度条
								// Local rows are removed using the selected item's address, then
								// the list is reloaded.
								new DeleteDeviceDao(context).deleteDeviceInfo(deviceItem.getExtAddr());// 删除数据库数据
								rdHandler.sendEmptyMessage(refresh);// 开启异步加载界面
							} else {
								MyDialog.dismiss(progDialog);// 摧毁进度条
								ToastUtil.show(context, context.getString(R.string.fail), 1);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * For message type 0, stores msgParam in the application state map under the camera uid from
	 * the bundle, and stores 2 whenever msgParam is 2.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			Log.e(TAG, "====" + msgType + "--" + "msgParam:" + msgParam);
			String did = bd.getString(STR_DID);
			switch (msgType) {
				case 0:
					if (oCameras != null) {
						for (int i = 0; i < oCameras.size(); i++) {
							if (oCameras.get(i).getUid().equals(did)) {
								if (msgParam == 2) {
									BoYunApplication.getInstance().getStatemap()
											.put(oCameras.get(i).getUid(), 2);
								}
								BoYunApplication.getInstance().getStatemap().put(did, msgParam);
							}
						}
					}
					if (msgParam == 2) {
						Log.e("SecurityMainActivity", "已经在线了");
						BoYunApplication.getInstance().getStatemap().put(did, 2);
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Passed to StatusContentObserver so its callbacks run here. Codes 2 and 8 are copied into
	 * both the shared state map and the matching camera object in oCameras.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			String uid = bd.getString(STR_DID);
			switch (msg.what) {
				case 2:
					Log.e("VstcCameraListActivity", "已经连接上了");
					if (oCameras != null) {
						Log.e("uid", String.valueOf(uid));
						for (int i = 0; i < oCameras.size(); i++) {
							if (oCameras.get(i).getUid().equals(uid)) {

								BoYunApplication.getInstance().getStatemap()
										.put(oCameras.get(i).getUid(), 2);
								oCameras.get(i).setState(2);
							}
						}
					}
					break;
				case 8:
					if (oCameras != null) {
						Log.e("uid", String.valueOf(uid));
						for (int i = 0; i < oCameras.size(); i++) {
							if (oCameras.get(i).getUid().equals(uid)) {

								BoYunApplication.getInstance().getStatemap()
										.put(oCameras.get(i).getUid(), 8);
								oCameras.get(i).setState(8);
							}
						}
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**************************
	 * 点击事件处理
	 *****************************/

	// 选择设备
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		deviceItem = null;
		// The adapter attaches the DeviceItem to each row view under this tag.
		deviceItem = (DeviceItem) view.getTag(R.id.tag_device);
		LogUtil.d(TAG, "onItemClick()-deviceItem=" + deviceItem);
		// 获取当前设备参数
		int appDeviceId = deviceItem.getAppDeviceId();
		int deviceType = deviceItem.getDeviceType();
		int deviceNo = deviceItem.getDeviceNo();
		Intent intent;
		// Routing: type 272 or app id 1632 opens background music, types 16, 17 and 19 open door
		// or SIP screens, type 14 does nothing, types 80 and 81 open the health editor, and all
		// other devices open SecondDoorSetActivity.
		if (deviceItem.getDeviceType() == 272 || deviceItem.getAppDeviceId() == 1632) {
			intent = new Intent(context, BgMusicSetActivity.class);
			intent.putExtra("deviceItem", deviceItem);
			startActivity(intent);
		} else {
			if (deviceItem.getDeviceType() == 16) {
				intent = new Intent(context, DoorDeviceHomeActivity.class);
				// For example, 10005 becomes 5. The reduced number is also written back onto the
				// shared item.
				if (deviceNo > baseNo) {
					deviceNo = deviceNo - baseNo;
					deviceItem.setDeviceNo(deviceNo);
				}
				intent.putExtra("id", deviceNo);
				startActivity(intent);
			} else if (deviceItem.getDeviceType() == 17) {
				intent = new Intent(context, DoorDeviceActivity.class);
				if (deviceNo > baseNo) {
					deviceNo = deviceNo - baseNo;
					deviceItem.setDeviceNo(deviceNo);
				}
				intent.putExtra("id", deviceNo);
				startActivity(intent);
			} else if (deviceItem.getDeviceType() == 19) {
				intent = new Intent(context, SipAccountEditActivity.class);
				if (deviceNo > baseNo) {
					deviceNo = deviceNo - baseNo;
					deviceItem.setDeviceNo(deviceNo);
				}
				intent.putExtra("id", deviceNo);
				startActivity(intent);
			} else {
				// 中继
				if (appDeviceId == 11) {
					intent = new Intent(context, SecondDoorSetActivity.class);
				} else if (deviceType == 14) {
					return;
				} else if (deviceType != 80 && deviceType != 81) {
					intent = new Intent(context, SecondDoorSetActivity.class);
				} else {
					intent = new Intent(context, HealthDeviceEditActivity.class);
				}
				// 跳转界面
				if (intent != null) {
					intent.putExtra("deviceItem", deviceItem);
					startActivity(intent);
				}
			}
		}
	}

	// 长按事件
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		deviceItem = null;
		deviceItem = (DeviceItem) view.getTag(R.id.tag_device);
		LogUtil.d(TAG, "onItemClick()-deviceItem=" + deviceItem);
		// Without a network (checkNet returns -1) nothing happens. True is still returned, which
		// consumes the press so no click follows.
		boolean isOK = NetUtil.checkNet(context) != -1;
		if (isOK) {
			String extAddr = deviceItem.getExtAddr();
			int deviceNo = deviceItem.getDeviceNo();
			int deviceType = deviceItem.getDeviceType();
			int appDeviceId = deviceItem.getAppDeviceId();

			// isOK now means "show the child-device popup". Only rows with an address, a number
			// not above baseNo, and a type other than 14 can reach the popup.
			isOK = false;// 是否需要删除子项设备
			if (extAddr != null && deviceNo <= baseNo && deviceType != 14) {
				if (extAddr != null && extAddr.length() > 0) {// 删除扩展地址下的所有设备
					if (DeviceTool.isIrDevice(deviceType)) {// 如果是红外发射父节点，直接删除，不弹出选择子项
						isOK = false;
					} else if (deviceType == 26 || appDeviceId == 10) {
						isOK = true;
					} else if (deviceType == 35 || appDeviceId == 13) {
						isOK = false;
					} else if (deviceType != 80 && deviceType != 81) {
						// For other types the popup appears only when more than one record shares
						// the address. Zero or one record leads to the plain confirm dialog.
						List<DeviceInfo> datas = new DeviceInfoDao(context).selDeviceByAddress(extAddr);
						int size = datas.size();
						if (size > 0) {
							if (size == 1) {
								isOK = false;
							} else {
								isOK = true;
							}
						}
					}
				}
			}

			if (!isOK) {
				// Single-device confirm; DeleteDialog.confirm picks the delete route.
				deleteDialog.showPopup(context.getString(R.string.delete),
						String.format(context.getString(R.string.device_delete_confirm), deviceItem.getDeviceName()));
			} else {// 需要删除子项设备
				// 先销毁PopupWindow
				PopupWindowUtil.disPopup(deleteDevicesPopup);
				// 初始化弹出框
				View popupView = LayoutInflater.from(context).inflate(R.layout.delete_devices, null);
				ListView devices_lv = (ListView) popupView.findViewById(R.id.devices_lv);

				// 获取设备信息
				List<DeviceItem> deviceItems = new DeviceItemDao(context).selDeviceItemsByExtAddr(extAddr);
				LogUtil.d(TAG, "onItemLongClick()-deviceItems=" + deviceItems);
				// 设备列表适配器
				deleteDevicesAdapter = new DeleteDevicesAdapter(this, deviceItems);
				// 为ListView设置适配器
				devices_lv.setAdapter(deleteDevicesAdapter);
				// 创建PopupWindow对象
				int[] resolution = PhoneTool.obtainResolution(context);
				// Sized relative to a 640x1136 layout with integer division. On a 1080x1920
				// screen: 1080*599/640 = 1010 and 1920*683/1136 = 1154.
				int width = resolution[0] * 599 / 640;
				int height = resolution[1] * 683 / 1136;
				deleteDevicesPopup = new PopupWindow(popupView, width, height);
				// 初始化popup位置
				PopupWindowUtil.initPopup(deleteDevicesPopup, context.getResources().getDrawable(R.drawable.tra_bg),
						1);
				deleteDevicesPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
			}
		}
		return true;
	}

	/**
	 * Click target for the popup's buttons. Cancel just closes the popup. Confirm deletes by the
	 * selected item's type: type 35 or app id 13 goes to delIr, and every other type removes
	 * everything under the address via delDeviceinfo.
	 */
	public void deleteDevices(View v) {
		if (v.getId() == R.id.cancle_tv) {

			PopupWindowUtil.disPopup(deleteDevicesPopup);
		} else if (v.getId() == R.id.confirm_tv) {
			int deviceType = deviceItem.getDeviceType();
			int appDeviceId = deviceItem.getAppDeviceId();
			if (deviceType == 26 || appDeviceId == 10) {
				delDeviceinfo(deviceItem.getExtAddr());
			} else if (deviceType == 35 || appDeviceId == 13) {

				deleteDeviceOperate.delIr(deviceItem);
			} else {
				delDeviceinfo(deviceItem.getExtAddr());
			}
			PopupWindowUtil.disPopup(deleteDevicesPopup);
		}
	}

	/**
	 * 删除终端设备信息
	 *
	 * @param extAddr
	 *            设备扩展地址
	 */
	private void delDeviceinfo(final String extAddr) {
		LogUtil.d(TAG, "delDeviceinfo()-extAddr[" + extAddr + "]");
		// 手机震动
		VibratorUtil.setVirbrator(context);
		// 显示进度框
		MyDialog.show(context, progDialog);
		// The send runs off the main thread. The timeout is scheduled only after sending, and an
		// "rd" reply cancels it.
		new Thread() {
			public void run() {
				MinaService.send(CmdManage.getRemoveDeviceCmd(extAddr));
				// The timeout fires 5000 ms later unless the receiver has removed it.
				rdHandler.sendEmptyMessageDelayed(rdTimeout, rdTimeoutTime);
			};
		}.start();
	};

	// 左上角次按钮
	public void back(View v) {
		finish();
	}

	private void initObj() {
		deleteDialog = new DeleteDialog(this);
		progDialog = MyDialog.getMyDialog(this);
		// onResult receives this operator's outcome and refreshes the list on code 0.
		deleteDeviceOperate = new DeleteDeviceOperate(this);
		deleteDeviceOperate.setOnResultListener(this);
	}

	private void initBar() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.device);
		TextView right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtil.d(TAG, "initBar()");
				Intent intent = new Intent(context, GuideAddDeviceActivity.class);
				// Opens the add-device guide with entrance -1.
				intent.putExtra("entrance", -1);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this screen's receiver and the delete operator's receiver so neither
		// outlives the activity.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		MyDialog.dismiss(progDialog);
		progDialog = null;
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		if (deleteDeviceOperate != null) {
			deleteDeviceOperate.unRegisterReceiver(context);
			deleteDeviceOperate = null;
		}
		deviceItem = null;
		System.gc();
	};

	/**
	 * Created on the main thread, so its toasts and list reloads run on the UI. A timeout shows
	 * failure; refresh starts a new RefreshListTask.
	 */
	private Handler rdHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == rdTimeout) {
				MyDialog.dismiss(progDialog);
				ToastUtil.show(context, context.getString(R.string.fail), 1);
			} else if (what == refresh) {
				new RefreshListTask().execute();
			}
		};
	};

	/**
	 * 从数据库读取设备列表异步任务
	 */
	private class RefreshListTask extends AsyncTask<Void, Void, List<DeviceItem>> {
		@Override
		protected List<DeviceItem> doInBackground(Void... params) {
			// Replaces the camera list that the handlers scan for uid matches; selAllCamera is
			// called with -1.
			if (oCameras != null) {
				oCameras.clear();
				oCameras = null;
			}
			oCameras = securityDao.selAllCamera(-1);
			List<DeviceItem> deviceItems = new DeviceItemDao(context).selAllDeviceItems(context);
			return deviceItems;
		}

		@Override
		protected void onPostExecute(List<DeviceItem> deviceItems) {
			// The first run wires the ListView listeners and creates the adapter. Later runs only
			// pass new data to the existing adapter.
			if (deviceItemAdapter == null) {
				ListView device_lv = (ListView) findViewById(R.id.listview);
				// Divider height is 18/1136 of the screen height, e.g. 1920*18/1136 = 30 px.
				int resolution = PhoneTool.obtainResolution(context)[1] * 18 / 1136;
				device_lv.setDividerHeight(resolution);
				device_lv.setOnItemClickListener(DeviceInfoListActivity.this);
				device_lv.setOnItemLongClickListener(DeviceInfoListActivity.this);

				deviceItemAdapter = new DeviceItemAdapter(DeviceInfoListActivity.this, deviceItems);
				device_lv.setAdapter(deviceItemAdapter);

			} else {
				deviceItemAdapter.refresh(deviceItems);
			}

		}
	}

	@Override
	public void onResult(int errorCode) {
		if (errorCode == 0) {
			rdHandler.sendEmptyMessage(refresh);
		}
	}

	private class StatusContentObserver extends ContentObserver {
		public StatusContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.e(TAG, " onChange called. (" + selfChange + ")");
			// Redraws the rows from the adapter's current data without reloading from the
			// database.
			deviceItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除设备对话框
	 */
	private class DeleteDialog extends PopupCommon {

		/**
		 * Confirm sends the selected item to a delete route based on its type and number.
		 */
		public DeleteDialog(Activity context) {
			super(context);
		}

		@Override
		public void cancle() {
			deleteDialog.dismiss();
		}

		@Override
		public void confirm() {
			if (deviceItem != null) {
				// Network is checked again because it may have dropped since the long press.
				if (NetUtil.checkNet(context) == -1) {
					ToastUtil.show(context, R.string.network_error, 1);
				} else {
					deleteDialog.dismiss();
					int deviceType = deviceItem.getDeviceType();
					int appDeviceId = deviceItem.getAppDeviceId();

					// Order matters because the first match wins. IR types 5, 6 and 31 come first.
					// Next, && binds tighter than ||, so type 14, a number strictly between 10000
					// and 20000 (e.g. 10003), or type 16 or 17 goes to delCamera. Then come the
					// address, intercom and health routes, and a remove command by address covers
					// every remaining type.
					if (deviceType == 5 || deviceType == 6 || deviceType == 31) {
						deleteDeviceOperate.delIrDeviceInfo(deviceItem);
					} else if (deviceType == 14 || deviceItem.getDeviceNo() > baseNo
							&& deviceItem.getDeviceNo() < 2 * baseNo || deviceType == 16
							|| deviceType == 17) {
						deleteDeviceOperate.delCamera(deviceItem);
					} else if (deviceType == 26 || appDeviceId == 10) {
						delDeviceinfo(deviceItem.getExtAddr());
					} else if (deviceType == 35 || appDeviceId == 13) {

						deleteDeviceOperate.delIntercom(deviceItem);
					} else if (deviceType == 80 || deviceType == 81) {

						deleteDeviceOperate.delHealthDevice(deviceItem);
					} else {
						Log.e(TAG, "delete---->extaddr" + deviceItem.getExtAddr());
						delDeviceinfo(deviceItem.getExtAddr());
					}
				}
			}
		}
	}

}
