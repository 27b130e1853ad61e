package cn.by88990.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import cn.by88990.smarthome.activity.GatewayLoginActivity;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.GatewayStandIn;

/** For the start and the tests: the gateway stand-in on loopback with the app pointed at it. */
public class GatewayLink {

	public static final String ID = "0123456789ABCDEF01234567";
	public static final String PASSWORD = "888888";
	public static final String USER = "home";

	/**
	 * Starts a stand-in and points Constat's addresses and ports at it. LocalBroadcastManager keeps
	 * the first test's application and its receivers in a static: each test starts with a new one.
	 */
	public static GatewayStandIn start() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		GatewayStandIn gateway = new GatewayStandIn(ID, PASSWORD, USER, 0, 0);
		Constat.UDP_BROADCAST_HOST = "127.0.0.1";
		Constat.UDP_PORT = gateway.udpPort();
		Constat.TCP_SERVER_HOST = "127.0.0.1";
		Constat.TCP_SERVER_PORT = gateway.tcpPort();
		return gateway;
	}

	/** Stops the stand-in and the app's link (MinaService's onDestroy). */
	public static void stop(GatewayStandIn gateway) {
		gateway.close();
		Robolectric.buildService(MinaService.class).create().destroy();
		MinaService.UDP_HOST = null;
		MinaService.HEARTBEAT_SECONDS = 30;
	}

	/**
	 * Runs the main looper until done is true, at most ms milliseconds; its clock goes on with the
	 * real one, so the app's resend and timeout messages come due.
	 */
	public static boolean idleUntil(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** idleUntil with the tests' usual bound, 10 s. */
	public static boolean until(Callable<Boolean> done) throws Exception {
		return idleUntil(done, 10000);
	}

	/** Waits (10 s at most) until the screen finishes. */
	public static boolean finished(final Activity screen) throws Exception {
		return until(() -> screen.isFinishing());
	}

	/** Types name and password on the login screen and taps its login button. */
	public static void enter(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.gatewayId_et)).setText(name);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Logs in on a new login screen: see {@link #logIn(ActivityController, Callable)}. */
	public static Intent logIn(Callable<Boolean> ready) throws Exception {
		return logIn(Robolectric.buildActivity(GatewayLoginActivity.class).setup(), ready);
	}

	/**
	 * Logs in on the login screen with the stand-in's id and password, waits until the screen has
	 * read the tables and finished and ready holds, and closes it; returns the main screen's intent,
	 * which the login screen started (taken off the started-activity queue).
	 */
	public static Intent logIn(final ActivityController<? extends Activity> login, final Callable<Boolean> ready) throws Exception {
		enter(login.get(), ID, PASSWORD);
		assertTrue(idleUntil(() -> login.get().isFinishing() && ready.call(), 15000));
		Intent main = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		login.destroy();
		return main;
	}

	/** The app as after a login through the server, without the login screen: the stand-in's gateway current, the link on TCP. */
	public static void asLoggedIn() {
		Gateway gateway = new Gateway();
		gateway.setUdpGatewayId(ID);
		gateway.setUdpPassword(PASSWORD);
		BoYunApplication.getInstance().setGateway(gateway);
		MinaService.setSocketType(SocketType.TCP, BoYunApplication.getInstance());
	}

	/** Reads tables from the stand-in into the database, as after a login, and waits until it is done. */
	public static void readTables(int... tables) throws Exception {
		final boolean[] read = new boolean[1];
		BroadcastReceiver done = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read[0] = true;
			}
		};
		Context app = BoYunApplication.getInstance();
		BroadcastUtil.recBroadcast(done, app, "read");
		new ReadTables(app).read(tables, "read", 1);
		assertTrue(until(() -> read[0]));
		BroadcastUtil.unregisterBroadcast(done, app);
	}

	/** A row object as the app writes it into table ("tm" less its head): the bytes the stand-in keeps. */
	public static byte[] row(int table, Object row) {
		byte[] tm = new TableManagementReq().getTableManagementReq(0, 0, table, row);
		return Arrays.copyOfRange(tm, 12, tm.length);
	}

	/** Puts a row object into the stand-in's table under index no. */
	public static void put(GatewayStandIn gateway, int table, int no, Object row) {
		gateway.put(table, no, row(table, row));
	}

	/** A device's row (table 3). */
	public static DeviceInfo device(int no, String extAddr, int endPoint, int appDeviceId, int type, String name, int roomNo) {
		DeviceInfo d = new DeviceInfo();
		d.setDeviceInfoNo(no);
		d.setExtAddr(extAddr);
		d.setEndPoint(endPoint);
		d.setAppDeviceId(appDeviceId);
		d.setDeviceType(type);
		d.setDeviceName(name);
		d.setRoomNo(roomNo);
		return d;
	}

	/** A room's row (table 4). */
	public static Room room(int no, String name) {
		Room room = new Room();
		room.setRoomNo(no);
		room.setName(name);
		return room;
	}
}
