package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The IR transmitters behind the gateway stand-in (devices: not rebuilt). Learned codes are rows of
 * table 8 (deviceInfrared), as the app reads them back: index = the code's number; row = deviceIndex
 * (4 LE), order (2 LE + text), device address (2 LE + text), length (4 LE), code (2 LE + bytes).
 *
 * "ls" (learn): [7] callback, [8..15] address, [16] endpoint, [17..18] deviceInfoNo (LE), [19..24]
 * order. After {@link #pressMs} (the user pointing the remote at the transmitter) the gateway sends
 * the IR upload frame "ls": [6] callback, [7..8] the code's number (LE), [9..16] address, [17]
 * endpoint, [18..19] length (LE), [20..] the code, and keeps the code in table 8: under the number the
 * same device and order had before, else a new number ("999999", a custom key, always a new one).
 * Its own code: 16 bytes made from the device, the order and the number.
 *
 * "ic" (send a code): [7] callback, [8..9] the code's number (LE). Reply [6] callback, [7] 0 sent,
 * 1 no such code; each code sent is kept in {@link #sent}.
 */
public class Infrared {
	public static long pressMs = 500;

	private final GatewayStandIn gateway;
	/** The codes sent ("ic"), in order. */
	public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
	private final Timer timer = new Timer("gateway-stand-in-infrared", true);

	Infrared(GatewayStandIn gateway) {
		this.gateway = gateway;
	}

	void ls(byte[] req, int cb) {
		if (req.length < 25) {
			return;
		}
		int device = (req[17] & 0xff) | (req[18] & 0xff) << 8;
		String order = new String(req, 19, 6, StandardCharsets.US_ASCII).trim();
		String addr = hex(req, 8, 8);
		int no = 1;
		for (Map.Entry<Integer, byte[]> r : gateway.table(8).entrySet()) {
			if (!"999999".equals(order) && device == le(r.getValue(), 0, 4) && order.equals(text(r.getValue(), 4))) {
				no = r.getKey();
				break;
			}
			no = Math.max(no, r.getKey() + 1);
		}
		byte[] code = new byte[16];
		for (int i = 0; i < code.length; i++) {
			code[i] = (byte) ((device * 31 + order.hashCode() + no * 7) >> (i % 4 * 8) ^ i);
		}
		byte[] o = order.getBytes(StandardCharsets.US_ASCII), a = addr.getBytes(StandardCharsets.US_ASCII);
		byte[] row = new byte[4 + 2 + o.length + 2 + a.length + 4 + 2 + code.length];
		int p = put(row, 0, device, 4);
		p = put(row, p, o.length, 2);
		System.arraycopy(o, 0, row, p, o.length);
		p = put(row, p + o.length, a.length, 2);
		System.arraycopy(a, 0, row, p, a.length);
		p = put(row, p + a.length, code.length, 4);
		p = put(row, p, code.length, 2);
		System.arraycopy(code, 0, row, p, code.length);
		gateway.put(8, no, row);
		final byte[] body = new byte[14 + code.length];
		body[0] = (byte) cb;
		put(body, 1, no, 2);
		System.arraycopy(req, 8, body, 3, 9);
		put(body, 12, code.length, 2);
		System.arraycopy(code, 0, body, 14, code.length);
		timer.schedule(new TimerTask() {
			public void run() {
				gateway.push(GatewayStandIn.frame("ls", body));
			}
		}, pressMs);
	}

	void ic(byte[] req, int cb, List<byte[]> out) {
		byte[] row = req.length < 10 ? null : gateway.row(8, (req[8] & 0xff) | (req[9] & 0xff) << 8);
		if (row != null) {
			int p = 4 + 2 + (int) le(row, 4, 2);
			p += 2 + le(row, p, 2) + 4;
			byte[] code = new byte[(int) le(row, p, 2)];
			System.arraycopy(row, p + 2, code, 0, code.length);
			sent.add(code);
		}
		out.add(GatewayStandIn.frame("ic", new byte[] { (byte) cb, (byte) (row == null ? 1 : 0) }));
	}

	private static int put(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
		return off + n;
	}

	private static long le(byte[] b, int off, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	private static String text(byte[] b, int off) {
		return new String(b, off + 2, (int) le(b, off, 2), StandardCharsets.US_ASCII);
	}

	private static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02X", b[off + i] & 0xff));
		}
		return sb.toString();
	}
}
