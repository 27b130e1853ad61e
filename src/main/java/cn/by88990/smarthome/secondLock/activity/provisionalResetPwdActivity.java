/*
 * Lets the user set a new password for one lock user; the lock comes from the "lock" extra and the
 * user number from "lockerIndex". A random six-digit password is prefilled and can be regenerated.
 * Saving checks the password, builds lock command 0x05 carrying userId and pwd through ZCLAction,
 * sends it through DcAction and arms an 8-second timeout. operLock is registered as the lock
 * callback in onResume and cleared in onDestroy. It cancels that timeout on the matching reply and
 * shows the result, closing the screen only on success.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 重置临时用户密码：给锁发修改密码命令（0x05），锁回复后结束
 */
public class provisionalResetPwdActivity extends Activity implements View.OnClickListener,
		SecondLockCallback.onLockOperCompletedListener {
	private DeviceItem lock;
	private int lockerIndex;
	private EditText pwd_et;
	private DcAction dcAction;
	private ZCLAction zclAction;
	private Dialog progDialog;
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Message code used only for the timeout, posted and removed through mHandler; operTime is its
	 * delay in milliseconds.
	 */
	private int operTimeoutMsg = -2;
	private int operTime = 8000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.provisional_reset_pwd);
		lock = (DeviceItem) getIntent().getSerializableExtra("lock");
		// Without the extra the index is -1, and it is sent as the string "-1".
		lockerIndex = getIntent().getIntExtra("lockerIndex", -1);
		// Without a lock nothing else is set up, since later steps read its address and end point.
		if (lock == null) {
			finish();
			return;
		}
		dcAction = new DcAction(this);
		zclAction = new ZCLAction(this);
		progDialog = MyDialog.getMyDialog(this);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.lock_reset_pwd);
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		pwd_et = (EditText) findViewById(R.id.provisional_user_pwd_tv);
		findViewById(R.id.generate_pwd_bt).setOnClickListener(this);
		findViewById(R.id.save_provisionaluser_btn).setOnClickListener(this);
		generateNewPwd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
		BoYunApplication.getInstance().setActivityFlag(178);
		SecondLockCallback.setLockOperCompletedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyDialog.dismiss(progDialog);
		AppManager.getAppManager().finishActivity(this);
		// Clearing the listener stops later lock replies from reaching a destroyed screen.
		SecondLockCallback.setLockOperCompletedListener(null);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.generate_pwd_bt) {
			generateNewPwd();
		} else {
			resetPwd(pwd_et.getText().toString());
		}
	}

	// 随机生成六位数字的密码
	private void generateNewPwd() {
		SecureRandom random = new SecureRandom();
		String result = "";
		// Each digit is drawn independently from 0 to 9 and appended as text, so leading zeros
		// survive, e.g. "042917".
		for (int i = 0; i < 6; i++) {
			result += random.nextInt(10);
		}
		pwd_et.setText(result);
	}

	private void resetPwd(String pwd) {
		// Only empty input and input longer than six characters are rejected. Shorter input such
		// as "123" is accepted, and no digit check is made here.
		if ("".equals(pwd)) {
			ToastUtil.show(this, R.string.lock_provisional_user_pwd_invalid, Toast.LENGTH_LONG);
			return;
		}
		if (pwd.length() > 6) {
			ToastUtil.show(this, R.string.lock_provisional_user_pwd_len_invalid, Toast.LENGTH_LONG);
			return;
		}
		// The map is reused, so it is cleared first to drop the previous attempt's entries; both
		// values are stored as strings.
		map.clear();
		map.put("userId", lockerIndex + "");
		map.put("pwd", pwd);
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		if (zclAction.getSecondDoorZCL(0x05, lock.getExtAddr(), lock.getEndPoint(), 0, map, lightCtrZcl) == 0) {
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			MyDialog.show(this, progDialog);
			dcAction.zclControl(out, Constat.second_lock_provisional_user_set_action, false);
			// The timeout starts only after the frame is handed to DcAction. A matching reply
			// removes it; otherwise after 8 seconds the dialog closes with a timeout message.
			mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime);
		} else {
			ToastUtil.show(this, R.string.system_error, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void operLock(String extAddr, int cmd, final int result, int userId) {
		// Replies for other commands or other locks are ignored.
		if (cmd == 0x05 && extAddr.equals(lock.getExtAddr())) {
			mHandler.removeMessages(operTimeoutMsg);
			// Dialog and toast work is posted to mHandler so it runs on that handler's thread
			// whatever thread delivers the callback. A failure keeps the screen open for another
			// try.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MyDialog.dismiss(progDialog);
					if (result == 0) {
						ToastUtil.show(provisionalResetPwdActivity.this, R.string.oper_success, Toast.LENGTH_LONG);
						finish();
					} else {
						ToastUtil.show(provisionalResetPwdActivity.this, R.string.oper_fail, Toast.LENGTH_LONG);
					}
				}
			});
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A timeout only closes the dialog and informs the user; the screen stays open.
			if (msg.what == operTimeoutMsg) {
				MyDialog.dismiss(progDialog);
				ToastUtil.show(provisionalResetPwdActivity.this, R.string.oper_timeout, Toast.LENGTH_LONG);
			}
		}
	};
}
