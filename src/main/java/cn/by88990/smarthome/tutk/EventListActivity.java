/*
 * Opens its own connection and channel to one camera and lists the event reports the camera sends,
 * putting each new one at the top. Status results are shown in a text line instead. The camera
 * callbacks post messages to a handler built on the main thread, which is the only place that
 * touches the views. The connection is torn down in `onDestroy`.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.SkinSettingManager;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;

/**
 * 摄像头事件：打开摄像头的通道，列出它报来的事件（时间与事件类型），最新的在上。
 */
public class EventListActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {
	private MyCamera camera;
	private int channel;
	private TextView status_tv;
	private ArrayAdapter<String> adapter;
	/**
	 * A message whose `what` is the event report type carries the report bytes. Any other `what`
	 * is a session or channel result code and is shown as status text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT) {
				// 与监控列表读法相同：时间在0..7，事件类型在16
				byte[] data = (byte[]) msg.obj;
				// Bytes 0 to 7 hold the time and are read as a `STimeDay`. The little-endian int
				// at offset 16 is the event type, so the report must be at least 20 bytes long.
				byte[] t = new byte[8];
				System.arraycopy(data, 0, t, 0, 8);
				long time = new AVIOCTRLDEFs.STimeDay(t).getTimeInMillis();
				// Inserting at position 0 keeps the newest event first.
				adapter.insert(DateFormat.format("yyyy-MM-dd kk:mm:ss", time) + "  "
						+ getString(R.string.event_type, Packet.byteArrayToInt_Little(data, 16)), 0);
			} else {
				status_tv.setText(NewLiveViewActivity.statusText(msg.what));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.eventlist);
		Bundle bundle = getIntent().getExtras();
		String uid = bundle.getString("dev_uid");
		channel = bundle.getInt("camera_channel");
		((TextView) findViewById(R.id.title_tv)).setText(bundle.getString("dev_nickname"));
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_iv).setOnClickListener(this);
		status_tv = (TextView) findViewById(R.id.status_tv);
		ListView event_lv = (ListView) findViewById(R.id.event_lv);
		// The adapter starts empty, so the empty view shows until the first report arrives.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		event_lv.setAdapter(adapter);
		event_lv.setEmptyView(findViewById(R.id.empty_tv));
		camera = new MyCamera(bundle.getString("dev_nickname"), uid, bundle.getString("view_acc"),
				bundle.getString("view_pwd"));
		// The listener is registered before `connect` so the first session results reach the
		// handler.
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
		// Unregisters before stopping and disconnecting, so no callback posts to the handler after
		// the screen is closed.
		camera.unregisterIOTCListener(this);
		camera.stop(channel);
		camera.disconnect();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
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
		// Session and channel results are posted with the result code as `what`, and `statusText`
		// turns them into text.
		handler.sendEmptyMessage(resultCode);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		handler.sendEmptyMessage(resultCode);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only event reports are forwarded; other IO control messages are dropped.
		if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT) {
			handler.obtainMessage(avIOCtrlMsgType, data).sendToTarget();
		}
	}
}
