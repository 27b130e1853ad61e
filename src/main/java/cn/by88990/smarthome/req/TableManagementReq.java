/*
 * Builds "tm" table-management frames that add, modify or delete gateway table rows, and decodes
 * row bytes read back from the gateway into ContentValues keyed by local column names. The static
 * block turns each TABLES entry into a layout. Every encoder and decoder walks that layout column
 * by column, so a row object's value order, the layout and the bytes on the wire must agree.
 * getTableManagementReq picks the layout by the table number it is given, not by the object's
 * class, so the two must match. Integers go out low byte first through put and come back
 * sign-extended through get.
 */
package cn.by88990.smarthome.req;

import android.content.ContentValues;

import cn.by88990.smarthome.bo.Company;
import cn.by88990.smarthome.bo.Crontab;
import cn.by88990.smarthome.bo.CustomControl;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Linkage;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.bo.RemoteBind;
import cn.by88990.smarthome.bo.Room;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.healthy.bo.HealthDevices;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表管理命令("tm")与网关表的行格式(读表"rt"用同一格式读回)。
 *
 * Each gateway table has one row layout, listed once in {@link #TABLES}: its number, the local
 * (SQLite) table it is copied into, and its columns. The first column is the row's index (the key
 * the gateway keeps the row under, 0..65535; "-" = an index that is not stored locally); the row's
 * bytes are the other columns in order, each: int = 4 bytes, low byte first (":l" long = 8
 * bytes); ":s" text and ":b" blob = length (2 bytes, low first) + the UTF-8 text or the bytes. The
 * column gatewayId is not sent: the reader files rows under the current gateway.
 *
 * tm frame: header (7), [7] callback id, [8] op (0 add, 1 modify, 2 delete), [9] table; op 0/1:
 * [10..11] index (low first), [12..] the row; op 2: the indexes to delete, 2 bytes each. Reply:
 * [6] callback id, [7] result (0 ok; the stand-in: 1 no such row, 2 index taken).
 *
 * rt reply (ReadTables), one frame per table: [6] callback id, [7] result, [8] table, [9..12]
 * version (low first), [13..14] row count, then per row: index (2), length (2), the row. Table 14
 * (version) has one row per table: index = table number, row = its version.
 */
public class TableManagementReq extends BaseReq {

	private static final long serialVersionUID = 5087470362712457126L;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Each entry is space-separated: table number, local table name, index column, then the row
	 * columns in wire order. Adding a column here changes both encoding and decoding, and the
	 * matching branch of values must gain a value in the same slot.
	 */
	private static final String[] TABLES = {
			"3 deviceInfo deviceInfoNo extAddr:s endPoint deviceName:s appDeviceId deviceType roomNo minRange maxRange standardIrNo inClusters:s outClusters:s",
			"4 floorAndRoom floorAndRoomNo type bak name:s floorIndex",
			"5 scene sceneNo sceneName:s roomNo onOffFlag sceneId groupId picId bak",
			"6 sceneBind sceneBindNo sceneIndex deviceIndex controlCommand:s value direction delayTime",
			"7 remoteBind remoteBindNo deviceIndex keyNo keyAction bindDeviceIndex controlCommand:s value direction bak",
			"8 deviceInfrared deviceInfraredNo deviceIndex controlCommand:s deviceAddress:s length ir:b",
			"9 crontab crontabNo name:s deviceIndex controlCommand:s value direction year month day hour minute second week",
			"10 camera cameraNo url:s ip:s port type uid:s user:s password:s roomNo name:s state",
			"11 company companyNo deviceNo company:s modelCode:s",
			"12 sceneInfrared sceneInfraredNo groupId senceId reservedField irIndex delay",
			"13 remoteInfrared remoteInfraredNo deviceAddress:s key action bak irIndex",
			"14 version tableNo tableVersion",
			"15 linkage linkageNo linkageName:s deviceInfoNo bak linkageFactor linkageValue armDeviceIndex armOrder:s armValue armDirection disarmDeviceIndex disarmOrder:s disarmValue alarmTime disalarmTime disarmDirection",
			"16 gateway - versionID hardwVersion softwareVersion staticServerPort staticServerIP:s domainServerPort domainName:s localStaticIP:s localGateway:s localNetMask:s DHCPmode model:s cc2530Version",
			"17 alarm alarmNo deviceInfoNo alarmStatus zoneStaues time:l disarmFlag bak",
			"18 member memberNo name:s height birthYear birthMonth birthDay imgNo role sex",
			"19 booldPressure bloodPressureNo memberNo booldHigh booldLow pulse time:l",
			"20 weightRecord weightNo memberNo weightData time:l",
			"21 healthDevices deviceNo deviceName:s extAddr:s deviceType",
			"25 customname id deviceInfraredNo irdeviceindex deviceInfoNo name:s",
			"26 lock_user_member_bind bindNo memberIndex lockerIndex deviceNo name:s",
			"27 lock_set lock_set_index deviceNo lock_setting_version lock_userinfo_version open_door_model close_door_model door_lock_status door_bolt_status batteryPer bind_status bind_info:s",
			"28 lock_user - deviceNo lock_user_id create_time:l user_type phone_id:s user_add_auth user_set_auth end_time:l remain_time",
			"29 lock_record lock_record_index lock_user_id open_way open_time:l deviceNo" };

