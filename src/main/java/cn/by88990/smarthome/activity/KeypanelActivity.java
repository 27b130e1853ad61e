/*
 * Key-binding screen with four keys for appDeviceId 33 and three for any other value, using
 * function type 3.
 */
package cn.by88990.smarthome.activity;

/**
 * 场景按键面板的绑定：三键(12)、四键(33)、窗帘面板(32)
 */
public class KeypanelActivity extends RemoteActivity {

	@Override
	protected int keyCount() {
		return getIntent().getIntExtra("appDeviceId", 12) == 33 ? 4 : 3;
	}

	@Override
	protected int functionType() {
		return 3;
	}
}
