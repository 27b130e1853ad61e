/*
 * Controls a curtain with open, stop and close buttons and shows how far it is open. onCreate
 * takes the device from getDevice, picks the three commands through getOrders and draws the stored
 * opening level, preferring the local database over the item's own status. A button builds a ZCL
 * frame with ZCLAction and sends it through DcAction under TAG. The receiver redraws on status
 * reports for this device, closes the progress dialog on control results and finishes on flag -3.
 * getDevice, getOrders and showPicture are protected so a subclass can change the source extra,
 * the commands or the pictures.
 */
package cn.by88990.smarthome.security.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.mina.core.buffer.IoBuffer;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.DeviceStatus;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.DeviceAction;
import cn.by88990.smarthome.core.Order;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

/**
 * 窗帘控制（类型8、34）：开、停、关；状态是网关报告的打开程度（0关 .. 100开）
 */
public class NewCurtainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "NewCurtainActivity";
	protected Context context;
	protected DeviceItem deviceItem;
	private Dialog progDialog;
	private DcAction dcAction;
	protected ImageView curtain_iv;
	private TextView status_tv;
	/** 开、停、关的命令 */
	protected String[] orders;
	/** 打开程度 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.curtain);
		context = this;
		deviceItem = getDevice();
		((TextView) findViewById(R.id.title_tv)).setText(deviceItem.getDeviceName());
		curtain_iv = (ImageView) findViewById(R.id.curtain_iv);
		status_tv = (TextView) findViewById(R.id.status_tv);
		findViewById(R.id.open_bt).setOnClickListener(this);
		findViewById(R.id.stop_bt).setOnClickListener(this);
		findViewById(R.id.close_bt).setOnClickListener(this);
		progDialog = MyDialog.getMyDialog(context);
		dcAction = new DcAction(context);
		orders = getOrders();
		DeviceStatus deviceStatus = new DeviceStatusDao(context).selectDeviceInfoByDeviceInfoNo(deviceItem.getDeviceNo());
		showStatus(deviceStatus == null ? deviceItem.getStatus() : deviceStatus.getStatus());
		// 网关的状态报告发给当前界面（设备控制），控制结果发给本界面
		BroadcastUtil.recBroadcast(receiver, context, Constat.getFlag(182));
		BroadcastUtil.recBroadcast(receiver, context, TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	protected DeviceItem getDevice() {
		return (DeviceItem) getIntent().getSerializableExtra("curtaindevice");
	}

	/** 快速窗帘用新窗帘命令，慢速窗帘用开关命令 */
	protected String[] getOrders() {
		// Only a checkCurtain result of 2 selects the new-curtain commands; every other result
		// uses on, stop-move and off. Both arrays keep the order open, stop, close, which onClick
		// relies on.
		if (DeviceAction.checkCurtain(context, deviceItem.getDeviceNo()) == 2) {
			return new String[] { Order.NEW_CURTAIN_OPEN_CMD, Order.NEW_CURTAIN_STOP_CMD, Order.NEW_CURTAIN_CLOSE_CMD };
		}
		return new String[] { Order.ON_CMD, Order.STOP_MOVE_CMD, Order.OFF_CMD };
	}

	/** 显示打开程度 */
	private void showStatus(int status) {
		this.status = status;
		// Levels of 100 or more show as open and 0 or less as closed. Anything between shows the
		// stopped text with the number: 40 gives the stopped picture and 40 in the text.
		if (status >= 100) {
			status_tv.setText(R.string.curtain_open);
		} else if (status <= 0) {
			status_tv.setText(R.string.curtain_closed);
		} else {
			status_tv.setText(getString(R.string.curtain_stopped, status));
		}
		showPicture(status >= 100 ? 0 : status <= 0 ? 1 : 2);
	}

	/** 0 开，1 关，2 停在中间 */
	protected void showPicture(int state) {
		// state indexes a three-entry array, so only 0, 1 and 2 are valid.
		curtain_iv.setImageResource(new int[] { R.drawable.curtain_open, R.drawable.curtain_close, R.drawable.curtain_stop }[state]);
	}

	@Override
	public void onClick(View v) {
		// Without a network nothing is sent, and the displayed level is left as it was.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.network_error, Toast.LENGTH_LONG);
			return;
		}
		// Any view other than open or stop falls through to index 2, close.
		String order = orders[v.getId() == R.id.open_bt ? 0 : v.getId() == R.id.stop_bt ? 1 : 2];
		IoBuffer zcl = IoBuffer.allocate(17);
		zcl.setAutoExpand(true);
		// Both numeric arguments are 0 for all three commands. The vibration and the dialog happen
		// only when a frame was built.
		if (new ZCLAction(context).getZCL(order, 0, 0, deviceItem.getDeviceNo(), zcl) == 0) {
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			byte[] out = new byte[zcl.position()];
			zcl.flip();
			zcl.get(out);
			dcAction.zclControl(out, TAG, true);
		} else {
			ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-flag[" + flag + "],event[" + event + "]");
			if (event == 257) {
				long[] param = intent.getLongArrayExtra("param");
				// The level is read from param[2], so a report needs at least three entries and
				// must name this device in param[0].
				if (param != null && param.length > 2 && param[0] == deviceItem.getDeviceNo()) {
					showStatus((int) param[2]);
				}
			} else if (flag == 142) {
				MyDialog.dismiss(progDialog);
				// 256 and 259 get the timeout text and other non-zero events the failure text. A
				// success leaves the display unchanged until a status report arrives.
				if (event == 256 || event == 259) {
					ToastUtil.show(context, R.string.timeOut_error, Toast.LENGTH_LONG);
				} else if (event != 0) {
					ToastUtil.show(context, R.string.fail, Toast.LENGTH_LONG);
				}
				if (event != 0) {
					// Redraws the last level so the picture and text match what was last shown.
					showStatus(status);
				}
			} else if (flag == -3) {
				finish();
			}
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		MyDialog.dismiss(progDialog);
		dcAction.mFinish();
		// Pairs with the two registrations and the DcAction created in onCreate.
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
