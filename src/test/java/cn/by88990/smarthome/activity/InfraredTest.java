package cn.by88990.smarthome.activity;

import static cn.by88990.smarthome.GatewayLink.finished;
import static cn.by88990.smarthome.GatewayLink.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.by88990.smarthome.GatewayLink;
import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.dao.DeviceInfraredDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.security.activity.TVActivity;
import cn.by88990.smarthome.util.BroadcastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.GatewayStandIn;

/**
 * Infrared appliances through the gateway stand-in, after logging in: an IR transmitter (1) with a
 * TV (2), a custom remote (3) and an air conditioner (6) on it, a ZigBee remote (4) and a light (5).
 */
@RunWith(RobolectricTestRunner.class)
public class InfraredTest {

	private static final String IR = "00124B00000000A1";
	private final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
	private GatewayStandIn gateway;

	@Before
	public void logIn() throws Exception {
		gateway = GatewayLink.start();
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Living room"));
		GatewayLink.put(gateway, 3, 1, GatewayLink.device(1, IR, 1, 255, 26, "Transmitter", 1));
		GatewayLink.put(gateway, 3, 2, GatewayLink.device(2, IR, 1, 255, 6, "TV", 1));
		GatewayLink.put(gateway, 3, 3, GatewayLink.device(3, IR, 1, 255, 555, "Custom", 1));
		GatewayLink.put(gateway, 3, 4, GatewayLink.device(4, "00124B00000000B1", 1, 6, 23, "Remote", 1));
		GatewayLink.put(gateway, 3, 5, GatewayLink.device(5, "00124B00000000C1", 1, 1, 1, "Light", 1));
		GatewayLink.put(gateway, 3, 6, GatewayLink.device(6, IR, 1, 255, 5, "Air conditioner", 1));
		// the main screen it opened is not part of these tests; its receivers would outlive the test
		GatewayLink.logIn(() -> new DeviceStatusDao(app).selectIrDeviceStatus(2) == 1);
	}

