/*
 * Shows devices as rows of device name and room name, and tags each row with its DeviceItem under
 * R.id.tag_device so click handlers can recover the device. refresh replaces the list and redraws,
 * and a null list shows as empty.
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
 * 设备列表适配器：每行显示设备名称和所在房间，行的R.id.tag_device为该设备
 */
public class DeviceItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DeviceItem> deviceItems;

	public DeviceItemAdapter(Activity activity, List<DeviceItem> deviceItems) {
		this.inflater = LayoutInflater.from(activity);
		this.deviceItems = deviceItems;
	}

	/**
	 * 刷新列表
	 */
	public void refresh(List<DeviceItem> deviceItems) {
		this.deviceItems = deviceItems;
		notifyDataSetChanged();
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
		// Inflation happens only for new rows. The text and the tag are rewritten on every call,
		// so a recycled row never keeps the previous device.
		if (view == null) {
			view = inflater.inflate(R.layout.device_item, null);
		}
		DeviceItem deviceItem = deviceItems.get(position);
		((TextView) view.findViewById(R.id.name_tv)).setText(deviceItem.getDeviceName());
		((TextView) view.findViewById(R.id.room_tv)).setText(deviceItem.getRoomName());
		// The tag is keyed by id, which leaves the row's plain tag free.
		view.setTag(R.id.tag_device, deviceItem);
		return view;
	}
}
