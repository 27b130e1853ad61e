package cn.by88990.smarthome.util;

import java.math.BigDecimal;

public class NumericUtil {

	/** 四舍五入保留scale位小数 */
	public static double RoundingDouble(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
