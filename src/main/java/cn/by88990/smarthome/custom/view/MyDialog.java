/*
 * Creates, shows and hides a spinner wait dialog. The plain methods must run on the thread that
 * owns the dialog; the Handler overloads post the same call to the handler's thread. show and
 * dismiss do nothing when there is no dialog, or when it is already in the asked state.
 */
package cn.by88990.smarthome.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 等待框：带Handler的方法在Handler所在线程执行，可以从工作线程调用
 */
public class MyDialog {

	public static Dialog getMyDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		// The back key can cancel it, a touch outside cannot.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void show(Context context, Dialog dialog) {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		// An Activity that is finishing gets no dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	public static void show(final Context context, final Dialog dialog, Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				show(context, dialog);
			}
		});
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 界面已经关闭
			}
		}
	}

	public static void dismiss(final Dialog dialog, Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				dismiss(dialog);
			}
		});
	}
}
