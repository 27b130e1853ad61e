package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.req.TableManagementReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/**
 * The room's device list (DeviceControlActivity) through the gateway stand-in, after logging in on
 * the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	private DeviceControlActivity screen;
	private ListView list;

	@Before
	public void logIn() throws Exception {
		gateway = GatewayLink.start();
		Room room = new Room();
		room.setRoomNo(1);
		room.setName("Living room");
		put(4, 1, room);
		device(1, 1, "Light");
		device(2, 0, "Dimmer");
		device(3, 32, "Colour light");
		device(4, 34, "Curtain");
		device(5, 71, "Window");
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
		GatewayLink.stop(gateway);
	}

	private void put(int table, int no, Object row) {
		byte[] tm = new TableManagementReq().getTableManagementReq(0, 0, table, row);
		gateway.put(table, no, Arrays.copyOfRange(tm, 12, tm.length));
	}

	private static String addr(int no) {
		return "00124B000000000" + no;
	}

	private void device(int no, int type, String name) {
		DeviceInfo d = new DeviceInfo();
		d.setDeviceInfoNo(no);
		d.setExtAddr(addr(no));
		d.setEndPoint(1);
		d.setDeviceType(type);
		d.setDeviceName(name);
		d.setRoomNo(1);
		put(3, no, d);
	}

	private long[] state(int no) {
		return gateway.devices.state(addr(no), 1);
	}

	private static boolean until(Callable<Boolean> done, long ms) throws Exception {
		return GatewayLink.idleUntil(done, ms);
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
		}, 5000));
	}

	private View row(int position, int id) {
		return list.getChildAt(position).findViewById(id);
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
		}, 5000));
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
		}, 5000));
		assertEquals(128, state(2)[1]);
		assertEquals(128, ((SeekBar) row(1, R.id.diming_seekbar)).getProgress());
		assertEquals(128, new DeviceStatusDao(app).selectDeviceInfoByDeviceInfoNo(2).getStatus());
	}

	/** A light the gateway does not have does not answer: the list gives the time-out message. */
	@Test
	public void aDeviceThatDoesNotAnswerTimesOut() throws Exception {
		new DBHelder(app).getWritableDatabase().execSQL("insert into deviceInfo (deviceInfoNo, extAddr, endPoint, deviceName, deviceType, roomNo, gatewayId)"
				+ " values (6, ?, 1, 'Far light', 1, 1, ?)", new Object[] { addr(6), GatewayLink.ID });
		new DeviceStatusDao(app).updStatus(6, 0, 0, 0);
		openRoom(6);
		row(5, R.id.switch_cb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.timeOut_error).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		assertEquals(null, state(6));
	}
}
