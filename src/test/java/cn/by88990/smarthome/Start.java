/*
 * Runs the app end to end under Robolectric against a local gateway object that the test fills
 * first. It adds a room, a camera, a door lock with two users, devices waiting to join, a
 * blood-pressure meter and member with one reading, SIP rows with an answering peer, alarm
 * sensors, a scene with two bound lamps and five room devices. It then launches the manifest's
 * launcher screen and logs in. It walks the main, chart, scene, SIP call, alarm, device control,
 * lock and device management screens, printing each screen's visible text and writing PNGs under
 * target. Each step waits with GatewayLink.idleUntil until the screen shows what it loaded before
 * reading it.
 */
package cn.by88990.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.activity.AlarmInfoActivity;
import cn.by88990.smarthome.activity.DeviceControlActivity;
import cn.by88990.smarthome.activity.DeviceInfoListActivity;
import cn.by88990.smarthome.activity.DoorDeviceActivity;
import cn.by88990.smarthome.activity.GuideAddDeviceActivity;
import cn.by88990.smarthome.activity.InCallActivity;
import cn.by88990.smarthome.activity.InstallSetActivity;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.activity.SceneBindInfoActivity;
import cn.by88990.smarthome.activity.SceneListActivity;
import cn.by88990.smarthome.activity.SecondDoorSetActivity;
import cn.by88990.smarthome.activity.SipAccountEditActivity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.dao.AlarmDao;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.dao.RoomDao;
import cn.by88990.smarthome.dao.SecurityDao;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.healthy.BloodPressureChartActivity;
import cn.by88990.smarthome.healthy.bo.HealthDevices;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.wxapi.WXEntryActivity;

import com.syronor.sdk.SipCoreManager;
import com.tutk.IOTC.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;
import standin.SecondLock;

