package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TreeMap;

/**
 * The second-generation door lock behind the gateway stand-in (a device: not rebuilt, a few
 * numbers). It is given at start: its address, its users with their passwords, its settings and
 * its open records. It answers the lock commands that reach it in "dc" frames (the app's
 * core/ZCLAction.getSecondDoorZCL and ZCLBase.getSecondLockControlZCL lay them out) from that
 * state, and keeps the gateway's lock tables 27 (settings), 28 (users) and 29 (records) in step,
 * in the row layouts of the app's req/TableManagementReq.
 *
 * Rules: a password opens when a user has it and its password use is enabled; a temporary user
 * (type 2) also needs uses left and an end time still ahead, and is deleted when its last use is
 * spent. Users below 6 are administrators: admin login takes only theirs, and the last one cannot
 * be deleted. Temporary users get the first free number from 6.
 *
 * The answer is a "pr" frame as the gateway stand-in sends for a device, with frame control 0x19
 * (a cluster command from the device) at [22], the command at [23], the payload length at [25]
 * and at [26..] the lock's data: [0] its length, [1] command, [2] result (0 ok, 1 refused or no
 * such user, 2 the last administrator), [3] the user's number.
 *
 * Start file lines ({@link #load}): {@code lock EXTADDR ENDPOINT DEVICENO ROOMNO [BATTERY]},
 * {@code user NUMBER TYPE PASSWORD [USES yyyy-MM-dd HH:mm]}, {@code record USER WAY yyyy-MM-dd HH:mm}.
 */
public class SecondLock {
	public static final int SETTINGS = 27, USERS = 28, RECORDS = 29;
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public final String extAddr;
	public final int endPoint;
	public final int deviceNo;
	private final GatewayStandIn gateway;
	/** number -> {type, pwd enabled etc. (set auth), uses left, end time (s)} and its password */
	private final TreeMap<Integer, long[]> users = new TreeMap<Integer, long[]>();
	private final TreeMap<Integer, String> passwords = new TreeMap<Integer, String>();
	private int openModel, closeModel, lockStatus = 1, bolt = 1, battery;
	private int bindStatus;
	private byte[] bindInfo = new byte[0];
	private int records;

	/** The lock as device deviceNo of the gateway's table 3 (type 103, in roomNo) and its settings row. */
	public SecondLock(GatewayStandIn gateway, String extAddr, int endPoint, int deviceNo, int roomNo, int battery) {
		this.gateway = gateway;
		this.extAddr = extAddr.toUpperCase();
		this.endPoint = endPoint;
		this.deviceNo = deviceNo;
		this.battery = battery;
		// table 3: extAddr:s endPoint deviceName:s appDeviceId deviceType roomNo minRange maxRange standardIrNo inClusters:s outClusters:s
		gateway.put(3, deviceNo, row(this.extAddr, endPoint, "Door lock", 0, 103, roomNo, 0, 0, 0, "", ""));
		settingsChanged();
	}

