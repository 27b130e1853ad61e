/*
 * Shows a centered confirm/cancel popup sized from the screen resolution and passes the two button
 * presses to the subclass's confirm and cancle. Each show call closes any window this instance
 * already has open and replaces the popup field, so one instance manages one window at a time.
 * Cancel closes the window before calling cancle, while confirm leaves it open until dismiss is
 * called.
 */
package cn.by88990.smarthome.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;

import java.util.List;

public abstract class DeleteDevicesPopup {

	private Activity context;
	PopupWindow popup;

	public DeleteDevicesPopup(Activity context) {
		this.context = context;
	}

	/**
	 * 初始化弹窗内容及各组件
	 * @param title 弹窗标题
	 * @param message 弹窗消息内容
	 * @param deviceInfos 要删除的对象
	 */
	public void showPopup(String title, String message ,List<DeviceInfo> deviceInfos) {
		// The popup field is overwritten below, so an open window is closed first; otherwise it
		// would stay on screen with nothing left to dismiss it.
		if (null != popup && popup.isShowing()) {
			popup.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.delete_devices, null);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		title_tv.setText(title);
		content_tv.setText(message);

		view.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtil.disPopup(popup);
				cancle();
			}
		});
		view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		int resolution[] = PhoneTool.obtainResolution(context);
		// Width is 599/640 of the screen and height 383/1136: on a 1080x1920 screen that is 1010
		// by 647 pixels after integer division.
		int width = resolution[0] * 599 / 640;
		int height = resolution[1] * 383 / 1136;
		popup = new PopupWindow(view, width, height);
		PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.tra_bg), 1);
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 关闭窗口
	 */
	public void dismiss() {
		PopupWindowUtil.disPopup(popup);
	}

	/**
	 * 初始化弹窗内容及各组件
	 * @param title 弹窗标题
	 * @param message 弹窗消息内容
	 */
	public void showPopup(int title, int message) {

		// This overload takes string resource ids and inflates the generic popup layout instead of
		// the delete-devices one.
		PopupWindowUtil.disPopup(popup);
		View view = LayoutInflater.from(context).inflate(R.layout.popup, null);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		title_tv.setText(title);
		content_tv.setText(message);

		view.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtil.disPopup(popup);
				cancle();
			}
		});
		view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		int resolution[] = PhoneTool.obtainResolution(context);
		int width = resolution[0] * 599 / 640;
		int height = resolution[1] * 383 / 1136;

		popup = new PopupWindow(view, width, height);
		PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.tra_bg), 1);
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 确定后执行
	 */
	public abstract void confirm();

	/**
	 * 取消时执行
	 */
	public abstract void cancle();
	
}