	/** 表号 → {表名, 列...} */
	private static final Map<Integer, String[]> LAYOUTS = new LinkedHashMap<Integer, String[]>();

	static {
		for (String t : TABLES) {
			// The first word becomes the map key and the rest is kept as {name, index column,
			// columns...}. So layout[0] is the table name, layout[1] the index column, and row
			// columns start at layout[2].
			String[] w = t.split(" ");
			String[] layout = new String[w.length - 1];
			System.arraycopy(w, 1, layout, 0, layout.length);
			// LinkedHashMap keeps TABLES order, which is the order getTableNos returns.
			LAYOUTS.put(Integer.valueOf(w[0]), layout);
		}
	}

	/** 所有网关表的表号(版本表除外) */
	public static int[] getTableNos() {
		// Table 14 appears exactly once in TABLES, so one slot fewer than the layouts is needed;
		// with the 24 entries listed this gives 23 numbers.
		int[] nos = new int[LAYOUTS.size() - 1];
		int i = 0;
		for (int no : LAYOUTS.keySet()) {
			if (no != 14) {
				nos[i++] = no;
			}
		}
		return nos;
	}

	/** 本地表名 */
	public static String getTableName(int tableNo) {
		// An unknown table number gets null from the map, so this throws NullPointerException.
		return LAYOUTS.get(tableNo)[0];
	}

	/** 本地表里存行索引的列，"-"为不存 */
	public static String getIndexColumn(int tableNo) {
		// Throws NullPointerException for an unknown table number, as getTableName does.
		return LAYOUTS.get(tableNo)[1];
	}

	/** 按表名删除(op 2)一行 */
	public byte[] getTableManagementReq(int op, int no, String tableName) throws UnsupportedEncodingException {
		// Wraps the index in an Integer so the main builder writes it as a single 2-byte index;
		// the callback id is 0 and op is passed through unchanged. An unknown table name maps to
		// 0, which is then sent as table 0.
		return getTableManagementReq(0, op, tableNo(tableName), Integer.valueOf(no));
	}

	/** 添加或修改房间 */
	public byte[] getTableManagementReq(int op, Room room, String tableName) throws UnsupportedEncodingException {
		// The table number comes from the name, so tableName must name the floorAndRoom table for
		// the Room values to line up with that layout.
		return getTableManagementReq(0, op, tableNo(tableName), room);
	}

