package cn.by88990.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和语言；界面尺寸的计算交给PhoneUtil
 */
public class PhoneTool {

	/** 屏幕分辨率{宽,高} */
	public static int[] obtainResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** {屏幕宽, 屏幕高减去状态栏} */
	public static int[] getViewWandH(Activity activity) {
		return PhoneUtil.getViewWandH(activity);
	}

	public static int getViewHeight(Activity activity) {
		return getViewWandH(activity)[1];
	}

	public static boolean isZh(Activity activity) {
		return "zh".equals(activity.getResources().getConfiguration().locale.getLanguage());
	}
}
