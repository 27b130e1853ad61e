/*
 * Uses type 1 records and one series of weights in DAO order, drawn in red as the chart's first
 * color.
 */
package cn.by88990.smarthome.healthy;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.healthy.bo.HealthRecord;

import java.util.List;

/**
 * 成员的体重（体重秤的记录）的折线和记录。extra "memberNo"。
 */
public class HealthWeightChartActivity extends HealthRecordActivity {

	@Override
	protected int getType() {
		return 1;
	}

	@Override
	protected int getTitleRes() {
		return R.string.health_weight;
	}

	@Override
	protected int[][] getSeries(List<HealthRecord> records) {
		int[][] series = new int[1][records.size()];
		for (int i = 0; i < records.size(); i++) {
			series[0][i] = records.get(i).getWeight();
		}
		return series;
	}
}
