package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ZigBee devices behind the gateway stand-in (devices are not rebuilt: each is a few numbers).
 * A device is held when table 3 (deviceInfo) has a row with its extAddr and endpoint (extAddr,
 * endPoint and deviceType are the fields of that row read here); a "dc" to any other address is
 * not answered. After table 3 is read ("rt") each held device's state is reported. Each device keeps
 * on, level, hue, saturation, position (0 closed .. 100 open) and lock (1 locked, 2 open); "dc"
 * changes them and a "pr" frame reports the device's status, saturation and hue. A curtain or
 * window opener takes {@link #travelMs} from one end to the other and is reported when it gets
 * there or is stopped on the way.
 * A scene recall to a group runs the binds of the scene on their devices (see recall); the other
 * scenes commands to a device are answered with status 0.
 *
 * "dc" and its reply: see the app's core/ZCLAction. "pr" (the app's mina/MinaService reads it):
 * bytes 0-24 laid out as a "dc" request, with [6..7] 0, [8] 3, [9-16] extAddr, [17] endpoint,
 * [20-21] the cluster that changed, [22] 0x18, [23] 1 (a state report), [24] 0, [25] 3, then
 * [26] status, [27] saturation, [28] hue. Status: on/off, level and colour devices: level when
 * on, else 0; curtains and window openers: position; locks: lock.
 */
public class Devices {
	public static long travelMs = 3000;
	private static final int ON = 0, LEVEL = 1, HUE = 2, SAT = 3, POSITION = 4, LOCK = 5, TARGET = 6;

	private final GatewayStandIn gateway;
	/** extAddr/endpoint -> state */
	private final Map<String, long[]> states = new HashMap<String, long[]>();
	/** extAddr/endpoint -> when the curtain started moving, and its arrival */
	private final Map<String, Long> started = new HashMap<String, Long>();
	private final Map<String, TimerTask> arrivals = new HashMap<String, TimerTask>();
	private final Timer timer = new Timer("gateway-stand-in-devices", true);

	Devices(GatewayStandIn gateway) {
		this.gateway = gateway;
	}

	/** The state of a held device (a copy), or null. */
	public synchronized long[] state(String extAddr, int endPoint) {
		long[] s = states.get(extAddr + "/" + endPoint);
		return s == null ? null : s.clone();
	}

	/**
	 * A sensor's reading, given at start: a 16-bit value reported (after table 3 is read, as the
	 * other states) as status = its low byte, saturation = its high byte.
	 */
	public synchronized void reading(String extAddr, int endPoint, int value) {
		long[] s = state(extAddr.toUpperCase() + "/" + endPoint);
		s[ON] = 1;
		s[LEVEL] = value & 0xff;
		s[SAT] = (value >> 8) & 0xff;
	}

