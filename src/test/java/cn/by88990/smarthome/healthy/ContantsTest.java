package cn.by88990.smarthome.healthy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The weekly arithmetic MainActivity.setalarm schedules health reminders with. */
public class ContantsTest {

	@Test
	public void nextRepeatDayIsTodayOrLaterAndWrapsToNextWeek() {
		int[] days = Contants.getDayOfNum("1, 3,5".split(","));
		assertArrayEquals(new int[] { 1, 3, 5 }, days);
		assertEquals(3, Contants.getResultDifferDay(days, 3));
		assertEquals(5, Contants.getResultDifferDay(days, 4));
		// Saturday: the next one is Monday, two days on
		assertEquals(1, Contants.getResultDifferDay(days, 6));
		assertEquals(2, Contants.compareDayNowToNext(6, 1));
		assertEquals(0, Contants.compareDayNowToNext(3, 3));
		assertEquals(2 * 24L * 3600 * 1000, Contants.getDifferMillis(2));
	}
}
