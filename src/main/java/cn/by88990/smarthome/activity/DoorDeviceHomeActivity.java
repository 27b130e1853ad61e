/*
 * Edits one camera-table entry loaded by the id extra. Type 4 shows its uid as a room number and
 * shows a call button; other types show the ip as the address and hide the button. Saving
 * validates the name, writes it back with the uid or the ip, shows a progress dialog and sends a
 * table change through TableManageAction. The result returns as a doorDeviceEdit_action broadcast,
 * which the receiver turns into a toast and, on success, closes the screen.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import com.syronor.sdk.SipCoreManager;

import org.linphone.core.LinphoneCoreException;

/**
 * 室内机编辑界面（摄像头表类型3：名称，ip 为 SIP 服务器域名或 IP）；门口机（类型4：名称，uid 为房间号）
 * 用同一界面（DoorDeviceActivity），并可经默认 SIP 帐号呼叫。extra id：摄像头编号。
 */
public class DoorDeviceHomeActivity extends Activity {
	private static final String TAG = "DoorDeviceHomeActivity";
	private OCamera camera;
	private EditText name_et;
	private EditText address_et;
	private Dialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_device);
		// With no id extra the lookup uses -1; a null result ends the screen before any view is
		// bound, so later methods can rely on camera being set.
		camera = new CameraDao(this).selCameraByCameraNo(getIntent().getIntExtra("id", -1));
		if (camera == null) {
			finish();
			return;
		}
		boolean door = camera.getType() == 4;
		((TextView) findViewById(R.id.title_tv)).setText(door ? R.string.doorCamera : R.string.homeCamera);
		name_et = (EditText) findViewById(R.id.deviceName_et);
		address_et = (EditText) findViewById(R.id.address_et);
		name_et.setText(camera.getName());
		address_et.setHint(door ? R.string.door_room_no : R.string.address);
		// The address field holds a different column per type, and save writes the text back to
		// that same column.
		address_et.setText(door ? camera.getUid() : camera.getIp());
		findViewById(R.id.call_btn).setVisibility(door ? View.VISIBLE : View.GONE);
		findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		progDialog = MyDialog.getMyDialog(this);
		// Registered at the end of onCreate and unregistered in onDestroy.
		BroadcastUtil.recBroadcast(receiver, this, Constat.doorDeviceEdit_action);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, this);
		MyDialog.dismiss(progDialog);
	}

	private void save() {
		String name = name_et.getText().toString();
		String address = address_et.getText().toString();
		int nameLen;
		try {
			// The limit counts bytes in GBK, where a Chinese character takes two bytes, so eight
			// such characters reach the 16-byte maximum. If GBK encoding fails, the platform
			// default encoding is used to measure the name.
			nameLen = name.getBytes("GBK").length;
		} catch (Exception e) {
			nameLen = name.getBytes().length;
		}
		// The checks run in order, and only the first failure is shown.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
			ToastUtil.showToast(this, R.string.door_data_null_error);
		} else if (nameLen > 16) {
			ToastUtil.showToast(this, R.string.device_name_tooLong_error);
		} else if (StringUtil.checkInvalidChars(name) == -1) {
			ToastUtil.showToast(this, R.string.device_name_illegal_error);
		} else {
			camera.setName(name);
			if (camera.getType() == 4) {
				camera.setUid(address);
			} else {
				camera.setIp(address);
			}
			MyDialog.show(this, progDialog);
			// The progress dialog stays up until the receiver gets flag 132 on
			// doorDeviceEdit_action.
			new TableManageAction(this).tableManage(camera, 10, 1, Constat.doorDeviceEdit_action);
		}
	}

	/** 门口机：经默认 SIP 帐号呼叫它的房间号，主界面打开通话界面 */
	public void call(View v) {
		try {
			// Dials the door unit's uid; a LinphoneCoreException is reported to the user as a
			// missing default SIP account.
			SipCoreManager.getInstance().newOutgoingCall(camera.getUid());
		} catch (LinphoneCoreException e) {
			LogUtil.e(TAG, "call()-" + e.getMessage());
			ToastUtil.showToast(this, R.string.sip_no_default_account);
		}
	}

	public void back(View v) {
		finish();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			// Only flag 132 is handled. Event 0 means saved and closes the screen, 256 is shown as
			// a timeout, and any other code is shown in brackets after the fail text.
			if (intent.getIntExtra("flag", -1) != 132) {
				return;
			}
			MyDialog.dismiss(progDialog);
			if (event == 0) {
				ToastUtil.showToast(context, R.string.update_success);
				finish();
			} else if (event == 256) {
				ToastUtil.showToast(context, R.string.timeOut_error);
			} else {
				ToastUtil.showToast(context, context.getString(R.string.fail) + "[" + event + "]");
			}
		}
	};
}
