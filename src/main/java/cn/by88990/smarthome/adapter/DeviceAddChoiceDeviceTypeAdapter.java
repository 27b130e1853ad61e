/*
 * Lists type names with a checkbox. Each position maps to a type code through DEVICE_TYPES, and
 * the row whose code equals the current deviceType is checked. setData replaces both values and
 * redraws, and the constructor also goes through setData.
 */
package cn.by88990.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.by88990.smarthome.R;

/**
 * 添加设备时的设备类型列表：当前类型打勾，行的contentDescription为类型名称
 */
public class DeviceAddChoiceDeviceTypeAdapter extends BaseAdapter {
	/**
	 * 各位置对应的设备类型：电视、空调、机顶盒、摄像头、室内机、门口机、血压计、体重秤
	 */
	public static final int[] DEVICE_TYPES = { 6, 5, 31, 14, 998, 999, 80, 81 };
	private LayoutInflater inflater;
	private String[] types;
	private int deviceType;

	public DeviceAddChoiceDeviceTypeAdapter(Context context, String[] types, int deviceType) {
		this.inflater = LayoutInflater.from(context);
		setData(types, deviceType);
	}

	public void setData(String[] types, int deviceType) {
		this.types = types;
		this.deviceType = deviceType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// types must be non-null and no longer than DEVICE_TYPES (8 entries), because getView
		// indexes DEVICE_TYPES by the same position.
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
		}
		((TextView) view.findViewById(R.id.name_tv)).setText(types[position]);
		((CheckBox) view.findViewById(R.id.check_cb)).setChecked(DEVICE_TYPES[position] == deviceType);
		// Example: with deviceType 31, only position 2 is checked. The name is also copied into
		// contentDescription so a click handler can read the chosen name from the view.
		view.setContentDescription(types[position]);
		return view;
	}
}
