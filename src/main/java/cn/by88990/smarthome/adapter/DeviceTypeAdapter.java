/*
 * Plain list of strings on the choice_item layout with the checkbox hidden. The array is fixed at
 * construction and must be non-null.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;

/**
 * 文字列表（设备类型、红外转发器、品牌、型号）
 */
public class DeviceTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] types;

	public DeviceTypeAdapter(Activity activity, String[] types) {
		this.inflater = LayoutInflater.from(activity);
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.choice_item, null);
			// Hidden once at inflation; rows reused from this adapter already have it hidden.
			view.findViewById(R.id.check_cb).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.name_tv)).setText(types[position]);
		return view;
	}
}
