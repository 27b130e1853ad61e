/*
 * Adds the two intercom kinds through the add-device screen and checks what is stored. Each test
 * starts a GatewayStandIn, marks the app as logged in and registers a SIP listener. add(position)
 * drives DeviceAddActivity through its ChoiceEMActivity picker and hands back the add screen, and
 * saved() taps save and requires the screen to finish. The stored row is then looked up with
 * CameraDao by its UID. For the SIP account, the test also waits until the recorded registration
 * states include Ok.
 */
package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.dao.CameraDao;

import com.syronor.sdk.ISimpleListener;
import com.syronor.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** The intercom kinds added on the add-device screen: a SIP account (registered) and a door unit. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddSipTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private final List<LinphoneCore.RegistrationState> registrations = new ArrayList<LinphoneCore.RegistrationState>();
	/**
	 * Records every registration state in arrival order; the test checks only that Ok is among
	 * them, so other states reported before it do not fail the check.
	 */
	private final ISimpleListener listener = new ISimpleListener.onRegistrationStateChangedListener() {
		public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
			registrations.add(state);
		}
	};
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
		// Added before any account is saved, so the registration that saving starts cannot be
		// missed.
		SipCoreManager.addListener(listener);
	}

	@After
	public void tearDown() {
		// SipCoreManager is reached statically, so a listener left registered would outlive this
		// test instance and keep filling its list in later tests.
		SipCoreManager.removeListener(listener);
		GatewayLink.stop(gateway);
	}

	/** Picks the intercom kind at position on ChoiceEMActivity, opened from the add screen's type row. */
	private ActivityController<DeviceAddActivity> add(int position) throws Exception {
		ActivityController<DeviceAddActivity> add = Robolectric.buildActivity(DeviceAddActivity.class,
				new Intent(app, DeviceAddActivity.class).putExtra("addDeviceType", 4)).setup();
		add.get().findViewById(R.id.choiceType_ll).performClick();
		// getNextStartedActivity consumes the intent; the assertion makes sure the type row opened
		// the picker before it is built.
		Intent choice = shadowOf(add.get()).getNextStartedActivity();
		assertEquals(ChoiceEMActivity.class.getName(), choice.getComponent().getClassName());
		ActivityController<ChoiceEMActivity> em = Robolectric.buildActivity(ChoiceEMActivity.class, choice).setup();
		shadowOf((ListView) em.get().findViewById(R.id.listview)).performItemClick(position);
		em.destroy();
		// The condition never holds, so this only waits out the 100 limit, letting the main looper
		// deliver the pick to the add screen; the returned false is ignored.
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 100);
		return add;
	}

	private void saved(final Activity add) throws Exception {
		add.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(add));
	}

	/** A SIP account (default) is written to the gateway's camera table as type 5 and registers. */
	@Test
	public void aSipAccountIsAddedAndRegisters() throws Exception {
		// Position 2 of the picker is the SIP account kind; the door-unit test uses position 1.
		ActivityController<DeviceAddActivity> add = add(2);
		((EditText) add.get().findViewById(R.id.sip_show_name)).setText("Phone");
		((EditText) add.get().findViewById(R.id.sip_account)).setText("1001");
		((EditText) add.get().findViewById(R.id.sip_pwd)).setText("secret");
		((EditText) add.get().findViewById(R.id.sip_server_ip)).setText("sip.home");
		add.get().findViewById(R.id.is_default_account).performClick();
		saved(add.get());
		add.destroy();
		// The saved SIP entry is found under the UID "1111", not under the account "1001" typed
		// in, which is kept as the user.
		OCamera stored = new CameraDao(app).selCameraByUid("1111");
		assertEquals(5, stored.getType());
		assertEquals("1001", stored.getUser());
		// Port holds 1 here because is_default_account was clicked before saving.
		assertEquals(1, stored.getPort());
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return registrations.contains(LinphoneCore.RegistrationState.Ok);
			}
		}));
	}

	/** A door unit is written as type 4 with its room number as the UID. */
	@Test
	public void aDoorUnitIsAdded() throws Exception {
		ActivityController<DeviceAddActivity> add = add(1);
		((EditText) add.get().findViewById(R.id.homecameraname_text)).setText("Gate");
		((EditText) add.get().findViewById(R.id.sip_ip)).setText("101");
		saved(add.get());
		add.destroy();
		// The door unit's UID is the text typed into sip_ip, so "101" finds it.
		OCamera stored = new CameraDao(app).selCameraByUid("101");
		assertEquals(4, stored.getType());
		assertEquals("Gate", stored.getName());
	}
}
