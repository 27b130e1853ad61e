/*
 * Builds the 8-byte "gi" request: the 7-byte header with timeOut forced to 0, then one callback
 * byte.
 */
package cn.by88990.smarthome.req;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GatewayInfoReq extends BaseReq {

	private static final long serialVersionUID = 4261634945466252004L;

	private int callbackId;

	@Override
	public byte[] getReq() {
		setLen(7 + 1);
		setCmd("gi");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		// Only the low 8 bits of callbackId are kept, so 256 is sent as 0.
		buf.put((byte) callbackId);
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

}
