/*
 * Waits for the gateway to report a learned infrared code. It then either returns the code number
 * at once or, for a custom remote key, first writes that key to table 25 and returns once the
 * write is confirmed. One receiver listens on both "ls" and this screen's ACTION, and one timeout
 * runnable guards each wait: it is posted in onCreate, cancelled when an answer arrives and posted
 * again before the table write. Success, error and timeout each end in finish(), and onDestroy
 * cancels the timeout and unregisters the receiver.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.CustomControl;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 红外学习：等网关上传学到的红外码("ls"，已由IrUploadAction存好)。
 * 自定义遥控(deviceType 555)的按键随后写入网关表25；结果码11，result "ok"，deviceinfraredno 红外码编号。
 */
public class IrLearnActivity extends Activity {
	private static final String TAG = "IrLearnActivity";
	/** 等待学习结果的时间 */
	private static final int LEARN_TIME = 20000;
	private static final String ACTION = "IrLearnActivity";
	private Context context;
	private int deviceType;
	private CustomControl customcontrol;
	private String type;
	/**
	 * Stays -1 until a code arrives; the receiver tests it so that any code report after the first
	 * is ignored.
	 */
	private int deviceinfraredno = -1;
	private Handler mHandler = new Handler();
	private Runnable timeout = new Runnable() {
		public void run() {
			LogUtil.e(TAG, "学习超时");
			ToastUtil.show(context, R.string.timeOut_error, Toast.LENGTH_LONG);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_learn);
		context = this;
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		deviceType = intent.getIntExtra("deviceType", -1);
		customcontrol = (CustomControl) intent.getSerializableExtra("customcontrol");
		type = intent.getStringExtra("type");
		((TextView) findViewById(R.id.title_tv)).setText(intent.getStringExtra("name"));
		((TextView) findViewById(R.id.learn_tv)).setText(getString(R.string.ir_learn_tip, intent.getStringExtra("name")));
		BroadcastUtil.recBroadcast(receiver, context, "ls");
		BroadcastUtil.recBroadcast(receiver, context, ACTION);
		mHandler.postDelayed(timeout, LEARN_TIME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] buf = intent.getByteArrayExtra("receData");
			LogUtil.d(TAG, "onReceive()-flag[" + flag + "],event[" + event + "]");
			// Only the first 255 report that carries data is taken, and a non-zero event in it
			// means learning failed.
			if (flag == 255 && buf != null && deviceinfraredno == -1) {
				mHandler.removeCallbacks(timeout);
				if (event != 0) {
					ToastUtil.show(context, R.string.irs_learnning_error, Toast.LENGTH_LONG);
					finish();
					return;
				}
				// The code number is read from receData starting at offset 7 by
				// StringUtil.byte2Int2.
				deviceinfraredno = StringUtil.byte2Int2(buf, 7);
				if (deviceType == 555 && customcontrol != null) {
					// 自定义按键带着红外码编号写入网关
					customcontrol.setDeviceinfraredno(deviceinfraredno);
					// Starts the timeout again so the table write gets its own full LEARN_TIME
					// wait.
					mHandler.postDelayed(timeout, LEARN_TIME);
					// The operation is 1 when the caller passed type "edit" and 0 otherwise;
					// ACTION is the name this screen's receiver is registered on.
					new TableManageAction(context).tableManage(customcontrol, 25, "edit".equals(type) ? 1 : 0, ACTION);
				} else {
					done();
				}
			} else if (flag == 132) {
				mHandler.removeCallbacks(timeout);
				// Event 0 ends in done(); any other event is shown after the fail text, e.g. event
				// 3 gives "[3]".
				if (event == 0) {
					done();
				} else {
					ToastUtil.show(context, context.getString(R.string.fail) + "[" + event + "]", Toast.LENGTH_LONG);
					finish();
				}
			}
		}
	};

	/**
	 * Common success exit for plain learning and for a custom key whose table write was confirmed.
	 */
	private void done() {
		ToastUtil.show(context, R.string.success, Toast.LENGTH_SHORT);
		Intent data = new Intent();
		data.putExtra("result", "ok");
		data.putExtra("deviceinfraredno", deviceinfraredno);
		setResult(11, data);
		finish();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so a pending timeout cannot toast and call finish after the screen is
		// gone.
		mHandler.removeCallbacks(timeout);
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
