/*
 * Exercises the second-generation door lock's screens against a GatewayStandIn that holds a
 * SecondLock. Before each test the gateway gets a room, a light and the lock with users 1 and 7,
 * and the app logs in until lock user 7 is in its database. Screens start through build, or
 * through open, which also adds the lock's device item as the lock extra; every controller goes
 * into screens and is destroyed in tearDown before the gateway stops. Most steps click a view,
 * often in the latest popup, and then poll with until, so the assertions run after the replies
 * arrive. The tests then read back the lock's modes, users and passwords and the gateway's tables.
 */
package cn.by88990.smarthome.secondLock;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.DeviceControlActivity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.healthy.dao.MemberDao;
import cn.by88990.smarthome.secondLock.activity.AddLockUserActivity;
import cn.by88990.smarthome.secondLock.activity.AddProvisionalUserActivity;
import cn.by88990.smarthome.secondLock.activity.EditProvisionalUserActivity;
import cn.by88990.smarthome.secondLock.activity.LockBindSelectDeviceActivity;
import cn.by88990.smarthome.secondLock.activity.LockBindSetActivity;
import cn.by88990.smarthome.secondLock.activity.LockModelSetActivity;
import cn.by88990.smarthome.secondLock.activity.LockRecordShowActivity;
import cn.by88990.smarthome.secondLock.activity.LockSetActivity;
import cn.by88990.smarthome.secondLock.activity.LockUserDisplayActivity;
import cn.by88990.smarthome.secondLock.activity.LockUserManageActivity;
import cn.by88990.smarthome.secondLock.activity.ProvisionalUserActivity;
import cn.by88990.smarthome.secondLock.activity.provisionalResetPwdActivity;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.secondLock.dao.LockUserMemberBindDao;
import cn.by88990.smarthome.wheel.callout.WheelView;
import cn.by88990.smarthome.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;
import standin.SecondLock;

/** The second-generation door lock's screens through the gateway stand-in, after logging in. */
@RunWith(RobolectricTestRunner.class)
public class SecondLockTest {

	/**
	 * The lock's address, which is also handed to SecondLockCallback.dealLockBuf to route a reply
	 * to this lock.
	 */
	private static final String LOCK = "00124B00000000A1";
	/**
	 * The lock's device number, which lock users and their bindings are looked up by.
	 */
	private static final int NO = 9;
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	private SecondLock lock;
	/**
	 * Every screen that build started in the current test, to be destroyed in tearDown.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** The stand-in holds a lock with an administrator (1, 123456) and a user (7, 777777); the app logs in and reads it. */
	@Before
	public void logIn() throws Exception {
		gateway = GatewayLink.start();
		// Room 1, Hall, holds both the light (device 2) and the lock, so the room's list shows two
		// rows.
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Hall"));
		GatewayLink.put(gateway, 3, 2, GatewayLink.device(2, "00124B0000000002", 1, 0, 1, "Light", 1));
		// The SecondLock is set on the gateway and also kept here, so tests can read its modes,
		// users and passwords directly; its 70 is shown on the lock screen as 70%.
		lock = gateway.lock = new SecondLock(gateway, LOCK, 1, NO, 1, 70);
		// User 1 with 123456 is the one the settings accept as administrator, and user 7 with
		// 777777 opens the door but is refused as administrator.
		lock.user(1, 0, "123456", 0, 0);
		lock.user(7, 0, "777777", 0, 0);
		// Login is complete once lock user 7 of device NO is found in the app's database.
		GatewayLink.logIn(() -> new LockUserDao(app).selLockUserById(NO, 7, 1) != null);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
		GatewayLink.stop(gateway);
	}

