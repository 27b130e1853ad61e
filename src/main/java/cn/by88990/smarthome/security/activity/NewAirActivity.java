/*
 * Fills TVActivity's hooks with the "air" device key and its key and order arrays. A click sends
 * the order and the key at the clicked position joined by "%", so both arrays must list entries in
 * the same order.
 */
package cn.by88990.smarthome.security.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.constat.Constat;

/**
 * 空调遥控：命令为"命令%键名"
 */
public class NewAirActivity extends TVActivity {

	@Override
	protected String deviceKey() {
		return "air";
	}

	@Override
	protected int keysId() {
		return R.array.air_keys;
	}

	@Override
	protected int ordersId() {
		return R.array.air_orders;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		irCtrlAction.irairControl(device.getDeviceNo(), orders[position] + "%" + keys[position], Constat.tv_action);
	}
}
