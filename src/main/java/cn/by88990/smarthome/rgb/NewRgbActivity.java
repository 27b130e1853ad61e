/*
 * Shows a colour light's on/off state, hue and saturation from the status stored in the local
 * database, and sends a ZCL control frame when the user taps the switch or releases one of the two
 * seek bars. onCreate reads the device from the "deviceInfo" extra, wires the listeners, draws the
 * stored status and registers one receiver under two actions. control builds the frame with
 * ZCLAction and hands it to DcAction under TAG. The receiver redraws on status reports for this
 * device, closes the progress dialog on control results and restores the stored state after a
 * failure; onDestroy unregisters it.
 */
package cn.by88990.smarthome.rgb;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.mina.core.buffer.IoBuffer;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceStatus;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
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
 * 彩灯（类型32）：开关、颜色（色调）和色温（饱和度，布局 adjustwarm）
 */
public class NewRgbActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "NewRgbActivity";
	private Context context;
	private DeviceInfo deviceInfo;
	private Dialog progDialog;
	private DcAction dcAction;
	private ImageView rgb_iv;
	private CheckBox switch_cb;
	private SeekBar hue_seekbar, warm_seekbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.new_rgb);
		context = this;
		// The extra must be present, since the device name is read from it at once.
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		((TextView) findViewById(R.id.title_tv)).setText(deviceInfo.getDeviceName());
		rgb_iv = (ImageView) findViewById(R.id.rgb_iv);
		switch_cb = (CheckBox) findViewById(R.id.switch_cb);
		hue_seekbar = (SeekBar) findViewById(R.id.hue_seekbar);
		warm_seekbar = (SeekBar) findViewById(R.id.warm_seekbar);
		switch_cb.setOnClickListener(this);
		hue_seekbar.setOnSeekBarChangeListener(this);
		warm_seekbar.setOnSeekBarChangeListener(this);
		progDialog = MyDialog.getMyDialog(context);
		dcAction = new DcAction(context);
		showStatus();
		// 网关的状态报告发给当前界面（设备控制），控制结果发给本界面
		BroadcastUtil.recBroadcast(receiver, context, Constat.getFlag(182));
		BroadcastUtil.recBroadcast(receiver, context, TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	/** 按数据库里的状态显示开关、颜色和色温 */
	private void showStatus() {
		// With no stored status the views keep their layout defaults. Any status above 0 counts as
		// on, and hue and saturation set the bar positions directly.
		DeviceStatus deviceStatus = new DeviceStatusDao(context).selectDeviceInfoByDeviceInfoNo(deviceInfo.getDeviceInfoNo());
		if (deviceStatus != null) {
			switch_cb.setChecked(deviceStatus.getStatus() > 0);
			rgb_iv.setImageResource(deviceStatus.getStatus() > 0 ? R.drawable.rgb : R.drawable.rgboff);
			hue_seekbar.setProgress(deviceStatus.getHue());
			warm_seekbar.setProgress(deviceStatus.getSaturation());
		}
	}

	/** 开关 */
	@Override
	public void onClick(View v) {
		// The CheckBox has already toggled when the click arrives, so isChecked is the state the
		// user asked for; 0 is passed as the value.
		control(switch_cb.isChecked() ? Order.ON_CMD : Order.OFF_CMD, 0);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Commands go out only when a drag ends, not on every progress step. Any bar other than
		// hue is the warm bar and sets saturation.
		if (seekBar == hue_seekbar) {
			control(Order.MOVE_TO_HUE_CMD, seekBar.getProgress());
		} else {
			control(Order.MOVE_TO_SATURATION_CMD, seekBar.getProgress());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		VibratorUtil.setVirbrator(context);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	private void control(String order, int value) {
		// With no network nothing is sent, and showStatus puts the switch and bars back to the
		// stored state, undoing the user's change.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.network_error, Toast.LENGTH_LONG);
			showStatus();
			return;
		}
		// 17 bytes is only the starting size; auto-expand lets ZCLAction write longer frames.
		IoBuffer zcl = IoBuffer.allocate(17);
		zcl.setAutoExpand(true);
		// getZCL returns 0 when it wrote a frame. position() is then the frame length, and flip
		// plus get copies exactly those bytes.
		if (new ZCLAction(context).getZCL(order, value, 0, deviceInfo.getDeviceInfoNo(), zcl) == 0) {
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
			// Event 257 is checked before the flag. It only redraws when param[0] equals this
			// device's number, so reports for other devices are ignored.
			if (event == 257) {
				long[] param = intent.getLongArrayExtra("param");
				if (param != null && param.length > 0 && param[0] == deviceInfo.getDeviceInfoNo()) {
					showStatus();
				}
			} else if (flag == 142) {
				MyDialog.dismiss(progDialog);
				if (event != 0) {
					ToastUtil.show(context, event == 256 || event == 259 ? R.string.timeOut_error : R.string.fail,
							Toast.LENGTH_LONG);
					showStatus();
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
		// Pairs with the two registrations and the DcAction created in onCreate.
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		MyDialog.dismiss(progDialog);
		dcAction.mFinish();
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
