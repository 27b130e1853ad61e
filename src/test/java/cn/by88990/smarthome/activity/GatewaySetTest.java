/*
 * Tests the gateway's settings screens after a login that reads a table 16 row built byte by byte
 * in setUp, giving model gw1, firmware 7 and ZigBee version 3. The tests check the settings list
 * rows and rename, the password change, the time zone, and a firmware update served by an
 * UpdateServer. Waits go through until, finished and the toast helper, each of which polls a
 * condition with a time limit. tearDown stops the gateway and clears the static GatewayVersion
 * state, which would otherwise carry over between tests.
 */
package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.GatewayVersion;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.util.BroadcastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;
import standin.UpdateServer;

/** The gateway's settings (name, password, time zone, firmware update) on their screens, after logging in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySetTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	/** The stand-in's gateway info (table 16): model gw1, firmware 7, ZigBee 3; the app logs in and reads it. */
	@Before
	public void logIn() throws Exception {
		// Table 16 is written after start and before login, so the login's table read already sees
		// it.
		gateway = GatewayLink.start();
		ByteArrayOutputStream row = new ByteArrayOutputStream();
		// versionID hardwVersion softwareVersion staticServerPort staticServerIP domainServerPort domainName
		// localStaticIP localGateway localNetMask DHCPmode model cc2530Version
		for (Object c : new Object[] { 1, 1, 7, 10001, "127.0.0.1", 0, "", "", "", "", 0, "gw1", 3 }) {
			// Strings are written as a 2-byte little-endian length followed by UTF-8 bytes;
			// integers as 4 little-endian bytes.
			byte[] s = c instanceof String ? ((String) c).getBytes(StandardCharsets.UTF_8) : null;
			// v is the integer itself or, for a string, its byte length.
			int v = s == null ? (Integer) c : s.length;
			for (int i = 0; i < (s == null ? 4 : 2); i++) {
				// write(int) keeps only the low 8 bits, so shifting by 8*i emits byte i. Example:
				// 10001 (0x2711) becomes 0x11, 0x27, 0x00, 0x00; "gw1" gets the length bytes 3, 0.
				row.write(v >> (8 * i));
			}
			// Integers append an empty array; strings append their bytes after the length.
			row.write(s == null ? new byte[0] : s, 0, s == null ? 0 : s.length);
		}
		gateway.put(16, 0, row.toByteArray());
		// Login is complete once the app's gateway reports model "gw1", showing table 16 was read.
		GatewayLink.logIn(() -> "gw1".equals(app.getGateway().getModel()));
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
		// These are static, so without clearing, the update test's listeners and flags would leak
		// into later tests.
		GatewayVersion.gatewayUpdateListeners.clear();
		GatewayVersion.gatewayNeedUpdate = false;
		GatewayVersion.cc2530NeedUpdate = false;
	}

	/**
	 * Polls for up to ms until the latest toast has exactly this text.
	 */
	private static boolean toast(final String text, long ms) throws Exception {
		return GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, ms);
	}

	/**
	 * Builds the row view through the adapter and clicks it, returning the view so callers can
	 * read its text fields.
	 */
	private static View row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		list.performItemClick(v, position, position);
		return v;
	}

	private void rename(GatewaySetActivity set, String name) {
		// Position 4 is the name row; its click opens the popup with the edit field.
		row((ListView) set.findViewById(R.id.set_lv), 4);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.content_tv_edit)).setText(name);
		popup.findViewById(R.id.confirm_tv).performClick();
	}

	/**
	 * The list shows the gateway's id, IP address and version and opens the other screens; a new
	 * name reaches the gateway and the app's gateway; an empty name is refused, as is a rename the
	 * gateway does not answer.
	 */
	@Test
	public void settingsListAndRename() throws Exception {
		GatewaySetActivity set = Robolectric.setupActivity(GatewaySetActivity.class);
		ListView list = (ListView) set.findViewById(R.id.set_lv);
		assertEquals(GatewayLink.ID, ((TextView) row(list, 0).findViewById(R.id.texttwo)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row(list, 1).findViewById(R.id.texttwo)).getText().toString());
		List<String> opened = new ArrayList<String>();
		// Positions 2, 5, 6 and 8 are the update, password, time zone and login rows; each click's
		// started screen is recorded in order.
		for (int position : new int[] { 2, 5, 6, 8 }) {
			row(list, position);
			opened.add(shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList(".activity.GatewayUpdateActivity", ".activity.ModifyPasswordActivity", ".activity.TimeZoneEditActivity",
				".activity.GatewayLoginActivity"), opened);
		// Opening the login screen from row 8 also finishes the settings screen.
		assertTrue(set.isFinishing());

		// A new screen, because the previous one is finishing.
		set = Robolectric.setupActivity(GatewaySetActivity.class);
		// Model gw1 and firmware 7 from the table 16 row appear as "gw1-07".
		assertEquals("gw1-07", ((TextView) row((ListView) set.findViewById(R.id.set_lv), 2).findViewById(R.id.texttwo)).getText().toString());
		rename(set, "Hall gateway");
		assertTrue(toast(app.getString(R.string.modifynamesuccess), 5000));
		assertEquals("Hall gateway", gateway.settings.name);
		assertEquals("Hall gateway", app.getGateway().getMyName());

		// An empty name gives the failure toast and leaves the gateway's name as it was.
		rename(set, "");
		assertTrue(toast(app.getString(R.string.modifynamefail), 5000));
		assertEquals("Hall gateway", gateway.settings.name);

		// Clears the earlier failure toast, so the wait below only passes on a new one.
		ShadowToast.reset();
		// With the gateway closed the rename gets no answer, hence the longer wait and the
		// unchanged app name.
		gateway.close();
		rename(set, "Attic gateway");
		assertTrue(toast(app.getString(R.string.modifynamefail), 10000));
		assertEquals("Hall gateway", app.getGateway().getMyName());
	}

	/** The same password again, an empty new one and a wrong old password are refused; the right one changes the gateway's, the app's and the stored password. */
	@Test
	public void passwordChange() throws Exception {
		ModifyPasswordActivity screen = Robolectric.setupActivity(ModifyPasswordActivity.class);
		EditText oldPwd = (EditText) screen.findViewById(R.id.oldPwd_et), newPwd = (EditText) screen.findViewById(R.id.newPwd_et);
		oldPwd.setText("123456");
		newPwd.setText("123456");
		screen.findViewById(R.id.right_tv).performClick();
		// Old and new equal: refused with the same-password message.
		assertTrue(toast(app.getString(R.string.mp_same_pwd), 1000));

		newPwd.setText("654321");
		screen.findViewById(R.id.right_tv).performClick();
		// Wrong old password: the screen shows this literal text and the gateway's password stays
		// unchanged.
		assertTrue(toast("旧密码错误", 5000));
		assertEquals(GatewayLink.PASSWORD, gateway.password);

		oldPwd.setText(GatewayLink.PASSWORD);
		// An empty new password is refused with its own message before anything changes.
		newPwd.setText("");
		screen.findViewById(R.id.right_tv).performClick();
		assertTrue(toast(app.getString(R.string.password_null_error), 1000));
		assertEquals(GatewayLink.PASSWORD, gateway.password);

		newPwd.setText("654321");
		screen.findViewById(R.id.right_tv).performClick();
		// The right old password and a new one: the screen closes, and the gateway, the app and
		// the stored row all hold 654321.
		assertTrue(finished(screen));
		assertEquals("654321", gateway.password);
		assertEquals("654321", app.getGateway().getUdpPassword());
		assertEquals("654321", new GatewayDao(app).selGatewayByGatewayId(GatewayLink.ID).getUdpPassword());
	}

	/** A city chosen and saved: the gateway gets its zone in 15-minute units, the database the city and zone, the list shows it. */
	@Test
	public void timeZone() throws Exception {
		TimeZoneEditActivity screen = Robolectric.setupActivity(TimeZoneEditActivity.class);
		ExpandableListView cities = (ExpandableListView) screen.findViewById(R.id.timezone_city_elv);
		// Group 2 is expanded first so its children have flat list positions to click.
		cities.expandGroup(2);
		// Asia's tenth city: 32 Kolkata +05:30
		int flat = cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 9));
		cities.performItemClick(null, flat, 0);
		screen.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(screen));
		// +05:30 is 5.5 hours, and 5.5 × 4 quarter-hours = 22.
		assertEquals(22, gateway.settings.timeZone);
		assertEquals(32, gateway.settings.cityNo);
		Gateway stored = new GatewayDao(app).selGatewayByGatewayId(GatewayLink.ID);
		assertEquals(32, stored.getAreaId());
		assertEquals(22, stored.getTimeZone());
		assertEquals(2, stored.getTimeZoneSet());

		GatewaySetActivity set = Robolectric.setupActivity(GatewaySetActivity.class);
		// Row 6 is the time zone row, built without a parent just to read its text.
		View row = ((ListView) set.findViewById(R.id.set_lv)).getAdapter().getView(6, null, null);
		assertEquals("+05:30(Kolkata)", ((TextView) row.findViewById(R.id.timezone_tv)).getText().toString());
	}

	/** The update server names firmware 8 (the gateway has 7): the update runs on the gateway, reports its progress, and ends in success. */
	@Test
	public void firmwareUpdate() throws Exception {
		// The version file is named after the model, gw1. It offers software 8 against the
		// gateway's 7 and ZigBee 3, the same as the gateway's.
		Path versions = Files.createTempDirectory("versions").resolve("gw1.html");
		Files.write(versions, ("{\"soft\":{\"softwareVersion\":\"8\",\"ip\":\"127.0.0.1\",\"port\":\"8080\",\"firmwareType\":\"2\","
				+ "\"path\":\"/firmware/gw1-8.bin\",\"timeout\":\"30\"},\"zigbee\":{\"softwareVersion\":\"3\"}}").getBytes(StandardCharsets.UTF_8));
		UpdateServer server = new UpdateServer(versions, 0);
		// The app's static update host points at the local server and is reset in finally, so
		// other tests don't inherit it.
		Constat.UPDATE_SERVER = server.host();
		final List<Integer> progress = new ArrayList<Integer>();
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Byte 8 of each "us" broadcast, read unsigned, is recorded as the progress value.
				progress.add(intent.getByteArrayExtra("receData")[8] & 0xff);
			}
		}, app, "us");
		try {
			GatewayUpdateActivity screen = Robolectric.setupActivity(GatewayUpdateActivity.class);
			final View update = screen.findViewById(R.id.gateway_update_tv);
			// The update button shows only once the version check has finished.
			assertTrue(until(new Callable<Boolean>() {
				public Boolean call() {
					return update.getVisibility() == View.VISIBLE;
				}
			}));
			// Only the firmware differs, so only the hardware new-version icon is visible.
			assertEquals(View.VISIBLE, screen.findViewById(R.id.hardware_new_version_iv).getVisibility());
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.cc2530_new_version_iv).getVisibility());
			update.performClick();
			assertTrue(until(new Callable<Boolean>() {
				public Boolean call() {
					// The update is over when gatewayNeedUpdate is cleared.
					return !GatewayVersion.gatewayNeedUpdate;
				}
			}));
			// Progress arrives in five steps of 25, from 0 to 100.
			assertEquals(Arrays.asList(0, 25, 50, 75, 100), progress);
			// 2, the same number as firmwareType in the version file.
			assertEquals(2, gateway.settings.updated);
			assertEquals(View.INVISIBLE, update.getVisibility());
		} finally {
			// Closed and reset in finally, so a failed assertion still frees the server and
			// restores the host.
			server.close();
			Constat.UPDATE_SERVER = "update.vendor.example";
		}
	}
}
