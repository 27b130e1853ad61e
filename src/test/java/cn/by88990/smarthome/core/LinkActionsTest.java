/*
 * Checks two building blocks against a gateway started by GatewayLink and marked logged in:
 * ReconnectAction, which reports through a broadcast, and TableOperate, which reports through
 * onResult. Both tests collect results as "flag/value" strings in one list and poll it with
 * idleUntil. Each assertion then checks only that a result is present, not the order in which
 * results came.
 */
package cn.by88990.smarthome.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.CustomControl;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.util.BroadcastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** The actions other screens build on: reconnecting, and writing the gateway's tables. */
@RunWith(RobolectricTestRunner.class)
public class LinkActionsTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	/**
	 * Filled from the receiver or from onResult, and read by resultIn.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/**
	 * True once the given string is in results within 10000 ms; false after that.
	 */
	private boolean resultIn(final String result) throws Exception {
		return GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.contains(result);
			}
		}, 10000);
	}

	/** A timed-out action reconnects with the stored gateway and is told 0 (flag 133) on its own code. */
	@Test
	public void reconnectLogsInAgainAndTellsTheWaitingAction() throws Exception {
		// The receiver listens on "dc", the same code passed to reconnect, so it hears only this
		// action's result.
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An extra that is missing reads as -1, so a broadcast without flag or event
				// cannot match "133/0".
				results.add(intent.getIntExtra("flag", -1) + "/" + intent.getIntExtra("event", -1));
			}
		}, app, "dc");
		new ReconnectAction(app).reconnect("dc", 2);
		assertTrue(resultIn("133/0"));
		// The first message the gateway received during the reconnect is "cl".
		assertEquals("cl", gateway.received.get(0));
	}

	/** A row written through TableOperate is kept by the gateway; adding it again under a taken number fails and the table is read back. */
	@Test
	public void tableWritesAndAReadAfterAClash() throws Exception {
		TableOperate operate = new TableOperate(app) {
			@Override
			public void onResult(String actionType, int flag, int result) {
				results.add(flag + "/" + result);
			}
		};
		CustomControl row = new CustomControl();
		row.setCustomcontrolid(5);
		row.setDeviceinfraredno(7);
		row.setName("Fan");
		operate.tableManage(row, 25, 0, "test");
		// The first write reports 132/0, and the gateway then holds row 5 of table 25.
		assertTrue(resultIn("132/0"));
		assertNotNull(gateway.row(25, 5));

		// The same row is sent again under number 5, which is already taken.
		operate.tableManage(row, 25, 0, "test");
		assertTrue(resultIn("10002/255"));
		// Both the clash result 10002/255 and 132/2 arrive after the repeated write.
		assertTrue(results.contains("132/2"));
		SQLiteDatabase db = new DBHelder(app).getReadableDatabase();
		// The local customname row for id 5 and this gateway still holds 7 and "Fan" after the
		// table is read back.
		Cursor c = db.rawQuery("select deviceInfraredNo, name from customname where id=5 and gatewayId=?", new String[] { GatewayLink.ID });
		assertTrue(c.moveToFirst());
		assertEquals(7, c.getInt(0));
		assertEquals("Fan", c.getString(1));
		c.close();
		db.close();
	}
}
