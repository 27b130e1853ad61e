package cn.by88990.smarthome.util;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令的重发与超时消息。
 * For each command code: the "what" of its resend message and of its timeout message, and their
 * delays in ms. send queues both with obj = the command; the command counts as pending while its
 * timeout message is queued.
 */
public class Msg {

	private static final Map<String, int[]> WHATS = new HashMap<String, int[]>();

	static {
		// 命令: 重发what, 超时what, 重发延时, 超时
		put("qg", 3, 4, 1000, 3000);
		put("cl", 5, 6, 2000, 5000);
		put("rt", 7, 8, 3000, 8000);
		put("tm", 21, 22, 2000, 5000);
		put("dc", 23, 24, 2000, 5000);
		put("cp", 30, 31, 2000, 5000);
		put("ic", 34, 35, 2000, 5000);
		put("rs", 38, 39, 2000, 5000);
		put("ms", 42, 43, 2000, 5000);
		put("us", 44, 45, 5000, 60000);
	}

	private static void put(String cmd, int resend, int timeout, int resendDelay, int timeoutDelay) {
		WHATS.put(cmd, new int[] { resend, timeout, resendDelay, timeoutDelay });
	}

	/** 登记cmd的重发与超时消息 */
	public static void send(Handler handler, String cmd, byte[] data) {
		int[] w = WHATS.get(cmd);
		handler.sendMessageDelayed(handler.obtainMessage(w[0], data), w[2]);
		handler.sendMessageDelayed(handler.obtainMessage(w[1], data), w[3]);
	}

	/** 移除cmd的重发与超时消息 */
	public static void remove(Handler handler, String cmd) {
		int[] w = WHATS.get(cmd);
		handler.removeMessages(w[0]);
		handler.removeMessages(w[1]);
	}

	/** cmd是否还在等待回复 */
	public static boolean has(Handler handler, String cmd) {
		return handler.hasMessages(WHATS.get(cmd)[1]);
	}
}
