package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Alarm;
import cn.by88990.smarthome.bo.AlarmList;
import cn.by88990.smarthome.dao.AlarmDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.dao.RoomDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import standin.GatewayStandIn;

/**
 * Alarms through the gateway stand-in: its sensors' alarms are stored under each sensor and
 * announced (the notification opens the new alarms), listed by sensor and deleted one by one; in
 * the room's devices a sensor disarmed at its row is not announced and a thermometer shows its
 * reading.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	private static final String DOOR = "00124B00000000D1", MOTION = "00124B00000000D2", THERMOMETER = "00124B00000000D3";

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	private ShadowNotificationManager notifications;

	@Before
	public void logIn() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Hall"));
		GatewayLink.put(gateway, 3, 1, GatewayLink.device(1, DOOR, 1, 0, 40, "Door", 1));
		GatewayLink.put(gateway, 3, 2, GatewayLink.device(2, MOTION, 1, 0, 41, "Motion", 1));
		GatewayLink.put(gateway, 3, 3, GatewayLink.device(3, THERMOMETER, 1, 0, 37, "Thermometer", 1));
		gateway.devices.reading(THERMOMETER, 1, 2356);
		GatewayLink.logIn(() -> new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(3) != null);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/** The stand-in's sensor goes off; waits until the app has stored as many alarms. */
	private void alarm(String extAddr, final int stored) throws Exception {
		assertTrue(gateway.alarms.alarm(extAddr));
		assertTrue(GatewayLink.idleUntil(() -> new AlarmDao(app).selNewAlarms(1).size() + new AlarmDao(app).selNewAlarms(0).size() == stored, 5000));
	}

	/** Two sensors go off: each alarm is stored under its sensor and announced; the notification opens the new alarms, which are read once left. */
	@Test
	public void alarmsAreStoredUnderTheirSensorAndAnnounced() throws Exception {
		alarm(DOOR, 1);
		alarm(MOTION, 2);
		List<Alarm> stored = new AlarmDao(app).selNewAlarms(1);
		assertEquals(2, stored.get(0).getDeviceInfoNo());
		assertEquals(1, stored.get(1).getDeviceInfoNo());
		assertTrue(GatewayLink.idleUntil(() -> notifications.size() == 2, 5000));
		Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
		ActivityController<AlarmLogAcitvity> log = Robolectric.buildActivity(AlarmLogAcitvity.class, open).setup();
		final ListView list = (ListView) log.get().findViewById(R.id.alarmlog_lv);
		assertTrue(GatewayLink.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
		assertEquals("Motion", ((AlarmList) list.getAdapter().getItem(0)).getDeviceName());
		log.pause().stop().destroy();
		assertEquals(0, new AlarmDao(app).selNewAlarms(1).size());
	}

	/** The alarm records list the alarms by sensor (the newest first); one deleted from the second sensor goes, here and on the gateway, and the other stays. */
	@Test
	public void oneAlarmIsDeleted() throws Exception {
		alarm(DOOR, 1);
		alarm(MOTION, 2);
		ActivityController<AlarmInfoActivity> records = Robolectric.buildActivity(AlarmInfoActivity.class).setup();
		final ExpandableListView list = (ExpandableListView) records.get().findViewById(R.id.AlarmInfo_lv);
		assertTrue(GatewayLink.idleUntil(() -> list.getExpandableListAdapter() != null, 5000));
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Door", ((AlarmList) list.getExpandableListAdapter().getGroup(1)).getDeviceName());
		list.expandGroup(1);
		ListAdapter rows = list.getAdapter();
		list.performItemClick(rows.getView(2, null, list), 2, rows.getItemId(2));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(GatewayLink.idleUntil(() -> gateway.row(17, 1) == null, 5000));
		assertNotNull(gateway.row(17, 2));
		List<AlarmList> left = new AlarmDao(app).selAlarms(-1);
		assertEquals(1, left.size());
		assertEquals("Motion", left.get(0).getDeviceName());
		records.pause().stop().destroy();
	}

	/** The room's devices as the control tab opens them, once its rows are there. */
	private ListView room(ActivityController<DeviceControlActivity> control) throws Exception {
		final ListView list = (ListView) control.setup().get().findViewById(R.id.light_lv);
		assertTrue(GatewayLink.idleUntil(() -> list.getChildCount() == 3, 5000));
		return list;
	}

	/** The door sensor is disarmed at its row: its next alarm is stored, marked, and not announced; the motion sensor's still is. */
	@Test
	public void aDisarmedSensorIsNotAnnounced() throws Exception {
		ActivityController<DeviceControlActivity> control = Robolectric.buildActivity(DeviceControlActivity.class,
				new Intent(app, DeviceControlActivity.class).putExtra("room", new RoomDao(app).selRoomByRoomNo(1)));
		final ListView list = room(control);
		list.getChildAt(0).findViewById(R.id.fivealarm_off).performClick();
		assertTrue(GatewayLink.idleUntil(() -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.fivesensor_iv)).getDrawable())
				.getCreatedFromResId() == R.drawable.sensor_disarmed, 5000));
		alarm(DOOR, 1);
		alarm(MOTION, 2);
		assertTrue(GatewayLink.idleUntil(() -> notifications.size() == 1, 5000));
		assertNotNull(notifications.getNotification("MinaService", 2));
		assertEquals(1, new AlarmDao(app).selAlarms(-1).get(1).getAlarms().get(0).getDisarmFlag());
		control.pause().stop().destroy();
	}

	/** The thermometer's row shows the reading its sensor reported, with its tip. */
	@Test
	public void aThermometerShowsItsReading() throws Exception {
		ActivityController<DeviceControlActivity> control = Robolectric.buildActivity(DeviceControlActivity.class,
				new Intent(app, DeviceControlActivity.class).putExtra("room", new RoomDao(app).selRoomByRoomNo(1)));
		View row = room(control).getChildAt(2);
		assertEquals("23.56°C", ((TextView) row.findViewById(R.id.sixenvironment_text)).getText().toString());
		assertEquals("Normal", ((TextView) row.findViewById(R.id.sixenvironmenttip)).getText().toString());
		control.pause().stop().destroy();
	}
}
