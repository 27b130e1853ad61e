/*
 * Builds the 18-byte "rd" request that names a device by its 8-byte address, with one flag byte
 * each for RemoveChildren and Rejoin.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RemoveDeviceReq extends BaseReq {

	private static final long serialVersionUID = -1411122492150266937L;

	private int callbackId;

	private String deviceAddress;

	private int RemoveChildren;

	private int Rejoin;

	@Override
	public byte[] getReq() {
		// 7 header bytes + 1 callback + 8 address + 2 flag bytes = 18, set before the header is
		// written.
		setLen(7 + 1+ 8 + 1 + 1);
		setCmd("rd");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		// deviceAddress must decode to exactly 8 bytes; any other size makes the put overflow or
		// the final get throw.
		buf.put(StringUtil.hexStringToBytes(deviceAddress));
		buf.put((byte) RemoveChildren);
		buf.put((byte) Rejoin);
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

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public int getRemoveChildren() {
		return RemoveChildren;
	}

	public void setRemoveChildren(int removeChildren) {
		RemoveChildren = removeChildren;
	}

	public int getRejoin() {
		return Rejoin;
	}

	public void setRejoin(int rejoin) {
		Rejoin = rejoin;
	}
}
