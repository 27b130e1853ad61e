/*
 * Reuses the TV remote's keys and orders; only the name of the extra that carries the device
 * differs.
 */
package cn.by88990.smarthome.security.activity;

/**
 * 机顶盒遥控：按键同电视
 */
public class StbActivity extends TVActivity {

	@Override
	protected String deviceKey() {
		return "stbdevice";
	}
}
