/*
 * Lists device kinds: row 0 starts ZigBee joining, row 2 opens the camera types, and the other
 * rows open DeviceAddActivity with a mapped addDeviceType. Joining shows a dialog and posts a
 * JOIN_TIMEOUT message JOIN_TIME seconds ahead; while that message is pending, the screen is
 * treated as waiting for a join. The receiver listens on JOIN_CMD and ACTION. A join report is
 * parsed into extAddr, and named() looks that address up among the local device items, either at
 * once or after a device-table read.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeviceTypeAdapter;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.DeviceJoinInReq;
import cn.by88990.smarthome.core.DeviceJoinInAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.req.ZigbeeNetReq;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.List;

/**
 * 添加设备向导：选择设备种类。ZigBee设备：打开网关的入网窗口，设备入网（网关回报"di"）后读设备表，
 * 再打开编辑界面为它命名；其他种类进入添加设备界面
 */
public class GuideAddDeviceActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "GuideAddDeviceActivity";
	/** 入网窗口打开的秒数 */
	private static final int JOIN_TIME = 60;
	/** 设备入网回报的命令 */
	public static final String JOIN_CMD = "di";
	private static final String ACTION = "cn.by88990.smarthome.guideAddDevice_action";
	/**
	 * The what value of the timeout message; its presence in the handler queue marks an open join
	 * window.
	 */
	private static final int JOIN_TIMEOUT = 1;
	private Context context;
	private Dialog progDialog;
	private ReadTables readTables;
	/** 入网设备的扩展地址 */
	private String extAddr;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == JOIN_TIMEOUT) {
				MyDialog.dismiss(progDialog);
				ToastUtil.showToast(context, R.string.timeOut_error);
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			LogUtil.d(TAG, "onReceive()-flag=" + flag + ",event=" + event);
			// Reports that arrive when no timeout message is pending, meaning outside a join
			// window, are ignored.
			if (flag == 255 && receData != null && mHandler.hasMessages(JOIN_TIMEOUT)) {
				DeviceJoinInReq deviceJoinInReq = new DeviceJoinInReq();
				int result;
				try {
					// A parse failure is logged and dropped; the dialog and the timeout stay until
					// the timeout fires or a later report arrives.
					result = new DeviceJoinInAction(context).deviceJoinIn(receData, deviceJoinInReq, null);
				} catch (Exception e) {
					LogUtil.e(TAG, "onReceive()-" + e);
					return;
				}
				extAddr = deviceJoinInReq.getExtAddr();
				// Result 0 goes straight to named(), result 2 reads table 3 first, and any other
				// value leaves the wait running.
				if (result == 0) {
					named();
				} else if (result == 2) {
					// 本地还没有这个设备：读设备表
					readTables.read(new int[] { 3 }, ACTION, 1);
				}
			} else if (flag == 10002) {
				// Event 255 is the finished read; anything else cancels the wait and reports a
				// timeout.
				if (event == 255) {
					named();
				} else {
					mHandler.removeMessages(JOIN_TIMEOUT);
					MyDialog.dismiss(progDialog);
					ToastUtil.showToast(context, R.string.timeOut_error);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		context = this;
		LogUtil.d(TAG, "onCreate()-entrance=" + getIntent().getIntExtra("entrance", -1));
		((TextView) findViewById(R.id.title_tv)).setText(R.string.createDevice);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new DeviceTypeAdapter(this, getResources().getStringArray(R.array.add_device_kinds)));
		listview.setOnItemClickListener(this);
		progDialog = MyDialog.getMyDialog(context);
		readTables = new ReadTables(context);
		BroadcastUtil.recBroadcast(receiver, context, JOIN_CMD);
		BroadcastUtil.recBroadcast(receiver, context, ACTION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the ZigBee kind; the screen stays open while waiting for the device.
		if (position == 0) {
			openJoinWindow();
			return;
		}
		Intent intent;
		if (position == 2) {
			// 摄像头：先选摄像头的种类
			intent = new Intent(context, CameraTypeActivity.class);
		} else {
			// 位置对应添加设备界面的addDeviceType：红外家电2、对讲4、血压计8、体重秤7
			int[] addDeviceTypes = { 0, 2, 0, 4, 8, 7 };
			intent = new Intent(context, DeviceAddActivity.class);
			// For example, row 4 opens DeviceAddActivity with addDeviceType 8. Rows 0 and 2 return
			// or branch earlier, so their entries are not read.
			intent.putExtra("addDeviceType", addDeviceTypes[position]);
		}
		startActivity(intent);
	}

	/**
	 * 打开网关的入网窗口（广播"zn"）并等待设备入网
	 */
	private void openJoinWindow() {
		final ZigbeeNetReq zigbeeNetReq = new ZigbeeNetReq();
		zigbeeNetReq.setAddressType(0);
		zigbeeNetReq.setDeviceAddress("0000000000000000");
		zigbeeNetReq.setDuration(JOIN_TIME);
		MyDialog.show(context, progDialog);
		// The same JOIN_TIME goes into the request in seconds and into the local wait as 60 × 1000
		// = 60000 ms, so the wait matches the requested duration.
		mHandler.sendEmptyMessageDelayed(JOIN_TIMEOUT, JOIN_TIME * 1000);
		// The dialog and the timeout are set up before the send starts on its own thread, so a
		// fast join report already finds the pending message.
		new Thread() {
			public void run() {
				MinaService.send(zigbeeNetReq.getReq());
			}
		}.start();
	}

	/**
	 * 设备已在本地：打开编辑界面为它命名
	 */
	private void named() {
		List<DeviceItem> deviceItems = new DeviceItemDao(context).selDeviceItemsByExtAddr(extAddr);
		// With no local item for extAddr yet, this returns with the wait still running, so a later
		// report or the timeout ends it.
		if (deviceItems == null || deviceItems.isEmpty()) {
			return;
		}
		// Removing the timeout also closes the join window for the receiver's hasMessages check.
		mHandler.removeMessages(JOIN_TIMEOUT);
		MyDialog.dismiss(progDialog);
		ToastUtil.showToast(context, R.string.createDevice_success);
		Intent intent = new Intent(context, SecondDoorSetActivity.class);
		// Only the first item for that address is opened for naming.
		intent.putExtra("deviceItem", deviceItems.get(0));
		startActivity(intent);
		finish();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed so the timeout cannot show a toast after the screen is gone.
		mHandler.removeMessages(JOIN_TIMEOUT);
		BroadcastUtil.unregisterBroadcast(receiver, context);
		readTables.mFinish();
		MyDialog.dismiss(progDialog);
	}
}
