package cn.by88990.smarthome.util;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;

/**
 * 环境传感器读数的提示（设备列表的环境传感器行）
 */
public class Tiputil {

	/**
	 * 光照27(lux)、温度37和湿度38(读数为百分之一度、百分之一)、甲醛43(mg/m³)：低、正常或高；
	 * 二氧化碳44和异味45的提示是读数本身（等级在数组 cotwosensor_value_group、yiweisensor_value_group）
	 */
	public static String gettip(int type, int value) {
		switch (type) {
		case 27:
			return tip(value, 100, 1000, R.string.tip_dim, R.string.tip_bright);
		case 37:
			return tip(value, 1800, 2800, R.string.tip_cold, R.string.tip_hot);
		case 38:
			return tip(value, 3000, 7000, R.string.tip_dry, R.string.tip_humid);
		case 43:
			return tip(value, 0, 0, R.string.tip_normal, R.string.tip_exceeded);
		default:
			return String.valueOf(value);
		}
	}

	/** 低于low为lowTip，高于high为highTip，其间正常 */
	private static String tip(int value, int low, int high, int lowTip, int highTip) {
		return BoYunApplication.getInstance().getString(value < low ? lowTip : value > high ? highTip : R.string.tip_normal);
	}
}
