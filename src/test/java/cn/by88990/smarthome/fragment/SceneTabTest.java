/*
 * Runs a scene from the scene tab of NewMainFragment against a GatewayStandIn. The test fills the
 * gateway's tables with one scene, two devices and a bind of that scene to each device, and then
 * has the app read those tables. It taps the first scene and waits until both devices report the
 * switched state. The gateway the test started is stopped in tearDown.
 */
package cn.by88990.smarthome.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBind;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** A scene tapped on the scene tab runs on the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneTabTest {

	private GatewayStandIn gateway;

	@After
	public void tearDown() {
		// JUnit runs this after the test even when the test fails, so the gateway it started is
		// always stopped.
		GatewayLink.stop(gateway);
	}

	@Test
	public void sceneBoundToTwoDevicesSwitchesBoth() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.asLoggedIn();
		Scene scene = new Scene();
		scene.setSceneNo(1);
		scene.setSceneName("All on");
		scene.setSceneId(1);
		scene.setGroupId(1);
		GatewayLink.put(gateway, 5, 1, scene);
		// Each pass puts device no and its bind to scene 1, so devices 1 and 2 get addresses
		// ending in 1 and 2, the same ones the final check asks about.
		for (int no = 1; no <= 2; no++) {
			GatewayLink.put(gateway, 3, no, GatewayLink.device(no, "00124B000000000" + no, 1, 0, 1, null, 0));
			SceneBind bind = new SceneBind();
			bind.setSceneBindNo(no);
			bind.setSceneIndex(1);
			bind.setDeviceIndex(no);
			bind.setOrder("010007");
			GatewayLink.put(gateway, 6, no, bind);
		}
		// Tables 3, 5 and 6 are read only after every row is in place, so what is read holds the
		// scene and both of its binds.
		GatewayLink.readTables(3, 5, 6);

		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewMainFragment()).commit();
		// Runs the commit at once, so the fragment's views, the scene grid among them, exist
		// before findViewById.
		host.getSupportFragmentManager().executePendingTransactions();
		AdapterView<?> scenes = (AdapterView<?>) host.findViewById(R.id.scene_gv);
		scenes.performItemClick(null, 0, 0);
		// Polls for up to 10000, the last argument, until both devices have a first state value of
		// 1; a device with no state yet counts as not switched.
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				long[] a = gateway.devices.state("00124B0000000001", 1), b = gateway.devices.state("00124B0000000002", 1);
				return a != null && a[0] == 1 && b != null && b[0] == 1;
			}
		}, 10000));
	}
}
