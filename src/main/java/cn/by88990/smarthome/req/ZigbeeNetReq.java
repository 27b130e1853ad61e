/*
 * Builds the 19-byte "zn" request: the header with timeOut 0, then callback and address type
 * bytes, an 8-byte device address, a Duration byte and a tcSignificance byte.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ZigbeeNetReq extends BaseReq {

	private static final long serialVersionUID = 4261634945466252004L;

	private int callbackId;
	/**
	 * 广播0 单播1
	 */
	private int addressType;

	/**
	 * Written even when addressType is broadcast, so it must still decode to 8 bytes to fill the
	 * fixed-length packet.
	 */
	private String deviceAddress;
	/**
	 * 禁止入网时间
	 */
	private int Duration;
	/**
	 * Trust Center become aware of this information - 0 = just another device -
	 * 1 = significant event
	 */
	private int tcSignificance;

	@Override
	public byte[] getReq() {
		// 7 + 1 + 1 + 8 + 1 + 1 = 19 bytes, the same whatever addressType is.
		setLen(7 + 1 + 1 + 8 + 1 + 1);
		setCmd("zn");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		buf.put((byte) addressType);
		buf.put(StringUtil.hexStringToBytes(deviceAddress));
		// Duration keeps only its low byte, so 300 is sent as 44.
		buf.put((byte) Duration);
		// tcSignificance likewise goes out as a single byte.
		buf.put((byte) tcSignificance);
		((Buffer) buf).flip();
		byte[] out = new byte[getLen()];
		buf.get(out);
		return out;
	}

	public int getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(int callbackId) {
		this.callbackId = callbackId;
	}

	public int getAddressType() {
		return addressType;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

	public int getTcSignificance() {
		return tcSignificance;
	}

	public void setTcSignificance(int tcSignificance) {
		this.tcSignificance = tcSignificance;
	}

}
