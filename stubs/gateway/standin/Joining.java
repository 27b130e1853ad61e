package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The join window and device removal of the gateway stand-in (a device: not rebuilt). The ZigBee
 * devices that may join are given at start, one a line: {@code EXTADDR APPDEVICEID DEVICETYPE
 * ENDPOINTS NAME}. Each time the app opens the join window ("zn" with a duration) the next of them
 * asks to join ("dj"); when the app lets it in ("ae") its endpoints become rows of table 3
 * (deviceInfo, room 0) and the gateway reports it ("di"). "rd" removes a device's rows.
 *
 * Frames (offsets in the whole frame): zn request [7] callback, [8] address type, [9..16]
 * address, [17] duration in seconds (0 closes the window); reply [6] callback, [7] 0. dj: [6..13]
 * extAddr, [14] capabilities, [15..16] join number (LE), [17] active type 2 (new). ae request: [7] 0,
 * [8..15] extAddr. di: [6..13] extAddr, [14..15] app device id (LE), [16] endpoint count, [17] 0
 * (new). rd request: [7] callback, [8..15] extAddr; reply [6] callback, [7] 0 (1 = no such device),
 * [8..15] extAddr. A table 3 row as the app's req.TableManagementReq lays it out: extAddr, endPoint,
 * deviceName, appDeviceId, deviceType, roomNo, minRange, maxRange, standardIrNo, inClusters,
 * outClusters; ints 4 bytes, texts a 2-byte length and UTF-8, low bytes first.
 */
public class Joining {
	private final GatewayStandIn gateway;
	/** Waiting to join: extAddr, app device id, device type, endpoints, name. */
	private final List<String[]> waiting = new ArrayList<String[]>();
	private int joinNo;

	Joining(GatewayStandIn gateway) {
		this.gateway = gateway;
	}

	/** A device that may join: "EXTADDR APPDEVICEID DEVICETYPE ENDPOINTS NAME". */
	public synchronized void add(String line) {
		waiting.add(line.trim().split("\\s+", 5));
	}

	synchronized void zn(byte[] req, int cb, List<byte[]> out) {
		out.add(GatewayStandIn.frame("zn", new byte[] { (byte) cb, 0 }));
		if ((req[17] & 0xff) > 0 && !waiting.isEmpty()) {
			byte[] body = new byte[12];
			System.arraycopy(hex(waiting.get(0)[0]), 0, body, 0, 8);
			body[8] = (byte) 0x8e;
			joinNo++;
			body[9] = (byte) joinNo;
			body[10] = (byte) (joinNo >> 8);
			body[11] = 2;
			out.add(GatewayStandIn.frame("dj", body));
		}
	}

	synchronized void ae(byte[] req, List<byte[]> out) {
		String addr = hex(req, 8);
		for (String[] d : waiting) {
			if (d[0].equalsIgnoreCase(addr)) {
				waiting.remove(d);
				int endpoints = Integer.parseInt(d[3]);
				for (int ep = 1; ep <= endpoints; ep++) {
					int index = 1;
					while (gateway.row(3, index) != null) {
						index++;
					}
					gateway.put(3, index, row(addr, ep, endpoints > 1 ? d[4] + " " + ep : d[4], Integer.parseInt(d[1]), Integer.parseInt(d[2])));
				}
				byte[] body = new byte[12];
				System.arraycopy(req, 8, body, 0, 8);
				int appDeviceId = Integer.parseInt(d[1]);
				body[8] = (byte) appDeviceId;
				body[9] = (byte) (appDeviceId >> 8);
				body[10] = (byte) endpoints;
				out.add(GatewayStandIn.frame("di", body));
				return;
			}
		}
	}

	void rd(byte[] req, int cb, List<byte[]> out) {
		String addr = hex(req, 8);
		int result = 1;
		for (int index = 1; index <= 0xffff; index++) {
			byte[] row = gateway.row(3, index);
			if (row != null && addr.equalsIgnoreCase(new String(row, 2, (row[0] & 0xff) | (row[1] & 0xff) << 8, StandardCharsets.UTF_8))) {
				gateway.remove(3, index);
				result = 0;
			}
		}
		byte[] body = new byte[10];
		body[0] = (byte) cb;
		body[1] = (byte) result;
		System.arraycopy(req, 8, body, 2, 8);
		out.add(GatewayStandIn.frame("rd", body));
	}

	private static byte[] row(String addr, int endPoint, String name, int appDeviceId, int deviceType) {
		ByteArrayOutputStream row = new ByteArrayOutputStream();
		text(row, addr);
		number(row, endPoint);
		text(row, name);
		for (int v : new int[] { appDeviceId, deviceType, 0, 0, 0, 0 }) {
			number(row, v);
		}
		text(row, "");
		text(row, "");
		return row.toByteArray();
	}

	private static void number(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) {
			out.write(v >> (8 * i));
		}
	}

	private static void text(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b.length);
		out.write(b.length >> 8);
		out.write(b, 0, b.length);
	}

	private static String hex(byte[] b, int off) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + 8; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
