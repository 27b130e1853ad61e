/*
 * Reuses the TvSetActivity screen for the air conditioner by supplying the air key labels and the
 * air order arrays.
 */
package cn.by88990.smarthome.activity;

import cn.by88990.smarthome.R;

/**
 * 空调设置：品牌、型号或学习空调的按键
 */
public class AirSetActivity extends TvSetActivity {

	@Override
	protected int keysId() {
		return R.array.air_keys;
	}

	@Override
	protected int ordersId() {
		return R.array.air_orders;
	}
}
