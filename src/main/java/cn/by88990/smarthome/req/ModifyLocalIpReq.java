/*
 * Builds the 20-byte "mi" request that carries local IP, gateway and mask values. The layout is
 * the header, a callback byte, then three 4-byte addresses in the order IP, gateway, mask.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ModifyLocalIpReq extends BaseReq {

	private static final long serialVersionUID = 4907533959682071150L;

	private int callbackId;

	private String localIP;

	private String localGateway;

	private String localMask;

	@Override
	public byte[] getReq() {
		// 7 header bytes + 1 callback byte + 3 × 4 address bytes = 20. StringUtil.serverToBytes
		// must return exactly 4 bytes for each address, or the put overflows or the final get
		// throws.
		setLen(7 + 1 + 4 + 4 + 4);
		setCmd("mi");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		// 本地IP地址
		buf.put(StringUtil.serverToBytes(localIP));
		// Gateway
		buf.put(StringUtil.serverToBytes(localGateway));
		// Mask
		buf.put(StringUtil.serverToBytes(localMask));
		((Buffer) buf).flip();
		// The order of the three puts above fixes the wire layout; swapping them changes which
		// address the receiver reads in each slot.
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

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public String getLocalGateway() {
		return localGateway;
	}

	public void setLocalGateway(String localGateway) {
		this.localGateway = localGateway;
	}

	public String getLocalMask() {
		return localMask;
	}

	public void setLocalMask(String localMask) {
		this.localMask = localMask;
	}

}