	/** Opens a lock screen with the lock's device item, as the screens before it do. */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(app, screen);
		// Looks up the type-103 device items of room 1 and passes the first as the lock extra.
		intent.putExtra("lock", new DeviceItemDao(app).selSensorByRoomNoandtypes(1, new int[] { 103 }).get(0));
		return build(screen, intent);
	}

	/** Starts a screen; it is destroyed after the test, so that it hears nothing of the next one. */
	private <T extends Activity> T build(Class<T> screen, Intent intent) {
		// setup runs the start-up lifecycle before the controller is kept for tearDown.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	private static View popup(int id) {
		// Looks the id up in the latest popup window, so it must follow the click that opened that
		// popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Types a password on the lock screen's keypad (digits 1-9 at 0-8, 0 at 10). */
	private static void enterPassword(GridView keypad, String pwd) {
		for (char c : pwd.toCharArray()) {
			// Maps a digit to its keypad cell: '1' to '9' go to 0 to 8 and '0' goes to 10, so
			// 654321 taps cells 5, 4, 3, 2, 1, 0.
			int position = c == '0' ? 10 : c - '1';
			// The cell view is taken from the adapter and not from the grid's children.
			keypad.performItemClick(keypad.getAdapter().getView(position, null, keypad), position, position);
		}
	}

	/**
	 * Waits until the latest toast reads the string resource resId.
	 */
	private static boolean toast(final int resId) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(resId).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The lock's screen opens from its row in the room's device list; the lock opens with a right
	 * password (a record is added), stays locked with a wrong one, and locks again at a tap.
	 */
	@Test
	public void unlockWithTheRightAndAWrongPassword() throws Exception {
		// The lock screen is reached the way a user reaches it, from room 1's device list.
		DeviceControlActivity room = build(DeviceControlActivity.class,
				new Intent(app, DeviceControlActivity.class).putExtra("room", new RoomDao(app).selRoomByRoomNo(1)));
		final ListView devices = (ListView) room.findViewById(R.id.light_lv);
		// Waits until both the light and the lock are listed.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return devices.getChildCount() == 2;
			}
		}));
		// The lock's row is found by its device type, 103, and not by its position.
		int row = ((DeviceItem) devices.getAdapter().getItem(0)).getDeviceType() == 103 ? 0 : 1;
		devices.performItemClick(devices.getChildAt(row), row, row);
		// The click only records the next activity, so that screen is built here from the started
		// intent.
		WXEntryActivity screen = build(WXEntryActivity.class, shadowOf(room).getNextStartedActivity());
		final TextView status = (TextView) screen.findViewById(R.id.lock_status_show_tv);
		// Waits for the status read from the lock to show as locked.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.lock_status_locked).equals(status.getText().toString());
			}
		}));
		// The 70% is the 70 given to SecondLock in logIn.
		assertEquals("70%", ((TextView) screen.findViewById(R.id.lock_electric_show_tv)).getText().toString());
		// A tap on the status icon of a locked lock opens the password keypad popup.
		screen.findViewById(R.id.lock_status_show_iv).performClick();
		GridView keypad = (GridView) popup(R.id.phone_number);
		enterPassword(keypad, "654321");
		assertTrue(toast(R.string.lock_pwd_error));
		// As the assertions around it show, modes()[2] stays 1 while the lock is locked and
		// becomes 0 once the lock is opened.
		assertEquals(1, lock.modes()[2]);
		enterPassword(keypad, "777777");
		assertTrue(toast(R.string.unlock_success));
		assertEquals(app.getString(R.string.lock_status_unlocked), status.getText().toString());
		assertEquals(0, lock.modes()[2]);
		// After the unlock the app holds user 7 as its lock index.
		assertEquals(7, app.getLockIndex());
		// The gateway's first record row starts with 7, the user who opened the lock.
		assertEquals(7, gateway.row(SecondLock.RECORDS, 0)[0]);
		// Tapped again while the lock is open, the icon locks it with no password.
		screen.findViewById(R.id.lock_status_show_iv).performClick();
		assertTrue(toast(R.string.lock_success));
		assertEquals(1, lock.modes()[2]);
	}

	/**
	 * The settings ask for an administrator's password first and then open; after that a one-time
	 * password is made on the lock, copied, and its WeChat share answers that WeChat is missing.
	 */
	@Test
	public void adminLoginThenAOneTimePassword() throws Exception {
		WXEntryActivity screen = open(WXEntryActivity.class, new Intent());
		// right_tv asks for an administrator's password in the same keypad popup.
		screen.findViewById(R.id.right_tv).performClick();
		GridView keypad = (GridView) popup(R.id.phone_number);
		enterPassword(keypad, "777777");
		// User 7's password opens the door but is refused for the settings.
		assertTrue(toast(R.string.admin_auth_fail));
		// After going back, the settings ask again, and the keypad found earlier is used for the
		// second password.
		keypad.getRootView().findViewById(R.id.pwd_back_tv).performClick();
		screen.findViewById(R.id.right_tv).performClick();
		enterPassword(keypad, "123456");
		// Waits until the next activity started on the application is LockSetActivity; each poll
		// also takes any other started intent off the queue.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).getNextStartedActivity();
				return next != null && LockSetActivity.class.getName().equals(next.getComponent().getClassName());
			}
		}));
		// The administrator's number, 1, is now the app's lock index.
		assertEquals(1, app.getLockIndex());

		// The shortcut in the popup makes a one-time password, and the test waits for the result
		// section to become visible.
		screen.findViewById(R.id.add_provisional_pwd_ll).performClick();
		final View result = popup(R.id.add_provisional_user_shortcut_result_ll);
		popup(R.id.add_provisional_user_shortcut_tv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return result.getVisibility() == View.VISIBLE;
			}
		}));
		// The new one-time user holds number 6 on the lock.
		assertTrue(lock.hasUser(6));
		result.getRootView().findViewById(R.id.provisional_pwd_copy_bt).performClick();
		// The copy button puts the password on the clipboard, and the password is six characters
		// long.
		String pwd = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals(6, pwd.length());
		result.findViewById(R.id.weixin_ll).performClick();
		// With WeChat not installed, the share only shows a toast, which is read at once without
		// until.
		assertEquals(app.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());
		result.findViewById(R.id.shortmessage_ll).performClick();
		// The SMS share starts an activity whose sms_body is the copied password.
		assertEquals(pwd, shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
	}

	/** A phone bind reply from the lock reaches its settings screen, which has no bind icon to show it on. */
	@Test
	public void aPhoneBindReplyReachesTheSettingsScreen() throws Exception {
		LockSetActivity set = open(LockSetActivity.class, new Intent());
		// A lock reply is passed straight to dealLockBuf for this lock's address, and then the
		// main looper runs so that the screen handles it.
		SecondLockCallback.dealLockBuf(app, LOCK, new byte[] { 0, 0x01, 0, 1 });
		shadowOf(Looper.getMainLooper()).idle();
		// The settings screen must still be running after it handles the reply.
		assertFalse(set.isFinishing());
	}

	/** A door mode chosen on the screen is kept by the lock. */
	@Test
	public void doorModesAreKept() throws Exception {
		LockModelSetActivity modes = open(LockModelSetActivity.class, new Intent());
		final View office = modes.findViewById(R.id.office_model_rb);
		// Waits for the office mode button to be enabled before clicking it.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return office.isEnabled();
			}
		}));
		office.performClick();
		// Office mode shows on the lock as modes()[1] set to 1, and the button is checked.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return lock.modes()[1] == 1 && ((RadioButton) office).isChecked();
			}
		}));
		modes.findViewById(R.id.double_model_rb).performClick();
		// Double mode shows as modes()[0] set to 1.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return lock.modes()[0] == 1;
			}
		}));
	}

	/** The lock's users are listed; one's password use is switched off on the lock, and its password changed. */
	@Test
	public void aLockUsersPasswordIsSwitchedOffAndChanged() throws Exception {
		LockUserManageActivity list = open(LockUserManageActivity.class, new Intent());
		final GridView users = (GridView) list.findViewById(R.id.user_gv);
		// The list has two users, 1 and 7.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return users.getAdapter().getCount() == 2;
			}
		}));
		// Cell 1 is user 7, whose screen shows the number as three digits, 007.
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
		LockUserDisplayActivity display = build(LockUserDisplayActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals("007", ((TextView) display.findViewById(R.id.lock_member_unbind_index_iv)).getText().toString());
		final ImageView pwd = (ImageView) display.findViewById(R.id.lock_member_unbind_pwd_iv);
		pwd.performClick();
		// The icon changes to lock_unchoose once password use is switched off.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(pwd.getDrawable()).getCreatedFromResId() == R.drawable.lock_unchoose;
			}
		}));
		// table 28's user_set_auth (after deviceNo, number, create time, type, phone id, add auth)
		assertEquals(0, gateway.row(SecondLock.USERS, 7)[26]);
		// The change-password popup sets 135790 and is confirmed, and the lock must then hold that
		// password for user 7.
		display.findViewById(R.id.lock_user_unbind_pwd_ll).performClick();
		((EditText) popup(R.id.lock_member_new_pwd_tv)).setText("135790");
		popup(R.id.ok).performClick();
		assertTrue(toast(R.string.oper_success));
		assertEquals("135790", lock.password(7));
	}

	/** A family member is added and a lock user is bound to it; the user is then shown with the member. */
	@Test
	public void aLockUserIsBoundToANewFamilyMember() throws Exception {
		final AddLockUserActivity add = open(AddLockUserActivity.class, new Intent());
		((EditText) add.findViewById(R.id.name_tv)).setText("Ann");
		add.findViewById(R.id.woman).performClick();
		add.findViewById(R.id.birthday_tv).performClick();
		popup(R.id.setBirthdayConfirm).performClick();
		// The hundreds wheel is set to 1 and the tens wheel to 6 while the ones wheel is left as
		// it was, so the bound member later shows 160.
		add.findViewById(R.id.height_tv).performClick();
		((WheelView) popup(R.id.heightbai)).setCurrentItem(1);
		((WheelView) popup(R.id.heightshi)).setCurrentItem(6);
		popup(R.id.setsexConfirm).performClick();
		add.findViewById(R.id.save_member_btn).performClick();
		assertTrue(finished(add));
		// Ann is the only member in the app's database.
		assertEquals(1, new MemberDao(app).selMemberNum());

		// User 7 of device NO, as read at login, is the lock user to bind.
		LockUserBo user = new LockUserDao(app).selLockUserById(NO, 7, 1);
		final LockUserDisplayActivity display = open(LockUserDisplayActivity.class, new Intent().putExtra("lockMember", user));
		display.findViewById(R.id.lock_member_unbind_dobind_tv).performClick();
		GridView members = (GridView) popup(R.id.choosegridview);
		// The bind popup lists members in a grid; the first cell is Ann, and ok binds her.
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		popup(R.id.do_user_bind_ok).performClick();
		// Waits until the bound-member section is shown.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return display.findViewById(R.id.lock_user_bind_in).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("Ann", ((TextView) display.findViewById(R.id.lock_member_bind_name_tv)).getText().toString());
		assertEquals("160", ((TextView) display.findViewById(R.id.lock_member_bind_height_tv)).getText().toString());
		assertEquals(app.getString(R.string.health_female), ((TextView) display.findViewById(R.id.lock_member_bind_sex_tv)).getText().toString());
		// The bind number the app stored for user 7 must have a row in gateway table 26.
		assertNotNull(gateway.row(26, new LockUserMemberBindDao(app).selLockUserMemberBind(NO, 7).getBindNo()));
	}

	/** Temporary users are listed by name; one's uses are changed and its password reset on the lock. */
	@Test
	public void aTemporaryUserIsEditedAndItsPasswordReset() throws Exception {
		// User 8 is a temporary user; the 2 after the password is the use count the edit screen
		// later shows, and the expiry is a day from now in seconds.
		lock.user(8, 2, "222222", 2, System.currentTimeMillis() / 1000 + 86400);
		LockUserMemberBindBo name = new LockUserMemberBindBo();
		name.setBindNo(0);
		name.setLockerIndex(8);
		name.setDeviceNo(NO);
		name.setName("Bob");
		// The name Bob reaches the app through a table 26 row for lock user 8 of device NO.
		GatewayLink.put(gateway, 26, 0, name);
		ProvisionalUserActivity list = open(ProvisionalUserActivity.class, new Intent());
		final GridView users = (GridView) list.findViewById(R.id.user_gv);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				// Only user 8 is listed here, not users 1 and 7.
				return users.getAdapter().getCount() == 1;
			}
		}));
		View cell = users.getAdapter().getView(0, null, users);
		assertEquals("Bob", ((TextView) cell.findViewById(R.id.lock_provisional_user_name)).getText().toString());
		users.performItemClick(cell, 0, 0);
		// The tap starts the edit screen, which is built here from the started intent.
		final EditProvisionalUserActivity edit = build(EditProvisionalUserActivity.class, shadowOf(app).getNextStartedActivity());
		final EditText uses = (EditText) edit.findViewById(R.id.provisional_lock_time_tv);
		// Waits for the use count read from the lock, 2.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(uses.getText().toString());
			}
		}));
		uses.setText("4");
		edit.findViewById(R.id.save_provisionaluser_btn).performClick();
		assertTrue(finished(edit));
		// table 28's remain_time is the row's last int
		byte[] row = gateway.row(SecondLock.USERS, 8);
		// The first of the row's last four bytes must be 4, the count just saved.
		assertEquals(4, row[row.length - 4]);

		// The reset screen is told which user it is for through lockerIndex 8.
		final provisionalResetPwdActivity reset = open(provisionalResetPwdActivity.class, new Intent().putExtra("lockerIndex", 8));
		((EditText) reset.findViewById(R.id.provisional_user_pwd_tv)).setText("135790");
		reset.findViewById(R.id.save_provisionaluser_btn).performClick();
		assertTrue(finished(reset));
		assertEquals("135790", lock.password(8));
	}

	/** The lock is bound to a light's action in a time period, shown so when the screen opens again, then unbound. */
	@Test
	public void theLockIsBoundToADeviceActionAndUnbound() throws Exception {
		final LockBindSetActivity set = open(LockBindSetActivity.class, new Intent());
		// choose_bind_ll starts the device chooser, which lists one device, the light.
		set.findViewById(R.id.choose_bind_ll).performClick();
		LockBindSelectDeviceActivity select = build(LockBindSelectDeviceActivity.class, shadowOf(app).getNextStartedActivity());
		final ListView devices = (ListView) select.findViewById(R.id.deviceList_lv);
		assertEquals(1, devices.getAdapter().getCount());
		// The row's switch button picks the action, and the test waits for the row's background to
		// change to a nonzero colour; the settings screen later shows that action as order_on.
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.switch_bt).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ColorDrawable) devices.getAdapter().getView(0, null, devices).getBackground()).getColor() != 0;
			}
		}));
		// confirmEvent is called directly with a null view to hand the choice back to the settings
		// screen.
		select.confirmEvent(null);
		final TextView device = (TextView) set.findViewById(R.id.lock_bind_info_tv);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return "Light".equals(device.getText().toString());
			}
		}));
		assertEquals(app.getString(R.string.order_on), ((TextView) set.findViewById(R.id.lock_bind_action_tv)).getText().toString());
		set.findViewById(R.id.choose_time_ll).performClick();
		// The hour wheel is set to 7 for the begin time and 17 for the end time, which the next
		// screen shows as 07:00 and 17:00.
		for (int id : new int[] { R.id.begin_time_tv, R.id.end_time_tv }) {
			set.findViewById(id).performClick();
			((WheelView) popup(R.id.hour_wv)).setCurrentItem(id == R.id.begin_time_tv ? 7 : 17);
			popup(R.id.lock_bind_choose_time_pop_confirm).performClick();
		}
		// Saving ends the screen, and a new screen opened next reads the binding back.
		set.findViewById(R.id.lock_bind_save_tv).performClick();
		assertTrue(finished(set));

		final LockBindSetActivity again = open(LockBindSetActivity.class, new Intent());
		final TextView shown = (TextView) again.findViewById(R.id.lock_bind_info_tv);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return "Light".equals(shown.getText().toString());
			}
		}));
		assertEquals("07:00", ((TextView) again.findViewById(R.id.begin_time_tv)).getText().toString());
		assertEquals("17:00", ((TextView) again.findViewById(R.id.end_time_tv)).getText().toString());
		again.findViewById(R.id.lock_bind_del_tv).performClick();
		// Deleting empties the shown device and sets the byte at offset 32 of the gateway's first
		// settings row to 0.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getText().length() == 0 && gateway.row(SecondLock.SETTINGS, 0)[32] == 0;
			}
		}));
	}

	/** A temporary user is added to the lock with its name, then deleted from it. */
	@Test
	public void addAndDeleteATemporaryUser() throws Exception {
		final AddProvisionalUserActivity add = open(AddProvisionalUserActivity.class, new Intent());
		((EditText) add.findViewById(R.id.provisional_user_name_tv)).setText("Guest");
		((EditText) add.findViewById(R.id.provisional_user_pwd_tv)).setText("246810");
		// the expiry picker keeps a time in the hour after midnight
		TextView date = (TextView) add.findViewById(R.id.provisional_invalid_date_tv);
		// Keeps the first eleven characters of the shown date and puts 00:30 as the time, and then
		// checks that confirming the picker leaves that text unchanged.
		String midnight = date.getText().toString().substring(0, 11) + "00:30";
		date.setText(midnight);
		date.performClick();
		popup(R.id.setBirthdayConfirm).performClick();
		assertEquals(midnight, date.getText().toString());
		add.findViewById(R.id.save_provisionaluser_btn).performClick();
		assertTrue(finished(add));
		// The new temporary user takes number 6 on the lock, and its name is kept in the app's
		// bind table.
		assertTrue(lock.hasUser(6));
		assertEquals("Guest", new LockUserMemberBindDao(app).selLockUserMemberBind(NO, 6).getName());

		final EditProvisionalUserActivity edit = open(EditProvisionalUserActivity.class, new Intent().putExtra("lockerIndex", 6));
		// Opened by number 6, the edit screen shows it as 006 once the user is read.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return "006".equals(((TextView) edit.findViewById(R.id.provision_user_index_tv)).getText().toString());
			}
		}));
		assertEquals("Guest", ((EditText) edit.findViewById(R.id.provisional_user_name_tv)).getText().toString());
		// The shown use count is 5 even though no count was typed when the user was added.
		assertEquals("5", ((EditText) edit.findViewById(R.id.provisional_lock_time_tv)).getText().toString());
		edit.findViewById(R.id.delete_member_btn).performClick();
		popup(R.id.do_user_delete_ok).performClick();
		assertTrue(finished(edit));
		// After the delete, both the lock's user 6 and the app's bind row for 6 are gone.
		assertFalse(lock.hasUser(6));
		assertEquals(null, new LockUserMemberBindDao(app).selLockUserMemberBind(NO, 6));
	}

	/** The lock refuses to delete its last administrator, and the screen says so. */
	@Test
	public void theLastAdministratorStays() throws Exception {
		// Administrator 1 is the only administrator the lock holds.
		LockUserBo admin = new LockUserDao(app).selLockUserById(NO, 1, 1);
		final LockUserDisplayActivity display = open(LockUserDisplayActivity.class, new Intent().putExtra("lockMember", admin));
		display.findViewById(R.id.lock_member_unbind_delete_tv).performClick();
		popup(R.id.do_user_delete_ok).performClick();
		// The refusal arrives as the admin_must_be_left_one toast, and the screen stays open.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.admin_must_be_left_one).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertTrue(lock.hasUser(1));
		assertFalse(display.isFinishing());
	}

	/** Open records are listed newest first, and by user: only the chosen user's. */
	@Test
	public void recordsAreReadBackByUser() throws Exception {
		// Three records are made, two by user 1 and one by user 7, with 600 seconds between each.
		lock.record(1, 1, 1700000000L);
		lock.record(7, 4, 1700000600L);
		lock.record(1, 9, 1700001200L);
		LockRecordShowActivity records = open(LockRecordShowActivity.class, new Intent());
		final ListView all = (ListView) records.findViewById(R.id.lock_all_record_lv);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return all.getAdapter().getCount() == 3;
			}
		}));
		// Before any user is chosen, the by-user list holds two records, as many as user 1 has.
		records.findViewById(R.id.lock_record_user_rb).performClick();
		final ListView byUser = (ListView) records.findViewById(R.id.lock_record_by_user_lv);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return byUser.getAdapter().getCount() == 2;
			}
		}));
		records.findViewById(R.id.lock_user_choose_iv).performClick();
		final GridView users = (GridView) popup(R.id.choosegridview);
		// The popup grid is measured and laid out to 1000 by 1000 before its item is clicked.
		users.measure(0, 0);
		users.layout(0, 0, 1000, 1000);
		// Cell 1 is user 7, who has one record, and the chosen user's name is shown as 7.
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
		assertEquals(1, byUser.getAdapter().getCount());
		assertEquals("7", ((TextView) records.findViewById(R.id.select_user_name_tv)).getText().toString());
		assertNotNull(byUser.getAdapter().getView(0, null, byUser));
	}
}
