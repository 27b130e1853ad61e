/*
 * Provides screen and layout sizing helpers. They read the default display's pixel size and find
 * the status bar height by reflecting on the internal dimen resource class, using 0 when that
 * lookup fails. The layout setters take the screen height minus the status bar and scale it by
 * h/1136, then replace the view's layout params with new ones. getVersionName reports the app's
 * own version name.
 */
package cn.by88990.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class PhoneUtil {

	/**
	 * Overwritten by each layout setter and only read within that same call.
	 */
	private static int phoneheight;

	/**
	 * 获取屏幕分辨率（宽、高）
	 * 
	 */
	public static int[] getScreenPixels(Activity activity) {
		// Returns {width, height} in pixels from the default display's metrics.
		DisplayMetrics dm = new DisplayMetrics();

		Display display = activity.getWindowManager().getDefaultDisplay();

		display.getMetrics(dm);// 当前屏幕分辨率

		int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
		int screenHeight = dm.heightPixels;// 获取屏幕分辨率高度
		int[] pixels = new int[] { screenWidth, screenHeight };

		return pixels;
	}

	/**
	 * 获取APP的版本名称
	 * 
	 */
	public static String getVersionName(Context context) {
		// Stays empty when the package lookup throws, so callers get "" and not null.
		String name = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			name = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 动态设置LinLayout的高度和宽度，高度和一个固定常数的比例（在此基准上缩放） 如果设置高度-1 等于 matchParent
	 */
	public static void setLinearLayoutTitleHeight(Activity context,
			View linearLayout, int h,int width) {

		// A null view is silently ignored.
		if (linearLayout != null) {
			phoneheight = getScreenPixels(context)[1] ;

			int statusBarthHeight = 0;
			try {
				// Any failure in this reflective lookup leaves the status bar height at 0, so the
				// full screen height is used.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarthHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int height = phoneheight - statusBarthHeight;

			LinearLayout.LayoutParams layoutParams;// 区分设置高度为MatchParent的情况
			// An h of -1 gives MATCH_PARENT. Otherwise the available height is scaled by h/1136: a
			// 1920 px screen with a 63 px status bar gives 1857, and h=88 gives 1857*88/1136 =
			// 143. The width is passed through unchanged.
			if (h == -1) {
				layoutParams = new LinearLayout.LayoutParams(width, -1);
			} else {
				layoutParams = new LinearLayout.LayoutParams(width, height*h/1136);
			}
			// Fresh params replace the old ones, so any margins or weight set before are lost.
			linearLayout.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Returns the status bar height in pixels, or 0 when the reflective lookup throws.
	 */
	public static int getStatusBarthHeight(Activity context){
		int statusBarthHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarthHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarthHeight;
	}

	/**
	 * Returns {screen width, screen height minus status bar}; the status bar is counted as 0 if it
	 * cannot be read.
	 */
	public static int[] getViewWandH(Activity context) {
		int width = getScreenPixels(context)[0];
		int height = getScreenPixels(context)[1];

		int statusBarthHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarthHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		height = height - statusBarthHeight;
		int[] floats = { width, height };
		return floats;
	}

	public static void setRelativeLayoutTitleHeight(Activity context,
			ViewGroup viewGroup, int h) {

		if (viewGroup != null) {
			phoneheight = getScreenPixels(context)[1] ;

			int statusBarthHeight = 0;
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarthHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int height= phoneheight - statusBarthHeight;

			RelativeLayout.LayoutParams layoutParams;
			// The width is always MATCH_PARENT, and h has no -1 case here, so it is always scaled
			// by h/1136.
			layoutParams = new RelativeLayout.LayoutParams(-1, height*h/1136);

			viewGroup.setLayoutParams(layoutParams);
		}
	}
}
