package cn.by88990.smarthome.core;

import android.content.Context;

import org.apache.mina.core.buffer.IoBuffer;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * 把 core/Order 的命令组成"dc"帧，由 DcAction 发给网关。
 *
 * "dc" request, 26 + n bytes (the fields of ReadPropertyAction, in that order; zclDefaultSendLen 26):
 *   0-1 "hd" | 2-3 frame length, big-endian | 4-5 "dc" | 6 callbackId | 7 txOptions (0)
 *   8 address type: 3 = one device by IEEE address, 1 = a group
 *   9-16 address: the device's extAddr as 8 bytes (StringUtil.hexStringToBytes), or the group id
 *        little-endian in 9-10 and zeros after it
 *   17 endpoint (0xFF for a group) | 18-19 profile 0x0104, little-endian
 *   20-21 cluster, little-endian (Cluster) | 22 frame control (1 = cluster command)
 *   23 ZCL command id | 24 default response (1 = answer with the status) | 25 payload length n
 *   26.. payload (multi-byte fields little-endian)
 * "dc" reply, 26 bytes: bytes 0-24 as sent (length 26), 25 status (0 = done, other = error code);
 * DcAction reads byte 25 (zclDefaultReceiveLen 25).
 *
 * Commands (cluster / command id / payload; v = value, d = direction):
 *   010007 on, 010021 and 030101 hand on: on/off / 0x01 | 010008 off, 010022 and 030102 hand off:
 *   on/off / 0x00 | 010012 toggle: on/off / 0x02
 *   010001 level: level / 0x04 (with on/off) / v, time(2) | 010006 stop: level / 0x07
 *   010004 up, 010005 down each second: level / 0x05 / 0 or 1, rate v
 *   010013 step up, 010014 step down: level / 0x06 / 0 or 1, step v, time(2)
 *   010009 hue: colour / 0x00 / v, d, time(2) | 010015 move hue: colour / 0x01 / d, rate v
 *   010010 saturation: colour / 0x03 / v, time(2) | 010016 move saturation: colour / 0x04 / d, v
 *   010011 hue and saturation: colour / 0x06 / v >> 8 (hue), v & 0xFF (saturation), time(2)
 *   010017, 030001, 010024 open: curtain / 0x00 | 010018, 030002, 010025 close: curtain / 0x01
 *   010019, 030003, 010026, 030103, 010023 stop: curtain / 0x02
 *   020002 lock: lock / 0x00 | 020003 unlock: lock / 0x01
 *   020001, 020009, 020010, 020011, 020015, 020016: as their 01 codes, sent to group deviceInfoNo
 *   020000 scene: scenes / 0x05 (recall) / group(2), scene v, sent to group deviceInfoNo
 *   040002 background music key: music / 0x02 / bgDeviceID(2), key, v (getBgMusicZCL). Keys of the
 *   two-zone host (type 273): 0 on, 1 off, 2 play, 3 pause, 6 volume down, 7 up, 9 loudest, 10 mute,
 *   11 previous, 12 next, 16 on and play; of the others (272, 7): 1 on, 0 off, 2 play, 3 pause,
 *   5 volume down, 6 up, 9 loudest, 10 on and play, 21 previous, 22 next; of both: 4 mode, 8 source
 *   (v = the index in arrays models, sources). A zone is an endpoint.
 *   Arm or disarm a security sensor (getArmZCL): IAS ACE / 0x00 (arm) / arm mode (3 all zones,
 *   0 disarm), sent to all endpoints (0xFF) of the sensor's node.
 */
public class ZCLAction extends ZCLBase {
	private static final String TAG = "ZCLAction";
	private Context context;

	public ZCLAction(Context context) {
		this.context = context;
	}

	/**
	 * 组一条控制命令写入 out
	 * 
	 * @param deviceInfoNo
	 *            设备编号；组命令（020000 和 0200xx 调光调色）是组号
	 * @return 0 成功，1 设备不存在，2 不支持的命令
	 */
	public int getZCL(String order, int value, int direction, int deviceInfoNo, IoBuffer out) {
		boolean group = order.startsWith("02") && !Order.LOCK_CMD.equals(order) && !Order.UNLOCK_CMD.equals(order);
		if (group) {
			setGroup(deviceInfoNo);
		} else {
			DeviceInfo deviceInfo = new DeviceInfoDao(context).selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
			if (deviceInfo == null) {
				LogUtil.e(TAG, "getZCL()-设备不存在[" + deviceInfoNo + "]");
				return 1;
			}
			setDevice(deviceInfo.getExtAddr(), deviceInfo.getEndPoint());
		}
		if (!setOrder(group && !Order.SCENE_CMD.equals(order) ? "01" + order.substring(2) : order, value, direction,
				deviceInfoNo)) {
			LogUtil.e(TAG, "getZCL()-不支持的命令[" + order + "]");
			return 2;
		}
		out.put(getFrame());
		return 0;
	}

