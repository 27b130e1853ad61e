/*
 * Shows each CustomControl's name in a square grid cell sized from the screen width. setData swaps
 * in a new list and redraws.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.CustomControl;
import cn.by88990.smarthome.util.ScreenInfo;

import java.util.List;

/**
 * 自定义控制列表
 */

public class CustomControlFragmentAdapter extends BaseAdapter {
	private List<CustomControl> list;
	private LayoutInflater layoutInflater;
	private ScreenInfo screenInfo;
	private int itemwidth;

	/**
	 * The context must be an Activity, because it is cast for ScreenInfo. The list must be
	 * non-null, since getCount calls size.
	 */
	public CustomControlFragmentAdapter(Context context, List<CustomControl> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		screenInfo = new ScreenInfo((Activity) context);
		// Cell side scales against a 1080 reference: 1080 wide gives 250, and 720 gives
		// 720*250/1080 = 166.
		itemwidth = screenInfo.getWidth() * 250 / 1080;
	}

	public void setData(List<CustomControl> customContrls) {
		this.list = customContrls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Positions past the list's end return null instead of a row.
		if (position < list.size()) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.airdevices_item, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemwidth, itemwidth);
				convertView.setLayoutParams(param);
				holder.textView = (TextView) convertView.findViewById(R.id.airDeviceTV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String device = list.get(position).getName();
			holder.textView.setText(device);
			view = convertView;
		}
		return view;
	}

	private static class ViewHolder {
		private TextView textView;
	}
}
