/*
 * Read-only list of device names shown on the choice_item layout with its checkbox hidden. The
 * list is held as given and there is no refresh method, so a changed list needs a new adapter.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.DeviceItem;

import java.util.List;

/**
 * 删除设备弹窗里的列表：同一扩展地址下要一起删除的设备
 */
public class DeleteDevicesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DeviceItem> deviceItems;

	public DeleteDevicesAdapter(Activity activity, List<DeviceItem> deviceItems) {
		this.inflater = LayoutInflater.from(activity);
		this.deviceItems = deviceItems;
	}

	@Override
	public int getCount() {
		return deviceItems == null ? 0 : deviceItems.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.choice_item, null);
			// The checkbox is hidden only when a row is inflated. Recycled rows come from this
			// adapter and already have it hidden.
			view.findViewById(R.id.check_cb).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.name_tv)).setText(deviceItems.get(position).getDeviceName());
		return view;
	}
}
