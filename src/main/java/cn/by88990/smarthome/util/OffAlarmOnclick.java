package cn.by88990.smarthome.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 安防传感器撤防：同 OnAlarmOnclick，布防状态为 1
 */
public class OffAlarmOnclick extends OnAlarmOnclick {
	private static OffAlarmOnclick instance;

	private OffAlarmOnclick() {
		super(1);
	}

	public static View.OnClickListener getInstance(Context context, Dialog progDialog) {
		if (instance == null || instance.context != context) {
			instance = new OffAlarmOnclick();
		}
		return instance.with(context, progDialog);
	}
}
