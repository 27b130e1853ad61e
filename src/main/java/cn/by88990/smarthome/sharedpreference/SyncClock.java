/*
 * Stores and reads one int under the key "syncClock" in the private "vihome" preferences; a read
 * returns 1 when nothing has been saved.
 */
package cn.by88990.smarthome.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.by88990.smarthome.util.LogUtil;

public class SyncClock {
	private static final String TAG = "SyncClock";
	
	/**
	 * 保存网关同步闹钟信息
	 * @param context
	 * @param syncClock
	 */
	public static void saveSyncClock(Context context, int syncClock){
		
		LogUtil.d(TAG, "saveSyncClock()-syncClock=" + syncClock);
		// A null context is only logged and the value is dropped, while getSyncClock has no such
		// check.
		if (context == null) {
			LogUtil.e(TAG, "saveSyncClock()-context为空");
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("vihome", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("syncClock", syncClock);
		
		// commit writes to disk on the calling thread.
		editor.commit();
	}
	
	/**
	 * 获取网关同步闹钟信息
	 * @param context
	 * @return
	 */
	public static int getSyncClock(Context context){
		SharedPreferences sp = context.getSharedPreferences("vihome", Context.MODE_PRIVATE);
		return sp.getInt("syncClock", 1);
	}
}
