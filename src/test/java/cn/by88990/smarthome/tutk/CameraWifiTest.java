/*
 * Robolectric tests of the camera Wi-Fi set-up screens. setUp gives BoYunApplication a Gateway
 * with a UDP id and resets Camera. It adds device CAM0001 with password 888888 and two networks,
 * Home (password secret) and Cafe (none), and it gives WifiManager two scan results. The helper
 * next clicks a view and builds the screen it started after checking its class. urlEdit types a
 * UID and password on KaUrlEditActivity and advances real and looper time until the screen has
 * judged the camera's answer. The tests cover the full flow to DeviceAddActivity, a connection
 * test left early, and the two error toasts.
 */
package cn.by88990.smarthome.tutk;

import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.AddKaActivity;
import cn.by88990.smarthome.activity.DeviceAddActivity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;

import com.tutk.IOTC.Camera;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** A new camera's Wi-Fi set-up: its hotspot, its UID and password, the network it is to join. */
@RunWith(RobolectricTestRunner.class)
public class CameraWifiTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the test can read the network the camera was told to join.
	 */
	private Camera.Device device;

	@Before
	public void setUp() {
		Gateway gateway = new Gateway();
		gateway.setUdpGatewayId("0123456789ABCDEF01234567");
		BoYunApplication.getInstance().setGateway(gateway);
		Camera.clearDevices();
		Camera.init();
		// addNetwork returns the device, so calls chain; its two networks are the two rows the
		// Wi-Fi list waits for.
		device = Camera.addDevice("CAM0001", "888888").addNetwork("Home", "secret").addNetwork("Cafe", "");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Of these two scan results, the hotspot list is expected to hold one.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("IPCAMAP_0001", "00:00:00:00:00:02", "[ESS]", -50, 2437)));
	}

	/** Clicks a view of the screen and builds the screen it starts. */
	private static <T extends Activity> T next(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails early if the click started a different screen than expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static KaUrlEditActivity urlEdit(String uid, String pwd) throws InterruptedException {
		// Built with no extras; the UID and password come only from the typed fields.
		KaUrlEditActivity edit = Robolectric.buildActivity(KaUrlEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.editDID)).setText(uid);
		((EditText) edit.findViewById(R.id.editPwd)).setText(pwd);
		edit.findViewById(R.id.nexttype).performClick();
		// the camera answers on its own thread, given a second here; the screen looks at the result 10 s later
		for (int i = 0; i < 20; i++) {
			// Sleeping gives the camera's thread real time, while each idleFor runs main-looper
			// work it posted meanwhile; 20 rounds of 50 ms make the second.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return edit;
	}

	/** From the camera guide through the camera's hotspot to the home network the camera then keeps. */
	@Test
	public void wifiSetOnTheCameraIsKept() throws Exception {
		AddKaActivity guide = Robolectric.buildActivity(AddKaActivity.class).setup().get();
		KaCameraconfigActivity power = next(guide, R.id.initialdevice, KaCameraconfigActivity.class);
		KaconfigsActivity hotspot = next(power, R.id.nexttype, KaconfigsActivity.class);
		AddKaWifiActivity join = next(hotspot, R.id.nexttype, AddKaWifiActivity.class);
		ListView aps = (ListView) join.findViewById(R.id.wifies);
		assertEquals(1, aps.getAdapter().getCount());
		aps.performItemClick(null, 0, 0);
		next(join, R.id.nexttype, KaUrlEditActivity.class);

		// Password 888888 matches the device, so the screen goes on to KaSetWifiActivity.
		KaUrlEditActivity edit = urlEdit("CAM0001", "888888");
		final KaSetWifiActivity set = Robolectric.buildActivity(KaSetWifiActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		final ListView networks = (ListView) set.findViewById(R.id.wifi_list);
		// The adapter may still be null while the camera's networks load; two rows mean Home and
		// Cafe.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return networks.getAdapter() != null && networks.getAdapter().getCount() == 2;
			}
		}));
		assertEquals("Home", networks.getAdapter().getItem(0));
		networks.performItemClick(null, 0, 0);
		// The latest popup asks for the chosen network's password; "secret" is the one Home was
		// given in setUp.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.content_tv_edit)).setText("secret");
		pop.getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				// device.wifi names the network the camera was set to join.
				return "Home".equals(device.wifi);
			}
		}));
		// After 30 s of looper time, the screen is expected to have started DeviceAddActivity with
		// the UID filled in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Intent add = shadowOf(set).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
		DeviceAddActivity form = Robolectric.buildActivity(DeviceAddActivity.class, add).setup().get();
		assertEquals("CAM0001", ((EditText) form.findViewById(R.id.uidedit)).getText().toString());
	}

	/** A connection test left before its result opens no Wi-Fi screen, and the camera's connection ends. */
	@Test
	public void aConnectionTestLeftEarlyEnds() throws Exception {
		ActivityController<KaUrlEditActivity> controller = Robolectric.buildActivity(KaUrlEditActivity.class).setup();
		KaUrlEditActivity edit = controller.get();
		((EditText) edit.findViewById(R.id.editDID)).setText("CAM0001");
		((EditText) edit.findViewById(R.id.editPwd)).setText("888888");
		edit.findViewById(R.id.nexttype).performClick();
		// The screen's static camera is captured right after the click so it can be checked after
		// the screen is destroyed.
		final Camera camera = KaUrlEditActivity.mycamera;
		assertTrue(until(() -> camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)));
		// Leaving before the 10 s result check; the idle then runs that delay through, and no
		// screen must start.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertTrue(until(() -> !camera.isSessionConnected()));
	}

	/** A wrong password and an unknown UID get the screen's two messages. */
	@Test
	public void wrongPasswordAndUnknownUid() throws Exception {
		// A wrong password, 111111, must give camera_error and open no Wi-Fi screen.
		KaUrlEditActivity edit = urlEdit("CAM0001", "111111");
		assertEquals(app.getString(R.string.camera_error), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(edit).getNextStartedActivity() == null);
		// An unknown UID, CAM0009, must give camera_fail.
		urlEdit("CAM0009", "888888");
		assertEquals(app.getString(R.string.camera_fail), ShadowToast.getTextOfLatestToast());
	}
}
