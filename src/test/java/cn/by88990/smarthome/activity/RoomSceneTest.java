/*
 * Tests the room, scene, timer and linkage screens against a gateway started by GatewayLink in
 * setUp and stopped in tearDown. setUp puts two lamps and two rooms, Hall and Attic, on the
 * gateway and reads them into the local database, so every test starts from the same data. Each
 * test works its screens through their views, confirms popups through the application's latest
 * popup window, and waits for asynchronous results with until or finished. It then checks the
 * local DAOs, the gateway's rows through row, or the latest toast.
 */
package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Linkage;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.CrontabDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.dao.LinkageDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.dao.SceneBindDao;
import cn.by88990.smarthome.dao.SceneDao;
import cn.by88990.smarthome.db.DBHelder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** Rooms, scenes, timers and linkages edited on their screens and kept by the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomSceneTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
		// two lamps in the hall (room 1) and an empty attic (room 2)
		for (int no = 1; no <= 2; no++) {
			// no sets the device number, the last digit of the serial and the name; for example,
			// no 2 gives 00124B0000000002 and Lamp 2. Room 1 is named Hall and room 2 Attic.
			GatewayLink.put(gateway, 3, no, GatewayLink.device(no, "00124B000000000" + no, 1, 256, 1, "Lamp " + no, 1));
			GatewayLink.put(gateway, 4, no, GatewayLink.room(no, no == 1 ? "Hall" : "Attic"));
		}
		// Copies the tables the devices and rooms were put in, 3 and 4, into the local database
		// that the screens read.
		GatewayLink.readTables(3, 4);
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/** A new scene with the devices of rows (ticked, action on). */
	private void newScene(String name, int... rows) throws Exception {
		SceneEditActivity edit = Robolectric.setupActivity(SceneEditActivity.class);
		((EditText) edit.findViewById(R.id.sceneName_et)).setText(name);
		LinearLayout devices = (LinearLayout) edit.findViewById(R.id.device_ll);
		// Each value in rows is a child index in device_ll, where 0 is the first device row.
		for (int r : rows) {
			((CheckBox) devices.getChildAt(r).findViewById(R.id.add_cb)).setChecked(true);
		}
		// Saving must finish the editor; finished asserts that it did.
		edit.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(edit));
	}

	/** The screen a row of a list opens, with the row's extras. */
	private static <T extends Activity> T opened(Activity list, Class<T> screen) throws Exception {
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// Waits until the list shows a row, clicks row 0, and builds the requested screen from the
		// intent that click started, so the screen receives that row's extras.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() > 0;
			}
		}));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Rooms and scenes added and edited (name, floor, picture, devices) are read back from the gateway. */
	@Test
	public void roomAndSceneSurviveAFreshTableRead() throws Exception {
		RoomEditActivity room = Robolectric.setupActivity(RoomEditActivity.class);
		((EditText) room.findViewById(R.id.roomName_et)).setText("Kitchen");
		((EditText) room.findViewById(R.id.floor_et)).setText("2");
		room.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(room));
		// Row 0 is Hall, room 1, which is checked below as renamed to Hallway.
		room = opened(Robolectric.setupActivity(RoomListActivity.class), RoomEditActivity.class);
		((EditText) room.findViewById(R.id.roomName_et)).setText("Hallway");
		room.choicePic(room.findViewById(R.id.pic_iv));
		((GridView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		room.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(room));
		// The new scene binds device row 1. The edit below also ticks row 0, which gives the two
		// binds checked at the end.
		newScene("Evening", 1);
		SceneEditActivity scene = opened(Robolectric.setupActivity(SceneListActivity.class), SceneEditActivity.class);
		((EditText) scene.findViewById(R.id.sceneName_et)).setText("Late");
		((CheckBox) ((LinearLayout) scene.findViewById(R.id.device_ll)).getChildAt(0).findViewById(R.id.add_cb)).setChecked(true);
		scene.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(scene));

		SQLiteDatabase db = new DBHelder(app).getWritableDatabase();
		// With the local room and scene tables emptied, the values checked below can only have
		// come back from the gateway.
		for (String table : new String[] { "floorAndRoom", "scene", "sceneBind" }) {
			db.delete(table, null, null);
		}
		db.close();
		GatewayLink.readTables(4, 5, 6);
		// Rooms 1 and 2 come from setUp, so the room added as Kitchen is expected as number 3.
		Room kitchen = new RoomDao(app).selRoomByRoomNo(3);
		assertEquals("Kitchen", kitchen.getName());
		assertEquals(2, kitchen.getFloorIndex());
		Room hall = new RoomDao(app).selRoomByRoomNo(1);
		assertEquals("Hallway", hall.getName());
		assertEquals(3, hall.getBak());
		assertEquals("Late", new SceneDao(app).selSceneBySceneNo(1).getSceneName());
		assertEquals(2, new SceneBindDao(app).selSceneBindInfosBySceneNo(1).size());
	}

	/** A device taken out of a scene on SceneBindInfoActivity, then the scene deleted on SceneListActivity. */
	@Test
	public void aDeviceLeavesASceneAndTheSceneIsDeleted() throws Exception {
		newScene("Night", 0);
		new DeviceStatusDao(app).updOffline(1, 1);
		// The screen is opened for scene 1, the only scene, made by newScene just above.
		SceneBindInfoActivity binds = Robolectric.buildActivity(SceneBindInfoActivity.class,
				new Intent(app, SceneBindInfoActivity.class).putExtra("sceneNo", 1)).setup().get();
		final ListView devices = (ListView) binds.findViewById(R.id.deviceList_lv);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return devices.getCount() == 1;
			}
		});
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.remove_tv).performClick();
		// Removal asks for confirmation in a popup, and the device leaves only after confirm_tv.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return devices.getCount() == 0;
			}
		}));
		// The bind row must be gone on the gateway too, not only from the local list.
		assertNull(gateway.row(6, 1));

		// the list opens with the scene tables as new as the gateway's
		GatewayLink.readTables(5, 6);
		SceneListActivity scenes = Robolectric.setupActivity(SceneListActivity.class);
		final ListView list = (ListView) scenes.findViewById(R.id.listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		// A long click on the row opens the confirm popup that deletes the scene.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 0;
			}
		}));
		assertNull(gateway.row(5, 1));
	}

	/** An empty name, a name another room has, and a floor that already holds ten rooms are refused with their messages. */
	@Test
	public void roomNamesAndFullFloorsGiveTheirMessages() throws Exception {
		// Rooms 3 to 12, ten in all, are put on floor 3, which fills it to the limit of 10 named
		// in floor_max_error.
		for (int no = 3; no < 13; no++) {
			Room room = GatewayLink.room(no, "Room " + no);
			room.setFloorIndex(3);
			GatewayLink.put(gateway, 4, no, room);
		}
		GatewayLink.readTables(4);
		RoomEditActivity edit = Robolectric.setupActivity(RoomEditActivity.class);
		String[] names = { "", "Hall", "Study" };
		// Each message pairs with the name at the same index.
		String[] messages = { edit.getString(R.string.device_name_null_error), edit.getString(R.string.name_repeat_error),
				String.format(edit.getString(R.string.floor_max_error), 10) };
		((EditText) edit.findViewById(R.id.floor_et)).setText("3");
		// The names are tried in turn: an empty one, Hall (room 1's name), and Study, which is new
		// but would go on the full floor 3.
		for (int i = 0; i < names.length; i++) {
			((EditText) edit.findViewById(R.id.roomName_et)).setText(names[i]);
			edit.findViewById(R.id.right_tv).performClick();
			// Running the looper lets the toast from the click be shown before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}
		// No room 13 reached the gateway and the editor is still open, so none of the three
		// attempts was saved.
		assertNull(gateway.row(4, 13));
		assertFalse(edit.isFinishing());
	}

	/** A timer and a linkage saved from their forms are kept by the gateway; the timer is deleted again. */
	@Test
	public void timerAndLinkageAreKeptByTheGateway() throws Exception {
		NewCrontabActivity timers = Robolectric.setupActivity(NewCrontabActivity.class);
		((EditText) timers.findViewById(R.id.name_et)).setText("Wake");
		((TimePicker) timers.findViewById(R.id.time_tp)).setCurrentHour(7);
		timers.findViewById(R.id.save_btn).performClick();
		final ListView crontabs = (ListView) timers.findViewById(R.id.listview);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return crontabs.getCount() == 1;
			}
		}));
		assertNotNull(gateway.row(9, 1));
		assertEquals(7, new CrontabDao(app).selAllCrontab().get(0).getHour());
		// The listener is called with a null view; only the position picks the timer to delete.
		crontabs.getOnItemLongClickListener().onItemLongClick(crontabs, null, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return crontabs.getCount() == 0;
			}
		}));
		assertNull(gateway.row(9, 1));

		// Adds a third device, named Door, and reads table 3 again so the linkage form can offer
		// it.
		GatewayLink.put(gateway, 3, 3, GatewayLink.device(3, "00124B0000000003", 0, 0, 40, "Door", 0));
		GatewayLink.readTables(3);
		NewLinkageListActivity linkages = Robolectric.setupActivity(NewLinkageListActivity.class);
		((EditText) linkages.findViewById(R.id.name_et)).setText("Door light");
		linkages.findViewById(R.id.save_btn).performClick();
		final ListView list = (ListView) linkages.findViewById(R.id.listview);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		}));
		Linkage linkage = new LinkageDao(app).selAllLinkage().get(0);
		// The saved linkage must point at device 3, the one added just above.
		assertEquals(3, linkage.getDeviceInfoNo());
		assertEquals("010007", linkage.getArmOrder());
		assertEquals("010008", linkage.getDisarmOrder());
		assertNotNull(gateway.row(15, 1));
	}

	/** A TV's action in a timer and in a linkage is picked on SelectTvActionActivity. */
	@Test
	public void tvActionsArePickedOnTheTvScreen() throws Exception {
		// The TV is device 3; device 4 is added with a null name.
		GatewayLink.put(gateway, 3, 3, GatewayLink.device(3, "00124B0000000003", 0, 0, 6, "TV", 0));
		GatewayLink.put(gateway, 3, 4, GatewayLink.device(4, "00124B0000000004", 0, 0, 40, null, 0));
		GatewayLink.readTables(3);
		SQLiteDatabase db = new DBHelder(app).getWritableDatabase();
		// Gives device 3 an infrared command whose code is the tag that pickTvPower clicks.
		db.execSQL("insert into deviceInfrared (deviceInfraredNo, deviceIndex, controlCommand, gatewayId) values (1, 3, '200001', ?)",
				new Object[] { GatewayLink.ID });
		db.close();

		NewCrontabActivity timers = Robolectric.setupActivity(NewCrontabActivity.class);
		((EditText) timers.findViewById(R.id.name_et)).setText("News");
		((Spinner) timers.findViewById(R.id.device_sp)).setSelection(2);
		timers.findViewById(R.id.save_btn).performClick();
		pickTvPower(timers);
		final ListView crontabs = (ListView) timers.findViewById(R.id.listview);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return crontabs.getCount() == 1;
			}
		}));
		// The timer's order is the code of the key picked on the TV screen.
		assertEquals("200001", new CrontabDao(app).selAllCrontab().get(0).getOrder());

		NewLinkageListActivity linkages = Robolectric.setupActivity(NewLinkageListActivity.class);
		((EditText) linkages.findViewById(R.id.name_et)).setText("Door TV");
		((Spinner) linkages.findViewById(R.id.arm_sp)).setSelection(2);
		linkages.findViewById(R.id.save_btn).performClick();
		pickTvPower(linkages);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return !new LinkageDao(app).selAllLinkage().isEmpty();
			}
		}));
		assertEquals("200001", new LinkageDao(app).selAllLinkage().get(0).getArmOrder());
	}

	/** On the TV screen that from opened: the power key. */
	private void pickTvPower(Activity from) throws Exception {
		// Takes the intent that from started and builds the TV screen from it, so the screen keeps
		// the caller's extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(SelectTvActionActivity.class.getName(), intent.getComponent().getClassName());
		final SelectTvActionActivity select = Robolectric.buildActivity(SelectTvActionActivity.class, intent).setup().get();
		// The key is found by its tag anywhere under background_ll.
		select.findViewById(R.id.background_ll).findViewWithTag("200001").performClick();
		// Calling bindIrEvent after the key is picked must finish the TV screen.
		select.bindIrEvent(null);
		assertTrue(finished(select));
	}

	@Test
	public void deletingARoomKeepsItsDevices() throws Exception {
		final RoomListActivity list = Robolectric.setupActivity(RoomListActivity.class);
		final ListView rooms = (ListView) list.findViewById(R.id.listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rooms.getCount() == 2;
			}
		});
		// the hall holds the lamps: refused
		rooms.getOnItemLongClickListener().onItemLongClick(rooms, rooms.getAdapter().getView(0, null, rooms), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(list.getString(R.string.room_has_device, "Hall"), ShadowToast.getTextOfLatestToast());
		// the empty attic goes
		rooms.getOnItemLongClickListener().onItemLongClick(rooms, rooms.getAdapter().getView(1, null, rooms), 1, 1);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return rooms.getCount() == 1;
			}
		}));
		assertNull(gateway.row(4, 2));
		assertNotNull(gateway.row(4, 1));
		// Both lamps still belong to room 1 after the attic is deleted.
		assertEquals(2, new DeviceInfoDao(app).selAllDevicesByRoomNo(1).size());
	}
}
