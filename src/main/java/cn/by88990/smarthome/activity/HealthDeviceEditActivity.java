/*
 * Loads the health-device entry whose uid matches the extAddr of the passed DeviceItem and shows
 * the item's current name. Saving writes the new name into that entry and sends it as table 21
 * through TableManageAction. The receiver on deviceModify_action treats flag 132 as the save
 * result and closes the screen on flag -3.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.healthy.bo.HealthDevices;
import cn.by88990.smarthome.healthy.dao.HealthDeviceDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 编辑健康设备（血压计80、体重秤81）的名称，写入网关的健康设备表（21）
 */
public class HealthDeviceEditActivity extends Activity {
	private static final String TAG = "HealthDeviceEditActivity";
	private Context context;
	private Dialog progDialog;
	private EditText deviceName_et;
	private HealthDevices healthDevice;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-flag=" + flag + ",event=" + event);
			// Flag 132 ends the progress dialog: event 0 means success and closes the screen, 256
			// is shown as a timeout, and any other code appears in brackets.
			if (flag == 132) {
				MyDialog.dismiss(progDialog);
				if (event == 0) {
					ToastUtil.showToast(context, R.string.update_success);
					finish();
				} else if (event == 256) {
					ToastUtil.showToast(context, R.string.timeOut_error);
				} else {
					ToastUtil.showToast(context, context.getString(R.string.fail) + "[" + event + "]");
				}
			} else if (flag == -3) {
				// Flag -3 closes the screen without a toast.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_device_edit);
		context = this;
		progDialog = MyDialog.getMyDialog(context);
		BroadcastUtil.recBroadcast(receiver, context, Constat.deviceModify_action);
		DeviceItem deviceItem = (DeviceItem) getIntent().getSerializableExtra("deviceItem");
		// The lookup key is the item's extended address; if nothing matches, healthDevice stays
		// null and save stops after validation without sending anything.
		healthDevice = new HealthDeviceDao(context).selHealthDevicesByUid(deviceItem.getExtAddr());
		((TextView) findViewById(R.id.title_tv)).setText(R.string.device_edit_title);
		deviceName_et = (EditText) findViewById(R.id.deviceName_et);
		// The shown name comes from the device item, while the saved name goes into the health
		// entry.
		deviceName_et.setText(deviceItem.getDeviceName());
		((ImageButton) findViewById(R.id.right_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	/**
	 * 检查名称后保存
	 */
	private void save() {
		// Trimmed before the checks, so a name made only of spaces counts as empty.
		String deviceName = deviceName_et.getText().toString().trim();
		int nameLen;
		try {
			// The limit is 16 bytes in GBK: "Scale" takes 5 bytes and eight Chinese characters
			// take 16. If GBK encoding fails, the platform default encoding measures the name.
			nameLen = deviceName.getBytes("GBK").length;
		} catch (Exception e) {
			nameLen = deviceName.getBytes().length;
		}
		if (deviceName.equals("")) {
			ToastUtil.showToast(context, R.string.device_name_null_error);
		} else if (nameLen > 16) {
			ToastUtil.showToast(context, R.string.device_name_tooLong_error);
		} else if (StringUtil.checkInvalidChars(deviceName) == -1) {
			ToastUtil.showToast(context, R.string.device_name_illegal_error);
		} else if (healthDevice != null) {
			healthDevice.setDeviceName(deviceName);
			MyDialog.show(context, progDialog);
			// The dialog stays up until flag 132 comes back on deviceModify_action.
			new TableManageAction(context).tableManage(healthDevice, 21, 1, Constat.deviceModify_action);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here so that no later result reaches a closed screen.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		MyDialog.dismiss(progDialog);
	}
}
