package cn.by88990.smarthome.fragment;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** A scene tapped on the scene tab runs on the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneTabTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	private boolean read;

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	private void put(int table, int index, Object row) {
		byte[] tm = new TableManagementReq().getTableManagementReq(0, 0, table, row);
		gateway.put(table, index, Arrays.copyOfRange(tm, 12, tm.length));
	}

	@Test
	public void sceneBoundToTwoDevicesSwitchesBoth() throws Exception {
		gateway = GatewayLink.start();
		Gateway g = new Gateway();
		g.setUdpGatewayId(GatewayLink.ID);
		app.setGateway(g);
		MinaService.setSocketType(SocketType.TCP, app);
		Scene scene = new Scene();
		scene.setSceneNo(1);
		scene.setSceneName("All on");
		scene.setSceneId(1);
		scene.setGroupId(1);
		put(5, 1, scene);
		for (int no = 1; no <= 2; no++) {
			DeviceInfo lamp = new DeviceInfo();
			lamp.setDeviceInfoNo(no);
			lamp.setExtAddr("00124B000000000" + no);
			lamp.setEndPoint(1);
			lamp.setDeviceType(1);
			put(3, no, lamp);
			SceneBind bind = new SceneBind();
			bind.setSceneBindNo(no);
			bind.setSceneIndex(1);
			bind.setDeviceIndex(no);
			bind.setOrder("010007");
			put(6, no, bind);
		}
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read = true;
			}
		}, app, "read");
		new ReadTables(app).read(new int[] { 3, 5, 6 }, "read", 1);
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return read;
			}
		}, 10000));

		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewMainFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		AdapterView<?> scenes = (AdapterView<?>) host.findViewById(R.id.scene_gv);
		scenes.performItemClick(null, 0, 0);
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				long[] a = gateway.devices.state("00124B0000000001", 1), b = gateway.devices.state("00124B0000000002", 1);
				return a != null && a[0] == 1 && b != null && b[0] == 1;
			}
		}, 10000));
	}
}
