/*
 * Second step: same screen with the hotspot hint, leading to the Wi-Fi join step.
 */
package cn.by88990.smarthome.tutk;

import cn.by88990.smarthome.R;

/**
 * 初始化摄像头第二步：让摄像头打开配置热点（IPCAMAP...），下一步手机连接该热点。
 */
public class KaconfigsActivity extends KaCameraconfigActivity {

	@Override
	protected int guide() {
		return R.string.ka_guide_ap;
	}

	@Override
	protected Class<?> next() {
		return AddKaWifiActivity.class;
	}
}
