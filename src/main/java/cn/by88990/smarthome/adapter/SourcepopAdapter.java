/*
 * Reuses the mode popup's list, highlight and position descriptions, and changes only the row
 * layout to sourcepop_item.
 */
package cn.by88990.smarthome.adapter;

import android.content.Context;

import cn.by88990.smarthome.R;

/**
 * 背景音乐的音源弹框：同模式弹框，点击交给界面的Dosourcepop
 */
public class SourcepopAdapter extends ModelpopAdapter {

	public SourcepopAdapter(Context context, String[] sources, int selected) {
		super(context, sources, selected, R.layout.sourcepop_item);
	}
}