	/**
	 * 表管理命令。obj: op 2 = the index (Integer) or indexes (List&lt;Integer&gt;) to delete; op 0/1 =
	 * the row's object (one of the classes in {@link #values}).
	 */
	public byte[] getTableManagementReq(int callbackId, int op, int tableNo, Object obj) {
		// This stream holds only the body, after the BaseReq header. Callback id, op and table
		// number are each written as their low 8 bits.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(callbackId);
		body.write(op);
		body.write(tableNo);
		// A List or an Integer means delete: each index goes out as 2 bytes, low first, with
		// nothing after it. An empty list sends just the three leading bytes.
		if (obj instanceof List) {
			for (Object no : (List<?>) obj) {
				put(body, (Integer) no, 2);
			}
		} else if (obj instanceof Integer) {
			put(body, (Integer) obj, 2);
		} else {
			// Anything else is a row object. values[0] is its index, and value i belongs to
			// layout[i + 1] because the layout carries the table name and index column before the
			// row columns. A table number with no layout throws NullPointerException when the
			// layout is read.
			Object[] values = values(obj);
			// Indexes above 65535 lose their high bytes here.
			put(body, (Integer) values[0], 2);
			String[] layout = LAYOUTS.get(tableNo);
			for (int i = 1; i < values.length; i++) {
				String type = type(layout[i + 1]);
				// Values are converted through Number, so an int column given a long keeps only
				// its low 32 bits.
				if ("l".equals(type)) {
					put(body, ((Number) values[i]).longValue(), 8);
				} else if ("i".equals(type)) {
					put(body, ((Number) values[i]).intValue(), 4);
				} else {
					// A null text becomes an empty string, written as length 0 with no bytes;
					// other non-string values go through String.valueOf. Example: the text "ab"
					// goes out as 02 00 61 62.
					byte[] b = "s".equals(type) ? String.valueOf(values[i] == null ? "" : values[i]).getBytes(UTF8) : (byte[]) values[i];
					put(body, b.length, 2);
					body.write(b, 0, b.length);
				}
			}
		}
		byte[] b = body.toByteArray();
		// The total length is the default header length plus the body, and it must be set before
		// getLen() sizes the buffer below.
		setLen(getDefaultLen() + b.length);
		setCmd("tm");
		setTimeOut(0);
		// The buffer holds exactly getLen() bytes: the header from super.getReq() first, then the
		// body.
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put(b);
		((Buffer) buf).flip();
		// After flip rewinds to the start, get copies all getLen() bytes into the returned array.
		byte[] out = new byte[getLen()];
		buf.get(out);
		return out;
	}

	/** 各表行对象的列值，顺序同TABLES(第一个为索引) */
	private static Object[] values(Object o) {
		// Each branch returns the index first, then one value per layout column of that object's
		// table, in layout order. Columns the object has no field for are filled with 0: Scene
		// sends roomNo, onOffFlag and bak as 0, and Crontab sends year, month, day and second as
		// 0.
		if (o instanceof DeviceInfo) {
			DeviceInfo d = (DeviceInfo) o;
			return new Object[] { d.getDeviceInfoNo(), d.getExtAddr(), d.getEndPoint(), d.getDeviceName(), d.getAppDeviceId(), d.getDeviceType(),
					d.getRoomNo(), d.getMinRange(), d.getMaxRange(), d.getStandardIrNo(), d.getInClusters(), d.getOutClusters() };
		} else if (o instanceof Room) {
			Room r = (Room) o;
			// 0 fills the type column, which sits between the index and bak in the floorAndRoom
			// layout.
			return new Object[] { r.getRoomNo(), 0, r.getBak(), r.getName(), r.getFloorIndex() };
		} else if (o instanceof OCamera) {
			OCamera c = (OCamera) o;
			return new Object[] { c.getIndex(), c.getUrl(), c.getIp(), c.getPort(), c.getType(), c.getUid(), c.getUser(), c.getPassword(),
					c.getRoomNo(), c.getName(), c.getState() };
		} else if (o instanceof Company) {
			Company c = (Company) o;
			return new Object[] { c.getCompanyNo(), c.getDeviceNo(), c.getCompany(), c.getModelCode() };
		} else if (o instanceof Member) {
			Member m = (Member) o;
			return new Object[] { m.getMemberNo(), m.getName(), m.getHeight(), m.getBirthYear(), m.getBirthMonth(), m.getBirthDay(),
					m.getImgNo(), m.getRole(), m.getSex() };
		} else if (o instanceof HealthDevices) {
			HealthDevices h = (HealthDevices) o;
			return new Object[] { h.getDeviceNo(), h.getDeviceName(), h.getExtAddr(), h.getDeviceType() };
		} else if (o instanceof Scene) {
			Scene c = (Scene) o;
			return new Object[] { c.getSceneNo(), c.getSceneName(), 0, 0, c.getSceneId(), c.getGroupId(), c.getPicId(), 0 };
		} else if (o instanceof SceneBind) {
			SceneBind b = (SceneBind) o;
			// getOrder fills the controlCommand text column; direction and delayTime are sent as
			// 0.
			return new Object[] { b.getSceneBindNo(), b.getSceneIndex(), b.getDeviceIndex(), b.getOrder(), b.getValue(), 0, 0 };
		} else if (o instanceof Crontab) {
			Crontab c = (Crontab) o;
			return new Object[] { c.getCrontabNo(), c.getName(), c.getDeviceIndex(), c.getOrder(), c.getValue(), c.getDirection(), 0, 0, 0,
					c.getHour(), c.getMinute(), 0, c.getWeek() };
		} else if (o instanceof Linkage) {
			Linkage l = (Linkage) o;
			return new Object[] { l.getLinkageNo(), l.getLinkageName(), l.getDeviceInfoNo(), 0, 0, 0, l.getArmDeviceIndex(), l.getArmOrder(),
					l.getArmValue(), l.getArmDirection(), l.getDisarmDeviceIndex(), l.getDisarmOrder(), l.getDisarmValue(), 0, 0,
					l.getDisarmDirection() };
		} else if (o instanceof CustomControl) {
			CustomControl c = (CustomControl) o;
			return new Object[] { c.getCustomcontrolid(), c.getDeviceinfraredno(), c.getIrdeviceindex(), c.getDeviceindex(), c.getName() };
		} else if (o instanceof RemoteBind) {
			RemoteBind r = (RemoteBind) o;
			return new Object[] { r.getRemoteBindNo(), r.getDeviceIndex(), r.getKeyNo(), r.getKeyAction(), r.getBindDeviceIndex(), r.getOrder(),
					r.getValue(), 0, 0 };
		}
		// Any object that matched no branch is cast here, so an unlisted class throws
		// ClassCastException instead of being skipped.
		LockUserMemberBindBo b = (LockUserMemberBindBo) o;
		return new Object[] { b.getBindNo(), b.getMemberIndex(), b.getLockerIndex(), b.getDeviceNo(), b.getName() };
	}

