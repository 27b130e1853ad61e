/*
 * Drives the main screen through the SIP core: a Gateway with id GatewayLink.ID is set on the
 * application, the screen is built, an account is registered through SipCoreManager, and calls are
 * made in both directions. HearingMain records each registration state the screen receives, so the
 * test can poll for Ok. nextCallScreen waits for the call screen to be started and checks that it
 * is InCallActivity. tearDown terminates every open call and waits up to 5000 ms for the call list
 * to empty before destroying the screen.
 */
package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.OCamera;

import com.syronor.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen hears the SIP core: a saved account's registration, and calls that open the call screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySipTest {

	/** The main screen, noting the registration states it hears. */
	public static class HearingMain extends MainActivity {
		final List<LinphoneCore.RegistrationState> heard = new ArrayList<LinphoneCore.RegistrationState>();

		@Override
		public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
			// The superclass runs first, so a state appears in heard only after MainActivity has
			// acted on it.
			super.onRegistrationStateChanged(state);
			heard.add(state);
		}
	}

	/**
	 * Assigned by the test; tearDown needs it to be set.
	 */
	private ActivityController<HearingMain> controller;

	@After
	public void tearDown() throws Exception {
		for (LinphoneCall call : SipCoreManager.getCalls()) {
			SipCoreManager.getLc().terminateCall(call);
		}
		// Terminating a call does not empty the list at once, so tearDown polls for up to 5000 ms
		// before destroying the screen.
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SipCoreManager.getCalls().length == 0;
			}
		}, 5000);
		controller.pause().stop().destroy();
	}

	private Intent nextCallScreen(final HearingMain main) throws Exception {
		// Waits up to 5000 ms for any started activity. getNextStartedActivity then takes it off
		// the queue, so a later call sees only activities started after this one.
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		}, 5000));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(InCallActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * A saved account registers and the main screen hears Ok; a video call from a peer opens the
	 * call screen with its video; a video call to a peer opens it with isVideoEnabled.
	 */
	@Test
	public void theMainScreenHearsRegistrationAndOpensCalls() throws Exception {
		// The gateway is set before buildActivity, so MainActivity finds it while it is being
		// created.
		Gateway gateway = new Gateway();
		gateway.setUdpGatewayId(GatewayLink.ID);
		BoYunApplication.getInstance().setGateway(gateway);
		controller = Robolectric.buildActivity(HearingMain.class).setup();
		final HearingMain main = controller.get();
		OCamera account = new OCamera();
		account.setIndex(3);
		account.setUser("1003");
		account.setPassword("secret");
		account.setIp("sip.home");
		account.setPort(1);
		SipCoreManager.getInstance().initEverySipAccount(account);
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.heard.contains(LinphoneCore.RegistrationState.Ok);
			}
		}, 5000));

		// As the test's doc says, this call from a peer is a video call. The call screen built
		// from the started intent must show video_sv.
		SipCoreManager.getLc().incoming(true);
		ActivityController<InCallActivity> call = Robolectric.buildActivity(InCallActivity.class, nextCallScreen(main)).setup();
		assertEquals(View.VISIBLE, call.get().findViewById(R.id.video_sv).getVisibility());
		// The wait after hangUp makes sure no call is still open when the outgoing call below is
		// placed.
		call.get().hangUp(null);
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SipCoreManager.getCalls().length == 0;
			}
		}, 5000));
		call.destroy();

		// The peer's address has user 101 on the account's host sip.home, and 101 is the number
		// dialled next. The outgoing video call is checked through the isVideoEnabled extra.
		LinphoneCore.addPeer("sip:101@sip.home", true);
		SipCoreManager.getInstance().newOutgoingCall("101");
		assertTrue(nextCallScreen(main).getBooleanExtra("isVideoEnabled", false));
	}
}
