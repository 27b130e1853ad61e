/*
 * Keeps time zone values for each gateway in the shared private "vihome" preferences, keying each
 * value by the gateway id joined with "|timeZone" or "|timeZoneSet". The three-argument save
 * updates only the zone and leaves any stored timeZoneSet unchanged. Reads return -1 for a gateway
 * that was never saved.
 */
package cn.by88990.smarthome.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.by88990.smarthome.util.LogUtil;

public class TimeZone {
	private static final String TAG = "TimeZone";
	
	/**
	 * 保存网关时区信息
	 * @param context
	 * @param gatewayId
	 * @param timeZone
	 * @param timeZoneSet
	 */
	public static void saveTimeZone(Context context, String gatewayId, int timeZone, int timeZoneSet){
		
		LogUtil.d(TAG, "saveTimeZone()-gatewayId=" + gatewayId + ",timeZone=" + timeZone);
		if (context == null) {
			LogUtil.e(TAG, "saveTimeZone()-context为空");
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("vihome", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// For example, the gateway id "A1" gives the key "A1|timeZone"; a null id becomes the key
		// "null|timeZone" through string concatenation.
		editor.putInt(gatewayId + "|timeZone", timeZone);
		editor.putInt(gatewayId + "|timeZoneSet", timeZoneSet);
		
		editor.commit();
	}
	
	/**
	 * 保存网关时区信息
	 * @param context
	 * @param gatewayId
	 * @param timeZone
	 */
	public static void saveTimeZone(Context context, String gatewayId, int timeZone){
		
		LogUtil.d(TAG, "saveTimeZone()-gatewayId=" + gatewayId + ",timeZone=" + timeZone);
		if (context == null) {
			LogUtil.e(TAG, "saveTimeZone()-context为空");
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("vihome", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(gatewayId + "|timeZone", timeZone);
		
		editor.commit();
	}
	
	/**
	 * 获取网关时区信息
	 * @param context
	 * @param gatewayId
	 * @return
	 */
	public static int getTimeZone(Context context, String gatewayId){
		SharedPreferences sp = context.getSharedPreferences("vihome", Context.MODE_PRIVATE);
		// Because -1 is also the fallback for a missing key, a stored -1 cannot be told apart from
		// no entry.
		return sp.getInt(gatewayId + "|timeZone", -1);
	}
	
	public static int getTimeZoneSet(Context context, String gatewayId){
		SharedPreferences sp = context.getSharedPreferences("vihome", Context.MODE_PRIVATE);
		return sp.getInt(gatewayId + "|timeZoneSet", -1);
	}
}