	/** Answers one "dc" request into out: the reply, then the report of the new state. */
	synchronized void dc(byte[] req, List<byte[]> out) {
		if (req[8] == 1 && (req[20] & 0xff) == 0x05 && req[21] == 0 && req[23] == 5) {
			recall(req, out);
			return;
		}
		String addr = hex(req, 9, 8);
		int ep = req[17] & 0xff;
		if (req[8] != 3 || !held(addr, ep)) {
			return;
		}
		String key = addr + "/" + ep;
		long[] s = state(key);
		int cluster = (req[20] & 0xff) | (req[21] & 0xff) << 8, cmd = req[23] & 0xff;
		int p0 = req.length > 26 ? req[26] & 0xff : 0, p1 = req.length > 27 ? req[27] & 0xff : 0;
		int status = 0;
		boolean report = true;
		if (cluster == 0x0006 && cmd <= 2) {
			s[ON] = cmd == 2 ? 1 - s[ON] : cmd;
			if (s[ON] == 1 && s[LEVEL] == 0) {
				s[LEVEL] = 255;
			}
		} else if (cluster == 0x0008 && cmd >= 4 && cmd <= 7) {
			if (cmd == 4) {
				s[LEVEL] = p0;
			} else if (cmd == 5) {
				s[LEVEL] = p0 == 0 ? 255 : 0;
			} else if (cmd == 6) {
				s[LEVEL] = Math.max(0, Math.min(255, s[LEVEL] + (p0 == 0 ? p1 : -p1)));
			}
			s[ON] = s[LEVEL] > 0 ? 1 : 0;
		} else if (cluster == 0x0300 && (cmd == 0 || cmd == 3 || cmd == 6)) {
			s[cmd == 3 ? SAT : HUE] = p0;
			if (cmd == 6) {
				s[SAT] = p1;
			}
		} else if (cluster == 0x0102 && cmd <= 2) {
			report = move(key, s, cmd);
		} else if (cluster == 0x0101 && cmd <= 1) {
			s[LOCK] = cmd + 1;
		} else if (cluster == 0x0005) {
			// scenes: the scenes themselves are the gateway's tables (see recall)
			report = false;
		} else {
			// ZCL UNSUP_CLUSTER_COMMAND
			status = 0x81;
			report = false;
		}
		byte[] reply = new byte[26];
		System.arraycopy(req, 0, reply, 0, 25);
		reply[2] = 0;
		reply[3] = 26;
		reply[25] = (byte) status;
		out.add(reply);
		if (report) {
			out.add(report(req, cluster, s));
		}
	}

	/**
	 * A scene recall (scenes cluster, command 5) to a group, payload group (2 bytes LE) and scene id:
	 * the scene of table 5 with that group and scene id runs its binds of table 6, each on its device
	 * of table 3 as a "dc" with the bind's command would. The reply's status is 0, then each device's
	 * report. Rows as the app writes them: scene = sceneName:s, roomNo, onOffFlag, sceneId, groupId, ...;
	 * sceneBind = sceneIndex, deviceIndex, controlCommand:s, value, ...; deviceInfo = extAddr:s, endPoint, ...
	 */
	private void recall(byte[] req, List<byte[]> out) {
		int group = (req[26] & 0xff) | (req[27] & 0xff) << 8, scene = req[28] & 0xff;
		byte[] reply = new byte[26];
		System.arraycopy(req, 0, reply, 0, 25);
		reply[3] = 26;
		out.add(reply);
		for (Map.Entry<Integer, byte[]> row : gateway.indexed(5).entrySet()) {
			byte[] r = row.getValue();
			int n = u16(r, 0);
			if (i32(r, n + 10) != scene || i32(r, n + 14) != group) {
				continue;
			}
			for (byte[] b : gateway.rows(6)) {
				byte[] d = gateway.row(3, i32(b, 4));
				int m = u16(b, 8);
				int[] zcl = ORDERS.get(new String(b, 10, m, StandardCharsets.UTF_8));
				if (i32(b, 0) != row.getKey() || d == null || zcl == null) {
					continue;
				}
				byte[] f = new byte[27];
				f[8] = 3;
				System.arraycopy(hexBytes(new String(d, 2, u16(d, 0), StandardCharsets.UTF_8)), 0, f, 9, 8);
				f[17] = d[u16(d, 0) + 2];
				f[20] = (byte) zcl[0];
				f[21] = (byte) (zcl[0] >> 8);
				f[23] = (byte) zcl[1];
				f[26] = (byte) i32(b, 10 + m);
				List<byte[]> frames = new ArrayList<byte[]>();
				dc(f, frames);
				out.addAll(frames.subList(Math.min(1, frames.size()), frames.size()));
			}
		}
	}

	/** The bind commands a scene runs: command -> cluster, ZCL command (as core/ZCLAction sends them) */
	private static final Map<String, int[]> ORDERS = new HashMap<String, int[]>();
	static {
		ORDERS.put("010007", new int[] { 0x0006, 1 });
		ORDERS.put("010008", new int[] { 0x0006, 0 });
		ORDERS.put("010001", new int[] { 0x0008, 4 });
		ORDERS.put("010017", new int[] { 0x0102, 0 });
		ORDERS.put("010018", new int[] { 0x0102, 1 });
	}

	static int u16(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
	}

