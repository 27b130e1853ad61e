/*
 * Shows a list of names in which each row is the inflated TextView itself, and highlights the row
 * at the selected index. A click is resolved by reading the position back from contentDescription,
 * and refresh moves the highlight. Subclasses supply another row layout through the protected
 * constructor.
 */
package cn.by88990.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;

/**
 * 背景音乐的模式弹框：选中的一项高亮；每项的contentDescription是它的位置（点击交给界面的Domodelpop）
 */
public class ModelpopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] names;
	private int selected;
	private int layout;

	public ModelpopAdapter(Context context, String[] models, int selected) {
		this(context, models, selected, R.layout.modelpop_item);
	}

	protected ModelpopAdapter(Context context, String[] names, int selected, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.selected = selected;
		this.layout = layout;
	}

	/** 改变选中的一项 */
	public void refresh(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The layout's root must be a TextView, because getView casts the row to one.
			view = inflater.inflate(layout, parent, false);
		}
		TextView name_tv = (TextView) view;
		name_tv.setText(names[position]);
		name_tv.setContentDescription(String.valueOf(position));
		// A selected index outside the list highlights nothing.
		name_tv.setSelected(position == selected);
		return view;
	}
}
