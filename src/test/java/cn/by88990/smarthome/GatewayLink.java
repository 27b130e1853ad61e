package cn.by88990.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.mina.MinaService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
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
}
