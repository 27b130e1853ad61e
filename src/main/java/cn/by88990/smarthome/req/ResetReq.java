/*
 * Builds the 9-byte "rs" request: the header with timeOut 0, a callback byte and an operateType
 * byte that selects what is cleared.
 */
package cn.by88990.smarthome.req;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ResetReq extends BaseReq {

	private static final long serialVersionUID = -7112604065428979500L;

	private int callbackId;

	/**
	 * 恢复操作模式： Bit 0 清除所有的Device Table Bit 1 除去所有绑定记录 0x03 同时清除绑定和device table 0X01 清除所有的device table 0x02
	 * 清除所有的绑定记录 其他 不可用
	 */
	private int operateType;

	@Override
	public byte[] getReq() {
		// 7 header bytes + callback + operateType = 9. For example, operateType 0x03 becomes the
		// last byte.
		setLen(7 + 1 + 1);
		setCmd("rs");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		// The value is not checked here: anything outside the listed modes is still sent, as its
		// low byte.
		buf.put((byte) operateType);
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

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}
}
