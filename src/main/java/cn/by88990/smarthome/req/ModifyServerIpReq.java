/*
 * Builds the 15-byte "ms" request that names a server by address: the header, callback and type
 * bytes, a 2-byte port and a 4-byte server address.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ModifyServerIpReq extends BaseReq {

	private static final long serialVersionUID = 4907533959682071150L;

	private int callbackId;

	private int type;

	private int serverPort;

	private String serverIP;

	@Override
	public byte[] getReq() {
		// 7 header bytes + 4 bytes of callback, type and port + 4 address bytes = 15, so serverIP
		// must encode to exactly 4 bytes. The cmd is the same "ms" as ModifyServerDomainReq; the
		// two layouts differ only after the port.
		setLen(7 + 4 + 4);
		setCmd("ms");
		setTimeOut(0);
		ByteBuffer buf = ByteBuffer.allocate(getLen());
		buf.put(super.getReq());
		buf.put((byte) callbackId);
		buf.put((byte) type);
		buf.put(StringUtil.itoReverseb(serverPort, 2));
		buf.put(StringUtil.serverToBytes(serverIP));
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

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}



}
