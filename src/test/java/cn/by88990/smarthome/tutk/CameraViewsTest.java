/*
 * Robolectric tests that open the camera screens directly, using the extras cameraIntent builds.
 * Before each test Camera is cleared and initialised and a device CAM0001 with password 888888 is
 * added, matching the password the intents carry. The live view and event list tests poll with
 * GatewayLink.until until status_tv shows connstus_connected. The event test then raises an event
 * and waits for its row. The gallery test writes one empty snapshot and one empty recording and
 * expects both listed.
 */
package cn.by88990.smarthome.tutk;

import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;

import com.tutk.IOTC.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens the monitoring list opens on a camera: live view, events, gallery. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewsTest {

	/**
	 * Kept so a test can raise events on the added device.
	 */
	private Camera.Device device;

	/** The extras the monitoring list gives a camera's screens. */
	static Intent cameraIntent(Class<?> cls, String uid, String pwd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("dev_uid", uid);
		intent.putExtra("dev_uuid", "uuid");
		// The nickname "Door" is what the live view shows as its title.
		intent.putExtra("dev_nickname", "Door");
		intent.putExtra("conn_status", "");
		intent.putExtra("view_acc", "admin");
		intent.putExtra("view_pwd", pwd);
		// Channel 0 is the only channel the tests open.
		intent.putExtra("camera_channel", 0);
		return intent;
	}

	@Before
	public void setUp() {
		Camera.clearDevices();
		Camera.init();
		device = Camera.addDevice("CAM0001", "888888");
	}

	/** Live view opens the camera's channel and shows that it is online. */
	@Test
	public void liveViewShowsTheCameraOnline() throws Exception {
		final NewLiveViewActivity activity = Robolectric.buildActivity(NewLiveViewActivity.class,
				cameraIntent(NewLiveViewActivity.class, "CAM0001", "888888")).setup().get();
		assertEquals("Door", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.connstus_connected)
						.equals(((TextView) activity.findViewById(R.id.status_tv)).getText().toString());
			}
		}));
	}

	/** An event the camera reports while its event list is open comes in at the top. */
	@Test
	public void eventListShowsTheCamerasEvents() throws Exception {
		ActivityController<EventListActivity> controller = Robolectric.buildActivity(EventListActivity.class,
				cameraIntent(EventListActivity.class, "CAM0001", "888888")).setup();
		final EventListActivity activity = controller.get();
		final ListView events = (ListView) activity.findViewById(R.id.event_lv);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.connstus_connected)
						.equals(((TextView) activity.findViewById(R.id.status_tv)).getText().toString());
			}
		}));
		// The event is raised only after the screen shows connected.
		device.event(1);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return events.getAdapter().getCount() == 1;
			}
		}));
		// The row's text has to end with event_type formatted with 1, the same type passed to
		// event.
		assertTrue(events.getAdapter().getItem(0).toString().endsWith(activity.getString(R.string.event_type, 1)));
		// The controller is destroyed so the event screen ends at the test's close.
		controller.destroy();
	}

	/** The gallery lists the camera's snapshots and recordings. */
	@Test
	public void galleryListsSnapshotsAndRecordings() throws Exception {
		File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Snapshot/CAM0001");
		File videos = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Record/CAM0001");
		images.mkdirs();
		videos.mkdirs();
		// One empty .jpg and one empty .mp4 make the two gallery items expected below.
		new FileOutputStream(new File(images, "a.jpg")).close();
		new FileOutputStream(new File(videos, "b.mp4")).close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridViewGalleryActivity.class);
		// The UID goes under "snap", and both directories are passed as absolute paths.
		intent.putExtra("snap", "CAM0001");
		intent.putExtra("images_path", images.getAbsolutePath());
		intent.putExtra("videos_path", videos.getAbsolutePath());
		GridViewGalleryActivity activity = Robolectric.buildActivity(GridViewGalleryActivity.class, intent).setup().get();
		assertEquals(2, ((GridView) activity.findViewById(R.id.gallery_gv)).getAdapter().getCount());
	}
}
