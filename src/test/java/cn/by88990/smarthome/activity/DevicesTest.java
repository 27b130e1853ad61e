/*
 * Tests adding and naming a device. The gateway has one lamp queued for joining and a room "Hall"
 * in table 4, and that table is read after login. The first test walks the guide into the join
 * window and checks that the lamp is stored locally with its type. It then names the lamp and puts
 * it in the room, and checks the result both in the gateway's table 3 row and in the local
 * database. The second test writes a device straight into SQLite and checks that an empty name and
 * a name with disallowed characters each give their toast and send nothing.
 */
package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.db.DBHelder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** Devices: added through the join window and named; the name checks. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * Only address in this file; it identifies the joining lamp both in the queue and in the DAO
	 * lookups.
	 */
	private static final String LAMP = "00124B0001A2B3C4";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		// Queued before login, so the join window opened by the guide has a device to hand out.
		gateway.joining.add(LAMP + " 257 0 1 Lamp");
		GatewayLink.asLoggedIn();
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Hall"));
		// Table 4 must be read so the edit screen's room list has the one room to show.
		GatewayLink.readTables(4);
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/** The name and room of a table 3 row of the stand-in (extAddr, endPoint, deviceName, appDeviceId, deviceType, roomNo ...). */
	private static String nameAndRoom(byte[] row) {
		// n is the little-endian 16-bit length of extAddr; off skips its 2 length bytes, n bytes
		// of address and 4 bytes of endPoint. Example: a 16-character address gives n=16, off=22.
		int n = (row[0] & 0xff) | (row[1] & 0xff) << 8, off = 2 + n + 4;
		// m is the name's 16-bit length; the name starts at off+2, and the room byte comes after
		// the name and 8 more bytes (appDeviceId and deviceType). With off=22 and "Desk lamp"
		// (m=9), the room is at 22+2+9+8=41, giving "Desk lamp/1".
		int m = (row[off] & 0xff) | (row[off + 1] & 0xff) << 8;
		return new String(row, off + 2, m, StandardCharsets.UTF_8) + "/" + row[off + 2 + m + 8];
	}

	/** The guide opens the join window; the lamp given to the stand-in joins, is read with its type and named into the hall. */
	@Test
	public void aDeviceJoinsThroughTheGuideAndIsNamedIntoARoom() throws Exception {
		final GuideAddDeviceActivity guide = Robolectric.buildActivity(GuideAddDeviceActivity.class,
				new Intent(app, GuideAddDeviceActivity.class).putExtra("entrance", -1)).setup().get();
		ListView kinds = (ListView) guide.findViewById(R.id.listview);
		shadowOf(kinds).performItemClick(0);
		// finished polls until the guide closes, which it does after the join hands back the
		// device.
		assertTrue(finished(guide));
		Intent naming = shadowOf(guide).getNextStartedActivity();
		DeviceItem item = (DeviceItem) naming.getSerializableExtra("deviceItem");
		assertEquals(LAMP, item.getExtAddr());
		List<DeviceInfo> stored = new DeviceInfoDao(app).selDeviceByAddress(LAMP);
		assertEquals(1, stored.size());
		// The stored row carries device type 0 for the lamp that joined.
		assertEquals(0, stored.get(0).getDeviceType());

		final SecondDoorSetActivity edit = Robolectric.buildActivity(SecondDoorSetActivity.class, naming).setup().get();
		final ListView rooms = (ListView) edit.findViewById(R.id.room_lv);
		// The room list is polled until it holds the single room, Hall, so position 0 below picks
		// it.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return rooms.getAdapter() != null && rooms.getAdapter().getCount() == 1;
			}
		}));
		((EditText) edit.findViewById(R.id.deviceName_et)).setText("Desk lamp");
		shadowOf(rooms).performItemClick(0);
		edit.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(edit));
		// The gateway's row is looked up by the device number the join assigned, read from the
		// naming intent.
		assertEquals("Desk lamp/1", nameAndRoom(gateway.row(3, item.getDeviceNo())));
		DeviceInfo lamp = new DeviceInfoDao(app).selectDeviceInfoByDeviceInfoNo(item.getDeviceNo());
		assertEquals("Desk lamp", lamp.getDeviceName());
		assertEquals(1, lamp.getRoomNo());
	}

	/** An empty name and a name with characters that are not allowed give their messages, and nothing is sent. */
	@Test
	public void theEditScreenChecksTheName() throws Exception {
		// Writes the device and its status row directly, skipping the join; both rows use this
		// gateway's id so the screen treats them as its own.
		SQLiteDatabase db = new DBHelder(app).getWritableDatabase();
		db.execSQL("insert into deviceInfo (deviceInfoNo, extAddr, endPoint, deviceName, appDeviceId, deviceType, roomNo, gatewayId)"
				+ " values (5, ?, 1, 'Lamp', 257, 0, 1, ?)", new Object[] { LAMP, GatewayLink.ID });
		db.execSQL("insert into deviceStatus (deviceInfoNo, offline, gatewayId) values (5, 1, ?)", new Object[] { GatewayLink.ID });
		db.close();
		DeviceItem item = new DeviceItem();
		item.setDeviceNo(5);
		item.setDeviceName("Lamp");
		item.setRoomNo(1);
		Activity edit = Robolectric.buildActivity(SecondDoorSetActivity.class,
				new Intent(app, SecondDoorSetActivity.class).putExtra("deviceItem", item)).setup().get();
		// " " is blank and must count as empty; "Lamp|1" contains '|', which must be rejected.
		// Each name is paired by index with its expected message.
		String[] names = { " ", "Lamp|1" };
		int[] messages = { R.string.device_name_null_error, R.string.device_name_illegal_error };
		for (int i = 0; i < names.length; i++) {
			((EditText) edit.findViewById(R.id.deviceName_et)).setText(names[i]);
			edit.findViewById(R.id.right_tv).performClick();
			assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// No "tm" message reaches the gateway, showing neither refused name was sent.
		assertTrue(!gateway.received.contains("tm"));
	}
}