/**
 * The start (README): the gateway stand-in on loopback, the app pointed at it, the manifest's
 * launcher under Robolectric; prints the screen's visible text, writes target/start.png, then
 * logs in there with the stand-in's id and password and prints what was stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	/**
	 * One long test: each step relies on the state the previous ones left in the gateway object,
	 * the database and the SIP core, so the blocks must keep their order.
	 */
	@Test
	public void start() throws Exception {
		// Must come before any screen is built, because the screens read the addresses and ports
		// it sets.
		GatewayStandIn gateway = GatewayLink.start();
		// Room 1; the camera and every device below refer to it by room number 1.
		GatewayLink.put(gateway, 4, 1, GatewayLink.room(1, "Living room"));
		// a camera on the LAN (the TUTK stand-in) and its row in the gateway's camera table
		Camera.addDevice("CAM0001", "888888").addNetwork("Home", "secret");
		OCamera camera = new OCamera();
		camera.setIndex(1);
		camera.setType(6);
		camera.setUid("CAM0001");
		camera.setUser("admin");
		camera.setPassword("888888");
		camera.setName("Front door");
		camera.setRoomNo(1);
		// Table 10 holds both camera and SIP rows, which are told apart by the type field (6 here,
		// 5 and 4 below).
		GatewayLink.put(gateway, 10, 1, camera);
		// 二代门锁：管理员1(密码123456)、用户7(密码777777)
		gateway.lock = new SecondLock(gateway, "00124B00000000A1", 1, 9, 1, 80);
		gateway.lock.user(1, 0, "123456", 0, 0);
		gateway.lock.user(7, 0, "777777", 0, 0);
		// 打开入网窗口时可以入网的ZigBee设备：一个调光灯
		gateway.joining.add("00124B0001A2B3C4 257 0 1 Lamp");
		// 然后一个背景音乐主机（两个区）
		gateway.joining.add("00124B0001A2B3C5 1632 272 2 Music");
		// 健康：血压计BP0001（表21）、家庭成员1，以及血压计为他测的一次血压
		HealthDevices meter = new HealthDevices();
		meter.setDeviceName("Meter");
		meter.setExtAddr("BP0001");
		meter.setDeviceType(80);
		GatewayLink.put(gateway, 21, 1, meter);
		Member member = new Member();
		member.setMemberNo(1);
		member.setName("Grandpa");
		GatewayLink.put(gateway, 18, 1, member);
		// The chart screen built after login waits for this reading to appear in its list.
		gateway.health.reading("BP0001 1 128 84 72");
		// SIP 对讲：默认帐号2（1001@sip.home）、门口机3（房间101，线上的对方，接听）
		OCamera sip = new OCamera();
		sip.setIndex(2);
		sip.setType(5);
		sip.setUid("1111");
		sip.setUser("1001");
		sip.setPassword("secret");
		sip.setIp("sip.home");
		// Port 1 makes row 2 the default account when SipCoreManager.initEverySipAccount saves it,
		// and newOutgoingCall needs that default later.
		sip.setPort(1);
		sip.setName("Phone");
		GatewayLink.put(gateway, 10, 2, sip);
		// The same object is reused for row 3. put has already turned row 2 into bytes, so row 2
		// is unaffected, but user, password, server and port carry over unchanged.
		sip.setIndex(3);
		sip.setType(4);
		sip.setUid("101");
		sip.setName("Gate");
		GatewayLink.put(gateway, 10, 3, sip);
		// The door call below waits for its streams to run, which needs this peer to answer.
		LinphoneCore.addPeer("sip:101@sip.home", true);
		// 安防传感器(表3)：门磁在开始时报警(网关记下，登录时读到)，人体感应在登录后(报告给应用)
		for (int i = 1; i <= 2; i++) {
			// Rows 21 and 22, with ext addresses ending D1 and D2, types 40 and 41 (39+i), both in
			// room 1.
			GatewayLink.put(gateway, 3, 20 + i, GatewayLink.device(20 + i, "00124B00000000D" + i, 1, 0, 39 + i, i == 1 ? "Door sensor" : "Motion sensor", 1));
		}
		// Raised before login, so the app learns of it only by reading tables; the second sensor's
		// alarm comes later, while the app is connected.
		gateway.alarms.alarm("00124B00000000D1", 0);
		// 情景"Evening"：客厅的两盏灯都开
		Scene evening = new Scene();
		evening.setSceneNo(1);
		evening.setSceneName("Evening");
		evening.setSceneId(1);
		evening.setGroupId(1);
		GatewayLink.put(gateway, 5, 1, evening);
		for (int no = 11; no <= 12; no++) {
			// Rows 11 and 12: each binding shares its number with the lamp it binds, and both
			// point at scene 1.
			GatewayLink.put(gateway, 3, no, GatewayLink.device(no, "00124B00000000" + no, 1, 256, 1, "Lamp " + no, 1));
			SceneBind bind = new SceneBind();
			bind.setSceneBindNo(no);
			bind.setSceneIndex(1);
			bind.setDeviceIndex(no);
			bind.setOrder("010007");
			GatewayLink.put(gateway, 6, no, bind);
		}
		// 客厅的ZigBee设备(表3)：灯、调光灯、彩灯、窗帘、开窗器
		String[] names = { "Light", "Dimmer", "Colour light", "Curtain", "Window opener" };
		int[] types = { 1, 0, 32, 34, 71 };
		for (int i = 0; i < types.length; i++) {
			// Rows 1 to 5, with ext addresses ending 1..5, keep clear of rows 11, 12, 21 and 22.
			GatewayLink.put(gateway, 3, i + 1, GatewayLink.device(i + 1, "00124B000000000" + (i + 1), 1, 0, types[i], names[i], 1));
		}
		System.out.println("gateway stand-in " + gateway.id + " (password " + gateway.password + ") on 127.0.0.1 udp "
				+ gateway.udpPort() + " tcp " + gateway.tcpPort());

		final BoYunApplication app = (BoYunApplication) RuntimeEnvironment.getApplication();
		// The first screen comes from the manifest's launch intent, not from a named class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> login = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Activity screen = login.get();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		shot(screen, "target/start.png");

		System.out.println("== log in with " + GatewayLink.ID);
		// 读表结束，登录界面打开主界面
		Intent opened = GatewayLink.logIn(login, () -> true);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("stored gateway: " + new GatewayDao(app).selLastLoginUser().getUdpGatewayId());
		System.out.println("tables read, requests seen by the stand-in: " + gateway.received);
		// The main screen is built from that intent, so it gets the login screen's extras.
		Activity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		// One second of main-looper time lets the screen's posted work run before its text is
		// printed.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		System.out.println("== " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView());
		shot(main, "target/main.png");
		// Reads the rooms for this gateway id straight from the database to show what login
		// stored.
		Cursor c = new DBHelder(app).getReadableDatabase().rawQuery("select floorAndRoomNo, name from floorAndRoom where gatewayId=?",
				new String[] { GatewayLink.ID });
		while (c.moveToNext()) {
			System.out.println("room " + c.getInt(0) + ": " + c.getString(1));
		}
		c.close();
		for (OCamera stored : new SecurityDao(app).selAllCamera(-1)) {
			System.out.println("camera " + stored.getIndex() + ": " + stored.getName() + " " + stored.getUid());
		}
		// memberNo 1 is the member in table 18. idleUntil's result is not checked here, so the
		// screen is printed even if the list is still empty after 5 s.
		final Activity pressure = Robolectric.buildActivity(BloodPressureChartActivity.class,
				new Intent(app, BloodPressureChartActivity.class).putExtra("memberNo", 1)).setup().get();
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) pressure.findViewById(R.id.listview)).getCount() > 0;
			}
		}, 5000);
		System.out.println("== " + pressure.getClass().getSimpleName());
		print(pressure.getWindow().getDecorView());
		// 设置的情景一行打开的情景列表；其中的情景点开是它的设备
		final Activity scenes = Robolectric.setupActivity(SceneListActivity.class);
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) scenes.findViewById(R.id.listview)).getCount() > 0;
			}
		}, 5000);
		System.out.println("== " + scenes.getClass().getSimpleName());
		print(scenes.getWindow().getDecorView());
		// sceneNo 1 is the Evening scene; idle() runs the queued work without moving the clock on.
		Activity bound = Robolectric.buildActivity(SceneBindInfoActivity.class, new Intent(app, SceneBindInfoActivity.class).putExtra("sceneNo", 1))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + bound.getClass().getSimpleName());
		print(bound.getWindow().getDecorView());
		// SIP 帐号保存后注册；门口机经默认帐号呼叫，通话界面（主界面在呼出时打开）
		final Activity account = Robolectric.buildActivity(SipAccountEditActivity.class,
				new Intent(app, SipAccountEditActivity.class).putExtra("id", 2)).setup().get();
		account.findViewById(R.id.right_tv).performClick();
		GatewayLink.finished(account);
		// id 3 is the door unit row, and its call button goes out through the default account
		// saved above.
		Robolectric.buildActivity(DoorDeviceActivity.class, new Intent(app, DoorDeviceActivity.class).putExtra("id", 3)).setup().get()
				.findViewById(R.id.call_btn).performClick();
		// Polls the SIP core itself until the first call's streams run; the in-call screen is then
		// built by hand.
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SipCoreManager.getCalls().length > 0 && SipCoreManager.getCalls()[0].getState() == LinphoneCall.State.StreamsRunning;
			}
		}, 5000);
		InCallActivity call = Robolectric.buildActivity(InCallActivity.class,
				new Intent(app, InCallActivity.class).putExtra("isVideoEnabled", true)).setup().get();
		System.out.println("== " + call.getClass().getSimpleName() + " (door unit 101)");
		print(call.getWindow().getDecorView());
		// Ends the call before the alarm steps.
		call.hangUp(null);
		// 报警记录：人体感应的报警到了以后，按传感器列出
		gateway.alarms.alarm("00124B00000000D2");
		// The alarm shows as a notification tagged MinaService with id 22; waiting for it means
		// the report has reached the app before the stored alarms are counted.
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.getNotification("MinaService", 22) != null;
			}
		}, 10000);
		System.out.println("new alarms stored: " + new AlarmDao(app).selNewAlarms(1).size() + ", notification: "
				+ notifications.getNotification("MinaService", 22).extras.getString("android.title") + ", "
				+ notifications.getNotification("MinaService", 22).extras.getCharSequence("android.text"));
		final Activity records = Robolectric.buildActivity(AlarmInfoActivity.class).setup().get();
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list has an adapter, then idles once more so its rows are in
				// place before printing.
				return ((ExpandableListView) records.findViewById(R.id.AlarmInfo_lv)).getExpandableListAdapter() != null;
			}
		}, 10000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + records.getClass().getSimpleName());
		print(records.getWindow().getDecorView());
		// 控制页打开的客厅设备列表：在灯那一行打开灯，网关报告的状态回到这一行
		Intent control = new Intent(app, DeviceControlActivity.class).putExtra("room", new RoomDao(app).selRoomByRoomNo(1));
		DeviceControlActivity devices = Robolectric.buildActivity(DeviceControlActivity.class, control).setup().get();
		final ListView list = (ListView) devices.findViewById(R.id.light_lv);
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		}, 5000);
		// Sends a single ACTION_UP at (0,0) to the first row's switch; the next wait ends once
		// that switch shows checked, or after 5 s.
		list.getChildAt(0).findViewById(R.id.switch_cb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((CheckBox) list.getChildAt(0).findViewById(R.id.switch_cb)).isChecked();
			}
		}, 5000);
		System.out.println("== " + devices.getClass().getSimpleName() + ", the light switched on at its row");
		// Goes through every adapter item, not only the rows on screen, adding "offline" when
		// getOnLine is not 1.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DeviceItem item = (DeviceItem) list.getAdapter().getItem(i);
			System.out.println(item.getDeviceName() + ": status " + item.getStatus() + (item.getOnLine() == 1 ? "" : ", offline"));
		}
		shot(devices, "target/devices.png");

		// 门锁：点它的行，打开门锁界面
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Clicks each row whose device type is 103; the lock screen is then built from the
			// next activity the control screen started.
			if (((DeviceItem) list.getAdapter().getItem(i)).getDeviceType() == 103) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		Activity lock = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
		final TextView lockStatus = (TextView) lock.findViewById(R.id.lock_status_show_tv);
		// Waits until the status view shows any text before printing the screen.
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lockStatus.getText().length() > 0;
			}
		}, 5000);
		System.out.println("== " + lock.getClass().getSimpleName() + ", the door lock's screen from its row");
		print(lock.getWindow().getDecorView());

		// 设备管理（安装设置的一行）："+"打开入网窗口，调光灯入网后命名到客厅，列出，再长按删除
		InstallSetActivity install = Robolectric.setupActivity(InstallSetActivity.class);
		// Item 2 of the settings list starts DeviceInfoListActivity, which is built from that
		// started intent.
		shadowOf((ListView) install.findViewById(R.id.more_lv)).performItemClick(2);
		// Kept as a controller so the screen can be paused and resumed later to show the new
		// device.
		ActivityController<DeviceInfoListActivity> shown = Robolectric.buildActivity(DeviceInfoListActivity.class,
				shadowOf(install).getNextStartedActivity()).setup();
		final DeviceInfoListActivity manage = shown.get();
		manage.findViewById(R.id.right_tv).performClick();
		// The guide's first item is clicked and the test waits for the guide to finish; the naming
		// screen comes from the intent the guide started.
		final Activity guide = Robolectric.buildActivity(GuideAddDeviceActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		shadowOf((ListView) guide.findViewById(R.id.listview)).performItemClick(0);
		GatewayLink.finished(guide);
		final Activity naming = Robolectric.buildActivity(SecondDoorSetActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		final ListView rooms = (ListView) naming.findViewById(R.id.room_lv);
		// The first room can be picked only once the room list has at least one entry.
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0;
			}
		}, 5000);
		((EditText) naming.findViewById(R.id.deviceName_et)).setText("Desk lamp");
		shadowOf(rooms).performItemClick(0);
		// right_tv saves the name and room; the toast printed afterwards is the latest one shown.
		naming.findViewById(R.id.right_tv).performClick();
		GatewayLink.finished(naming);
		System.out.println("== " + naming.getClass().getSimpleName() + ": the lamp that joined, named \"Desk lamp\" in room 1: "
				+ ShadowToast.getTextOfLatestToast());
		final ListView all = (ListView) manage.findViewById(R.id.listview);
		// Pause and resume run the screen's onPause and onResume; the wait then needs an adapter
		// and at least one row on screen.
		shown.pause().resume();
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return all.getAdapter() != null && all.getChildCount() > 0;
			}
		}, 5000);
		System.out.println("== " + manage.getClass().getSimpleName());
		print(manage.getWindow().getDecorView());
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			if ("Desk lamp".equals(((DeviceItem) all.getAdapter().getItem(i)).getDeviceName())) {
				// The long click opens a popup, and its confirm_tv confirms deleting the desk
				// lamp.
				manage.onItemLongClick(all, all.getAdapter().getView(i, null, all), i, i);
				shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_tv).performClick();
			}
		}
		// The count is taken right after confirming, and the wait ends once the list is shorter,
		// or after 5 s.
		final int before = all.getAdapter().getCount();
		GatewayLink.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return all.getAdapter().getCount() < before;
			}
		}, 5000);
		System.out.println("== the desk lamp deleted on the gateway and here: " + all.getAdapter().getCount() + " devices left");
		// Closes the gateway object and destroys the app's link so later tests start from scratch.
		GatewayLink.stop(gateway);
	}

	/**
	 * Draws the decor view at its laid-out size into an ARGB bitmap and writes a PNG. It needs a
	 * laid-out view, since createBitmap rejects a zero width or height, and an existing target
	 * directory, since FileOutputStream does not create one.
	 */
	private static void shot(Activity screen, String file) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: " + file);
	}

	/**
	 * Walks the view tree depth first and skips any view that is not shown, with its children. It
	 * prints each TextView's text, or its hint in brackets when the text is empty; edit fields and
	 * buttons are TextViews, so they print too.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