	boolean setOrder(String order, int v, int d, int groupId) {
		switch (order) {
		case Order.ON_CMD:
		case Order.LINK_AUTO_MAGIC_HAND_OPEN:
		case Order.AUTO_MAGIC_HAND_OPEN:
			setCommand(Cluster.C_ON_OFF_CLUSTER, 0x01);
			break;
		case Order.OFF_CMD:
		case Order.LINK_AUTO_MAGIC_HAND_CLOSE:
		case Order.AUTO_MAGIC_HAND_CLOSE:
			setCommand(Cluster.C_ON_OFF_CLUSTER, 0x00);
			break;
		case Order.TOGGLE_CMD:
			setCommand(Cluster.C_ON_OFF_CLUSTER, 0x02);
			break;
		case Order.MOVE_TO_LEVEL_CMD:
			setCommand(Cluster.C_LEVEL_CONTROL_CLUSTER, 0x04, v, 0, 0);
			break;
		case Order.STOP_MOVE_CMD:
			setCommand(Cluster.C_LEVEL_CONTROL_CLUSTER, 0x07);
			break;
		case Order.ADD_EVERY_SECOND_CMD:
		case Order.REDUCE_EVERY_SECOND_CMD:
			setCommand(Cluster.C_LEVEL_CONTROL_CLUSTER, 0x05, Order.ADD_EVERY_SECOND_CMD.equals(order) ? 0 : 1, v);
			break;
		case Order.ADD_CMD:
		case Order.REDUCE_CMD:
			setCommand(Cluster.C_LEVEL_CONTROL_CLUSTER, 0x06, Order.ADD_CMD.equals(order) ? 0 : 1, v, 0, 0);
			break;
		case Order.MOVE_TO_HUE_CMD:
			setCommand(Cluster.C_COLOUR_CONTROL_CLUSTER, 0x00, v, d, 0, 0);
			break;
		case Order.MOVE_HUE_CMD:
			setCommand(Cluster.C_COLOUR_CONTROL_CLUSTER, 0x01, d, v);
			break;
		case Order.MOVE_TO_SATURATION_CMD:
			setCommand(Cluster.C_COLOUR_CONTROL_CLUSTER, 0x03, v, 0, 0);
			break;
		case Order.MOVE_SATURARATION_CMD:
			setCommand(Cluster.C_COLOUR_CONTROL_CLUSTER, 0x04, d, v);
			break;
		case Order.MOVE_TO_HUE_SATURATION_CMD:
			setCommand(Cluster.C_COLOUR_CONTROL_CLUSTER, 0x06, v >> 8, v, 0, 0);
			break;
		case Order.NEW_CURTAIN_OPEN_CMD:
		case Order.WINDOW_CONTROL_OPEN:
		case Order.LINK_WINDOW_CONTROL_OPEN:
			setCommand(Cluster.C_NewCurtain_CLUSTER, 0x00);
			break;
		case Order.NEW_CURTAIN_CLOSE_CMD:
		case Order.WINDOW_CONTROL_CLOSE:
		case Order.LINK_WINDOW_CONTROL_CLOSE:
			setCommand(Cluster.C_NewCurtain_CLUSTER, 0x01);
			break;
		case Order.NEW_CURTAIN_STOP_CMD:
		case Order.WINDOW_CONTROL_STOP:
		case Order.LINK_WINDOW_CONTROL_STOP:
		case Order.AUTO_MAGIC_HAND_STOP:
		case Order.LINK_AUTO_MAGIC_HAND_STOP:
			setCommand(Cluster.C_NewCurtain_CLUSTER, 0x02);
			break;
		case Order.LOCK_CMD:
			setCommand(Cluster.C_LOCK_CLUSTER, 0x00);
			break;
		case Order.UNLOCK_CMD:
			setCommand(Cluster.C_LOCK_CLUSTER, 0x01);
			break;
		case Order.SCENE_CMD:
			setCommand(Cluster.C_SCENES_CLUSTER, 0x05, groupId, groupId >> 8, v);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * 二代门锁命令：群集 C_LOCK_CLUSTER，命令号 = action，负载如下（多字节低位在前；密码 6 字节 ASCII，
	 * 不足补 0；时间 expirationTime "yyyy-MM-dd HH:mm:ss" 为秒数，4 字节）：
	 * 0x01 type, pwd, phoneId | 0x03 pwd, expirationTime, useTime | 0x04 userId | 0x05 userId, pwd |
	 * 0x08 和 0x16 type, pwd | 0x09 authenticationWay | 0x14 userId, expirationTime, useTime |
	 * 0x15 userId, 启用的开锁方式（bit0 isPwdEnable, bit1 isIcEnable, bit2 isFingerEnable） | 0x17, 0x33 无。
	 * 锁的回复由 MinaService 交给 SecondLockCallback.dealLockBuf。
	 *
	 * @return 0 成功，2 不支持的命令或参数有误
	 */
	public int getSecondDoorZCL(int action, String extAddr, int endPoint, int callbackId, Map<String, Object> map,
			IoBuffer out) {
		ByteArrayOutputStream load = new ByteArrayOutputStream();
		try {
			switch (action) {
			case 0x01:
				load.write(number(map, "type"));
				load.write(pwd(map));
				load.write(((String) map.get("phoneId")).getBytes());
				break;
			case 0x03:
				load.write(pwd(map));
				load.write(time(map));
				load.write(number(map, "useTime"));
				break;
			case 0x04:
				load.write(number(map, "userId"));
				break;
			case 0x05:
				load.write(number(map, "userId"));
				load.write(pwd(map));
				break;
			case 0x08:
			case 0x16:
				load.write(number(map, "type"));
				load.write(pwd(map));
				break;
			case 0x09:
				load.write(number(map, "authenticationWay"));
				break;
			case 0x14:
				load.write(number(map, "userId"));
				load.write(time(map));
				load.write(number(map, "useTime"));
				break;
			case 0x15:
				load.write(number(map, "userId"));
				load.write(number(map, "isPwdEnable") | number(map, "isIcEnable") << 1 | number(map, "isFingerEnable") << 2);
				break;
			case 0x17:
			case 0x33:
				break;
			default:
				return 2;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getSecondDoorZCL()-参数有误[" + action + "]" + map);
			return 2;
		}
		out.put(getLockFrame(action, callbackId, extAddr, endPoint, load.toByteArray()));
		return 0;
	}

	/**
	 * 背景音乐主机的按键
	 *
	 * @return 0 成功，2 不支持的命令
	 */
	public int getBgMusicZCL(String order, byte keyNo, int value, String bgDeviceID, String extAddr, int endPoint, IoBuffer out) {
		if (!Order.BG_CONTROL.equals(order)) {
			LogUtil.e(TAG, "getBgMusicZCL()-不支持的命令[" + order + "]");
			return 2;
		}
		byte[] id = StringUtil.hexStringToBytes(bgDeviceID);
		setDevice(extAddr, endPoint);
		setCommand(Cluster.C_BG_MUSIC_CLUSTER, 0x02, id[0], id[1], keyNo, value);
		out.put(getFrame());
		return 0;
	}

	/** 安防传感器布防(armMode 3)或撤防(0) */
	public byte[] getArmZCL(String extAddr, int armMode) {
		setDevice(extAddr, 0xFF);
		setCommand(Cluster.C_IAS_ACE_CLUSTER, 0x00, armMode);
		return getFrame();
	}

	private static int number(Map<String, Object> map, String key) {
		return Integer.parseInt((String) map.get(key));
	}

	/** 密码：6 字节 ASCII，不足补 0 */
	private static byte[] pwd(Map<String, Object> map) {
		return Arrays.copyOf(((String) map.get("pwd")).getBytes(), 6);
	}

	/** 截止时间：秒数，4 字节 */
	private static byte[] time(Map<String, Object> map) throws ParseException {
		long s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) map.get("expirationTime")).getTime() / 1000;
		return StringUtil.itoReverseb((int) s, 4);
	}
}
