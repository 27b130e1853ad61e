/*
 * Form that sends the old and new gateway passwords through ModifyPasswordAction when the title
 * bar's right button is tapped. It closes when a broadcast on its own ACTION carries flag -3. Only
 * an empty new password is refused locally, and the old one is sent as typed. onDestroy
 * unregisters the receiver, leaves AppManager and calls mFinish on the action.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.core.ModifyPasswordAction;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 修改网关密码：旧密码和新密码，保存时由ModifyPasswordAction发"cp"；成功(flag -3)后关闭。
 */
public class ModifyPasswordActivity extends Activity {

	private static final String ACTION = "ModifyPasswordActivity";
	private EditText oldPwd_et, newPwd_et;
	private ModifyPasswordAction modifyPasswordAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.modify_password);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.mp_title);
		oldPwd_et = (EditText) findViewById(R.id.oldPwd_et);
		newPwd_et = (EditText) findViewById(R.id.newPwd_et);
		modifyPasswordAction = new ModifyPasswordAction(this);
		findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length is checked untrimmed, so a new password made only of spaces passes
				// this check.
				if (newPwd_et.getText().length() == 0) {
					ToastUtil.showToast(ModifyPasswordActivity.this, R.string.password_null_error);
					return;
				}
				// ACTION is the same name the receiver is registered on in onCreate, so the reply
				// for this request can reach this screen.
				modifyPasswordAction.modifyPassword(oldPwd_et.getText().toString(), newPwd_et.getText().toString(), 0, ACTION);
			}
		});
		BroadcastUtil.recBroadcast(receiver, this, ACTION);
	}

	/** 返回 */
	public void back(View v) {
		finish();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other flag, or a missing one read as -1, leaves the form open for another try.
			if (intent.getIntExtra("flag", -1) == -3) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, this);
		AppManager.getAppManager().finishActivity(this);
		modifyPasswordAction.mFinish();
	}
}
