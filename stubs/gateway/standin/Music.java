package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The background-music hosts behind the gateway stand-in (devices: a few numbers each). A host is a
 * row of table 3 with deviceType 7, 272 or 273 or appDeviceId 1632; each endpoint is a zone with
 * its own power, playing, volume (0..{@link #MAX_VOLUME}), mute, mode, source and track. It answers
 * the key frames of the app's core/ZCLAction.getBgMusicZCL (cluster 0xFC00, command 2, payload
 * device id (2), key, value) with status 0 (0x81 for a key it does not have) and reports the zone
 * in a "pr" frame laid out as Devices reports, with [26] 0 off, 1 on, 2 playing, [27] the volume
 * (0 when muted), [28] the track. Keys by the row's deviceType, as ZCLAction lists them; a host
 * that is off takes only its on keys.
 */
public class Music {
	public static final int CLUSTER = 0xFC00, MAX_VOLUME = 30;
	public static final int POWER = 0, PLAYING = 1, VOLUME = 2, MUTED = 3, MODE = 4, SOURCE = 5, TRACK = 6;
	private static final Map<Integer, String> TWO_ZONES = keys("0 on 1 off 2 play 3 pause 4 mode 6 down 7 up 8 source 9 max 10 mute 11 previous 12 next 16 onplay");
	private static final Map<Integer, String> OTHERS = keys("1 on 0 off 2 play 3 pause 4 mode 5 down 6 up 8 source 9 max 10 onplay 21 previous 22 next");

	private final GatewayStandIn gateway;
	/** extAddr/endpoint -> zone */
	private final Map<String, long[]> zones = new HashMap<String, long[]>();

	Music(GatewayStandIn gateway) {
		this.gateway = gateway;
	}

	private static Map<Integer, String> keys(String s) {
		Map<Integer, String> m = new HashMap<Integer, String>();
		String[] w = s.split(" ");
		for (int i = 0; i < w.length; i += 2) {
			m.put(Integer.valueOf(w[i]), w[i + 1]);
		}
		return m;
	}

	/** A zone's state (a copy). */
	public synchronized long[] zone(String extAddr, int endPoint) {
		return zone(extAddr + "/" + endPoint).clone();
	}

	private long[] zone(String key) {
		long[] s = zones.get(key);
		if (s == null) {
			s = new long[] { 0, 0, MAX_VOLUME / 2, 0, 0, 0, 1 };
			zones.put(key, s);
		}
		return s;
	}

	/** Answers a key frame to a music host into out; false when the frame is not one. */
	synchronized boolean dc(byte[] req, List<byte[]> out) {
		if (req.length < 30 || req[8] != 3 || Devices.u16(req, 20) != CLUSTER) {
			return false;
		}
		String addr = Devices.hex(req, 9, 8);
		int ep = req[17] & 0xff, type = type(addr, ep), value = req[29] & 0xff;
		if (type < 0) {
			return false;
		}
		long[] s = zone(addr + "/" + ep);
		String key = (type == 273 ? TWO_ZONES : OTHERS).get(req[28] & 0xff);
		if (key != null && (s[POWER] == 1 || key.startsWith("on"))) {
			if (key.startsWith("on") || key.equals("off")) {
				s[POWER] = key.equals("off") ? 0 : 1;
				s[PLAYING] = key.equals("onplay") ? 1 : 0;
			} else if (key.equals("play") || key.equals("pause")) {
				s[PLAYING] = key.equals("play") ? 1 : 0;
			} else if (key.equals("up") || key.equals("down") || key.equals("max")) {
				s[VOLUME] = key.equals("max") ? MAX_VOLUME : Math.max(0, Math.min(MAX_VOLUME, s[VOLUME] + (key.equals("up") ? 1 : -1)));
				s[MUTED] = 0;
			} else if (key.equals("mute")) {
				s[MUTED] = 1 - s[MUTED];
			} else if (key.equals("previous") || key.equals("next")) {
				s[TRACK] = Math.max(1, s[TRACK] + (key.equals("next") ? 1 : -1));
			} else {
				s[key.equals("mode") ? MODE : SOURCE] = value;
			}
		}
		byte[] reply = new byte[26];
		System.arraycopy(req, 0, reply, 0, 25);
		reply[3] = 26;
		reply[25] = (byte) (key == null ? 0x81 : 0);
		out.add(reply);
		out.add(report(addr, ep, s));
		return true;
	}

	/** Every zone's state, after table 3 was read. */
	synchronized void reportAll(List<byte[]> out) {
		for (byte[] row : gateway.rows(3)) {
			int n = Devices.u16(row, 0);
			String addr = new String(row, 2, n, StandardCharsets.UTF_8);
			int ep = Devices.i32(row, n + 2);
			if (type(addr, ep) >= 0) {
				out.add(report(addr, ep, zone(addr + "/" + ep)));
			}
		}
	}

	/** The deviceType of table 3's row for this zone when it is a music host, else -1 (row: extAddr:s, endPoint, deviceName:s, appDeviceId, deviceType, ...). */
	private int type(String addr, int ep) {
		for (byte[] row : gateway.rows(3)) {
			int n = Devices.u16(row, 0);
			if (addr.equalsIgnoreCase(new String(row, 2, n, StandardCharsets.UTF_8)) && Devices.i32(row, n + 2) == ep) {
				int m = Devices.u16(row, n + 6), app = Devices.i32(row, n + m + 8), type = Devices.i32(row, n + m + 12);
				return type == 7 || type == 272 || type == 273 || app == 1632 ? type : -1;
			}
		}
		return -1;
	}

	private static byte[] report(String addr, int ep, long[] s) {
		byte[] f = new byte[29];
		f[0] = 'h';
		f[1] = 'd';
		f[3] = 29;
		f[4] = 'p';
		f[5] = 'r';
		f[8] = 3;
		System.arraycopy(Devices.hexBytes(addr), 0, f, 9, 8);
		f[17] = (byte) ep;
		f[18] = 0x04;
		f[19] = 0x01;
		f[20] = (byte) CLUSTER;
		f[21] = (byte) (CLUSTER >> 8);
		f[22] = 0x18;
		f[23] = 1;
		f[25] = 3;
		f[26] = (byte) (s[POWER] + s[PLAYING]);
		f[27] = (byte) (s[MUTED] == 1 ? 0 : s[VOLUME]);
		f[28] = (byte) s[TRACK];
		return f;
	}
}
