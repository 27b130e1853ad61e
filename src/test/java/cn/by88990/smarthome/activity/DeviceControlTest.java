package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceStatus;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.rgb.NewRgbActivity;
import cn.by88990.smarthome.security.activity.NewCurtainActivity;
import cn.by88990.smarthome.security.activity.OpenWindowMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Devices;
import standin.GatewayStandIn;

/**
 * Device control through the gateway stand-in: the app logs in on the login screen, reads the
 * room and its devices with their states, and the room's device list (DeviceControlActivity) and
 * the screens its rows open control them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	private DeviceControlActivity screen;
	private ListView list;

	@Before
	public void logIn() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Living room"));
		String[] names = { "Light", "Dimmer", "Colour light", "Curtain", "Window" };
		int[] types = { 1, 0, 32, 34, 71 };
		for (int no = 1; no <= 5; no++) {
			GatewayLink.put(gateway, 3, no, GatewayLink.device(no, addr(no), 1, 0, types[no - 1], names[no - 1], 1));
		}
		// the main screen that the login opened is not part of these tests
		GatewayLink.logIn(() -> new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(5) != null);
	}

	@After
	public void tearDown() {
		Devices.travelMs = 3000;
		GatewayLink.stop(gateway);
	}

	private static String addr(int no) {
		return "00124B000000000" + no;
	}

	private long[] state(int no) {
		return gateway.devices.state(addr(no), 1);
	}

	/** Opens the room's device list as the control tab does, with the room. */
	private void openRoom(final int rows) throws Exception {
		Intent intent = new Intent(app, DeviceControlActivity.class);
		intent.putExtra("room", new RoomDao(app).selRoomByRoomNo(1));
		screen = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
		list = (ListView) screen.findViewById(R.id.light_lv);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == rows;
			}
		}));
	}

	private View row(int position, int id) {
		return list.getChildAt(position).findViewById(id);
	}

	/** Taps a row of the list and starts the screen it opens, with the extras it was given. */
	private <T extends Activity> T tapRow(int position, Class<T> opened) throws Exception {
		list.performItemClick(list.getChildAt(position), position, position);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		}));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(opened.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(opened, intent).setup().get();
	}

	/** A light is switched on and a dimmer set to half: both reach the stand-in and come back as the rows' state. */
	@Test
	public void switchAndDimmerShowTheGatewaysState() throws Exception {
		openRoom(5);
		assertFalse(((CheckBox) row(0, R.id.switch_cb)).isChecked());
		row(0, R.id.switch_cb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ((CheckBox) row(0, R.id.switch_cb)).isChecked();
			}
		}));
		assertEquals(1, state(1)[0]);
		assertEquals(R.drawable.lightc, shadowOf(((ImageView) row(0, R.id.light_iv)).getDrawable()).getCreatedFromResId());

		SeekBar dimmer = (SeekBar) row(1, R.id.diming_seekbar);
		SeekBar.OnSeekBarChangeListener slide = shadowOf(dimmer).getOnSeekBarChangeListener();
		slide.onStartTrackingTouch(dimmer);
		dimmer.setProgress(128);
		slide.onStopTrackingTouch(dimmer);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(((ImageView) row(1, R.id.dim_light_iv)).getDrawable()).getCreatedFromResId() == R.drawable.dim_light_open;
			}
		}));
		assertEquals(128, state(2)[1]);
		assertEquals(128, ((SeekBar) row(1, R.id.diming_seekbar)).getProgress());
		assertEquals(128, new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(2).getStatus());
	}

	/** A colour light is switched on and given a colour and a warmth; the stand-in's state comes back on its screen. */
	@Test
	public void colourLightTakesItsColourAndWarmth() throws Exception {
		openRoom(5);
		NewRgbActivity rgb = tapRow(2, NewRgbActivity.class);
		final CheckBox power = (CheckBox) rgb.findViewById(R.id.switch_cb);
		final SeekBar hue = (SeekBar) rgb.findViewById(R.id.hue_seekbar), warmth = (SeekBar) rgb.findViewById(R.id.warm_seekbar);
		assertFalse(power.isChecked());
		power.performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return state(3)[0] == 1 && new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(3).getStatus() == 255;
			}
		}));
		for (final SeekBar bar : new SeekBar[] { hue, warmth }) {
			bar.setProgress(bar == hue ? 170 : 60);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			assertTrue(until(new Callable<Boolean>() {
				public Boolean call() {
					DeviceStatus s = new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(3);
					return bar == hue ? s.getHue() == 170 : s.getSaturation() == 60;
				}
			}));
		}
		assertEquals(170, state(3)[2]);
		assertEquals(60, state(3)[3]);
		// switched off: the screen shows what the gateway reported, colour and warmth kept
		hue.setProgress(0);
		power.performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return !power.isChecked() && hue.getProgress() == 170 && warmth.getProgress() == 60;
			}
		}));
		assertEquals(0, state(3)[0]);
	}

	/** A curtain opens on the way and stops where it is: the stand-in holds it there and the screen shows it. */
	@Test
	public void curtainStopsOnTheWay() throws Exception {
		openRoom(5);
		NewCurtainActivity curtain = tapRow(3, NewCurtainActivity.class);
		final TextView status = (TextView) curtain.findViewById(R.id.status_tv);
		assertEquals(app.getString(R.string.curtain_closed), status.getText().toString());
		curtain.findViewById(R.id.open_bt).performClick();
		Thread.sleep(600);
		curtain.findViewById(R.id.stop_bt).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().toString().startsWith("Stopped");
			}
		}));
		long position = state(4)[4];
		assertTrue(position > 0 && position < 100);
		assertEquals(app.getString(R.string.curtain_stopped, position), status.getText().toString());
		assertEquals(position, new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(4).getStatus());
	}

	/** A window opener plays its animation while it opens and shows it open when the stand-in reports it there. */
	@Test
	public void windowOpenerOpens() throws Exception {
		Devices.travelMs = 500;
		openRoom(5);
		OpenWindowMachine window = tapRow(4, OpenWindowMachine.class);
		ImageView picture = (ImageView) window.findViewById(R.id.curtain_iv);
		window.findViewById(R.id.open_bt).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(5).getStatus() == 100;
			}
		}));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.open_windowmachine, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(R.string.curtain_open), ((TextView) window.findViewById(R.id.status_tv)).getText().toString());
	}

	/** A light the gateway does not have does not answer: the list gives the time-out message. */
	@Test
	public void aDeviceThatDoesNotAnswerTimesOut() throws Exception {
		new DBHelder(app).getWritableDatabase().execSQL("insert into deviceInfo (deviceInfoNo, extAddr, endPoint, deviceName, deviceType, roomNo, gatewayId)"
				+ " values (6, ?, 1, 'Far light', 1, 1, ?)", new Object[] { addr(6), GatewayLink.ID });
		new DeviceStatusDao(app).updStatus(6, 0, 0, 0);
		openRoom(6);
		row(5, R.id.switch_cb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.timeOut_error).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		assertEquals(null, state(6));
	}
}
