package cn.by88990.smarthome.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.by88990.smarthome.R;

/**
 * 右侧菜单的界面格子：位置即 MainActivity 的界面编号（0 场景，1 智能控制，2 健康，3 安防，4 设置）。
 */
public class RightMenuAdapter extends ArrayAdapter<String> {

	public RightMenuAdapter(Context context) {
		super(context, R.layout.menu_item, R.id.name_tv, context.getResources().getStringArray(R.array.right_menu_items));
	}
}