	/** A lock read from start-file lines (see the class comment); null when there is no lock line. */
	public static SecondLock load(GatewayStandIn gateway, List<String> lines) throws ParseException {
		SecondLock lock = null;
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			if ("lock".equals(w[0])) {
				lock = new SecondLock(gateway, w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
						w.length > 5 ? Integer.parseInt(w[5]) : 80);
			} else if ("user".equals(w[0]) && lock != null) {
				long end = w.length > 6 ? TIME.parse(w[5] + " " + w[6]).getTime() / 1000 : 0;
				lock.user(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[3], w.length > 4 ? Integer.parseInt(w[4]) : 0, end);
			} else if ("record".equals(w[0]) && lock != null) {
				lock.record(Integer.parseInt(w[1]), Integer.parseInt(w[2]), TIME.parse(w[3] + " " + w[4]).getTime() / 1000);
			}
		}
		return lock;
	}

	/** Adds or replaces a user (type 0/1 fixed, 2 temporary), password use enabled. */
	public synchronized void user(int no, int type, String pwd, int uses, long endTime) {
		users.put(no, new long[] { type, 1, uses, endTime });
		passwords.put(no, pwd);
		userChanged(no);
	}

	/** Adds an open record (way: bit0 password, bit1 card, bit2 fingerprint, bit3 remote). */
	public synchronized void record(int user, int way, long time) {
		gateway.put(RECORDS, records++, row(user, way, time, deviceNo));
	}

	public synchronized boolean hasUser(int no) {
		return users.containsKey(no);
	}

	public synchronized String password(int no) {
		return passwords.get(no);
	}

	public synchronized int[] modes() {
		return new int[] { openModel, closeModel, bolt };
	}

	/**
	 * Answers a "dc" request when it is a lock command to this lock (its address and endpoint, the
	 * door lock cluster): the "dc" reply (status 0), then the lock's answer.
	 */
	synchronized boolean dc(byte[] req, List<byte[]> out) {
		StringBuilder addr = new StringBuilder();
		for (int i = 9; i < 17; i++) {
			addr.append(String.format("%02X", req[i] & 0xff));
		}
		if (req.length < 26 || !extAddr.equals(addr.toString()) || (req[17] & 0xff) != endPoint || req[20] != 0x01 || req[21] != 0x01) {
			return false;
		}
		byte[] reply = new byte[26];
		System.arraycopy(req, 0, reply, 0, 25);
		reply[2] = 0;
		reply[3] = 26;
		out.add(reply);
		byte[] p = new byte[req.length - 26];
		System.arraycopy(req, 26, p, 0, p.length);
		out.add(command(req, req[23] & 0xff, p));
		return true;
	}

	/** Answers one lock command (cmd, payload of the "dc" request): the "pr" frame. */
	private byte[] command(byte[] req, int cmd, byte[] p) {
		long now = System.currentTimeMillis() / 1000;
		int result = 0, no = 0;
		if (cmd == 0x16 || cmd == 0x08) {
			// 开锁 / 管理员鉴权: [0] type, [1..6] password
			no = find(text(p, 1, 6), now);
			if (no < 0 || (cmd == 0x08 && no >= 6)) {
				result = 1;
				no = 0;
			} else if (cmd == 0x16) {
				bolt = 0;
				settingsChanged();
				record(no, 0x09, now);
				long[] u = users.get(no);
				if (u[0] == 2 && --u[2] <= 0) {
					remove(no);
				} else {
					userChanged(no);
				}
			}
		} else if (cmd == 0x17) {
			bolt = 1;
			settingsChanged();
		} else if (cmd == 0x03) {
			// 添加临时用户: [0..5] password, [6..9] end time, [10] uses
			for (no = 6; users.containsKey(no); no++) {
			}
			user(no, 2, text(p, 0, 6), p[10] & 0xff, get(p, 6, 4));
		} else if (cmd == 0x04 || cmd == 0x05 || cmd == 0x14 || cmd == 0x15) {
			// [0] the user's number
			int id = p[0] & 0xff;
			long[] u = users.get(id);
			if (u == null) {
				result = 1;
			} else if (cmd == 0x04) {
				result = id < 6 && users.headMap(6).size() == 1 ? 2 : 0;
				if (result == 0) {
					remove(id);
				}
			} else {
				if (cmd == 0x05) {
					passwords.put(id, text(p, 1, 6));
				} else if (cmd == 0x14) {
					u[3] = get(p, 1, 4);
					u[2] = p[5] & 0xff;
				} else {
					u[1] = p[1] & 0xff;
				}
				userChanged(id);
			}
		} else if (cmd == 0x09) {
			// [0] 1/2 single/double open, 3/4/5 home/office/always open
			int way = p[0] & 0xff;
			if (way <= 2) {
				openModel = way - 1;
			} else {
				closeModel = way - 3;
			}
			settingsChanged();
		} else if (cmd == 0x30 || cmd == 0x32 || cmd == 0x33) {
			// 绑定设备 / 绑定情景: the binding as table 27 keeps it; 删除绑定
			bindStatus = cmd == 0x33 ? 0 : cmd == 0x30 ? 1 : 2;
			bindInfo = cmd == 0x33 ? new byte[0] : p;
			settingsChanged();
		} else {
			result = 1;
		}
		byte[] f = new byte[30];
		System.arraycopy(req, 0, f, 0, 26);
		f[2] = 0;
		f[3] = 30;
		f[4] = 'p';
		f[5] = 'r';
		f[22] = 0x19;
		f[25] = 4;
		f[26] = 3;
		f[27] = (byte) cmd;
		f[28] = (byte) result;
		f[29] = (byte) no;
		return f;
	}

	/** The user whose password this is and who may open now, or -1. */
	private int find(String pwd, long now) {
		for (Integer no : users.keySet()) {
			long[] u = users.get(no);
			if (pwd.equals(passwords.get(no)) && (u[1] & 1) != 0 && (u[0] != 2 || (u[2] > 0 && u[3] > now))) {
				return no;
			}
		}
		return -1;
	}

	private void remove(int no) {
		users.remove(no);
		passwords.remove(no);
		gateway.remove(USERS, no);
	}

	/** table 28: deviceNo lock_user_id create_time:l user_type phone_id:s user_add_auth user_set_auth end_time:l remain_time */
	private void userChanged(int no) {
		long[] u = users.get(no);
		gateway.put(USERS, no, row(deviceNo, no, 0L, (int) u[0], "", 1, (int) u[1], u[3], (int) u[2]));
	}

	/**
	 * table 27: deviceNo lock_setting_version lock_userinfo_version open_door_model close_door_model
	 * door_lock_status door_bolt_status batteryPer bind_status bind_info:s
	 */
	private void settingsChanged() {
		StringBuilder info = new StringBuilder();
		for (byte b : bindInfo) {
			info.append(info.length() == 0 ? "" : ",").append(b & 0xff);
		}
		gateway.put(SETTINGS, 0, row(deviceNo, 0, 0, openModel, closeModel, lockStatus, bolt, battery, bindStatus, info.toString()));
	}

	/** A row: Integer = 4 bytes, Long = 8 bytes (low first), String = length (2) + UTF-8. */
	private static byte[] row(Object... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object v : values) {
			if (v instanceof String) {
				byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
				put(out, b.length, 2);
				out.write(b, 0, b.length);
			} else {
				put(out, ((Number) v).longValue(), v instanceof Long ? 8 : 4);
			}
		}
		return out.toByteArray();
	}

	private static void put(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++) {
			out.write((int) (v >> (8 * i)));
		}
	}

	private static long get(byte[] b, int off, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	/** Text of at most n bytes, up to the first zero. */
	private static String text(byte[] b, int off, int n) {
		int len = 0;
		while (len < n && off + len < b.length && b[off + len] != 0) {
			len++;
		}
		return new String(b, off, len, StandardCharsets.US_ASCII);
	}
}
