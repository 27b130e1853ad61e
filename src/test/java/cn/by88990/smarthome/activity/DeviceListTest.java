package cn.by88990.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** The device list: the gateway's devices shown, a tap opens the edit screen, a node deleted on the gateway and here. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	private static final String LAMP = "00124B0001A2B3C4", SWITCH = "00124B0001A2B3C5";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;
	private boolean read;

	@Before
	public void setUp() throws Exception {
		gateway = GatewayLink.start();
		Gateway g = new Gateway();
		g.setUdpGatewayId(GatewayLink.ID);
		g.setUdpPassword(GatewayLink.PASSWORD);
		app.setGateway(g);
		MinaService.setSocketType(SocketType.TCP, app);
		// a lamp, and a switch with two endpoints
		String[] addr = { LAMP, SWITCH, SWITCH };
		for (int no = 1; no <= 3; no++) {
			DeviceInfo d = new DeviceInfo();
			d.setDeviceInfoNo(no);
			d.setExtAddr(addr[no - 1]);
			d.setEndPoint(no == 3 ? 2 : 1);
			d.setDeviceName(no == 1 ? "Lamp" : "Switch " + no);
			d.setAppDeviceId(no == 1 ? 257 : 256);
			d.setDeviceType(no == 1 ? 0 : 1);
			byte[] tm = new TableManagementReq().getTableManagementReq(0, 0, 3, d);
			gateway.put(3, no, Arrays.copyOfRange(tm, 12, tm.length));
		}
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read = true;
			}
		}, app, "read");
		new ReadTables(app).read(new int[] { 3 }, "read", 1);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return read;
			}
		}));
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	private static boolean until(Callable<Boolean> done) throws Exception {
		return GatewayLink.idleUntil(done, 10000);
	}

	private static boolean rows(final ListView list, final int n) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	private static void longPress(DeviceInfoListActivity screen, ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		screen.onItemLongClick(list, row, position, position);
	}

	@Test
	public void theListShowsTheDevicesOpensOneAndDeletesNodes() throws Exception {
		// device management in the installation settings
		InstallSetActivity settings = Robolectric.setupActivity(InstallSetActivity.class);
		shadowOf((ListView) settings.findViewById(R.id.more_lv)).performItemClick(2);
		DeviceInfoListActivity screen = Robolectric.buildActivity(DeviceInfoListActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		assertTrue(rows(list, 3));
		screen.findViewById(R.id.right_tv).performClick();
		assertEquals(-1, shadowOf(screen).getNextStartedActivity().getIntExtra("entrance", 0));

		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(SecondDoorSetActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(LAMP, ((DeviceItem) edit.getSerializableExtra("deviceItem")).getExtAddr());

		// the switch: both endpoints are listed for deleting together
		longPress(screen, list, 1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.devices_lv)).getAdapter().getCount());
		popup.getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(rows(list, 1));
		assertEquals(0, new DeviceInfoDao(app).selDeviceByAddress(SWITCH).size());

		// the lamp: confirmed in the dialog
		longPress(screen, list, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(rows(list, 0));
		for (int no = 1; no <= 3; no++) {
			assertEquals(null, gateway.row(3, no));
		}
	}
}
