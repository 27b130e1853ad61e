/*
 * Shows the first call SipCoreManager holds and closes when that call ends. The accept button
 * appears only while the call is incoming, and the video area appears only when video is on.
 * onCreate picks the call and registers this screen as a call-state listener, and onDestroy
 * removes it. onCallStateChanged ignores other calls; for this one it relabels the screen, or on
 * an ending state toasts a matching reason and finishes. accept and hangUp pass the held call to
 * the core's accept and terminate methods.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.ToastUtil;

import com.syronor.sdk.ISimpleListener;
import com.syronor.sdk.SipCoreManager;

import org.linphone.core.LinphoneCall;

/**
 * 通话界面：SIP 核心的第一个通话（来电可接听），有视频时显示视频区；通话结束时关闭，
 * 对方拒接、找不到对方、媒体不兼容时提示。extra isVideoEnabled（呼出时由主界面给出），没有时按通话本身。
 */
public class InCallActivity extends Activity implements ISimpleListener.onCallStateChangedListener {
	private static final String TAG = "InCallActivity";
	private LinphoneCall call;
	private TextView state_tv;
	private View accept_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall);
		LinphoneCall[] calls = SipCoreManager.getCalls();
		// With no call there is nothing to show, so the screen closes before any view is looked up
		// or the listener is registered.
		if (calls.length == 0) {
			finish();
			return;
		}
		call = calls[0];
		state_tv = (TextView) findViewById(R.id.call_state_tv);
		accept_btn = findViewById(R.id.accept_btn);
		// The extra wins when present; otherwise the call's own current parameters decide whether
		// the video area is shown.
		boolean video = getIntent().getBooleanExtra("isVideoEnabled", call.getCurrentParamsCopy().getVideoEnabled());
		findViewById(R.id.video_sv).setVisibility(video ? View.VISIBLE : View.GONE);
		// Labels the state the call is already in, so the screen is right before the first change
		// reaches onCallStateChanged.
		showState(call.getState());
		SipCoreManager.addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SipCoreManager.removeListener(this);
	}

	private void showState(LinphoneCall.State state) {
		boolean incoming = state == LinphoneCall.State.IncomingReceived;
		accept_btn.setVisibility(incoming ? View.VISIBLE : View.GONE);
		if (incoming) {
			state_tv.setText(R.string.call_incoming);
		} else if (state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning) {
			state_tv.setText(R.string.call_running);
		} else {
			state_tv.setText(R.string.call_outgoing);
		}
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
		// Events for any other call are skipped by comparing references, so a second call never
		// relabels or closes this screen.
		if (call != this.call) {
			return;
		}
		LogUtil.d(TAG, "onCallStateChanged()-" + state + " " + message);
		if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
			// Messages are matched exactly; any other message finishes without a toast.
			if ("Call declined.".equals(message)) {
				ToastUtil.showToast(this, R.string.call_declined);
			} else if ("User not found.".equals(message)) {
				ToastUtil.showToast(this, R.string.call_user_not_found);
			} else if ("Incompatible media parameters.".equals(message)) {
				ToastUtil.showToast(this, R.string.call_incompatible_media);
			}
			finish();
		} else {
			showState(state);
		}
	}

	public void accept(View v) {
		SipCoreManager.getLc().acceptCall(call);
	}

	public void hangUp(View v) {
		SipCoreManager.getLc().terminateCall(call);
	}
}
