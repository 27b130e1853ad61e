/*
 * Gives HealthRecordActivity type 0 records and two series, high pressure then low pressure, with
 * one index per record in the order the DAO returns them; the chart draws series 0 in red and
 * series 1 in blue.
 */
package cn.by88990.smarthome.healthy;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.healthy.bo.HealthRecord;

import java.util.List;

/**
 * 成员的血压：高压（红）和低压（蓝）的折线和记录。extra "memberNo"。
 */
public class BloodPressureChartActivity extends HealthRecordActivity {

	@Override
	protected int getType() {
		return 0;
	}

	@Override
	protected int getTitleRes() {
		return R.string.health_bloodpressure;
	}

	@Override
	protected int[][] getSeries(List<HealthRecord> records) {
		int[][] series = new int[2][records.size()];
		for (int i = 0; i < records.size(); i++) {
			series[0][i] = records.get(i).getBooldHigh();
			series[1][i] = records.get(i).getBooldLow();
		}
		return series;
	}
}
