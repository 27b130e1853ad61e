package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.TextView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.DeviceStatus;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.DeviceItemDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.req.TableManagementReq;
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
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Devices;
import standin.GatewayStandIn;

/** Device control through the gateway stand-in, after logging in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	private static final String CURTAIN = "00124B0000000004";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	/** The stand-in holds a room and its devices; the app logs in and reads them with their states. */
	@Before
	public void logIn() throws Exception {
		gateway = GatewayLink.start();
		Room room = new Room();
		room.setRoomNo(1);
		room.setName("Living room");
		put(4, 1, room);
		device(1, "00124B0000000001", 1, "Light");
		device(2, "00124B0000000002", 0, "Dimmer");
		device(3, "00124B0000000003", 32, "Colour light");
		device(4, CURTAIN, 34, "Curtain");
		device(5, "00124B0000000005", 71, "Window");
		GatewayLoginActivity login = Robolectric.setupActivity(GatewayLoginActivity.class);
		((EditText) login.findViewById(R.id.gatewayId_et)).setText(GatewayLink.ID);
		((EditText) login.findViewById(R.id.password_et)).setText(GatewayLink.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return app.getGateway() != null && new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(5) != null;
			}
		}, 15000));
	}

	@After
	public void tearDown() {
		Devices.travelMs = 3000;
		GatewayLink.stop(gateway);
	}

	private void put(int table, int no, Object row) {
		byte[] tm = new TableManagementReq().getTableManagementReq(0, 0, table, row);
		gateway.put(table, no, Arrays.copyOfRange(tm, 12, tm.length));
	}

	private void device(int no, String extAddr, int type, String name) {
		DeviceInfo d = new DeviceInfo();
		d.setDeviceInfoNo(no);
		d.setExtAddr(extAddr);
		d.setEndPoint(1);
		d.setDeviceType(type);
		d.setDeviceName(name);
		d.setRoomNo(1);
		put(3, no, d);
	}

	private static boolean until(Callable<Boolean> done, long ms) throws Exception {
		return GatewayLink.idleUntil(done, ms);
	}

	private DeviceItem item(int no) {
		for (DeviceItem d : new DeviceItemDao(app).selSensorByRoomNoandtypes(1, new int[] { 0, 1, 32, 34, 71, 4 })) {
			if (d.getDeviceNo() == no) {
				return d;
			}
		}
		return null;
	}

	private <T extends android.app.Activity> T open(Class<T> screen, String key, int no) {
		Intent intent = new Intent(app, screen);
		intent.putExtra(key, item(no));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A curtain opens on the way and stops where it is: the stand-in holds it there and the screen shows it. */
	@Test
	public void curtainStopsOnTheWay() throws Exception {
		final NewCurtainActivity curtain = open(NewCurtainActivity.class, "curtaindevice", 4);
		final TextView status = (TextView) curtain.findViewById(R.id.status_tv);
		assertEquals(app.getString(R.string.curtain_closed), status.getText().toString());
		curtain.findViewById(R.id.open_bt).performClick();
		Thread.sleep(600);
		curtain.findViewById(R.id.stop_bt).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().toString().startsWith("Stopped");
			}
		}, 5000));
		long position = gateway.devices.state(CURTAIN, 1)[4];
		assertTrue(position > 0 && position < 100);
		assertEquals(app.getString(R.string.curtain_stopped, position), status.getText().toString());
		assertEquals(position, new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(4).getStatus());
	}

	/** A colour light is switched on and given a colour and a warmth; the stand-in's state comes back on the screen. */
	@Test
	public void colourLightTakesItsColourAndWarmth() throws Exception {
		Intent intent = new Intent(app, NewRgbActivity.class);
		intent.putExtra("deviceInfo", new DeviceInfoDao(app).selectDeviceInfoByDeviceInfoNo(3));
		NewRgbActivity rgb = Robolectric.buildActivity(NewRgbActivity.class, intent).setup().get();
		final CheckBox power = (CheckBox) rgb.findViewById(R.id.switch_cb);
		final SeekBar hue = (SeekBar) rgb.findViewById(R.id.hue_seekbar), warmth = (SeekBar) rgb.findViewById(R.id.warm_seekbar);
		assertFalse(power.isChecked());
		power.performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return gateway.devices.state("00124B0000000003", 1)[0] == 1 && new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(3).getStatus() == 255;
			}
		}, 5000));
		for (SeekBar bar : new SeekBar[] { hue, warmth }) {
			bar.setProgress(bar == hue ? 170 : 60);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			final SeekBar b = bar;
			assertTrue(until(new Callable<Boolean>() {
				public Boolean call() {
					DeviceStatus s = new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(3);
					return b == hue ? s.getHue() == 170 : s.getSaturation() == 60;
				}
			}, 5000));
		}
		long[] state = gateway.devices.state("00124B0000000003", 1);
		assertEquals(170, state[2]);
		assertEquals(60, state[3]);
		// the screen shows what the gateway reported
		hue.setProgress(0);
		rgb.findViewById(R.id.switch_cb).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return !power.isChecked() && hue.getProgress() == 170 && warmth.getProgress() == 60;
			}
		}, 5000));
		assertEquals(0, gateway.devices.state("00124B0000000003", 1)[0]);
	}

	/** A window opener plays its animation while it opens and shows it open when the stand-in reports it there. */
	@Test
	public void windowOpenerOpens() throws Exception {
		Devices.travelMs = 500;
		OpenWindowMachine window = open(OpenWindowMachine.class, "openwindow", 5);
		final ImageView picture = (ImageView) window.findViewById(R.id.curtain_iv);
		window.findViewById(R.id.open_bt).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(5).getStatus() == 100;
			}
		}, 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.open_windowmachine, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(R.string.curtain_open), ((TextView) window.findViewById(R.id.status_tv)).getText().toString());
	}

	/** A device the gateway does not have does not answer: the screen gives the time-out message. */
	@Test
	public void aDeviceThatDoesNotAnswerTimesOut() throws Exception {
		new DBHelder(app).getWritableDatabase().execSQL("insert into deviceInfo (deviceInfoNo, extAddr, endPoint, deviceName, deviceType, roomNo, gatewayId)"
				+ " values (6, '00124B0000000006', 1, 'Far curtain', 34, 1, ?)", new Object[] { GatewayLink.ID });
		new DeviceStatusDao(app).updStatus(6, 0, 0, 0);
		NewCurtainActivity curtain = open(NewCurtainActivity.class, "curtaindevice", 6);
		curtain.findViewById(R.id.close_bt).performClick();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.timeOut_error).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		assertEquals(null, gateway.devices.state("00124B0000000006", 1));
	}
}
