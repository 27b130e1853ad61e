package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.dao.DeleteDeviceDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceJoinInDao;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.req.ZigbeeNetReq;
import cn.by88990.smarthome.util.BroadcastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** Devices: a device given to the gateway joins; a node's local rows are deleted together. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	private static final String LAMP = "00124B0001A2B3C4";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		gateway.joining.add(LAMP + " 257 0 1 Lamp");
		Gateway g = new Gateway();
		g.setUdpGatewayId(GatewayLink.ID);
		g.setUdpPassword(GatewayLink.PASSWORD);
		app.setGateway(g);
		MinaService.setSocketType(SocketType.TCP, app);
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/** The join window opened ("zn"), the device asks to join, the app lets it in ("ae"), and table 3 brings it with its type. */
	@Test
	public void aDeviceGivenToTheGatewayJoinsAndIsStoredWithItsType() throws Exception {
		ZigbeeNetReq zn = new ZigbeeNetReq();
		zn.setDeviceAddress("0000000000000000");
		zn.setDuration(60);
		MinaService.send(zn.getReq());
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return gateway.row(3, 1) != null;
			}
		}, 10000));
		assertNotNull(new DeviceJoinInDao(app).selDeviceJoinIn(LAMP));

		final int[] read = { 0 };
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read[0] = intent.getIntExtra("event", -1);
			}
		}, app, "test");
		new ReadTables(app).read(new int[] { 3 }, "test", 1);
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return read[0] == 255;
			}
		}, 10000));
		List<DeviceInfo> lamp = new DeviceInfoDao(app).selDeviceByAddress(LAMP);
		assertEquals(1, lamp.size());
		assertEquals(0, lamp.get(0).getDeviceType());
		assertEquals(257, lamp.get(0).getAppDeviceId());
	}

	/** Deleting a node locally takes all its endpoints with their status and binds, and nothing of another node. */
	@Test
	public void deletingANodeTakesItsEndpointsAndTheirRows() {
		SQLiteDatabase db = new DBHelder(app).getWritableDatabase();
		String[][] rows = { { "1", LAMP }, { "2", LAMP }, { "3", "00124B0001A2B3C5" } };
		for (String[] r : rows) {
			db.execSQL("insert into deviceInfo (deviceInfoNo, extAddr, gatewayId) values (?,?,?)", new Object[] { r[0], r[1], GatewayLink.ID });
			db.execSQL("insert into deviceStatus (deviceInfoNo, gatewayId) values (?,?)", new Object[] { r[0], GatewayLink.ID });
			db.execSQL("insert into sceneBind (sceneBindNo, deviceIndex, gatewayId) values (?,?,?)", new Object[] { r[0], r[0], GatewayLink.ID });
		}
		db.close();

		new DeleteDeviceDao(app).deleteDeviceInfo(LAMP);

		assertEquals(0, new DeviceInfoDao(app).selDeviceByAddress(LAMP).size());
		assertEquals(1, count("deviceStatus"));
		assertEquals(1, count("sceneBind"));
		assertNotNull(new DeviceInfoDao(app).selectDeviceInfoByDeviceInfoNo(3));
	}

	private int count(String table) {
		SQLiteDatabase db = new DBHelder(app).getReadableDatabase();
		android.database.Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
