/*
 * Builds the variable-length "ms" request that names a server by domain. The layout is the header,
 * callback and type bytes, a 2-byte port, a length byte, then the domain text.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ModifyServerDomainReq extends BaseReq {

	private static final long serialVersionUID = 4907533959682071150L;

	private int callbackId;

	private int type;

	private int serverPort;

	private int domainLen;

	private String serverDomain;

	@Override
	public byte[] getReq() {
		// 7 header bytes + callback, type and length bytes (3) + 2 port bytes + the domain itself.
		// For example, domainLen 10 gives 22 bytes.
		setLen(7 + 3 + domainLen + 2);
		setCmd("ms");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		buf.put((byte) type);
		buf.put(StringUtil.itoReverseb(serverPort, 2));
		// domainLen must be set to match the domain before getReq(). Only its low byte is sent, so
		// a length over 255 would disagree with len.
		buf.put((byte) domainLen);
		// StringToBytes must yield exactly domainLen bytes; otherwise the put or the final get
		// throws.
		buf.put(StringUtil.StringToBytes(serverDomain, domainLen));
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getDomainLen() {
		return domainLen;
	}

	public void setDomainLen(int domainLen) {
		this.domainLen = domainLen;
	}

	public String getServerDomain() {
		return serverDomain;
	}

	public void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}

}
