/*
 * Fills the name_tv of each set_item row from the set_items array in array order, and leaves
 * inflation and binding to ArrayAdapter.
 */
package cn.by88990.smarthome.adapter;

import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import cn.by88990.smarthome.R;

/**
 * 设置列表的 10 行，位置与 SetFragment.onItemClick 对应；3、5、8 行是空行。
 */
public class SetAdapter extends ArrayAdapter<String> {

	public SetAdapter(FragmentActivity activity) {
		super(activity, R.layout.set_item, R.id.name_tv, activity.getResources().getStringArray(R.array.set_items));
	}
}
