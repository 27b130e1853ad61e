package cn.by88990.smarthome.util;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import cn.by88990.smarthome.R;

/**
 * 皮肤管理：每个界面在 onResume 中把选中的皮肤设为它的根布局背景。
 * 选中的皮肤编号保存在首选项 SKIN_PREF 的 SKIN_TYPE 中（默认 0）。
 */
public class SkinSettingManager {
	public static final String SKIN_PREF = "skinSetting";
	public static final String SKIN_TYPE = "skinType";
	/** 可选的皮肤，编号即下标 */
	public static final int[] SKINS = { R.color.skin0, R.color.skin1, R.color.skin2 };

	private Activity activity;
	private LinearLayout layout;

	public SkinSettingManager(Activity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	/** 初始化皮肤 */
	public void initSkins() {
		int skinType = activity.getSharedPreferences(SKIN_PREF, Context.MODE_PRIVATE).getInt(SKIN_TYPE, 0);
		layout.setBackgroundResource(SKINS[skinType]);
	}
}
