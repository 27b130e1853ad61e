/*
 * Static helpers map Calendar weekdays into that numbering, parse repeat days, pick the next
 * repeat day, and convert day counts to milliseconds.
 */
package cn.by88990.smarthome.healthy;

import java.util.Calendar;

/**
 * 健康提醒的周期计算。星期用数字表示：1 星期一 ... 7 星期日；
 * 提醒的 alarmRepeat 是这些数字用逗号隔开，例如 "1,3,5"。
 */
public class Contants {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** 今天是星期几（1-7） */
	public static int getNowWeek() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);// 星期日为 1
		// For example Monday (Calendar 2) gives 1, Saturday (7) gives 6, and Sunday gives 7.
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/** 重复的星期字符串转为数字 */
	public static int[] getDayOfNum(String[] days) {
		int[] nums = new int[days.length];
		for (int i = 0; i < days.length; i++) {
			nums[i] = Integer.parseInt(days[i].trim());
		}
		return nums;
	}

	/** 从今天起（含今天）下一个重复的星期；本周剩下的日子都不重复时取下周最早的一天 */
	public static int getResultDifferDay(int[] dayOfNum, int nowDay) {
		// 8 is above any valid day, so it marks "not found". Example: days {1,3} with today 5
		// leaves next at 8, first becomes 1, and the result is 1.
		int next = 8, first = 8;
		for (int day : dayOfNum) {
			if (day >= nowDay && day < next) {
				next = day;
			}
			if (day < first) {
				first = day;
			}
		}
		return next != 8 ? next : first;
	}

	/** 从今天到 setDay 相差的天数（0-6） */
	public static int compareDayNowToNext(int nowDay, int setDay) {
		// Adding 7 before the modulo keeps the result non-negative: now 5 and set 1 give (1-5+7)%7
		// = 3.
		return (setDay - nowDay + 7) % 7;
	}

	/** 设定的时间是否还没到 */
	public static boolean differSetTimeAndNowTime(long setTime) {
		return setTime > System.currentTimeMillis();
	}

	/** 天数换算成毫秒 */
	public static long getDifferMillis(int days) {
		// DAY_MILLIS is a long, so the product is computed in long and does not overflow int.
		return days * DAY_MILLIS;
	}
}
