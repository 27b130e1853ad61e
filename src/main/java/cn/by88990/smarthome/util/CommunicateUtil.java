/*
 * Sends one frame through MinaService.send and returns its status at once, without waiting for a
 * reply.
 */
package cn.by88990.smarthome.util;

import cn.by88990.smarthome.mina.MinaService;

/**
 * 直接发一帧给网关（不等回复）
 */
public class CommunicateUtil {

	/** @return 0 已发送，-1 没有连接 */
	public static int send(byte[] frame) {
		return MinaService.send(frame);
	}
}
