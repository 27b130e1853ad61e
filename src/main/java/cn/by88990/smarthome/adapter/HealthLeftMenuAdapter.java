/*
 * Feeds the name_tv of the menu_item layout from one of two string arrays, picked once by
 * PhoneTool.isZh when the adapter is built.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.util.PhoneTool;

/**
 * 健康左侧菜单的格子：中文 11 格，其他语言 9 格，3-5 格空着（见 HealthLeftMenuFragment.onItemClick）。
 */
public class HealthLeftMenuAdapter extends ArrayAdapter<String> {

	public HealthLeftMenuAdapter(Context context) {
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException.
		super(context, R.layout.menu_item, R.id.name_tv, context.getResources().getStringArray(
				PhoneTool.isZh((Activity) context) ? R.array.health_menu_zh : R.array.health_menu));
	}
}
