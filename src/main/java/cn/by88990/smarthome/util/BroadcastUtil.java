/*
 * Registers receivers on an action string and sends intents carrying "flag" and optionally "event"
 * through LocalBroadcastManager, so they are delivered only inside this app's process.
 */
package cn.by88990.smarthome.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播（LocalBroadcastManager）：extras "flag"、"event"
 */
public class BroadcastUtil {

	/**
	 * A receiver gets only intents whose action matches this string exactly.
	 */
	public static void recBroadcast(BroadcastReceiver receiver, Context context, String action) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
	}

	/** 没有注册过也可以调用 */
	public static void unregisterBroadcast(BroadcastReceiver receiver, Context context) {
		if (receiver != null && context != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}
	}

	public static void sendBroadcast(Context context, int event, int flag, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("event", event);
		intent.putExtra("flag", flag);
		sendBroadcast(context, intent);
	}

	/**
	 * No "event" is put, so a receiver that reads it gets its own default, which is -1 in the
	 * camera editor.
	 */
	public static void sendBroadcast(Context context, int flag, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("flag", flag);
		sendBroadcast(context, intent);
	}

	public static void sendBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
