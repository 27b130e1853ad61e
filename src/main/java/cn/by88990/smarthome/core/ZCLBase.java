package cn.by88990.smarthome.core;

import java.nio.ByteBuffer;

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
		destinationAddress = StringUtil.bytesToHexString(StringUtil.itoReverseb(groupId, 8), 0, 8);
		destinationEndpoint = 0xFF;
	}

	/** 群集、命令号和负载 */
	protected void setCommand(byte[] cluster, int command, int... load) {
		clusters = cluster;
		commandIdentifierField = (byte) command;
		payloadLen = load.length;
		for (int i = 0; i < load.length; i++) {
			payload[i] = (byte) load[i];
		}
	}

	/** 按当前字段组成一帧 */
	protected byte[] getFrame() {
		len = zclDefaultSendLen + payloadLen;
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf.put(head.getBytes());
		buf.put(StringUtil.itob(len, 2));
		buf.put(cmd.getBytes());
		buf.put((byte) callbackId);
		buf.put((byte) txOptions);
		buf.put((byte) addressType);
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
}
