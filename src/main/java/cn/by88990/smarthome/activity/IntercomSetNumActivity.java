/*
 * Key-binding screen from RemoteActivity, limited to one key through keyCount.
 */
package cn.by88990.smarthome.activity;

/**
 * 可视对讲的按键绑定：一个按键
 */
public class IntercomSetNumActivity extends RemoteActivity {

	@Override
	protected int keyCount() {
		return 1;
	}
}
