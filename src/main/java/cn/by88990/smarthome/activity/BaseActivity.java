/*
 * Base activity that, on each resume, restarts the Mina service when MinaRestartAction reports it
 * is needed and then asks ReconnectAction to reconnect. The ReconnectAction is created once and
 * reused, and onPause unregisters its receiver.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.by88990.smarthome.core.MinaRestartAction;
import cn.by88990.smarthome.core.ReconnectAction;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.util.LogUtil;

public class BaseActivity extends Activity {
	private final String TAG = "BaseActivity";
	/** 普通逻辑处理 */
	protected static final byte NORMAL = 0x00;
	/** 长时间逻辑处理 */
	protected static final byte LONG = 0x01;
	private ReconnectAction reconnectAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate()");
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		boolean isNeedRestartMina = MinaRestartAction.isNeedRestartMina(this);
		if (isNeedRestartMina) {
			LogUtil.d(TAG, "onResume()-需要重启mina");
			MinaRestartAction.stopService(this);
			MinaRestartAction.startService(this);
			// Reads the current socket type back and sets it again on the restarted service.
			MinaService.setSocketType(MinaService.getSocketType(), this);

			// The task does no background work; its onPostExecute runs on the main thread after
			// onResume has returned, so the reconnect call is deferred until then.
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					if (reconnectAction == null) {
						reconnectAction = new ReconnectAction(BaseActivity.this);
					}
					reconnectAction.reconnect("-1", 1);
				}
			};
			asyncTask.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Null until the first restart, so pausing before any reconnect skips the unregister.
		if (reconnectAction != null) {
			reconnectAction.unRegisterReceiver(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy()");
		System.gc();
	}
}
