/*
 * Converts between epoch milliseconds and FORMAT text in the default time zone, and gives calendar
 * helpers. A new SimpleDateFormat is made for each call, so threads never share one. Locale.US
 * keeps the text independent of the device locale.
 */
package cn.by88990.smarthome.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期：文本格式"yyyy-MM-dd HH:mm:ss"
 */
public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String getNowStr() {
		return millisecondToDateStr(System.currentTimeMillis());
	}

	public static String millisecondToDateStr(long millis) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(millis));
	}

	/** 解析失败返回0 */
	public static long dateStrToMillisecond(String date) {
		try {
			return new SimpleDateFormat(FORMAT, Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	public static String YYYY_MM_DD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** 今年减去1900 */
	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR) - 1900;
	}

	/** 某年某月（1-12）的天数 */
	public static int getDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() resets time fields left over from now; set() takes a zero-based month, so month
		// 2 becomes 1, and a leap February gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 此刻起一天后 */
	public static String getNextDayTime() {
		// Adds a fixed 24 hours, so across a daylight-saving switch the clock time shifts by an
		// hour.
		return millisecondToDateStr(System.currentTimeMillis() + 24L * 3600 * 1000);
	}

	/** 此刻起一周后 */
	public static String getNextWeekTime() {
		return millisecondToDateStr(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
	}
}
