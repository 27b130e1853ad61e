/*
 * Builds the 9-byte "mt" request: the header with timeOut 0, a callback byte and a net type byte.
 */
package cn.by88990.smarthome.req;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ModifyNetWorkReq extends BaseReq {

	private static final long serialVersionUID = 4907533959682071150L;

	private int callbackId;

	private int netType;

	@Override
	public byte[] getReq() {
		// 7 header bytes + 2 one-byte fields = 9, set before super.getReq() copies len into the
		// header.
		setLen(7 + 2);
		setCmd("mt");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		// netType is cut to its low byte, so only values 0 to 255 pass unchanged.
		buf.put((byte) netType);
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

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}
}
