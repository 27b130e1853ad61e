/*
 * Builds the 10-byte "ic" request: the header with timeOut 0, a callback byte and a 2-byte IR
 * index.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class IrControlReq extends BaseReq {

	private static final long serialVersionUID = 4907533959682071150L;

	private int callbackId;

	private int deviceIrIndex;

	@Override
	public byte[] getReq() {
		// len is set first because super.getReq() writes it into the header: 7 + 1 + 2 = 10.
		setLen(7 + 1 + 2);
		setCmd("ic");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		// deviceIrIndex fills the last two bytes of the packet via StringUtil.itoReverseb.
		buf.put(StringUtil.itoReverseb(deviceIrIndex, 2));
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

	public int getDeviceIrIndex() {
		return deviceIrIndex;
	}

	public void setDeviceIrIndex(int deviceIrIndex) {
		this.deviceIrIndex = deviceIrIndex;
	}

}
