/*
 * Robolectric tests of the security tab's camera jobs, run against a gateway that
 * GatewayLink.start opens before each test and GatewayLink.stop closes after it. Each test
 * registers a camera with Camera.addDevice, gets its row into table 10 (by the add form or by
 * storeCamera), opens the main screen's security tab through securityTab, and polls with
 * waitForState until the tab's single camera row shows the expected state string. Adding goes
 * through DeviceAddActivity and ChoiceRoomActivity, deleting through DeleteDeviceOperate, and
 * editing through the row's settings dialog into EditCDeviceActivity. Each test then checks the
 * gateway's row, the local CameraDao table and the list agree.
 */
package cn.by88990.smarthome.tutk;

import static cn.by88990.smarthome.GatewayLink.finished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.ChoiceRoomActivity;
import cn.by88990.smarthome.activity.DeviceAddActivity;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.control.DeleteDeviceOperate;
import cn.by88990.smarthome.control.IOPerate;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.fragment.SecurityFragment;
import cn.by88990.smarthome.req.TableManagementReq;

import com.tutk.IOTC.Camera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.GatewayStandIn;

/** The security tab's cameras, kept in the gateway's camera table (10): add, wrong password, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

	/**
	 * Used for string lookups, the DAOs and the notification service.
	 */
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	/**
	 * Handle returned by GatewayLink.start; tests seed it through GatewayLink.put and read raw
	 * rows back with row(table, index), null once a row is gone.
	 */
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
		// Camera's devices are cleared and Camera is initialised before every test, ahead of any
		// addDevice call.
		Camera.clearDevices();
		Camera.init();
	}

	@After
	public void tearDown() {
		// Stopping the gateway after each test means the next setUp begins with a newly started
		// one.
		GatewayLink.stop(gateway);
	}

	/** A camera row (type 6) on the gateway, read into the local table as the app reads it. */
	private void storeCamera(int no, String uid, String pwd, String name) throws Exception {
		OCamera c = new OCamera();
		c.setIndex(no);
		// Type 6 is the same value the add test passes as addDeviceType, so stored and form-added
		// cameras are of one kind.
		c.setType(6);
		c.setUid(uid);
		c.setUser("admin");
		c.setPassword(pwd);
		c.setName(name);
		// Room 1 is the only room number the tests use.
		c.setRoomNo(1);
		c.setUrl("");
		c.setIp("");
		// The row goes to the gateway's table 10 at index no, then readTables(10) copies it
		// locally so CameraDao lookups and the tab see it.
		GatewayLink.put(gateway, 10, no, c);
		GatewayLink.readTables(10);
	}

	/** The main screen with its security tab (3) chosen in the main menu. */
	private ActivityController<MainActivity> securityTab() {
		// setup() runs create, start and resume; the 300 ms idle lets posted main-looper work
		// finish before the menu is searched.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AdapterView<?> tabs = (AdapterView<?>) main.get().findViewById(R.id.rightMenu_gv);
		// Position 3 is the security tab; the clicked view is built by the adapter for that
		// position, and the id passed is also 3.
		tabs.performItemClick(tabs.getAdapter().getView(3, null, tabs), 3, 3);
		// A second idle runs what the tab click posted, so callers can find camera_lv afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return main;
	}

	/** The state a camera's row shows. */
	private static String rowState(ListView list, int position) {
		// A new row view is built from the adapter with no view to reuse, so the text reflects the
		// adapter's current data whether or not the list has laid out children.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.camerastate)).getText().toString();
	}

	/**
	 * True once the list has exactly one row whose state text equals the string resource state;
	 * GatewayLink.idleUntil polls with a limit of 10000, and callers assert the result.
	 */
	private boolean waitForState(final ListView list, final int state) throws Exception {
		return GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && app.getString(state).equals(rowState(list, 0));
			}
		}, 10000);
	}

	/** A camera added by UID (device kind 6) is kept by the gateway and, back on the security tab, shows connected. */
	@Test
	public void addedCameraShowsConnected() throws Exception {
		// The device's password 888888 is the one typed into the form below, so the camera is
		// expected to connect.
		Camera.Device device = Camera.addDevice("CAM0001", "888888");
		// Room 1, "Hall", goes into table 4 and is read locally so ChoiceRoomActivity has a row at
		// position 0.
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Hall"));
		GatewayLink.readTables(4);
		ActivityController<MainActivity> main = securityTab();
		ListView list = (ListView) main.get().findViewById(R.id.camera_lv);
		assertEquals(0, list.getAdapter().getCount());
		// The main screen is paused while the add screens run; after resume the tab is expected to
		// list the new camera.
		main.pause();

		// addDeviceType 6 gives the camera form, with the UID and password fields filled below.
		final DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class,
				new Intent(app, DeviceAddActivity.class).putExtra("addDeviceType", 6)).setup().get();
		((EditText) add.findViewById(R.id.deviceName_et)).setText("Door");
		add.findViewById(R.id.choiceRoom_ll).performClick();
		// The room screen is built from the intent the form started, then its first row (Hall) is
		// clicked.
		Intent choice = shadowOf(add).getNextStartedActivity();
		ChoiceRoomActivity rooms = Robolectric.buildActivity(ChoiceRoomActivity.class, choice).setup().get();
		ListView roomList = (ListView) rooms.findViewById(R.id.listview);
		roomList.performItemClick(null, 0, 0);
		// Runs what the room pick posted before the remaining fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) add.findViewById(R.id.uidedit)).setText("CAM0001");
		((EditText) add.findViewById(R.id.password_et)).setText("888888");
		// right_tv submits the form; the form has to finish and the gateway must hold UID CAM0001
		// as row 1 of table 10.
		add.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(add));
		// readRow decodes the raw table-10 row 1 into named columns.
		assertEquals("CAM0001", TableManagementReq.readRow(10, 1, gateway.row(10, 1), 0).getAsString("uid"));

		main.resume();
		assertTrue(waitForState(list, R.string.tutk_connected));

		// Event type 1 from the device should raise one notification whose ticker is
		// ntfIncomingEvent formatted with the name typed into the form, "Door".
		device.event(1);
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() == 1;
			}
		}, 10000));
		assertEquals(app.getString(R.string.ntfIncomingEvent, "Door"), notifications.getAllNotifications().get(0).tickerText.toString());
	}

	/** Deleting the camera's row in the device list takes it off the gateway, the local table and the security tab. */
	@Test
	public void deleteTakesTheCameraAway() throws Exception {
		Camera.addDevice("CAM0001", "888888");
		storeCamera(1, "CAM0001", "888888", "Door");
		ListView list = (ListView) securityTab().get().findViewById(R.id.camera_lv);
		assertTrue(waitForState(list, R.string.tutk_connected));
		// The camera's entry in the device list is expected to be of type 14; the loop keeps the
		// last such item, and stays null if none exists.
		DeviceItem item = null;
		for (DeviceItem d : new DeviceItemDao(app).selAllDeviceItems(app)) {
			item = d.getDeviceType() == 14 ? d : item;
		}
		// The live Camera is captured before deleting, because the list empties; it is used
		// afterwards to check that its session ends.
		final Camera live = SecurityFragment.CameraList.get(0);
		// Every result code reported by the operation is collected; the test waits for a 0 to
		// appear.
		final List<Integer> results = new ArrayList<Integer>();
		DeleteDeviceOperate operate = new DeleteDeviceOperate(app);
		operate.setOnResultListener(new IOPerate() {
			public void onResult(int result) {
				results.add(result);
			}
		});
		operate.delCamera(item);
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.contains(0);
			}
		}, 10000));
		// After the delete, the gateway row, the local camera row and the tab's row are all gone.
		assertNull(gateway.row(10, 1));
		assertNull(new CameraDao(app).selCameraByCameraNo(1));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(GatewayLink.until(() -> !live.isSessionConnected()));
	}

	/**
	 * A stored camera whose password the camera refuses shows the wrong password on the security tab;
	 * settings opened from its row save a new name and password on the gateway; the row then shows them, connected.
	 */
	@Test
	public void editSavesNameAndPassword() throws Exception {
		// The device's password 123456 differs from the stored 888888, so the tab should show the
		// wrong-password state.
		Camera.addDevice("CAM0001", "123456");
		storeCamera(1, "CAM0001", "888888", "Door");
		ActivityController<MainActivity> main = securityTab();
		ListView list = (ListView) main.get().findViewById(R.id.camera_lv);
		assertTrue(waitForState(list, R.string.tutk_falsepw));
		// the camera that refused the password is disconnected
		assertTrue(GatewayLink.until(() -> !SecurityFragment.CameraList.get(0).isSessionConnected()));
		// The row's more button opens a dialog; its btn_set starts the settings screen, read as
		// main's next started activity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.moreimageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_set).performClick();
		main.pause();
		final EditCDeviceActivity activity = Robolectric.buildActivity(EditCDeviceActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.name_et)).setText("Gate");
		((EditText) activity.findViewById(R.id.pwd_et)).setText("123456");
		activity.findViewById(R.id.right_tv).performClick();
		// Done once the settings screen is finishing and the local row 1 carries the new name.
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing() && "Gate".equals(new CameraDao(app).selCameraByCameraNo(1).getName());
			}
		}, 10000));
		// The new password is checked locally by UID, and the new name on the gateway's row.
		assertEquals("123456", new CameraDao(app).selCameraByUid("CAM0001").getPassword());
		assertEquals("Gate", TableManagementReq.readRow(10, 1, gateway.row(10, 1), 0).getAsString("name"));
		main.resume();
		// With the stored password now matching the device's, the row is expected to reconnect.
		assertTrue(waitForState(list, R.string.tutk_connected));
		assertEquals("Gate", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cameraname)).getText().toString());
	}
}
