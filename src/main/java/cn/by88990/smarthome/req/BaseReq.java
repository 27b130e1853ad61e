/*
 * Serializable base for the gateway request packets: it holds the shared header fields and encodes
 * them into a fixed 7-byte header. Each subclass sets len and cmd, then puts this header in front
 * of its own payload.
 */
package cn.by88990.smarthome.req;

import cn.by88990.smarthome.util.StringUtil;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BaseReq implements Serializable {

	private static final long serialVersionUID = 226954316084507004L;

	private String head = "hd";

	private int len;

	private String cmd;

	private int timeOut;

	/**
	 * Header size: 2 bytes of head, 2 of len, 2 of cmd and 1 of timeOut.
	 */
	private final int defaultLen = 7;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getDefaultLen() {
		return defaultLen;
	}

	/**
	 * head and cmd must each encode to exactly 2 bytes. More bytes overflow the buffer; fewer
	 * leave the flipped limit short of 7, so the get throws.
	 */
	public byte[] getReq() {
		ByteBuffer buf = ByteBuffer.allocate(defaultLen);
		buf.put(head.getBytes());
		buf.put(StringUtil.itob(len, 2));
		buf.put(cmd.getBytes());
		buf.put((byte) timeOut);
		((Buffer) buf).flip();
		byte[] res = new byte[defaultLen];
		buf.get(res);
		return res;
	}

	@Override
	public String toString() {
		return "BaseReq [cmd=" + cmd + ", head=" + head + ", len=" + len
				+ ", timeOut=" + timeOut + "]";
	}

}
