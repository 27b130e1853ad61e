/*
 * Adds devices on DeviceAddActivity and checks them locally and on a GatewayStandIn. Before each
 * test the gateway is seeded with an IR transmitter in table 3 and a hall in table 4, and both are
 * read into the app. pick() drives any picker generically: it opens whatever screen the form row
 * starts and takes that screen's first row. The IR TV and blood pressure meter tests then go on to
 * DeviceInfoListActivity to delete or rename what was added. There, gateway.row(table, no) is
 * checked for rows written or removed.
 */
package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.dao.CompanyDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.healthy.dao.HealthDeviceDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** DeviceAddActivity: an infrared TV through its pickers (and deleted), a blood pressure meter, and a device without a room. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
		// an IR transmitter, and the hall
		GatewayLink.put(gateway, 3, 1, GatewayLink.device(1, "00124B0001A2B3C6", 1, 10, 26, "IR", 0));
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Hall"));
		// Read after both puts, so the app already holds the transmitter and the room when a form
		// or picker opens.
		GatewayLink.readTables(3, 4);
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/**
	 * The picker's class is known only from the started intent; asSubclass throws if it is not an
	 * Activity, so buildActivity gets a typed class.
	 */
	private static Class<? extends Activity> loadClass(String name) throws Exception {
		return Class.forName(name).asSubclass(Activity.class);
	}

	/** Opens the picker the form row starts and takes its first row. */
	private void pick(Activity add, int row) throws Exception {
		add.findViewById(row).performClick();
		Intent picker = shadowOf(add).getNextStartedActivity();
		Activity choice = Robolectric.buildActivity(loadClass(picker.getComponent().getClassName()), picker).setup().get();
		shadowOf((ListView) choice.findViewById(R.id.listview)).performItemClick(0);
		// Runs what the pick posted on the main looper, so the choice is on the form before the
		// next step reads or saves it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void anInfraredTvIsAddedWithItsRoomTransmitterAndBrandAndDeletedWithThem() throws Exception {
		final Activity add = Robolectric.setupActivity(DeviceAddActivity.class);
		((EditText) add.findViewById(R.id.deviceName_et)).setText("TV");
		// The hall is the only room, so the first row picks it; the first type row yields the TV
		// that the later assertions find by type 6.
		pick(add, R.id.choiceRoom_ll);
		pick(add, R.id.choiceType_ll);
		add.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(add));
		List<DeviceInfo> tv = new DeviceInfoDao(app).selAllDevicesByDeviceType(6);
		assertEquals(1, tv.size());
		assertEquals(1, tv.get(0).getRoomNo());
		assertEquals("00124B0001A2B3C6", tv.get(0).getExtAddr());
		assertNotNull(gateway.row(3, tv.get(0).getDeviceInfoNo()));
		assertEquals("TCL", new CompanyDao(app).selCompanyByDeviceInfoNo(tv.get(0).getDeviceInfoNo()).getCompany());
		// Table 11 row 1 holds the TV's brand row on the gateway, which deleting the TV must
		// remove.
		assertNotNull(gateway.row(11, 1));
		// deleted from the device list: its row and its brand, on the gateway and here
		DeviceInfoListActivity screen = Robolectric.setupActivity(DeviceInfoListActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// Two rows are expected: the seeded IR transmitter and the new TV.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		}));
		// Row order is not relied on: if row 0 is the TV (type 6) it is used, otherwise row 1.
		int row = ((DeviceItem) list.getAdapter().getItem(0)).getDeviceType() == 6 ? 0 : 1;
		// The long click is called directly, passing the position as the id too; it opens the
		// confirm popup used next.
		screen.onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		// The TV's device row and brand row are gone from the gateway, and CompanyDao no longer
		// finds its brand.
		assertEquals(null, gateway.row(3, tv.get(0).getDeviceInfoNo()));
		assertEquals(null, gateway.row(11, 1));
		assertEquals(null, new CompanyDao(app).selCompanyByDeviceInfoNo(tv.get(0).getDeviceInfoNo()));
	}

	@Test
	public void aBloodPressureMeterIsAddedByItsUid() throws Exception {
		final Activity add = Robolectric.buildActivity(DeviceAddActivity.class,
				new Intent(app, DeviceAddActivity.class).putExtra("addDeviceType", 8)).setup().get();
		((EditText) add.findViewById(R.id.deviceName_et)).setText("Meter");
		((EditText) add.findViewById(R.id.hamruidedit)).setText("BP0001");
		add.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(add));
		// Opened with addDeviceType 8, the meter is stored as a health device of type 80, found by
		// the UID typed in.
		assertEquals(80, new HealthDeviceDao(app).selHealthDevicesByUid("BP0001").getDeviceType());
		assertNotNull(gateway.row(21, 1));

		// its row in the device list opens its edit screen, which renames it on the gateway and here
		DeviceInfoListActivity screen = Robolectric.setupActivity(DeviceInfoListActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		}));
		// Position 1 is taken as the meter, the seeded transmitter being the other of the two
		// rows.
		shadowOf(list).performItemClick(1);
		final Activity edit = Robolectric.buildActivity(HealthDeviceEditActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.deviceName_et)).setText("Hall meter");
		edit.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(edit));
		assertEquals("Hall meter", new HealthDeviceDao(app).selHealthDevicesByUid("BP0001").getDeviceName());
		// The raw gateway row is decoded as UTF-8 and only checked to contain the new name.
		assertTrue(new String(gateway.row(21, 1), "UTF-8").contains("Hall meter"));
	}

	@Test
	public void aDeviceWithoutARoomIsRefused() throws Exception {
		Activity add = Robolectric.setupActivity(DeviceAddActivity.class);
		((EditText) add.findViewById(R.id.deviceName_et)).setText("TV");
		pick(add, R.id.choiceType_ll);
		add.findViewById(R.id.right_tv).performClick();
		// Only the type was picked, so saving is refused with the no-room message and the screen
		// stays open.
		assertEquals(app.getString(R.string.room_null_error), ShadowToast.getTextOfLatestToast());
	}
}