	@After
	public void tearDown() {
		GatewayLink.stop(gateway);
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The screen that from started last, started with its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent).get();
	}

	/** Waits for the learn screen to get the stand-in's code; its result. */
	private Intent learned(IrLearnActivity learn) throws Exception {
		assertTrue(finished(learn));
		assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		return shadowOf(learn).getResultIntent();
	}

	/** The TV's power key, learned on the TV setup screen. */
	private void learnTvPower() throws Exception {
		Intent intent = new Intent(app, TvSetActivity.class).putExtra("deviceInfoNo", 2).putExtra("deviceType", 6)
				.putExtra("deviceInfoName", "TV");
		TvSetActivity set = start(TvSetActivity.class, intent).get();
		((GridView) set.findViewById(R.id.keys_gv)).performItemClick(null, 0, 0);
		assertEquals("ok", learned(next(set, IrLearnActivity.class)).getStringExtra("result"));
		assertNotNull(new DeviceInfraredDao(app).selectDeviceInfoByDeviceInfoNo(2, "200001"));
	}

	/**
	 * Taps the device's row in the living room's device list; the screen it opens, started with its
	 * intent. The appliances are online as their transmitter is.
	 */
	private <T extends Activity> ActivityController<T> fromRoomList(int deviceNo, Class<T> screen) throws Exception {
		Intent intent = new Intent(app, DeviceControlActivity.class).putExtra("room", new RoomDao(app).selRoomByRoomNo(1));
		DeviceControlActivity room = start(DeviceControlActivity.class, intent).get();
		ListView list = (ListView) room.findViewById(R.id.light_lv);
		assertTrue(until(() -> list.getChildCount() == 4));
		for (int i = 0; i < list.getCount(); i++) {
			if (((DeviceItem) list.getItemAtPosition(i)).getDeviceNo() == deviceNo) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		Intent opened = shadowOf(room).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		return start(screen, opened);
	}

	/** On the custom remote that its row opens, a custom key is named and learned; the stand-in's code is stored, and a press sends it back. */
	@Test
	public void learnedCustomKeyIsStoredAndSentOnPress() throws Exception {
		ActivityController<CustomControlActivity> controller = fromRoomList(3, CustomControlActivity.class);
		CustomControlActivity custom = controller.get();
		custom.findViewById(R.id.custom_add).performClick();
		Intent addIntent = shadowOf(custom).getNextStartedActivity();
		CustomControlAddItemActivity add = start(CustomControlAddItemActivity.class, addIntent).get();
		((EditText) add.findViewById(R.id.customControlInputName_et)).setText("Fan");
		add.findViewById(R.id.customstudy).performClick();
		Intent learnIntent = shadowOf(add).getNextStartedActivity();
		Intent result = learned(start(IrLearnActivity.class, learnIntent).get());
		shadowOf(add).receiveResult(learnIntent, 11, result);
		add.findViewById(R.id.customsave).performClick();
		assertTrue(finished(add));

		controller.pause().resume();
		GridView keys = (GridView) custom.findViewById(R.id.customControl_btn_gv);
		assertTrue(until(() -> keys.getAdapter() != null && keys.getAdapter().getCount() == 1));
		keys.performItemClick(null, 0, 0);
		assertTrue(until(() -> gateway.infrared.sent.size() == 1));
		byte[] stored = new DeviceInfraredDao(app).selectDeviceInfoByDeviceInfoNo(3, "999999").getIr();
		assertArrayEquals(stored, gateway.infrared.sent.get(0));
		assertEquals(result.getIntExtra("deviceinfraredno", -1), new cn.by88990.smarthome.dao.CustomInfraredDao(app)
				.selectallcustom(3).get(0).getDeviceinfraredno());
	}

	/** A TV key learned on the setup screen reaches the stand-in from the TV remote that the TV's row opens. */
	@Test
	public void tvKeyReachesTheStandIn() throws Exception {
		learnTvPower();
		TVActivity remote = fromRoomList(2, TVActivity.class).get();
		((GridView) remote.findViewById(R.id.keys_gv)).performItemClick(null, 0, 0);
		assertTrue(until(() -> gateway.infrared.sent.size() == 1));
		assertArrayEquals(new DeviceInfraredDao(app).selectDeviceInfoByDeviceInfoNo(2, "200001").getIr(), gateway.infrared.sent.get(0));
		assertTrue(until(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The TV's brand and model are picked and saved in the gateway's company table. */
	@Test
	public void brandAndModelAreSaved() throws Exception {
		Intent intent = new Intent(app, TvSetActivity.class).putExtra("deviceInfoNo", 2).putExtra("deviceType", 6)
				.putExtra("deviceInfoName", "TV");
		TvSetActivity set = start(TvSetActivity.class, intent).get();
		set.choiceCompany(null);
		ChoiceCompanyActivity company = next(set, ChoiceCompanyActivity.class);
		ListView brands = (ListView) company.findViewById(R.id.listview);
		brands.performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		set.choiceModel(null);
		ChoiceModelActivity model = next(set, ChoiceModelActivity.class);
		((ListView) model.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		set.save(null);
		assertTrue(until(() -> gateway.row(11, 1) != null));
		String row = new String(gateway.row(11, 1), "UTF-8");
		String[] models = app.getResources().getStringArray(R.array.air_gree);
		assertTrue(row, row.contains("Gree") && row.contains(models[1]));
	}

	/** An air conditioner key that was never learned names the key in its message and sends nothing. */
	@Test
	public void unlearnedAirKeyIsNamed() throws Exception {
		DeviceItem air = new DeviceItem();
		air.setDeviceNo(6);
		air.setDeviceName("Air conditioner");
		cn.by88990.smarthome.security.activity.NewAirActivity remote = start(cn.by88990.smarthome.security.activity.NewAirActivity.class,
				new Intent(app, cn.by88990.smarthome.security.activity.NewAirActivity.class).putExtra("air", air)).get();
		((GridView) remote.findViewById(R.id.keys_gv)).performItemClick(null, 0, 0);
		String message = app.getString(R.string.air_key_1) + app.getString(R.string.airir_not_set_fail);
		assertTrue(until(() -> message.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(gateway.infrared.sent.isEmpty());
	}

	/** A remote's key is bound to the TV's power action and the binding is removed again. */
	@Test
	public void bindingIsWrittenAndRemoved() throws Exception {
		learnTvPower();
		RemoteActivity remote = start(RemoteActivity.class, new Intent(app, RemoteActivity.class).putExtra("deviceInfoNo", 4)).get();
		ListView devices = (ListView) remote.findViewById(R.id.deviceList_lv);
		devices.setItemChecked(devices.getCount() - 1, true);
		remote.confirmEvent(null);
		SelectTvActionActivity select = next(remote, SelectTvActionActivity.class);
		select.findViewById(R.id.background_ll).findViewWithTag("200001").performClick();
		select.bindIrEvent(null);
		assertTrue(finished(select));
		byte[] row = gateway.row(7, 1);
		assertNotNull(row);
		assertEquals(2, TableManagementReq.get(row, 12, 4));

		RemoveBindActivity bindings = start(RemoveBindActivity.class, new Intent(app, RemoveBindActivity.class).putExtra("deviceInfoNo", 4)).get();
		ListView list = (ListView) bindings.findViewById(R.id.listview);
		assertTrue(until(() -> list.getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
		assertTrue(until(() -> list.getCount() == 0));
		assertNull(gateway.row(7, 1));
	}

	/** A key without a name is not learned, and a learn that gets no code times out: the code's messages. */
	@Test
	public void emptyKeyNameAndLearnTimeOut() throws Exception {
		Intent intent = new Intent(app, CustomControlAddItemActivity.class).putExtra("type", "add")
				.putExtra("irdefined", new cn.by88990.smarthome.bo.CustomControl());
		ActivityController<CustomControlAddItemActivity> controller = start(CustomControlAddItemActivity.class, intent);
		CustomControlAddItemActivity add = controller.get();
		add.findViewById(R.id.customstudy).performClick();
		assertEquals(app.getString(R.string.please_input_key_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		// closed, the screen hears no later table result
		controller.pause().stop().destroy();
		ShadowToast.reset();
		BroadcastUtil.sendBroadcast(app, 0, 132, Constat.customControlAddItemActivity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		IrLearnActivity learn = start(IrLearnActivity.class, new Intent(app, IrLearnActivity.class).putExtra("deviceType", 6)
				.putExtra("deviceInfoNo", 2).putExtra("name", "Power").putExtra("order", "200001")).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(learn.isFinishing());
		assertEquals(app.getString(R.string.timeOut_error), ShadowToast.getTextOfLatestToast());
	}
}
