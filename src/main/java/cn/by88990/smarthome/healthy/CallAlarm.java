/*
 * Takes the alarm broadcast that carries a serialized HealthRemind, posts a high-importance
 * notification with the reminder's time and name, and then schedules the next ring through
 * HealthtixingActivity.setAlarm, so a repeating reminder keeps firing.
 */
package cn.by88990.smarthome.healthy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.healthy.bo.HealthRemind;
import cn.by88990.smarthome.util.LogUtil;

/**
 * 健康提醒闹钟：MainActivity.setalarm 或 HealthtixingActivity 定的时间到了，发出一条提醒通知（编号为提醒的 id），
 * 再安排下一次。
 */
public class CallAlarm extends BroadcastReceiver {
	private static final String TAG = "CallAlarm";
	private static final String CHANNEL = "healthremind";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The "remind" extra is required; without it the next line throws.
		HealthRemind remind = (HealthRemind) intent.getSerializableExtra("remind");
		LogUtil.d(TAG, "remind " + remind.getId() + " at " + remind.getAlarmTime());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getString(R.string.health_remind))
				.setContentText(remind.getAlarmTime() + " " + remind.getName())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		// Channels exist only from API 26; creating a channel whose id already exists keeps the
		// existing channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.health_remind), NotificationManager.IMPORTANCE_HIGH));
			builder.setChannelId(CHANNEL);
		}
		// The reminder id is the notification id, so a later ring of the same reminder replaces
		// the earlier notification.
		nm.notify(remind.getId(), builder.build());
		// setAlarm only accepts a time strictly after now, so rescheduling at ring time lands on
		// the next matching day, not on this minute again.
		HealthtixingActivity.setAlarm(context, remind);
	}
}
