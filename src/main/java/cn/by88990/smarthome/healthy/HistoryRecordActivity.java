/*
 * Reuses the shared health-record screen with the history title, taking the record type from a
 * string extra instead of a fixed value.
 */
package cn.by88990.smarthome.healthy;

import cn.by88990.smarthome.R;

/**
 * 选中的成员的历史记录：extra "Type" 为记录的类型（0 血压，1 体重，"-1" 全部），新的在前。
 */
public class HistoryRecordActivity extends HealthRecordActivity {

	@Override
	protected int getType() {
		// The extra must be present and numeric: "-1" parses to -1, while a missing or non-numeric
		// value makes parseInt throw.
		return Integer.parseInt(getIntent().getStringExtra("Type"));
	}

	@Override
	protected int getTitleRes() {
		return R.string.health_history;
	}
}
