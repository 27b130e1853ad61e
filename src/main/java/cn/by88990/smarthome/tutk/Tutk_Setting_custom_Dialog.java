/*
 * Title-less popup with four buttons that reports which button was pressed to a listener, passing
 * back the list position it was created with. The event button is disabled when the camera is
 * offline. Every tap closes the dialog first, then calls the listener if one is set.
 */
package cn.by88990.smarthome.tutk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.by88990.smarthome.R;

/**
 * 监控列表"更多"弹出的选项框：事件、设置、相册、取消。btn_id为弹出它的列表位置。
 */
public class Tutk_Setting_custom_Dialog extends Dialog implements View.OnClickListener {

	public interface On_Dialog_button_click_Listener {
		void btn_event_click(DialogInterface dialog, int btn_id);

		void btn_set_click(DialogInterface dialog, int btn_id);

		void btn_photo_click(DialogInterface dialog, int btn_id);

		void cancel_click(DialogInterface dialog);
	}

	/**
	 * List position returned to every button callback except cancel.
	 */
	private int index;
	private boolean deviceOnline;
	private On_Dialog_button_click_Listener listener;

	public Tutk_Setting_custom_Dialog(Context context, int index, boolean deviceOnline) {
		super(context);
		this.index = index;
		this.deviceOnline = deviceOnline;
	}

	public void set_button_click_Listener(On_Dialog_button_click_Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutk_setting_dialog);
		// 事件要从在线的摄像头读取
		findViewById(R.id.btn_event).setEnabled(deviceOnline);
		findViewById(R.id.btn_event).setOnClickListener(this);
		findViewById(R.id.btn_set).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes even when no listener is set, so a tap never leaves it open.
		dismiss();
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_event:
			listener.btn_event_click(this, index);
			break;
		case R.id.btn_set:
			listener.btn_set_click(this, index);
			break;
		case R.id.btn_photo:
			listener.btn_photo_click(this, index);
			break;
		// The cancel button and any other view end up here.
		default:
			listener.cancel_click(this);
			break;
		}
	}
}
