/*
 * Lets the user change a stored camera's name, UID and password, checks the input, and sends the
 * updated row to the gateway. The reply comes back as a local broadcast on `ACTION`. On success
 * the matching entry in the monitor lists is replaced with a new connection and the caller gets a
 * result code. Only one request is expected in flight, and the progress dialog is shown while it
 * is.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.fragment.SecurityFragment;
import cn.by88990.smarthome.tutk.bo.CDeviceInfo;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 摄像头设置：修改名称、UID和密码，写入网关的摄像头表（表10），监控列表换上新的连接。
 */
public class EditCDeviceActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "EditCDeviceActivity";
	private static final String ACTION = "EditCDeviceActivity";
	private EditText name_et, uid_et, pwd_et;
	private CameraDao cameraDao;
	private OCamera camera;
	private TableManageAction tableManageAction;
	private Dialog progDialog;

	/**
	 * Handles only broadcasts whose flag is 132 and closes the progress dialog. Event 0 is
	 * success: the monitor lists are updated, a result is set and the screen closes. Event 256
	 * shows the timeout message. Any other event is shown with its number, for example "fail[3]",
	 * and the screen stays open so the user can retry.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			if (intent.getIntExtra("flag", -1) != 132) {
				return;
			}
			MyDialog.dismiss(progDialog);
			if (event == 0) {
				updateMonitor();
				ToastUtil.showToast(context, R.string.update_success);
				EditCDeviceActivity.this.setResult(SecurityFragment.REQUEST_CODE_CAMERA_EDIT_DATA_OK);
				finish();
			} else if (event == 256) {
				ToastUtil.show(context, R.string.timeOut_error, Toast.LENGTH_LONG);
			} else {
				ToastUtil.show(context, getString(R.string.fail) + "[" + event + "]", Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.editcdevice);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.camera_setting);
		findViewById(R.id.back_iv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		name_et = (EditText) findViewById(R.id.name_et);
		uid_et = (EditText) findViewById(R.id.uid_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		Bundle bundle = getIntent().getExtras();
		name_et.setText(bundle.getString("dev_nickname"));
		uid_et.setText(bundle.getString("dev_uid"));
		pwd_et.setText(bundle.getString("view_pwd"));
		cameraDao = new CameraDao(this);
		// Loads the row being edited by its old UID. If it is not found, `camera` stays null and
		// saving fails at the check in `onClick`.
		camera = cameraDao.selCameraByUid(bundle.getString("dev_uid"));
		progDialog = MyDialog.getMyDialog(this);
		tableManageAction = new TableManageAction(this);
		// The receiver is registered on the same action string that is later passed to
		// `tableManage`.
		BroadcastUtil.recBroadcast(receiver, this, ACTION);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_iv) {
			finish();
			return;
		}
		String name = name_et.getText().toString().trim();
		// 与添加摄像头相同：UID去掉"-"并大写
		String uid = uid_et.getText().toString().trim().replaceAll("-", "").toUpperCase();
		String pwd = pwd_et.getText().toString().trim();
		int nameLen;
		// The length is counted in GBK bytes, where a Chinese character takes two bytes. Eight
		// Chinese characters make 16 bytes and pass; nine make 18 and are rejected. If GBK is
		// unavailable, the platform default encoding is used instead.
		try {
			nameLen = name.getBytes("GBK").length;
		} catch (Exception e) {
			nameLen = name.getBytes().length;
		}
		// Looks up who already owns the new UID, so a UID that is kept unchanged is not treated as
		// a duplicate.
		OCamera other = cameraDao.selCameraByUid(uid);
		if (name.equals("")) {
			ToastUtil.showToast(this, R.string.device_name_null_error);
		} else if (nameLen > 16) {
			ToastUtil.showToast(this, R.string.device_name_tooLong_error);
		} else if (uid.equals("")) {
			ToastUtil.showToast(this, R.string.uid_null_error);
		} else if (pwd.equals("")) {
			ToastUtil.showToast(this, R.string.password_null_error);
		} else if (camera == null || other != null && other.getIndex() != camera.getIndex()) {
			ToastUtil.showToast(this, camera == null ? R.string.fail : R.string.uid_repeat_error);
		} else {
			camera.setName(name);
			camera.setUid(uid);
			camera.setPassword(pwd);
			LogUtil.d(TAG, "onClick()-修改摄像头：" + camera);
			MyDialog.show(this, progDialog);
			// The changes are written into the loaded `camera` before the reply arrives;
			// `updateMonitor` later reads them from that object.
			tableManageAction.tableManage(camera, 10, 1, ACTION);
		}
	}

	/** 监控列表里换上新名称、UID和密码的连接（状态为连接失败，回到列表时重连） */
	private void updateMonitor() {
		// `DeviceList` and `CameraList` are walked with the same index, so entry i of one must
		// belong to entry i of the other.
		String uuid = getIntent().getStringExtra("dev_uuid");
		for (int i = 0; i < SecurityFragment.DeviceList.size(); i++) {
			CDeviceInfo dev = SecurityFragment.DeviceList.get(i);
			if (dev.UUID.equals(uuid)) {
				MyCamera old = SecurityFragment.CameraList.get(i);
				old.unregisterIOTCListener(SecurityFragment.getMultiViewActivityIRegisterIOTCListener());
				// The old connection stops reporting to the list's listener and is disconnected
				// before it is replaced.
				old.disconnect();
				MyCamera connection = new MyCamera(camera.getName(), camera.getUid(), old.getmAcc(), camera.getPassword());
				connection.setRoomname(old.getRoomname());
				connection.setBytsSnapshot(old.getBytsSnapshot());
				// Status 8 is what `statusText` shows as connection failed, so the list shows the
				// entry as not connected.
				connection.setStatus(8);
				SecurityFragment.CameraList.set(i, connection);
				// Each `MyCamera` gets a fresh random UUID, so the list entry takes on the new
				// connection's UUID to stay matched with it.
				dev.UUID = connection.getUUID();
				dev.NickName = connection.getName();
				dev.UID = connection.getUID();
				dev.View_Password = connection.getPassword();
			}
		}
	}

	@Override
	protected void onResume() {
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and dismisses the dialog, so a reply that arrives after the
		// screen closes is not delivered here.
		BroadcastUtil.unregisterBroadcast(receiver, this);
		tableManageAction.mFinish();
		MyDialog.dismiss(progDialog);
		AppManager.getAppManager().finishActivity(this);
	}
}
