/*
 * Opens its own connection and channel with the UID, account and password from the extras. It
 * shows the connection state and each frame the camera sends. Frames and results from the
 * callbacks are posted to a main-thread handler, and the handler tells them apart by the message's
 * object. `statusText` is shared with the event screen.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * 实时画面：用监控列表传来的UID、账号和密码打开摄像头的通道，显示连接状态和收到的画面。
 */
public class NewLiveViewActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {
	private static final String TAG = "NewLiveViewActivity";
	private MyCamera camera;
	private int channel;
	private TextView status_tv;
	private ImageView monitor_iv;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Frames are posted with `what` 0 and a `Bitmap` object. A result code of 0 arrives
			// with no object and so falls through to the status text.
			if (msg.obj instanceof Bitmap) {
				monitor_iv.setImageBitmap((Bitmap) msg.obj);
			} else {
				status_tv.setText(statusText(msg.what));
			}
		}
	};

	/** 连接结果码对应的文字，与监控列表相同 */
	static int statusText(int resultCode) {
		// Only codes 1, 2, 4, 5 and 8 have their own text. Every other code, for example 3 or 6,
		// shows as disconnected.
		switch (resultCode) {
		case 1:
			return R.string.connstus_connecting;
		case 2:
			return R.string.connstus_connected;
		case 4:
			return R.string.connstus_unknown_device;
		case 5:
			return R.string.connstus_wrong_password;
		case 8:
			return R.string.connstus_connection_failed;
		default:
			return R.string.connstus_disconnect;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.liveview);
		Bundle bundle = getIntent().getExtras();
		String uid = bundle.getString("dev_uid");
		channel = bundle.getInt("camera_channel");
		((TextView) findViewById(R.id.title_tv)).setText(bundle.getString("dev_nickname"));
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_iv).setOnClickListener(this);
		status_tv = (TextView) findViewById(R.id.status_tv);
		// Shows the status passed in by the list until the first result from this connection
		// replaces it.
		status_tv.setText(bundle.getString("conn_status"));
		monitor_iv = (ImageView) findViewById(R.id.monitor_iv);
		LogUtil.d(TAG, "onCreate()-uid[" + uid + "],channel[" + channel + "]");
		camera = new MyCamera(bundle.getString("dev_nickname"), uid, bundle.getString("view_acc"),
				bundle.getString("view_pwd"));
		// Registered before `connect` so early session results are not missed.
		camera.registerIOTCListener(this);
		camera.connect(uid);
		camera.start(channel, camera.getmAcc(), camera.getPassword());
	}

	@Override
	protected void onResume() {
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters first, so frames arriving during shutdown are not posted to a closing
		// screen.
		camera.unregisterIOTCListener(this);
		camera.stop(channel);
		camera.disconnect();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		handler.obtainMessage(0, bmp).sendToTarget();
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		handler.sendEmptyMessage(resultCode);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		handler.sendEmptyMessage(resultCode);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
