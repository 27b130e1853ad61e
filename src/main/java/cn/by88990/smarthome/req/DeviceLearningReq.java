/*
 * Builds the 25-byte "ls" request: the base header, then a callback byte, an 8-byte device
 * address, an end point byte, a 2-byte info number and a 6-byte order id.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DeviceLearningReq extends BaseReq {

	private static final long serialVersionUID = 4261634945466252004L;

	private int callbackId;
	private String deviceAddress;
	private int endPoint;
	private int deviceInfoNo;
	private String orderId;

	@Override
	public byte[] getReq() {
		// len must be set before super.getReq(), because the header copies it: 7+1+8+1+2+6 = 25.
		// timeOut is not reset here, so whatever the caller set goes into the header.
		setLen(7 + 1 + 8 + 1 + 2 + 6);
		setCmd("ls");
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		// deviceAddress must decode to exactly 8 bytes; otherwise the buffer overflows or ends
		// short and the final get throws.
		buf.put(StringUtil.hexStringToBytes(deviceAddress));
		buf.put((byte) endPoint);
		buf.put(StringUtil.itoReverseb(deviceInfoNo, 2));
		// orderId is packed into 6 bytes so the packet fills exactly to 25.
		buf.put(StringUtil.StringToBytes(orderId, 6));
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

	public int getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(int endPoint) {
		this.endPoint = endPoint;
	}

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
