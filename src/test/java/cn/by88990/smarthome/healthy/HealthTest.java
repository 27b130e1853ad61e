/*
 * Drives the family-health screens against a GatewayStandIn while logged in. logIn fills the
 * gateway with a meter, a scale, member 1 and one waiting reading, and logs in on the condition
 * that member 1 is in the app's database. Each test opens its screens through open, which records
 * their controllers in OPENED, and close destroys them before it stops the gateway. The tests
 * cover refusing an empty name and a bound member's deletion, readings stored and charted under
 * the member, and reminders scheduled through AlarmManager. HealthUserListTest reuses logIn, open,
 * close and addAnn.
 */
package cn.by88990.smarthome.healthy;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.healthy.bo.HealthDevices;
import cn.by88990.smarthome.healthy.bo.HealthRemind;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.MemberDao;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.wheel.callout.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** Family health through the gateway stand-in, logged in: members, the meter's and the scale's readings, reminders. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

	/**
	 * The Robolectric application, cast to BoYunApplication; MemberDao and the preferences used
	 * here are reached through it.
	 */
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	/** The screens a test opened: destroyed after it, so that none hears the next test's broadcasts. */
	static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		gateway = logIn(app);
	}

	/** The gateway holds a blood-pressure meter, a scale and member 1, whose first reading is waiting; the app logs in. */
	static GatewayStandIn logIn(final BoYunApplication app) throws Exception {
		GatewayStandIn gateway = GatewayLink.start();
		// Rows 1 and 2 of table 21 are the meter BP01 and the scale SC01.
		GatewayLink.put(gateway, 21, 1, device("BP01", 80));
		GatewayLink.put(gateway, 21, 2, device("SC01", 81));
		Member grandpa = new Member();
		grandpa.setMemberNo(1);
		grandpa.setName("Grandpa");
		grandpa.setHeight(172);
		GatewayLink.put(gateway, 18, 1, grandpa);
		// The first field names the device and the second the member; the chart test later shows
		// this one as 128/84 mmHg with pulse 72.
		gateway.health.reading("BP01 1 128 84 72");
		// The login condition is that member 1 is found through MemberDao, meaning that the
		// gateway's member row has reached the app.
		GatewayLink.logIn(() -> new MemberDao(app).selMemberByMemberNo(1) != null);
		return gateway;
	}

	@After
	public void tearDown() {
		close(gateway);
	}

	/**
	 * Every screen any test opened is destroyed first, so that none of them hears the next test's
	 * broadcasts; OPENED is static and shared, so it is emptied before the gateway stops.
	 */
	static void close(GatewayStandIn gateway) {
		for (ActivityController<?> screen : OPENED) {
			screen.destroy();
		}
		OPENED.clear();
		GatewayLink.stop(gateway);
	}

	/**
	 * The uid serves as both the device's name and its address.
	 */
	private static HealthDevices device(String uid, int type) {
		HealthDevices d = new HealthDevices();
		d.setDeviceName(uid);
		d.setExtAddr(uid);
		d.setDeviceType(type);
		return d;
	}

	/**
	 * Points the intent at the screen's class, keeps the controller in OPENED for close, and
	 * returns the activity after setup has taken it through its start-up lifecycle.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
		OPENED.add(controller);
		return controller.setup().get();
	}

	/**
	 * Returns what GatewayLink.until returns for the check that the latest toast reads exactly
	 * text; an earlier toast with the same text would also satisfy it.
	 */
	private static boolean toast(final String text) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Casts the ListView's adapter item at position to String, so a list whose items are not
	 * strings throws ClassCastException.
	 */
	private static String row(Activity screen, int list, int position) {
		return (String) ((ListView) screen.findViewById(list)).getAdapter().getItem(position);
	}

	/** Ann, a woman born today, 165 cm, saved on the member screen. */
	static void addAnn(final HomeMemberEditActivity edit) throws Exception {
		((EditText) edit.findViewById(R.id.name_tv)).setText("Ann");
		// Sex, birthday and height are each set through a popup; the birthday popup is confirmed
		// with the date it opens on, and HealthUserListTest checks its year against the current
		// year.
		edit.findViewById(R.id.woman).performClick();
		edit.findViewById(R.id.birthday_tv).performClick();
		popup(R.id.setBirthdayConfirm).performClick();
		// The height wheels take the digits 1, 6 and 5, giving 165, the value that
		// HealthUserListTest reads back.
		edit.findViewById(R.id.height_tv).performClick();
		((WheelView) popup(R.id.heightbai)).setCurrentItem(1);
		((WheelView) popup(R.id.heightshi)).setCurrentItem(6);
		((WheelView) popup(R.id.heightge)).setCurrentItem(5);
		// The height popup is confirmed through setsexConfirm.
		popup(R.id.setsexConfirm).performClick();
		edit.findViewById(R.id.save_member_btn).performClick();
		// Saving must end the member screen, which is checked through GatewayLink.finished.
		assertTrue(finished(edit));
	}

	private static android.view.View popup(int id) {
		// Looks the id up in the latest popup window the application has shown, so it must come
		// after the click that opens that popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** An empty name is refused on the screen; a member a lock user is bound to is refused by the gateway and stays. */
	@Test
	public void anEmptyNameAndABoundMemberAreRefused() throws Exception {
		// Member 1, as read at login, is passed in as the member to edit.
		HomeMemberEditActivity edit = open(HomeMemberEditActivity.class,
				new Intent().putExtra("member", new MemberDao(app).selMemberByMemberNo(1)));
		((EditText) edit.findViewById(R.id.name_tv)).setText(" ");
		// A name of one space must bring up the empty-name toast, so a blank name counts as empty.
		edit.findViewById(R.id.save_member_btn).performClick();
		assertTrue(toast(app.getString(R.string.member_name_null_error)));
		LockUserMemberBindBo bind = new LockUserMemberBindBo();
		bind.setBindNo(1);
		bind.setMemberIndex(1);
		// This row of table 26 binds lock user 1 to member 1, and the gateway refuses the delete
		// because of it.
		GatewayLink.put(gateway, 26, 1, bind);
		edit.findViewById(R.id.del_member_btn).performClick();
		// The expected toast is the fail text followed by the bracketed code 0x3.
		assertTrue(toast(app.getString(R.string.fail) + "[0x3]"));
		// The member stays on both sides: in the gateway's table 18 and in the app's database.
		assertNotNull(gateway.row(18, 1));
		assertNotNull(new MemberDao(app).selMemberByMemberNo(1));
	}

	/** The meter's reading read at login is the member's; a new one and the scale's are read when his screens open. */
	@Test
	public void readingsAreStoredUnderTheMemberAndShown() throws Exception {
		// Two more readings for member 1 are made: one from the meter and one from the scale,
		// whose 70 appears in the history as 70 kg.
		gateway.health.reading("BP01 1 135 88 75");
		gateway.health.reading("SC01 1 70");
		// The wait is for two points in the chart's first series, the reading from login plus the
		// new meter reading.
		final BloodPressureChartActivity chart = open(BloodPressureChartActivity.class, new Intent().putExtra("memberNo", 1));
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return chart.chart.series[0].length == 2;
			}
		}));
		// The rows run newest first, with 135/88 at row 0 and 128/84 at row 1, while the second
		// series runs oldest first, 84 then 88.
		assertTrue(row(chart, R.id.listview, 0).endsWith("135/88 mmHg, pulse 75"));
		assertTrue(row(chart, R.id.listview, 1).endsWith("128/84 mmHg, pulse 72"));
		assertArrayEquals(new int[] { 84, 88 }, chart.chart.series[1]);
		// The history screen gets no member in its intent, so member 1 is put in the
		// SELECTEDMEMBER preferences first.
		app.getSharedPreferences("SELECTEDMEMBER", Context.MODE_PRIVATE).edit().putInt("MEMBERNO", 1).commit();
		// With Type -1 the history has three rows, the two meter readings and the scale reading,
		// and 70 kg is in one of the first two.
		HistoryRecordActivity history = open(HistoryRecordActivity.class, new Intent().putExtra("Type", "-1"));
		assertEquals("Grandpa History", ((android.widget.TextView) history.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(3, ((ListView) history.findViewById(R.id.listview)).getCount());
		assertTrue((row(history, R.id.listview, 0) + row(history, R.id.listview, 1)).contains("70 kg"));
	}

	/** A reminder saved for tomorrow at 08:30 is set to ring then and listed; deleted, it no longer rings. */
	@Test
	public void aReminderIsScheduledForItsTime() {
		HealthtixingActivity remind = open(HealthtixingActivity.class, new Intent());
		((EditText) remind.findViewById(R.id.remindName_et)).setText("Pills");
		TimePicker time = (TimePicker) remind.findViewById(R.id.remindTime_tp);
		time.setHour(8);
		time.setMinute(30);
		// tomorrow: its number is today's (1 Monday ... 7 Sunday) plus one, its box that number less one
		((CheckBox) ((LinearLayout) remind.findViewById(R.id.remindDays_ll)).getChildAt(Contants.getNowWeek() % 7)).setChecked(true);
		// Saving through right_tv schedules the alarm and lists the reminder.
		remind.findViewById(R.id.right_tv).performClick();
		// The expected ring time is tomorrow at 08:30:00.000 local time, and the alarm's trigger
		// time must match it to the millisecond.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		at.set(Calendar.HOUR_OF_DAY, 8);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// This is the only alarm the test schedules, and its PendingIntent carries the reminder as
		// the remind extra.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		HealthRemind rings = (HealthRemind) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("remind");
		assertEquals("Pills", rings.getName());
		ListView list = (ListView) remind.findViewById(R.id.remind_lv);
		assertTrue(row(remind, R.id.remind_lv, 0).startsWith("08:30  Pills"));
		// Tapping the listed row loads the reminder back into the form, and the delete button then
		// acts on it.
		list.performItemClick(null, 0, 0);
		assertEquals("Pills", ((EditText) remind.findViewById(R.id.remindName_et)).getText().toString());
		remind.findViewById(R.id.remindDelete_btn).performClick();
		assertEquals(0, list.getCount());
		// The delete must cancel the alarm as well as remove the row, so no alarm is left
		// scheduled.
		assertNull(alarms.getNextScheduledAlarm());
	}

	/** A daily reminder whose time has passed today rings tomorrow; a reminder with no days is refused. */
	@Test
	public void aPassedTimeRingsOnTheNextRepeatDay() throws Exception {
		// The reminder is at 00:00 on all seven days; today's midnight has already passed whatever
		// day the test runs, so setAlarm must return tomorrow's 00:00.
		HealthRemind daily = new HealthRemind();
		daily.setAlarmTime("00:00");
		daily.setAlarmRepeat("1,2,3,4,5,6,7");
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DATE, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// setAlarm is static and returns the trigger time in milliseconds, so it is checked here
		// without opening a screen.
		assertEquals(midnight.getTimeInMillis(), HealthtixingActivity.setAlarm(app, daily));
		HealthtixingActivity remind = open(HealthtixingActivity.class, new Intent());
		((EditText) remind.findViewById(R.id.remindName_et)).setText("Walk");
		// The reminder has a name but no checked day, so saving must be refused with the no-day
		// toast.
		remind.findViewById(R.id.right_tv).performClick();
		assertTrue(toast(app.getString(R.string.remind_day_null_error)));
	}
}
