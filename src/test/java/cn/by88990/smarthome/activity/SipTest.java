/*
 * Exercises the SIP intercom screens against a gateway whose table 10 holds one account row and
 * two unit rows, read into the app before each test. Accounts are registered through
 * SipCoreManager.initEverySipAccount, and a listener records every registration state in the order
 * it arrives. LinphoneCore.incoming and addPeer create an incoming call, or peers that answer,
 * decline or offer only some codecs. The tests assert on screen text, toasts, the app's account
 * rows read through its content resolver, and the bytes of the gateway's rows. Teardown ends every
 * open call and waits for none to remain, so no call carries into the next test.
 */
package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.OCamera;

import com.syronor.sdk.ISimpleListener;
import com.syronor.sdk.SipCoreManager;
import com.syronor.sdk.db.SipAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** The SIP intercom: accounts edited and registered, calls from and to the stand-in's peers on the call screen. */
@RunWith(RobolectricTestRunner.class)
public class SipTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	/**
	 * Registration states in arrival order; a test clears the list before an action so that it
	 * counts only the states that action causes.
	 */
	private final List<LinphoneCore.RegistrationState> registrations = new ArrayList<LinphoneCore.RegistrationState>();
	/**
	 * Added in setUp after the tables are read and removed first in tearDown, so no state from
	 * another test is appended.
	 */
	private final ISimpleListener listener = new ISimpleListener.onRegistrationStateChangedListener() {
		public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
			registrations.add(state);
		}
	};
	private GatewayStandIn gateway;

	/**
	 * The gateway holds SIP account 2 (sip.home, not the default), indoor unit 3 and door unit 4
	 * (room 101); the app has read its camera table.
	 */
	@Before
	public void setUp() throws Exception {
		// The gateway must be started before asLoggedIn and before any rows are put.
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
		OCamera account = new OCamera();
		// Index 2 is the id that the edit screen and the stored lookup use for this account.
		account.setIndex(2);
		account.setType(5);
		account.setUid("1111");
		account.setUser("1001");
		account.setPassword("old");
		account.setIp("sip.home");
		account.setName("Phone");
		account.setRoomNo(-1);
		// Each put places a row in table 10 at its index; readTables(10) then copies the table
		// into the app, so screens opened with extra id 3 or 4 find their unit.
		GatewayLink.put(gateway, 10, 2, account);
		GatewayLink.put(gateway, 10, 3, unit(3, 3, "Hall unit", "1", "192.168.1.20"));
		GatewayLink.put(gateway, 10, 4, unit(4, 4, "Gate", "101", "192.168.1.1"));
		GatewayLink.readTables(10);
		SipCoreManager.addListener(listener);
	}

	@After
	public void tearDown() throws Exception {
		SipCoreManager.removeListener(listener);
		// Each call left by a test is terminated here, and the wait below covers ends that finish
		// later.
		for (LinphoneCall call : SipCoreManager.getCalls()) {
			SipCoreManager.getLc().terminateCall(call);
		}
		// The assertion makes teardown fail if a call is still listed after the wait.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return SipCoreManager.getCalls().length == 0;
			}
		}));
		GatewayLink.stop(gateway);
	}

	private static OCamera unit(int index, int type, String name, String uid, String ip) {
		OCamera unit = new OCamera();
		unit.setIndex(index);
		unit.setType(type);
		unit.setName(name);
		unit.setUid(uid);
		unit.setIp(ip);
		unit.setUser("test");
		unit.setPassword("1");
		unit.setUrl("0");
		unit.setRoomNo(-1);
		return unit;
	}

	/** The accounts table's row of an account: its password and whether it is the default. */
	private String stored(int id) {
		// Looks up the row whose FIELD_ID equals the account index, such as 2 or 7.
		Cursor c = app.getContentResolver().query(SipAccount.ACCOUNT_URI, null, SipAccount.FIELD_ID + "=?",
				new String[] { String.valueOf(id) }, null);
		try {
			// The result is password and default flag joined by a slash, such as "secret/1", or
			// null when no row has that id.
			return c.moveToFirst() ? c.getString(c.getColumnIndex(SipAccount.FIELD_PASSWORD)) + "/"
					+ c.getInt(c.getColumnIndex(SipAccount.FIELD_USE_AS_DEFAULT)) : null;
		} finally {
			// The cursor is closed in finally, so it is released even when a column lookup throws.
			c.close();
		}
	}

	/**
	 * The account edited and set as the default reaches the gateway, registers (the listeners hear
	 * Progress, then Ok) and is kept as the only default account.
	 */
	@Test
	public void anEditedAccountRegistersAsTheDefault() throws Exception {
		// Account 7 is registered first, so a second account exists whose default flag is checked
		// at the end.
		OCamera other = new OCamera();
		other.setIndex(7);
		other.setUser("1007");
		other.setPassword("x");
		other.setIp("sip.office");
		other.setPort(1);
		SipCoreManager.getInstance().initEverySipAccount(other);
		// The test waits for account 7's Ok before editing, so its states do not mix into the list
		// counted later.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return registrations.contains(LinphoneCore.RegistrationState.Ok);
			}
		}));
		ActivityController<SipAccountEditActivity> controller = Robolectric.buildActivity(SipAccountEditActivity.class,
				new Intent(app, SipAccountEditActivity.class).putExtra("id", 2)).setup();
		SipAccountEditActivity edit = controller.get();
		assertEquals("1001", ((TextView) edit.findViewById(R.id.sip_account)).getText().toString());
		// The row was put without the default flag, so the box starts cleared.
		assertEquals(false, ((CheckBox) edit.findViewById(R.id.is_default_account)).isChecked());
		((EditText) edit.findViewById(R.id.sip_pwd)).setText("secret");
		((CheckBox) edit.findViewById(R.id.is_default_account)).setChecked(true);
		// From here on, only the states caused by saving are counted.
		registrations.clear();
		edit.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(edit));
		controller.destroy();
		// The test waits for exactly two states, then checks below that they came as Progress then
		// Ok.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return registrations.size() == 2;
			}
		}));
		assertEquals(Arrays.asList(LinphoneCore.RegistrationState.Progress, LinphoneCore.RegistrationState.Ok), registrations);
		assertEquals("secret/1", stored(2));
		// Account 7 stays in the table but is no longer the default, leaving account 2 as the only
		// default.
		assertEquals("x/0", stored(7));
		byte[] row = gateway.row(10, 2);
		// The gateway's row bytes, read as UTF-8 text, contain the new password.
		assertTrue(new String(row, "UTF-8").contains("secret"));
	}

	/** A video call from a peer: the call screen shows its video and answer; answered, then hung up. */
	@Test
	public void anIncomingVideoCallIsAnsweredAndHungUp() throws Exception {
		// The true argument gives a video call, so the screen below is expected to show its video
		// view.
		SipCoreManager.getLc().incoming(true);
		// The screen is built with no intent and takes the call already ringing.
		final ActivityController<InCallActivity> controller = Robolectric.buildActivity(InCallActivity.class).setup();
		InCallActivity call = controller.get();
		assertEquals(View.VISIBLE, call.findViewById(R.id.video_sv).getVisibility());
		final TextView state = (TextView) call.findViewById(R.id.call_state_tv);
		assertEquals(app.getString(R.string.call_incoming), state.getText().toString());
		call.findViewById(R.id.accept_btn).performClick();
		// The state text changes only once the answer has gone through, so the test polls for it.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return state.getText().toString().equals(app.getString(R.string.call_running));
			}
		}));
		assertEquals(View.GONE, call.findViewById(R.id.accept_btn).getVisibility());
		// hangUp is given null for its view argument; the screen is then expected to finish on its
		// own.
		call.hangUp(null);
		assertTrue(finished(call));
		controller.destroy();
	}

	/** Calls through the default account to peers that decline, are not there or take none of the offered codecs end with their messages. */
	@Test
	public void outgoingCallsEndWithTheirMessages() throws Exception {
		OCamera account = new OCamera();
		account.setIndex(2);
		account.setUser("1001");
		account.setPassword("old");
		account.setIp("sip.home");
		account.setPort(1);
		SipCoreManager.getInstance().initEverySipAccount(account);
		// Peer 301 declines, peer 302 answers but offers only G729, and 309 is never added, which
		// gives the three messages in cases.
		LinphoneCore.addPeer("sip:301@sip.home", false);
		LinphoneCore.addPeer("sip:302@sip.home", true, "G729");
		String[][] cases = { { "301", "Call declined." }, { "309", "User not found." }, { "302", "Incompatible media parameters." } };
		for (String[] c : cases) {
			// The call is placed before the screen is built, so the screen opens showing the
			// outgoing state.
			SipCoreManager.getInstance().newOutgoingCall(c[0]);
			ActivityController<InCallActivity> controller = Robolectric.buildActivity(InCallActivity.class,
					new Intent(app, InCallActivity.class).putExtra("isVideoEnabled", true).putExtra("isSurveillance", false)).setup();
			assertEquals(app.getString(R.string.call_outgoing),
					((TextView) controller.get().findViewById(R.id.call_state_tv)).getText().toString());
			// The screen finishes when the call ends, and the reason shows as the latest toast.
			assertTrue(finished(controller.get()));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			controller.destroy();
		}
	}

	/**
	 * The indoor unit's address and the door unit's room number are edited and reach the gateway;
	 * the door unit is called at its room on the default account's server, once there is one.
	 */
	@Test
	public void unitsAreEditedAndTheDoorUnitCalled() throws Exception {
		ActivityController<DoorDeviceHomeActivity> home = Robolectric.buildActivity(DoorDeviceHomeActivity.class,
				new Intent(app, DoorDeviceHomeActivity.class).putExtra("id", 3)).setup();
		assertEquals("192.168.1.20", ((TextView) home.get().findViewById(R.id.address_et)).getText().toString());
		// The indoor unit's screen does not show a call button.
		assertEquals(View.GONE, home.get().findViewById(R.id.call_btn).getVisibility());
		((EditText) home.get().findViewById(R.id.address_et)).setText("192.168.1.30");
		home.get().findViewById(R.id.right_tv).performClick();
		assertTrue(finished(home.get()));
		home.destroy();
		// The gateway's row 3 bytes contain the new address as text.
		assertTrue(new String(gateway.row(10, 3), "UTF-8").contains("192.168.1.30"));

		ActivityController<DoorDeviceActivity> door = Robolectric.buildActivity(DoorDeviceActivity.class,
				new Intent(app, DoorDeviceActivity.class).putExtra("id", 4)).setup();
		((EditText) door.get().findViewById(R.id.address_et)).setText("102");
		// No account is registered yet, so the call is refused with a toast instead of being
		// placed.
		door.get().findViewById(R.id.call_btn).performClick();
		assertEquals(app.getString(R.string.sip_no_default_account), ShadowToast.getTextOfLatestToast());
		door.get().findViewById(R.id.right_tv).performClick();
		assertTrue(finished(door.get()));
		door.destroy();
		// The gateway's row 4 now carries the new room number.
		assertTrue(new String(gateway.row(10, 4), "UTF-8").contains("102"));

		OCamera account = new OCamera();
		account.setIndex(2);
		account.setUser("1001");
		account.setPassword("old");
		account.setIp("sip.home");
		account.setPort(1);
		SipCoreManager.getInstance().initEverySipAccount(account);
		// Only 102 is added as a peer, so the call succeeding shows that the saved room number was
		// used as the callee on the account's server.
		LinphoneCore.addPeer("sip:102@sip.home", true);
		door = Robolectric.buildActivity(DoorDeviceActivity.class, new Intent(app, DoorDeviceActivity.class).putExtra("id", 4)).setup();
		door.get().findViewById(R.id.call_btn).performClick();
		// The screen is destroyed at once; the call goes on in SipCoreManager, which the wait
		// below checks.
		door.destroy();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return SipCoreManager.getCalls().length == 1
						&& SipCoreManager.getCalls()[0].getState() == LinphoneCall.State.StreamsRunning;
			}
		}));
		// The running call has video enabled.
		assertTrue(SipCoreManager.getCalls()[0].getCurrentParamsCopy().getVideoEnabled());
	}
}
