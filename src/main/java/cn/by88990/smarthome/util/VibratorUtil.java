package cn.by88990.smarthome.util;

import android.content.Context;
import android.os.Vibrator;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.SoftwareSettings;

/**
 * 按键震动：软件设置isVibrate为0时震动
 */
public class VibratorUtil {

	public static void setVirbrator(Context context) {
		SoftwareSettings settings = BoYunApplication.getInstance() == null ? null
				: BoYunApplication.getInstance().getSoftwareSettings();
		if (settings != null && settings.getIsVibrate() != 0) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(50);
		}
	}
}
