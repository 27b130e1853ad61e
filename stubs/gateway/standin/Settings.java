package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The gateway's own settings, part of the gateway stand-in (a device: not rebuilt): its name and
 * time zone ("ms"), its password ("cp", the one "cl" checks) and a firmware update ("us"), kept in
 * memory and answered from that state.
 */
public class Settings {

	/** Time between two progress reports of an update. */
	public static long stepMs = 300;
	private final GatewayStandIn gateway;
	/** The gateway's name, "" until one is given. */
	public volatile String name = "";
	/** The time zone in 15-minute units and its city's number (0 = not set). */
	public volatile int timeZone, cityNo;
	/** The part the last update was for (2 gateway firmware, 3 ZigBee), 0 = none yet. */
	public volatile int updated;

	Settings(GatewayStandIn gateway) {
		this.gateway = gateway;
	}

	void answer(String cmd, byte[] req, final int cb, List<byte[]> out) {
		if ("ms".equals(cmd)) {
			// ms: [8] type; 3 name: [9] n, [10..] the name (UTF-8); 4 time zone: [9] zone (signed),
			// [10..11] city (LE). Reply [6] callback, [7] result (0 ok, 1 an empty name, 20 a type
			// it does not take), [8] type.
			int type = req[8] & 0xff, result = 0;
			if (type == 3) {
				String n = new String(req, 10, req[9] & 0xff, StandardCharsets.UTF_8).trim();
				if (n.isEmpty()) {
					result = 1;
				} else {
					name = n;
				}
			} else if (type == 4) {
				timeZone = req[9];
				cityNo = (req[10] & 0xff) | (req[11] & 0xff) << 8;
			} else {
				result = 20;
			}
			out.add(GatewayStandIn.frame("ms", new byte[] { (byte) cb, (byte) result, (byte) type }));
		} else if ("cp".equals(cmd)) {
			// cp: [8] type, [9..24] old password, [25..40] new password. Reply [6] callback, [7] 0 ok,
			// 1 the old password is wrong.
			boolean right = gateway.password.equals(GatewayStandIn.text(req, 9, 16));
			if (right) {
				gateway.password = GatewayStandIn.text(req, 25, 16);
			}
			out.add(GatewayStandIn.frame("cp", new byte[] { (byte) cb, (byte) (right ? 0 : 1) }));
		} else {
			// us: [8] type (2, 3), then the firmware server (not fetched). Reports [6] callback, [7] 0,
			// [8] progress 0, 25, 50, 75, 100, one every stepMs, to the clients logged in.
			final int type = req[8] & 0xff;
			Thread t = new Thread(new Runnable() {
				public void run() {
					for (int p = 0; p <= 100; p += 25) {
						try {
							Thread.sleep(stepMs);
						} catch (InterruptedException e) {
							return;
						}
						if (p == 100) {
							updated = type;
						}
						gateway.push(GatewayStandIn.frame("us", new byte[] { (byte) cb, 0, (byte) p }));
					}
				}
			}, "gateway-stand-in-us");
			t.setDaemon(true);
			t.start();
		}
	}
}