	static int i32(byte[] b, int off) {
		return u16(b, off) | u16(b, off + 2) << 16;
	}

	/** The state of each held device, after table 3 was read: curtains 8, 34 and window openers 71 by position, locks 36 by lock. */
	synchronized void reportAll(List<byte[]> out) {
		for (byte[] row : gateway.rows(3)) {
			int n = (row[0] & 0xff) | (row[1] & 0xff) << 8, m = (row[n + 6] & 0xff) | (row[n + 7] & 0xff) << 8;
			int type = row[n + m + 12] & 0xff;
			byte[] head = new byte[25];
			head[8] = 3;
			System.arraycopy(hexBytes(new String(row, 2, n, StandardCharsets.UTF_8)), 0, head, 9, 8);
			head[17] = row[n + 2];
			String key = hex(head, 9, 8) + "/" + (head[17] & 0xff);
			out.add(report(head, type == 8 || type == 34 || type == 71 ? 0x0102 : type == 36 ? 0x0101 : 0x0006, state(key)));
		}
	}

	private long[] state(String key) {
		long[] s = states.get(key);
		if (s == null) {
			s = new long[] { 0, 255, 0, 0, 0, 1, -1 };
			states.put(key, s);
		}
		return s;
	}

	/** Starts (0 open, 1 close) or stops (2) a curtain; true when its position is to be reported now. */
	private boolean move(final String key, final long[] s, int cmd) {
		long now = System.currentTimeMillis();
		Long t0 = started.remove(key);
		if (t0 != null) {
			// on the way: where it is now
			long moved = (now - t0) * 100 / travelMs;
			s[POSITION] = s[TARGET] > s[POSITION] ? Math.min(s[TARGET], s[POSITION] + moved) : Math.max(s[TARGET], s[POSITION] - moved);
			arrivals.remove(key).cancel();
		}
		if (cmd == 2) {
			return true;
		}
		s[TARGET] = cmd == 0 ? 100 : 0;
		started.put(key, now);
		final byte[] head = new byte[25];
		head[8] = 3;
		System.arraycopy(hexBytes(key.substring(0, 16)), 0, head, 9, 8);
		head[17] = (byte) Integer.parseInt(key.substring(17));
		TimerTask arrive = new TimerTask() {
			public void run() {
				byte[] f;
				synchronized (Devices.this) {
					started.remove(key);
					arrivals.remove(key);
					s[POSITION] = s[TARGET];
					f = report(head, 0x0102, s);
				}
				gateway.push(f);
			}
		};
		arrivals.put(key, arrive);
		timer.schedule(arrive, Math.abs(s[TARGET] - s[POSITION]) * travelMs / 100);
		return false;
	}

	private static byte[] report(byte[] req, int cluster, long[] s) {
		byte[] f = new byte[29];
		System.arraycopy(req, 8, f, 8, 10);
		f[0] = 'h';
		f[1] = 'd';
		f[3] = 29;
		f[4] = 'p';
		f[5] = 'r';
		f[18] = 0x04;
		f[19] = 0x01;
		f[20] = (byte) cluster;
		f[21] = (byte) (cluster >> 8);
		f[22] = 0x18;
		f[23] = 1;
		f[25] = 3;
		f[26] = (byte) (cluster == 0x0102 ? s[POSITION] : cluster == 0x0101 ? s[LOCK] : s[ON] * s[LEVEL]);
		f[27] = (byte) s[SAT];
		f[28] = (byte) s[HUE];
		return f;
	}

	/** Whether table 3 has a row for this address and endpoint (row: extAddr:s, endPoint, ...). */
	private boolean held(String addr, int ep) {
		for (byte[] row : gateway.rows(3)) {
			int n = (row[0] & 0xff) | (row[1] & 0xff) << 8;
			if (row.length >= n + 6 && addr.equalsIgnoreCase(new String(row, 2, n, StandardCharsets.UTF_8))
					&& (row[n + 2] & 0xff) == ep) {
				return true;
			}
		}
		return false;
	}

	static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	static byte[] hexBytes(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
