/*
 * Supplies the shared health-record screen with blood-pressure records (type 0) and charts a
 * single series of each record's pulse, one point per record, in the order the list arrives.
 */
package cn.by88990.smarthome.healthy;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.healthy.bo.HealthRecord;

import java.util.List;

/**
 * 成员的心率（血压计测血压时一起测的脉搏）的折线和记录。extra "memberNo"。
 */
public class HeartRateChartActivity extends HealthRecordActivity {

	@Override
	protected int getType() {
		// 0 is the blood-pressure type in HealthRecord, and those rows are the ones that carry a
		// pulse; weight rows have pulse 0.
		return 0;
	}

	@Override
	protected int getTitleRes() {
		return R.string.health_heartrate;
	}

	@Override
	protected int[][] getSeries(List<HealthRecord> records) {
		// One row holding one column per record; an empty list gives a series of length zero.
		int[][] series = new int[1][records.size()];
		for (int i = 0; i < records.size(); i++) {
			series[0][i] = records.get(i).getPulse();
		}
		return series;
	}
}
