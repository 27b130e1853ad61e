package cn.by88990.smarthome.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：只保留一个Toast，新的提示替换旧的；带Handler的方法在Handler所在线程显示
 */
public class ToastUtil {

	private static Toast toast;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(final Context context, final String text, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// 在工作线程调用时转到主线程
			mainHandler.post(new Runnable() {
				public void run() {
					show(context, text, duration);
				}
			});
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.show();
	}

	public static void show(Context context, int resId, int duration) {
		if (context != null) {
			show(context, context.getString(resId), duration);
		}
	}

	public static void show(final Context context, Handler handler, final int resId, final int duration) {
		handler.post(new Runnable() {
			public void run() {
				show(context, resId, duration);
			}
		});
	}

	public static void show(final Context context, Handler handler, final String text, final int duration) {
		handler.post(new Runnable() {
			public void run() {
				show(context, text, duration);
			}
		});
	}

	public static void showToast(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, Handler handler, int resId) {
		show(context, handler, resId, Toast.LENGTH_SHORT);
	}

	public static void dismissToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
