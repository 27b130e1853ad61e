/*
 * Adapter for a list of scanned hotspots that allows only one selection, stored as a single
 * position. Each row's checkbox is checked only for that position.
 */
package cn.by88990.smarthome.tutk.adapter;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.by88990.smarthome.R;

import java.util.List;

/**
 * 摄像头热点列表，只能选中一项
 */
public class YunWifiListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ScanResult> datas;
	/** 选中的位置，-1为没有 */
	private int selected = -1;

	public YunWifiListAdapter(Activity activity, List<ScanResult> datas) {
		this.inflater = LayoutInflater.from(activity);
		this.datas = datas;
	}

	public void setDatas(List<ScanResult> datas) {
		this.datas = datas;
	}

	/** 选中的个数 */
	public int getSeleSize() {
		// Gives 1 only when the stored position is inside the current list. For example, position
		// 4 with a list of 3 gives 0.
		return selected >= 0 && selected < datas.size() ? 1 : 0;
	}

	/** 选中pos，取消其他 */
	public void removeOtherSe(int pos) {
		// The rows are not redrawn here, so the caller must call `notifyDataSetChanged` for the
		// checkboxes to change.
		selected = pos;
	}

	public boolean isItemSelected(int pos) {
		// Position -1 never counts as selected.
		return pos != -1 && pos == selected;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.yun_wifi_item, null);
		}
		((TextView) view.findViewById(R.id.wifi_name)).setText(datas.get(position).SSID);
		((CheckBox) view.findViewById(R.id.wifi_cb)).setChecked(position == selected);
		return view;
	}
}
