package cn.by88990.smarthome.backgroundmusic;

import static cn.by88990.smarthome.GatewayLink.finished;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.security.activity.BackGroundMusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.GatewayStandIn;
import standin.Music;

/** Background-music hosts through the gateway stand-in, after logging in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class BgMusicTest {

	private static final String ONE = "00124B0000000101", TWO = "00124B0000000102", OLD = "00124B0000000103";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	/** The stand-in holds a room with a one-zone host, both zones of a two-zone host and a type-7 host. */
	@Before
	public void logIn() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Living room"));
		GatewayLink.put(gateway, 4, 2, GatewayLink.room(2, "Hall"));
		GatewayLink.put(gateway, 3, 1, GatewayLink.device(1, ONE, 1, 1632, 272, "Music", 1));
		GatewayLink.put(gateway, 3, 2, GatewayLink.device(2, TWO, 1, 1632, 273, "Kitchen", 1));
		GatewayLink.put(gateway, 3, 3, GatewayLink.device(3, TWO, 2, 1632, 273, "Bedroom", 1));
		GatewayLink.put(gateway, 3, 4, GatewayLink.device(4, OLD, 1, 1632, 7, "Old music", 1));
		GatewayLink.logIn(() -> new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(4) != null);
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/** A screen opened as DeviceControlActivity opens it: the room's item in a Bundle under key. */
	private <T extends Activity> T open(Class<T> screen, String key, int no) {
		for (DeviceItem d : new DeviceItemDao(app).selSensorByRoomNoandtypes(1, new int[] { 272, 273, 7 })) {
			if (d.getDeviceNo() == no) {
				Intent intent = new Intent(app, screen);
				intent.putExtra(key, d);
				return Robolectric.buildActivity(screen, intent).setup().get();
			}
		}
		throw new AssertionError("no device " + no);
	}

	/** Taps a key and waits until the screen shows what the host reports. */
	private void tap(Activity screen, int key, final String shown) throws Exception {
		screen.findViewById(key).performClick();
		final TextView status = (TextView) screen.findViewById(R.id.status_tv);
		assertTrue(status.getText() + " instead of " + shown, GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().toString().equals(shown);
			}
		}, 5000));
	}

	/** A one-zone host is switched on playing, turned up and paused; the stand-in's state comes back on the screen. */
	@Test
	public void oneZoneHostPlaysAndTakesVolume() throws Exception {
		BgMusicPlayActivity music = open(BgMusicPlayActivity.class, "deviceitem", 1);
		assertEquals("Off", ((TextView) music.findViewById(R.id.status_tv)).getText().toString());
		tap(music, R.id.bmopenplay, "Playing, volume 15");
		tap(music, R.id.voicepluse, "Playing, volume 16");
		tap(music, R.id.music_pause, "On, volume 16");
		long[] zone = gateway.music.zone(ONE, 1);
		assertEquals(1, zone[Music.POWER]);
		assertEquals(0, zone[Music.PLAYING]);
		assertEquals(16, zone[Music.VOLUME]);
	}

	/** One zone of a two-zone host plays on its own keys, takes a mode and a source from the pop-ups; the other zone stays off. */
	@Test
	public void twoZoneHostTakesModeAndSource() throws Exception {
		TwoBgMusicPlayActivity music = open(TwoBgMusicPlayActivity.class, "deviceitem", 3);
		tap(music, R.id.bmopen, "On, volume 15");
		tap(music, R.id.music_play, "Playing, volume 15");
		tap(music, R.id.voicedecrease, "Playing, volume 14");
		pick(music, R.id.musicmodel, R.id.modelgridview, 2, Music.MODE);
		pick(music, R.id.musicsource, R.id.sourcelistview, 3, Music.SOURCE);
		assertEquals(0, gateway.music.zone(TWO, 1)[Music.POWER]);
	}

	/** Opens a pop-up, taps its item and waits for the host to take it; the item is shown chosen. */
	private void pick(Activity screen, int opener, int list, final int position, final int field) throws Exception {
		screen.findViewById(opener).performClick();
		AdapterView<?> items = (AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(list);
		items.getAdapter().getView(position, null, items).performClick();
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return gateway.music.zone(TWO, 2)[field] == position;
			}
		}, 5000));
		assertTrue(items.getAdapter().getView(position, null, items).isSelected());
	}

	/** A one-zone host is set up as a two-zone host under a new name in another room: the gateway's row and the local one take it. */
	@Test
	public void hostIsSetUpWithTwoZones() throws Exception {
		final BgMusicSetActivity set = open(BgMusicSetActivity.class, "deviceItem", 1);
		((EditText) set.findViewById(R.id.deviceName_et)).setText("Hall music");
		set.findViewById(R.id.twozone_rb).performClick();
		ListView rooms = (ListView) set.findViewById(R.id.room_lv);
		rooms.performItemClick(rooms.getAdapter().getView(1, null, rooms), 1, 1);
		set.findViewById(R.id.right_tv).performClick();
		assertTrue(finished(set));
		DeviceInfo d = new DeviceInfoDao(app).selectDeviceInfoByDeviceInfoNo(1);
		assertEquals("Hall music", d.getDeviceName());
		assertEquals(273, d.getDeviceType());
		assertEquals(2, d.getRoomNo());
		assertArrayEquals(GatewayLink.row(3, d), gateway.row(3, 1));
	}

	/** A type-7 host, opened with its extra musicdevice, is switched on and off. */
	@Test
	public void oldHostSwitchesOn() throws Exception {
		BackGroundMusicActivity music = open(BackGroundMusicActivity.class, "musicdevice", 4);
		tap(music, R.id.bmopen, "On, volume 15");
		tap(music, R.id.bmturnoff, "Off");
	}
}
