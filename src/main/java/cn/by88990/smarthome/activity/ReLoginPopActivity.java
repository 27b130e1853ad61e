/*
 * Shows a popup that the user cannot dismiss while a relogin runs. It listens for the relogin
 * broadcast only between onCreate and onDestroy, and it never closes on its own.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 重新登录提示：ReLoginAction打开它，重新登录结束时关闭。
 * Closes on Constat.reLoginAction: flag 163 (event 1 failed, 3 timeout) with a message, or flag
 * 10002 (the tables refreshed after a successful relogin).
 */
public class ReLoginPopActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relogin_pop);
		// Touching outside the popup does nothing; only a broadcast the receiver accepts closes
		// it.
		setFinishOnTouchOutside(false);
		BroadcastUtil.recBroadcast(receiver, this, Constat.reLoginAction);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 163) {
				// Event 3 shows the timeout text. Any other event on flag 163 shows the relogin
				// failure text, including an absent extra, which reads as -1.
				ToastUtil.show(context, intent.getIntExtra("event", -1) == 3 ? R.string.timeOut_error : R.string.relogin_fail, 1);
				// Other flags fall through and leave the popup open.
				finish();
			} else if (flag == 10002) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, this);
	}
}
