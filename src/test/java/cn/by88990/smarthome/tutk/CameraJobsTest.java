package cn.by88990.smarthome.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.req.TableManagementReq;

import com.tutk.IOTC.Camera;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

/** Camera jobs that go through the gateway's camera table (10): edit. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		Gateway g = new Gateway();
		g.setUdpGatewayId(GatewayLink.ID);
		g.setUdpPassword(GatewayLink.PASSWORD);
		app.setGateway(g);
		MinaService.setSocketType(SocketType.TCP, app);
		Camera.clearDevices();
		Camera.init();
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	/** A camera row (type 6) on the gateway, read into the local table as the app reads it. */
	private void storeCamera(int no, String uid, String pwd, String name) throws Exception {
		OCamera c = new OCamera();
		c.setIndex(no);
		c.setType(6);
		c.setUid(uid);
		c.setUser("admin");
		c.setPassword(pwd);
		c.setName(name);
		c.setRoomNo(1);
		c.setUrl("");
		c.setIp("");
		byte[] tm = new TableManagementReq().getTableManagementReq(0, 0, 10, c);
		gateway.put(10, no, Arrays.copyOfRange(tm, 12, tm.length));
		new ReadTables(app).read(new int[] { 10 }, "test", 1);
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new CameraDao(app).selAllCameraNos().size() > 0;
			}
		}, 10000));
	}

	/** The settings screen saves a new name and password in the gateway's camera table and the local copy. */
	@Test
	public void editSavesNameAndPassword() throws Exception {
		storeCamera(1, "CAM0001", "888888", "Door");
		final EditCDeviceActivity activity = Robolectric.buildActivity(EditCDeviceActivity.class,
				CameraViewsTest.cameraIntent(EditCDeviceActivity.class, "CAM0001", "888888")).setup().get();
		((EditText) activity.findViewById(R.id.name_et)).setText("Gate");
		((EditText) activity.findViewById(R.id.pwd_et)).setText("123456");
		activity.findViewById(R.id.right_tv).performClick();
		assertTrue(GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Gate".equals(new CameraDao(app).selCameraByCameraNo(1).getName());
			}
		}, 10000));
		assertTrue(activity.isFinishing());
		assertEquals("123456", new CameraDao(app).selCameraByUid("CAM0001").getPassword());
		assertEquals("Gate", TableManagementReq.readRow(10, 1, gateway.row(10, 1), 0).getAsString("name"));
	}
}