	/** 读回一行(rt回复中off处的行字节)，列名同本地表 */
	public static ContentValues readRow(int tableNo, int index, byte[] buf, int off) {
		// The decoder uses the same layout as the encoder. off must point at the first column's
		// bytes, and index is stored under the index column unless that column is "-".
		String[] layout = LAYOUTS.get(tableNo);
		ContentValues cv = new ContentValues();
		if (!"-".equals(layout[1])) {
			cv.put(layout[1], index);
		}
		// Starts at layout[2] because entries 0 and 1 are the table name and the index column.
		for (int i = 2; i < layout.length; i++) {
			String type = type(layout[i]), name = layout[i].split(":")[0];
			if ("i".equals(type)) {
				// 4-byte columns come back sign-extended, so FF FF FF FF reads as -1.
				cv.put(name, (int) get(buf, off, 4));
				off += 4;
			} else if ("l".equals(type)) {
				cv.put(name, get(buf, off, 8));
				off += 8;
			} else {
				// The 2-byte length is masked to 0..65535 because get sign-extends; without the
				// mask a length of 0x8000 or more would turn negative. Example: 05 00 followed by
				// five bytes gives n = 5 and moves off forward by 7.
				int n = (int) get(buf, off, 2) & 0xffff;
				if ("s".equals(type)) {
					// Text is decoded as UTF-8; a length that runs past the end of buf throws
					// instead of reading short.
					cv.put(name, new String(buf, off + 2, n, UTF8));
				} else {
					byte[] b = new byte[n];
					System.arraycopy(buf, off + 2, b, 0, n);
					cv.put(name, b);
				}
				off += 2 + n;
			}
		}
		return cv;
	}

	/** 列的类型: i, l, s, b */
	private static String type(String col) {
		// A column without ':' is a 4-byte int; otherwise the letter after ':' is returned, so
		// "time:l" gives "l".
		int i = col.indexOf(':');
		return i < 0 ? "i" : col.substring(i + 1);
	}

	/**
	 * Linear search over the layouts by local table name; returns 0 when nothing matches, and 0
	 * has no layout.
	 */
	private static int tableNo(String tableName) {
		for (Map.Entry<Integer, String[]> e : LAYOUTS.entrySet()) {
			if (e.getValue()[0].equals(tableName)) {
				return e.getKey();
			}
		}
		return 0;
	}

	/**
	 * Writes the n lowest bytes of v, low byte first, since write keeps only the low 8 bits of
	 * each shifted value. Example: v = 0x1234 with n = 2 writes 34 12; bytes above n are dropped.
	 */
	private static void put(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++) {
			out.write((int) (v >> (8 * i)));
		}
	}

	/** n个字节，低位在前，有符号 */
	public static long get(byte[] b, int off, int n) {
		// Assembles the value from the highest byte down so the first byte ends up lowest. For n <
		// 8 it then shifts left and arithmetically right to copy the top bit upward. Example: FE
		// FF with n = 2 gives 0xFFFE, which becomes -2.
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return n < 8 ? (v << (64 - 8 * n)) >> (64 - 8 * n) : v;
	}
}
