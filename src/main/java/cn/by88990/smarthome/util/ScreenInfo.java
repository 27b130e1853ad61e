package cn.by88990.smarthome.util;

import android.app.Activity;

/**
 * 屏幕宽高
 */
public class ScreenInfo {

	private int width;
	private int height;

	public ScreenInfo(Activity activity) {
		int[] pixels = PhoneUtil.getScreenPixels(activity);
		width = pixels[0];
		height = pixels[1];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
