/*
 * Builds "dc" ZigBee control frames from the fields inherited from ReadPropertyAction. The
 * constructor sets the fixed parts (profile, frame control, default response); setDevice or
 * setGroup then chooses the address, setCommand the cluster, command and payload, and getFrame
 * writes all fields in order. The fields are shared state, so each frame must be fully set before
 * getFrame, and a later set overwrites the last one. getLockFrame and getSecondLockControlZCL
 * build door-lock frames on the same path.
 */
package cn.by88990.smarthome.core;

import java.nio.ByteBuffer;
import java.util.Map;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.RemoteBind;
import cn.by88990.smarthome.util.StringUtil;

/**
 * 组装"dc"帧（ZigBee 控制）：字段是 ReadPropertyAction 的，帧的布局写在 ZCLAction 开头。
 * 子类先 setDevice 或 setGroup，再 setCommand，然后 getFrame。
 */
public class ZCLBase extends ReadPropertyAction {
	/** 地址类型：组 */
	public static final int ADDRESS_GROUP = 1;
	/** 地址类型：设备的 IEEE 地址 */
	public static final int ADDRESS_IEEE = 3;

	public ZCLBase() {
		cmd = "dc";
		// Home Automation 0x0104
		profileID = new byte[] { 0x04, 0x01 };
		// 群集专用命令
		frameControlField = 0x01;
		// 要网关回复执行结果
		defaultResponse = 0x01;
	}

	/** 发给一个设备的一个端点 */
	protected void setDevice(String extAddr, int endPoint) {
		addressType = ADDRESS_IEEE;
		destinationAddress = extAddr;
		destinationEndpoint = endPoint;
	}

	/** 发给一个组 */
	protected void setGroup(int groupId) {
		addressType = ADDRESS_GROUP;
		// The group id becomes 8 bytes low byte first, as hex, so getFrame decodes it back to 8
		// address bytes; example: group 0x0102 gives 02 01 00 00 00 00 00 00.
		destinationAddress = StringUtil.bytesToHexString(StringUtil.itoReverseb(groupId, 8), 0, 8);
		// 0xFF is the endpoint for group frames.
		destinationEndpoint = 0xFF;
	}

	/** 群集、命令号和负载 */
	protected void setCommand(byte[] cluster, int command, int... load) {
		clusters = cluster;
		commandIdentifierField = (byte) command;
		payloadLen = load.length;
		for (int i = 0; i < load.length; i++) {
			// Each value keeps only its low byte, so callers pass 16-bit values as v and v >> 8;
			// example: 0x0203 as v, v >> 8 gives 03 02.
			payload[i] = (byte) load[i];
		}
	}

	/** 按当前字段组成一帧 */
	protected byte[] getFrame() {
		// Example: a 3-byte payload gives 26 + 3 = 29, written big-endian in bytes 2-3.
		len = zclDefaultSendLen + payloadLen;
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf.put(head.getBytes());
		buf.put(StringUtil.itob(len, 2));
		buf.put(cmd.getBytes());
		buf.put((byte) callbackId);
		buf.put((byte) txOptions);
		buf.put((byte) addressType);
		// The address must decode to exactly 8 bytes to fill bytes 9-16 and keep the frame at len.
		buf.put(StringUtil.hexStringToBytes(destinationAddress));
		buf.put((byte) destinationEndpoint);
		buf.put(profileID);
		buf.put(clusters);
		buf.put(frameControlField);
		buf.put(commandIdentifierField);
		buf.put(defaultResponse);
		buf.put((byte) payloadLen);
		buf.put(payload, 0, payloadLen);
		return buf.array();
	}

	/**
	 * 二代门锁绑定：锁被打开时执行一个设备动作（action 48）或一个情景（action 50），可限定时间段。
	 * 负载就是锁在表 27 bind_info 里存的样子（LockBindSetActivity 读它）：
	 * 48: [0-7] bindDeviceExtAddr, [8] bindEndPoint, [9-10] 0, [11-12] begin 时、分, [13-14] end 时、分,
	 * [15-16] remoteBind 动作的群集, [17] n, [18..] 动作的 ZCL 命令号和负载（共 n 字节, 至多 5）；
	 * 50: [0-1] 0, [2-3] sceneId（低位在前）, [4-5] begin, [6-7] end。begin、end 为"时,分"。
	 *
	 * @return 帧；参数有误或动作不支持时为 null
	 */
	public byte[] getSecondLockControlZCL(int action, int callbackId, String extAddr, int endPoint, Map<String, Object> map) {
		byte[] load;
		try {
			// begin and end are each "hour,minute", so time holds four numbers: example begin
			// "7,30", end "22,0" gives 7, 30, 22, 0.
			String[] time = (map.get("begin") + "," + map.get("end")).split(",");
			if (action == 50) {
				load = new byte[8];
				System.arraycopy(StringUtil.itoReverseb(Integer.parseInt((String) map.get("sceneId")), 2), 0, load, 2, 2);
				for (int i = 0; i < 4; i++) {
					load[4 + i] = (byte) Integer.parseInt(time[i]);
				}
			} else {
				RemoteBind remoteBind = (RemoteBind) map.get("remoteBind");
				// A separate ZCLAction runs setOrder so that its cluster, command and payload are
				// filled without touching this object's fields.
				ZCLAction order = new ZCLAction(null);
				if (!order.setOrder(remoteBind.getOrder(), remoteBind.getValue(), 0, 0)) {
					return null;
				}
				// n is the command id byte plus payload, at most 5; example: a level move (payload
				// 3) gives 4, a step (payload 4) gives 5.
				int n = Math.min(5, 1 + order.payloadLen);
				load = new byte[18 + n];
				System.arraycopy(StringUtil.hexStringToBytes((String) map.get("bindDeviceExtAddr")), 0, load, 0, 8);
				load[8] = (byte) Integer.parseInt((String) map.get("bindEndPoint"));
				for (int i = 0; i < 4; i++) {
					load[11 + i] = (byte) Integer.parseInt(time[i]);
				}
				System.arraycopy(order.clusters, 0, load, 15, 2);
				load[17] = (byte) n;
				load[18] = order.commandIdentifierField;
				System.arraycopy(order.payload, 0, load, 19, n - 1);
			}
		} catch (Exception e) {
			// A missing key, wrong type or bad number gives null instead of a frame.
			return null;
		}
		return getLockFrame(action, callbackId, extAddr, endPoint, load);
	}

	/**
	 * 删除遥控器（可视对讲等）一个按键的绑定：发给该设备，场景群集的删除场景(0x02)，负载为组0和键号
	 */
	public byte[] getRemoveRemoteSingleKeyBindZCL(DeviceInfo remote, RemoteBind remoteBind, int callbackId) {
		setDevice(remote.getExtAddr(), remote.getEndPoint());
		this.callbackId = callbackId;
		// The payload is group 0 as two bytes, then the key number.
		setCommand(Cluster.C_SCENES_CLUSTER, 0x02, 0, 0, remoteBind.getKeyNo());
		return getFrame();
	}

	/** 发给二代门锁的一帧：群集 C_LOCK_CLUSTER，命令号 action，负载 load */
	protected byte[] getLockFrame(int action, int callbackId, String extAddr, int endPoint, byte[] load) {
		setDevice(extAddr, endPoint);
		this.callbackId = callbackId;
		clusters = Cluster.C_LOCK_CLUSTER;
		commandIdentifierField = (byte) action;
		payloadLen = load.length;
		// Unlike setCommand, this path also sets callbackId and copies the payload bytes whole.
		System.arraycopy(load, 0, payload, 0, load.length);
		return getFrame();
	}
}
