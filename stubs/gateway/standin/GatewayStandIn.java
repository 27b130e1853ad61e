package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the ZigBee home gateway and for the server that reaches it over TCP (a device and
 * its server: not rebuilt, only what lets the app's code run). Plain JDK, loopback only, bounded:
 * one UDP socket and one TCP server socket on 127.0.0.1, at most {@link #MAX_CLIENTS} TCP
 * connections, frames of at most 65535 bytes. A gateway id and password (and a server user name)
 * are given at start. Tables are kept in memory as rows of bytes keyed by table and index, with a
 * version per table; the stand-in understands only the fields it must act on.
 *
 * Frames: "hd", length (2 bytes, big-endian, whole frame), command (2 ASCII), then the body. A
 * request has a timeout byte at 6 and (mostly) a callback id at 7; replies are laid out per
 * command in {@link #answer}, the one place where a command's answer is added.
 *
 * Run alone: {@code javac -d target/standin stubs/gateway/standin/*.java && java -cp target/standin
 * standin.GatewayStandIn ID PASSWORD [USER] [UDP_PORT] [TCP_PORT] [MINUTES] [DEVICES_FILE]} (ports 0
 * = any free port; it stops after MINUTES, default 10; DEVICES_FILE: the devices that may join, see
 * {@link Joining}, and the sensors' alarms, see {@link Alarms}).
 */
public class GatewayStandIn {

	public static final int MAX_CLIENTS = 8;
	/** The version table: its rows are (index = table number, row = version as 4 bytes LE). */
	public static final int VERSION_TABLE = 14;

	public final String id;
	/** The gateway's password; "cp" changes it. */
	public volatile String password;
	public final String user;
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
	/** table -> index -> row bytes */
	private final Map<Integer, TreeMap<Integer, byte[]>> tables = new TreeMap<Integer, TreeMap<Integer, byte[]>>();
	private final Map<Integer, Integer> versions = new TreeMap<Integer, Integer>();
	/** Clients (UDP sender address or TCP socket) that have logged in. */
	private final Set<Object> loggedIn = Collections.synchronizedSet(new HashSet<Object>());
	/** Every request received, in order (for a run's log). */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean running = true;
	/** The ZigBee devices ("dc"). */
	public final Devices devices = new Devices(this);
	/** The join window and device removal ("zn", "ae", "rd"), with the devices that may join. */
	public final Joining joining = new Joining(this);
	/** The second-generation door lock, when one is given (SecondLock). */
	public SecondLock lock;
	/** The IR transmitters: learning and sending codes ("ls", "ic"). */
	public final Infrared infrared = new Infrared(this);
	/** The background-music hosts (keys in "dc"). */
	public final Music music = new Music(this);
	/** The gateway's name, time zone, password change and firmware update ("ms", "cp", "us"). */
	public final Settings settings = new Settings(this);
	/** The sensors' arm states and alarms (table 17). */
	public final Alarms alarms = new Alarms(this);
	/** The blood-pressure meter's and the scale's readings (tables 19, 20) and the family's members. */
	public final Health health = new Health(this);

	public GatewayStandIn(String id, String password, String user, int udpPort, int tcpPort) throws IOException {
		this.id = id;
		this.password = password;
		this.user = user;
		InetAddress lo = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		tcp = new ServerSocket(tcpPort, MAX_CLIENTS, lo);
		thread("udp", new Runnable() {
			public void run() {
				serveUdp();
			}
		});
		thread("tcp", new Runnable() {
			public void run() {
				acceptTcp();
			}
		});
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	/** Stores a row as the app's "tm" add would (the table's version goes up). */
	public synchronized void put(int table, int index, byte[] row) {
		table(table).put(index, row);
		bump(table);
	}

	public synchronized byte[] row(int table, int index) {
		return table(table).get(index);
	}

	/** The rows of a table by index. */
	synchronized Map<Integer, byte[]> indexed(int table) {
		return new TreeMap<Integer, byte[]>(table(table));
	}

	/** The rows of a table. */
	synchronized Collection<byte[]> rows(int table) {
		return new ArrayList<byte[]>(table(table).values());
	}

	/** Sends a frame the gateway starts itself (a report) to every client that has logged in. */
	void push(byte[] f) {
		for (Object c : loggedIn.toArray()) {
			try {
				if (c instanceof Socket) {
					synchronized (c) {
						((Socket) c).getOutputStream().write(f);
					}
				} else {
					udp.send(new DatagramPacket(f, f.length, (SocketAddress) c));
				}
			} catch (IOException e) {
				// that client went away
			}
		}
	}

	/** Removes a row (the table's version goes up). */
	synchronized void remove(int table, int index) {
		table(table).remove(index);
		bump(table);
	}

	/** Forgets every login, as a restarted gateway would: the next heartbeat is refused. */
	public void forgetLogins() {
		loggedIn.clear();
	}

	public void close() {
		running = false;
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The answer to one request frame: the reply frames, in order (none = no answer). {@code client}
	 * is the UDP sender's address or the TCP socket. Add a command's answer here.
	 */
	protected synchronized List<byte[]> answer(byte[] req, Object client) {
		String cmd = new String(req, 4, 2, StandardCharsets.US_ASCII);
		received.add(cmd);
		List<byte[]> out = new ArrayList<byte[]>();
		int cb = req.length > 7 ? req[7] & 0xff : 0;
		if ("qg".equals(cmd)) {
			// qg: [7..38] gateway id (ASCII, zero-padded). Only the gateway asked for answers: [6] 0.
			if (id.equalsIgnoreCase(text(req, 7, 32))) {
				out.add(frame("qg", new byte[] { 0 }));
			}
		} else if ("cl".equals(cmd)) {
			// cl: [7] 0 = by gateway id, 1 = by user name; [8..39] the name; [40..55] password.
			// Reply: [6] result (0 ok, 14 wrong password, 1 unknown name), [7..12] 6 bytes,
			// [13..24] the gateway id as 12 bytes (its hex digits).
			String name = text(req, 8, 32);
			int result = !(req[7] == 0 ? id.equalsIgnoreCase(name) : user.equals(name)) ? 1
					: password.equals(text(req, 40, 16)) ? 0 : 14;
			if (result == 0) {
				loggedIn.add(client);
			}
			byte[] body = new byte[19];
			body[0] = (byte) result;
			byte[] idBytes = hex(id);
			System.arraycopy(idBytes, 0, body, 7, Math.min(12, idBytes.length));
			out.add(frame("cl", body));
		} else if ("hb".equals(cmd)) {
			// hb: reply [6] 0 = this client is logged in, 1 = it is not (log in again).
			out.add(frame("hb", new byte[] { (byte) (loggedIn.contains(client) ? 0 : 1) }));
		} else if ("rt".equals(cmd)) {
			// rt: [7] callback, [8] count, [9..] table numbers. One reply per table: [6] callback,
			// [7] result 0, [8] table, [9..12] version (LE), [13..14] row count (LE), then per row
			// index (2 LE), length (2 LE), the row's bytes.
			health.takeIn();
			for (int i = 0; i < (req[8] & 0xff); i++) {
				int t = req[9 + i] & 0xff;
				TreeMap<Integer, byte[]> rows = t == VERSION_TABLE ? versionRows() : table(t);
				int len = 9;
				for (byte[] r : rows.values()) {
					len += 4 + r.length;
				}
				byte[] body = new byte[len];
				body[0] = (byte) cb;
				body[2] = (byte) t;
				le(body, 3, version(t), 4);
				le(body, 7, rows.size(), 2);
				int p = 9;
				for (Map.Entry<Integer, byte[]> r : rows.entrySet()) {
					le(body, p, r.getKey(), 2);
					le(body, p + 2, r.getValue().length, 2);
					System.arraycopy(r.getValue(), 0, body, p + 4, r.getValue().length);
					p += 4 + r.getValue().length;
				}
				out.add(frame("rt", body));
				if (t == 3) {
					devices.reportAll(out);
					music.reportAll(out);
				}
			}
		} else if ("tm".equals(cmd)) {
			// tm: [7] callback, [8] op (0 add, 1 modify, 2 delete), [9] table, then op 0/1: [10..11]
			// index (LE), [12..] the row; op 2: the indexes to delete (2 bytes LE each).
			// Reply [6] callback, [7] result: 0 ok, 1 no such row (modify), 2 index taken (add), 3 a
			// member a lock user is bound to (delete).
			int op = req[8] & 0xff, t = req[9] & 0xff, result = 0;
			TreeMap<Integer, byte[]> rows = table(t);
			if (op == 2 && t == 18 && health.bound(req)) {
				result = 3;
			} else if (op == 2) {
				for (int p = 10; p + 1 < req.length; p += 2) {
					rows.remove(uint(req, p, 2));
				}
			} else {
				int index = uint(req, 10, 2);
				if (op == 0 && rows.containsKey(index)) {
					result = 2;
				} else if (op == 1 && !rows.containsKey(index)) {
					result = 1;
				} else {
					byte[] row = new byte[req.length - 12];
					System.arraycopy(req, 12, row, 0, row.length);
					rows.put(index, row);
				}
			}
			if (result == 0) {
				bump(t);
			}
			out.add(frame("tm", new byte[] { (byte) cb, (byte) result }));
		} else if ("dc".equals(cmd)) {
			// dc: a ZigBee command; answered by the device (SecondLock, Music, Devices), or not at all.
			if ((lock == null || !lock.dc(req, out)) && !music.dc(req, out) && !alarms.dc(req, out)) {
				devices.dc(req, out);
			}
		} else if ("zn".equals(cmd)) {
			joining.zn(req, cb, out);
		} else if ("ae".equals(cmd)) {
			joining.ae(req, out);
		} else if ("rd".equals(cmd)) {
			joining.rd(req, cb, out);
		} else if ("ls".equals(cmd)) {
			infrared.ls(req, cb);
		} else if ("ic".equals(cmd)) {
			infrared.ic(req, cb, out);
		} else if ("ms".equals(cmd) || "cp".equals(cmd) || "us".equals(cmd)) {
			settings.answer(cmd, req, cb, out);
		}
		return out;
	}

	TreeMap<Integer, byte[]> table(int t) {
		TreeMap<Integer, byte[]> rows = tables.get(t);
		if (rows == null) {
			rows = new TreeMap<Integer, byte[]>();
			tables.put(t, rows);
		}
		return rows;
	}

	private int version(int t) {
		Integer v = versions.get(t);
		return v == null ? 0 : v;
	}

	private void bump(int t) {
		versions.put(t, version(t) + 1);
	}

	private TreeMap<Integer, byte[]> versionRows() {
		TreeMap<Integer, byte[]> rows = new TreeMap<Integer, byte[]>();
		for (Map.Entry<Integer, Integer> v : versions.entrySet()) {
			byte[] r = new byte[4];
			le(r, 0, v.getValue(), 4);
			rows.put(v.getKey(), r);
		}
		return rows;
	}

	/** A reply frame: "hd", length, command, body. */
	public static byte[] frame(String cmd, byte[] body) {
		byte[] f = new byte[6 + body.length];
		f[0] = 'h';
		f[1] = 'd';
		f[2] = (byte) (f.length >> 8);
		f[3] = (byte) f.length;
		f[4] = (byte) cmd.charAt(0);
		f[5] = (byte) cmd.charAt(1);
		System.arraycopy(body, 0, f, 6, body.length);
		return f;
	}

	static String text(byte[] b, int off, int max) {
		int n = 0;
		while (n < max && off + n < b.length && b[off + n] != 0) {
			n++;
		}
		return new String(b, off, n, StandardCharsets.UTF_8);
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static void le(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	private static int uint(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	private void serveUdp() {
		byte[] buf = new byte[65535];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				if (p.getLength() < 6 || buf[0] != 'h' || buf[1] != 'd') {
					continue;
				}
				byte[] req = new byte[p.getLength()];
				System.arraycopy(buf, 0, req, 0, req.length);
				SocketAddress from = p.getSocketAddress();
				for (byte[] r : answer(req, from)) {
					udp.send(new DatagramPacket(r, r.length, from));
				}
			} catch (IOException | RuntimeException e) {
				// closed, or one bad datagram: go on while running
			}
		}
	}

	private void acceptTcp() {
		while (running) {
			try {
				final Socket s = tcp.accept();
				if (clients.size() >= MAX_CLIENTS) {
					s.close();
					continue;
				}
				clients.add(s);
				thread("tcp-client", new Runnable() {
					public void run() {
						serveTcp(s);
					}
				});
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serveTcp(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (running) {
				byte[] req = readFrame(in);
				List<byte[]> replies = answer(req, s);
				synchronized (s) {
					for (byte[] r : replies) {
						out.write(r);
					}
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(s);
			loggedIn.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads one frame from a stream, skipping bytes until "hd". */
	private static byte[] readFrame(DataInputStream in) throws IOException {
		int a = in.read(), b = in.read();
		while (!(a == 'h' && b == 'd')) {
			if (b < 0) {
				throw new IOException("end of stream");
			}
			a = b;
			b = in.read();
		}
		int len = in.readUnsignedShort();
		byte[] f = new byte[Math.max(len, 6)];
		f[0] = 'h';
		f[1] = 'd';
		f[2] = (byte) (len >> 8);
		f[3] = (byte) len;
		in.readFully(f, 4, f.length - 4);
		return f;
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, "gateway-stand-in-" + name);
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: GatewayStandIn ID PASSWORD [USER] [UDP_PORT] [TCP_PORT] [MINUTES] [DEVICES_FILE]");
			System.exit(2);
		}
		GatewayStandIn g = new GatewayStandIn(args[0], args[1], args.length > 2 ? args[2] : "user",
				args.length > 3 ? Integer.parseInt(args[3]) : 0, args.length > 4 ? Integer.parseInt(args[4]) : 0);
		System.out.println("gateway stand-in " + g.id + " on 127.0.0.1 udp " + g.udpPort() + " tcp " + g.tcpPort());
		// 可以入网的设备，每行一个(见Joining)；门锁的行见SecondLock
		if (args.length > 6) {
			List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(args[6]));
			for (String line : lines) {
				if (line.matches("\\s*alarm\\s.*")) {
					// 传感器报警(见Alarms)
					String[] a = line.trim().split("\\s+");
					g.alarms.alarm(a[1], Long.parseLong(a[2]));
				} else if (line.trim().length() > 0 && !line.matches("\\s*(lock|user|record)\\s.*")) {
					g.joining.add(line);
				}
			}
			// 二代门锁及其用户、记录(见SecondLock)
			g.lock = SecondLock.load(g, lines);
		}
		Thread.sleep(60000L * (args.length > 5 ? Integer.parseInt(args[5]) : 10));
		g.close();
	}
}
