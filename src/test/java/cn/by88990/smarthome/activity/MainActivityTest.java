/*
 * Exercises MainActivity under Robolectric, with a Gateway id set on the application before each
 * test. Most tests call start, which builds the screen and runs the paused main looper for 300 ms
 * so that posted work takes effect. tapTab, touch and several clicks idle in the same way.
 * mainMenu looks up a menu view inside whichever fragment holder the sliding menu's mode selects,
 * and tapRow clicks a list row through a view made by its adapter. The tests check started
 * intents, the visible tab fragment, a scheduled alarm and the notification it leads to.
 */
package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.healthy.CallAlarm;
import cn.by88990.smarthome.healthy.HealthUserList;
import cn.by88990.smarthome.healthy.bo.Member;

import com.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

import standin.GatewayStandIn;

/** The main screen after login: its tabs, its two sliding menus, logout and the health reminders. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void loggedIn() {
		Gateway gateway = new Gateway();
		// The healthremind row inserted in healthRemindersAreScheduledAndRing carries this same
		// id, which ties the reminder to this gateway.
		gateway.setUdpGatewayId("0123456789ab0123456789ab");
		BoYunApplication.getInstance().setGateway(gateway);
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
	}

	private void idle() {
		// Advances the paused main looper by 300 ms, running whatever was posted or delayed up to
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A view of the main menu: the left behind view in mode 1, the secondary menu in mode 2 (health). */
	private View mainMenu(int id) {
		// In LEFT_RIGHT mode the main menu is in menu_right_fragment, otherwise in
		// menu_left_fragment. For example, at start the health tab sets LEFT_RIGHT, so
		// menu_right_fragment is searched.
		int holder = main.getSlidingMenu().getMode() == SlidingMenu.LEFT_RIGHT ? R.id.menu_right_fragment : R.id.menu_left_fragment;
		return main.findViewById(holder).findViewById(id);
	}

	private static void tapRow(int listId, View root, int position) {
		AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
		// The adapter builds the row view with no view to reuse, and performItemClick passes the
		// position as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void tapTab(int tab) {
		// The cell's root view is the whole window, so tapRow can find rightMenu_gv there again.
		tapRow(R.id.rightMenu_gv, mainMenu(R.id.rightMenu_gv).getRootView(), tab);
		idle();
	}

	@Test
	public void aLoginOpensTheTabsWithWhatTheGatewayHolds() throws Exception {
		GatewayStandIn gateway = GatewayLink.start();
		try {
			GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Kitchen"));
			Member member = new Member();
			member.setMemberNo(1);
			member.setName("Grandma");
			GatewayLink.put(gateway, 18, 1, member);
			// The screen is built from the login intent that GatewayLink.logIn returns; its
			// condition always answers true.
			main = Robolectric.buildActivity(MainActivity.class, GatewayLink.logIn(() -> true)).setup().get();
			idle();
			// no devices and no cameras: the health tab first, with the gateway's family
			AdapterView<?> members = (AdapterView<?>) main.findViewById(R.id.healthuserlist);
			assertEquals("Grandma", ((Member) members.getAdapter().getItem(0)).getName());
			// Tab 1 holds room_gv, which must show the one room put on the gateway above.
			tapTab(1);
			AdapterView<?> rooms = (AdapterView<?>) main.findViewById(R.id.room_gv);
			assertEquals(1, rooms.getAdapter().getCount());
			assertEquals("Kitchen", ((Room) rooms.getAdapter().getItem(0)).getName());
		} finally {
			GatewayLink.stop(gateway);
		}
	}

	@Test
	public void tabSwitchingKeepsOneFragmentOfEachKind() {
		start();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content_frame);
		// no devices and no cameras yet: the health tab comes first, with the health menu on the left
		assertEquals(1, content.getChildCount());
		assertEquals(SlidingMenu.LEFT_RIGHT, main.getSlidingMenu().getMode());
		// The taps cover four different tabs, 0, 1, 2 and 4, and repeat 0 and 1. The four children
		// counted afterwards show that a repeated tab adds no second fragment.
		for (int tab : new int[] { 0, 1, 2, 0, 4, 1 }) {
			tapTab(tab);
		}
		assertEquals(4, content.getChildCount());
		View shown = null;
		// A second visible child would trip the null check. The last tap, on tab 1, must leave the
		// room grid showing.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(null, shown);
				shown = content.getChildAt(i);
			}
		}
		assertTrue(shown.findViewById(R.id.room_gv) != null);
		assertEquals(SlidingMenu.RIGHT, main.getSlidingMenu().getMode());
		assertEquals(164, BoYunApplication.getInstance().getActivityFlag());
	}

	/** A finger put down and lifted at the middle of the view as it is drawn in the window. */
	private void touch(View view) {
		int[] at = new int[2];
		// The centre is the top-left corner in the window plus half the size; for example, a
		// 100x40 view at (10, 200) is touched at (60, 220).
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = main.getWindow().getDecorView();
		// The events go to the decor view, so the touch passes through the window's full dispatch
		// path, sliding menu included, rather than reaching the cell's listener directly.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Returns the first visible child of content_frame, or null when none is visible.
	 */
	private View shownTab() {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content_frame);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void theOpenedMenusCellsOpenTheirTabsWhereTheyAreDrawn() {
		start();
		// the health tab opens the main menu on the right
		shownTab().findViewById(R.id.rightMenu).performClick();
		idle();
		// The grid is looked up again after each opening, because mainMenu picks its holder from
		// the current mode.
		AdapterView<?> cells = (AdapterView<?>) mainMenu(R.id.rightMenu_gv);
		touch(cells.getChildAt(0));
		// Cell 0 must open the tab with scene_gv, and cell 3 below the tab with camera_lv.
		assertTrue(shownTab().findViewById(R.id.scene_gv) != null);
		shownTab().findViewById(R.id.rightMenu).performClick();
		idle();
		cells = (AdapterView<?>) mainMenu(R.id.rightMenu_gv);
		touch(cells.getChildAt(3));
		assertTrue(shownTab().findViewById(R.id.camera_lv) != null);
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		start();
		// health menu: the family list (English layout: cell 8)
		tapRow(R.id.healthLeftMenu_gv, main.findViewById(R.id.menu_left_fragment), 8);
		// getNextStartedActivity removes the intent from the queue, so each later check sees only
		// what the following tap starts.
		assertEquals(HealthUserList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// settings list: row 4, installation settings; the spacer row 3 opens nothing
		tapTab(4);
		View set = main.findViewById(R.id.set_lv).getRootView();
		tapRow(R.id.set_lv, set, 3);
		// Row 3 starts nothing, which leaves the queue empty.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		tapRow(R.id.set_lv, set, 4);
		assertEquals(InstallSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutReturnsToTheLoginScreen() {
		start();
		mainMenu(R.id.right_menu_changeLL).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(GatewayLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(-3, login.getIntExtra("event", 0));
		// The login screen is then built from the same intent and the main screen is destroyed, so
		// both lifecycles run to the end.
		assertTrue(main.isFinishing());
		Robolectric.buildActivity(GatewayLoginActivity.class, login).setup();
		controller.pause().stop().destroy();
	}

	@Test
	public void backGoesHomeAndKeepsTheMainScreen() {
		start();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "home.app";
		home.activityInfo.name = "home.app.Launcher";
		// The package manager resolves the home intent only to entries registered with it, so a
		// launcher is added to give the back key a target.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("home.app.Launcher", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Back starts the launcher without finishing the main screen.
		assertFalse(main.isFinishing());
	}

	@Test
	public void healthRemindersAreScheduledAndRing() {
		// The reminder is written before start, so the main screen's startup reads it and
		// schedules it.
		new DBHelder(context).getWritableDatabase().execSQL(
				"insert into healthremind (type, name, alarmTime, gatewayId, alarmRepeat) values (?,?,?,?,?)",
				new Object[] { 1, "Walk", "00:00", "0123456789ab0123456789ab", "1,2,3,4,5,6,7" });
		start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// every day at 00:00: today's time has passed, so it rings on the next repeat day, tomorrow
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// The expected trigger is today's midnight plus 86,400,000 ms. The time 00:00 has already
		// passed today, and the repeat covers days 1 to 7, so the next day is chosen.
		assertEquals(midnight.getTimeInMillis() + 24 * 3600 * 1000L, alarm.triggerAtTime);
		// The saved intent is the one the alarm would broadcast. Handing it straight to a new
		// CallAlarm must post exactly one notification.
		Intent ring = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CallAlarm.class.getName(), ring.getComponent().getClassName());
		new CallAlarm().onReceive(context, ring);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}
}
