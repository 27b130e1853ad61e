/*
 * Copies the device from the "musicdevice" extra to "deviceitem" before super.onCreate, so the
 * copy is in place while the parent's onCreate runs.
 */
package cn.by88990.smarthome.security.activity;

import android.os.Bundle;

import cn.by88990.smarthome.backgroundmusic.TwoBgMusicPlayActivity;

/**
 * 背景音乐（类型7）的遥控：按键同单区主机，设备在extra "musicdevice"里
 */
public class BackGroundMusicActivity extends TwoBgMusicPlayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("deviceitem", getIntent().getSerializableExtra("musicdevice"));
		super.onCreate(savedInstanceState);
	}
}
