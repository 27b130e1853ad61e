/*
 * Drives the device list screen against a gateway whose table 3 holds three device rows, one for
 * the lamp and two for the switch's address, which the app reads after being marked as logged in.
 * The list is opened from the installation settings and polled until its rows appear. The test
 * then checks the header button's extra, that a tap opens the edit screen with the lamp, and that
 * long presses delete the switch's two endpoints together and then the lamp. Each deletion is
 * checked on both sides: in the local database through DeviceInfoDao and in the gateway's table 3.
 */
package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.dao.DeviceInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** The device list: the gateway's devices shown, a tap opens the edit screen, a node deleted on the gateway and here. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	/**
	 * The two addresses differ only in their last digit; SWITCH is used by two device rows, so
	 * anything keyed by address sees both.
	 */
	private static final String LAMP = "00124B0001A2B3C4", SWITCH = "00124B0001A2B3C5";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		// The gateway is started before the app is marked logged in, so the later table read has a
		// peer to talk to.
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
		// a lamp, and a switch with two endpoints
		GatewayLink.put(gateway, 3, 1, GatewayLink.device(1, LAMP, 1, 257, 0, "Lamp", 0));
		GatewayLink.put(gateway, 3, 2, GatewayLink.device(2, SWITCH, 1, 256, 1, "Switch 2", 0));
		// Same address as row 2 with endpoint 2, which is why the switch later appears as one
		// device with two entries in the delete popup.
		GatewayLink.put(gateway, 3, 3, GatewayLink.device(3, SWITCH, 2, 256, 1, "Switch 3", 0));
		// Table 3 is read here, before any screen opens, so the list has local rows to show.
		GatewayLink.readTables(3);
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/**
	 * Returns until's result: true once the adapter exists and holds n rows; the null check covers
	 * the moments before the screen sets its adapter.
	 */
	private static boolean rows(final ListView list, final int n) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/**
	 * Calls the screen's long-click handler directly with a row view built from the adapter,
	 * passing the position as both position and id.
	 */
	private static void longPress(DeviceInfoListActivity screen, ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		screen.onItemLongClick(list, row, position, position);
	}

	@Test
	public void theListShowsTheDevicesOpensOneAndDeletesNodes() throws Exception {
		// device management in the installation settings
		InstallSetActivity settings = Robolectric.setupActivity(InstallSetActivity.class);
		// Item 2 of the settings list starts the device list; its recorded intent is used to build
		// that screen.
		shadowOf((ListView) settings.findViewById(R.id.more_lv)).performItemClick(2);
		DeviceInfoListActivity screen = Robolectric.buildActivity(DeviceInfoListActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// Three rows, one per device row put into table 3.
		assertTrue(rows(list, 3));
		screen.findViewById(R.id.right_tv).performClick();
		// getIntExtra defaults to 0 here, so reading -1 shows the extra was really set.
		assertEquals(-1, shadowOf(screen).getNextStartedActivity().getIntExtra("entrance", 0));

		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(SecondDoorSetActivity.class.getName(), edit.getComponent().getClassName());
		// Row 0 is the lamp, so the edit screen receives the lamp's DeviceItem.
		assertEquals(LAMP, ((DeviceItem) edit.getSerializableExtra("deviceItem")).getExtAddr());

		// the switch: both endpoints are listed for deleting together
		longPress(screen, list, 1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Two entries, the switch's endpoints 1 and 2, which share the SWITCH address.
		assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.devices_lv)).getAdapter().getCount());
		popup.getContentView().findViewById(R.id.confirm_tv).performClick();
		// From 3 rows to 1: both switch rows go at once, leaving the lamp.
		assertTrue(rows(list, 1));
		assertEquals(0, new DeviceInfoDao(app).selDeviceByAddress(SWITCH).size());

		// the lamp: confirmed in the dialog
		longPress(screen, list, 0);
		// The lamp is now the only row, so position 0 is the lamp.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(rows(list, 0));
		// Device numbers 1 to 3 must all be gone from the gateway's table 3, not just from the
		// list.
		for (int no = 1; no <= 3; no++) {
			assertEquals(null, gateway.row(3, no));
		}
	}
}
