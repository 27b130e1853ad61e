/*
 * Handles the gateway's answer to a server-address change and builds the matching request.
 * modifyServerControl reads the result and address type from a reply buffer. On success it saves
 * either a dotted four-byte address and port, or a domain name and port, through GatewayDao.
 * getMSCmd takes the same two types and writes a ModifyServerIpReq or ModifyServerDomainReq into
 * the caller's IoBuffer. Both methods return 20 for any type other than 1 or 2.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.req.ModifyServerDomainReq;
import cn.by88990.smarthome.req.ModifyServerIpReq;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

public class ModifyServerAction {
	private String TAG ="ModifyServerAction";
	private Context context;
	public ModifyServerAction(Context context) {
		this.context = context;
	}

	/**
	 * 解析网关返回的修改服务器结果并保存新的服务器地址
	 * @return 0成功，20类型错误，255异常，其他为网关返回的错误码
	 */
	public int modifyServerControl(byte[] inputBuf) {
		Log.d(TAG, "start modifyServerControl");
		int result = 255;

		try {

			// Byte 7 is the gateway's result and byte 8 the type, both read unsigned. A non-zero
			// result is returned unchanged and nothing is saved.
			result = inputBuf[7] & 0xff;
			int type = inputBuf[8] & 0xff;
			if (0 != result) {
				Log.e(TAG, "网关返回处理失败");
			}else{
				GatewayDao gatewayDao = new GatewayDao(context);
				result = 0;
				if (1 == type) {
					// The port is two bytes, low byte first, and masking the shifted high byte
					// with 0xff00 drops the sign bits. Example: bytes 0x50 and 0x1F give 0x50 |
					// 0x1F00 = 8016.
					int serverPort = (inputBuf[9] &0xff)  | (inputBuf[10] << 8 & 0xff00);
					// Each of bytes 11 to 14 is read unsigned, so 0xC0 prints as 192 rather than
					// -64.
					String serverIP = (inputBuf[11] & 0xff) + "." + (inputBuf[12] & 0xff) + "." + (inputBuf[13] & 0xff) + "." + (inputBuf[14] & 0xff);
					gatewayDao.updServerPortAndServerIP(serverPort, serverIP);
				} else if(2 == type) {
					int domainPort = (inputBuf[9] &0xff) | (inputBuf[10] << 8 & 0xff00);
					int domainLen = (inputBuf[11] & 0xff);
					// The name length is in byte 11 and the name starts at byte 12. A 20-byte
					// buffer leaves room for at most 8 name bytes; a longer length returns 255
					// without saving.
					if (domainLen > inputBuf.length - 12) {
						result = 255;
						Log.e(TAG, "域名长度[" + domainLen + "]超出数据长度[" + inputBuf.length + "]");
					} else {
						// Decodes with the platform's default charset.
						String serverDomain = new String(inputBuf, 12, domainLen);
						gatewayDao.updDomainPortAndServerDomain(domainPort, serverDomain);
					}
				} else {
					result = 20;
					Log.e(TAG, "错误的Type["+type+"]类型");
				}
			}

		} catch (IOException e) {
			result = 255;
			Log.e(TAG, e.getMessage(), e);
		}

		return result;
	}  


	/**
	 * Returns 0 once a request has been put into msCmdOut, or 20 with nothing written for an
	 * unknown type. The callback ID is always 0, and for type 2 the length comes from domainLen as
	 * passed, not from serverDomain.
	 */
	public int getMSCmd( int type, int serverPort, String serverIP, int domainPort, int domainLen, String serverDomain, IoBuffer msCmdOut) {
		int result = 0;
		Log.d(TAG, "start getMSCmd");
		if (1 == type) {
			ModifyServerIpReq modifyServerIpReq = new ModifyServerIpReq();
			modifyServerIpReq.setCallbackId(0);
			modifyServerIpReq.setType(type);
			modifyServerIpReq.setServerPort(serverPort);
			modifyServerIpReq.setServerIP(serverIP);
			msCmdOut.put(modifyServerIpReq.getReq());
		} else if( 2== type ) {
			ModifyServerDomainReq modifyServerDomainReq = new ModifyServerDomainReq();
			modifyServerDomainReq.setCallbackId(0);
			modifyServerDomainReq.setType(type);
			modifyServerDomainReq.setServerPort(domainPort);
			modifyServerDomainReq.setDomainLen(domainLen);
			modifyServerDomainReq.setServerDomain(serverDomain);
			msCmdOut.put(modifyServerDomainReq.getReq());
		} else {
			Log.e(TAG, "错误的Type["+type+"]类型");
			result = 20;
		}
		return result;
	}
}
