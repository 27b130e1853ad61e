package cn.by88990.smarthome.util;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

/**
 * 弹出框的公共设置（不显示，调用者随后showAtLocation）
 */
public class PopupWindowUtil {

	public static void initPopup(PopupWindow popup, Drawable background) {
		initPopup(popup, background, 0);
	}

	/**
	 * @param type 动画：0 无，1 居中弹出，2 从底部滑出
	 */
	public static void initPopup(PopupWindow popup, Drawable background, int type) {
		popup.setBackgroundDrawable(background);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		if (type == 1) {
			popup.setAnimationStyle(android.R.style.Animation_Dialog);
		} else if (type == 2) {
			popup.setAnimationStyle(android.R.style.Animation_InputMethod);
		}
	}

	public static void disPopup(PopupWindow popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
