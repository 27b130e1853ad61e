package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.mina.MinaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** Logging in on the login screen through the gateway stand-in, and keeping the link. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginActivityTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	private ActivityController<GatewayLoginActivity> controller;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		controller = Robolectric.buildActivity(GatewayLoginActivity.class).setup();
		// the gateway's room row, as the stand-in keeps it: written by the app's row codec
		Room room = GatewayLink.room(3, "Kitchen");
		room.setFloorIndex(1);
		GatewayLink.put(gateway, 4, 3, room);
	}

	@After
	public void tearDown() {
		controller.destroy();
		GatewayLink.stop(gateway);
	}

	private void logIn(String name, String password) {
		GatewayLink.enter(controller.get(), name, password);
	}

	/** Logged in, the tables read, and the main screen opened in place of the login screen. */
	private boolean loggedInAndRead() throws Exception {
		boolean done = GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().isFinishing() && new VersionDao(app).selVersionByTableNo(4) != null;
			}
		}, 15000);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		return done;
	}

	private boolean toastShown(final int resId, long ms) throws Exception {
		return GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
			}
		}, ms);
	}

	/** The right password: the gateway is stored as the last login and its tables are copied into the database. */
	@Test
	public void rightPasswordStoresTheGatewayAndReadsItsTables() throws Exception {
		logIn(GatewayLink.ID, GatewayLink.PASSWORD);
		assertTrue(loggedInAndRead());
		Gateway stored = new GatewayDao(app).selLastLoginUser();
		assertEquals(GatewayLink.ID, stored.getUdpGatewayId());
		assertEquals(GatewayLink.PASSWORD, stored.getUdpPassword());
		assertEquals("127.0.0.1", stored.getUdpIp());
		SQLiteDatabase db = new DBHelder(app).getReadableDatabase();
		Cursor c = db.rawQuery("select name, floorIndex from floorAndRoom where gatewayId=? and floorAndRoomNo=3", new String[] { GatewayLink.ID });
		assertTrue(c.moveToFirst());
		assertEquals("Kitchen", c.getString(0));
		assertEquals(1, c.getInt(1));
		c.close();
		db.close();
	}

	/** A name that is not a gateway id logs in through the server (TCP); the reply names the gateway. */
	@Test
	public void userNameLogsInThroughTheServer() throws Exception {
		logIn(GatewayLink.USER, GatewayLink.PASSWORD);
		assertTrue(loggedInAndRead());
		Gateway stored = new GatewayDao(app).selLastLoginUser();
		assertEquals(GatewayLink.ID, stored.getUdpGatewayId());
		assertEquals(GatewayLink.USER, stored.getUserName());
		assertEquals(Collections.singletonList("cl"), gateway.received.subList(0, 1));
	}

	/** An empty field, a wrong password and a gateway that does not answer each end in their message, nothing stored. */
	@Test
	public void failuresEndInTheirMessages() throws Exception {
		logIn(GatewayLink.ID, "");
		assertTrue(toastShown(R.string.login_empty_error, 1000));
		assertTrue(gateway.received.isEmpty());

		logIn(GatewayLink.ID, "123456");
		assertTrue(toastShown(R.string.authentication_failed, 5000));

		gateway.close();
		logIn(GatewayLink.ID, GatewayLink.PASSWORD);
		assertTrue(toastShown(R.string.timeOut_error, 15000));
		assertEquals(null, new GatewayDao(app).selLastLoginUser());
	}

	/** Switching gateway (extra "event" -3) logs out: the link is stopped and the current gateway dropped. */
	@Test
	public void switchingGatewayLogsOut() {
		app.setGateway(new Gateway());
		Intent intent = new Intent(app, GatewayLoginActivity.class).putExtra("event", -3);
		Robolectric.buildActivity(GatewayLoginActivity.class, intent).setup().destroy();
		assertNull(app.getGateway());
		assertEquals(MinaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** When the gateway forgets the login (the link dropped), the heartbeat notices and the app logs in again. */
	@Test
	public void heartbeatLogsInAgainAfterTheLinkDrops() throws Exception {
		logIn(GatewayLink.ID, GatewayLink.PASSWORD);
		assertTrue(loggedInAndRead());
		MinaService.HEARTBEAT_SECONDS = 1;
		Intent hb = new Intent(Constat.long_connect_action);
		hb.putExtra("flag", 2);
		LocalBroadcastManager.getInstance(app).sendBroadcast(hb);
		gateway.forgetLogins();
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(gateway.received, "cl") == 2;
			}
		}, 15000));
		assertEquals(ReLoginPopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		final int rt = Collections.frequency(gateway.received, "rt");
		assertTrue("tables refreshed after the relogin", GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(gateway.received, "rt") > rt;
			}
		}, 5000));
	}
}
