/*
 * Builds one row per device for choosing what a lock binding does, and reads any existing choice
 * from bindObjectMap keyed by device number. Each row, its switch button, its turn checkbox and
 * its seek bar carry the same "number|position#type" string, so the screen's handlers can tell
 * which device was touched. Rows that already have a binding get a tinted background. setData and
 * setBindObjectMap only swap fields, so the caller must call notifyDataSetChanged before the rows
 * change.
 */
package cn.by88990.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.BindObject;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.core.DeviceAction;
import cn.by88990.smarthome.util.DeviceTool;

import java.util.List;
import java.util.Map;

/**
 * 门锁绑定选择设备动作的列表：每行一个设备，行和控件都带标签"编号|位置#类型"。
 * 开关按钮（switchAction）切换动作，翻转框（turn）选翻转，调光设备有拖动条（拖完选亮度）。
 */
public class LockBindSelecetDeviceActionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	private List<DeviceInfo> deviceInfos;
	private Map<Integer, BindObject> bindObjectMap;

	public LockBindSelecetDeviceActionAdapter(Context context, SeekBar.OnSeekBarChangeListener seekBarListener,
			List<DeviceInfo> deviceInfos, Map<Integer, BindObject> bindObjectMap) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.seekBarListener = seekBarListener;
		this.deviceInfos = deviceInfos;
		this.bindObjectMap = bindObjectMap;
	}

	public void setData(List<DeviceInfo> deviceInfos, Map<Integer, BindObject> bindObjectMap) {
		this.deviceInfos = deviceInfos;
		this.bindObjectMap = bindObjectMap;
	}

	public void setBindObjectMap(Map<Integer, BindObject> bindObjectMap) {
		this.bindObjectMap = bindObjectMap;
	}

	@Override
	public int getCount() {
		return deviceInfos == null ? 0 : deviceInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lock_bind_device_item, null);
		}
		DeviceInfo deviceInfo = deviceInfos.get(position);
		int no = deviceInfo.getDeviceInfoNo();
		int type = deviceInfo.getDeviceType();
		// Example: device number 12 at position 3 with type 2 gives "12|3#2".
		String tag = no + "|" + position + "#" + type;
		BindObject bindObject = bindObjectMap == null ? null : bindObjectMap.get(no);
		convertView.setContentDescription(tag);
		// Color 0 is fully transparent, which also clears any tint left on a recycled row.
		convertView.setBackgroundColor(bindObject == null ? 0 : 0x3343A047);
		((TextView) convertView.findViewById(R.id.device_name_tv)).setText(deviceInfo.getDeviceName());

		// 开关动作：已选则显示所选动作，否则显示该设备的默认动作
		Button switchBt = (Button) convertView.findViewById(R.id.switch_bt);
		switchBt.setTag(tag);
		String order;
		int value;
		// The turn and level orders are shown by the checkbox and the seek bar instead. For those
		// orders, and when nothing is bound, the button falls back to the device's default order
		// and value.
		if (bindObject != null && !"010012".equals(bindObject.getOrder()) && !"010001".equals(bindObject.getOrder())) {
			order = bindObject.getOrder();
			value = bindObject.getValue();
		} else {
			String[] orderAndValue = DeviceAction.getOrderAndValue(context, no);
			order = orderAndValue[0];
			// The second element must parse as a decimal integer, or this throws
			// NumberFormatException.
			value = Integer.valueOf(orderAndValue[1]);
		}
		switchBt.setText(DeviceTool.getOrderName(context, order, type, value));

		CheckBox turnCb = (CheckBox) convertView.findViewById(R.id.turn_cb);
		turnCb.setTag(tag);
		// Checked only when the bound order is the one the turn checkbox stands for.
		turnCb.setChecked(bindObject != null && "010012".equals(bindObject.getOrder()));

		// 调光灯（类型0、2）有亮度拖动条，拖动条的标签是显示百分比的文字
		boolean dimmer = type == 0 || type == 2;
		SeekBar levelSb = (SeekBar) convertView.findViewById(R.id.level_sb);
		TextView levelTv = (TextView) convertView.findViewById(R.id.level_tv);
		levelSb.setVisibility(dimmer ? View.VISIBLE : View.GONE);
		levelTv.setVisibility(dimmer ? View.VISIBLE : View.GONE);
		levelSb.setContentDescription(tag);
		// The seek bar carries its percent label as its tag so the shared listener can update the
		// label, while the row string goes in contentDescription.
		levelSb.setTag(levelTv);
		// The listener is set before setProgress below, so it also receives these programmatic
		// changes, with fromUser false.
		levelSb.setOnSeekBarChangeListener(seekBarListener);
		if (bindObject != null && "010001".equals(bindObject.getOrder())) {
			levelSb.setProgress(bindObject.getValue());
			// Scales 0-255 to a percentage with integer division: 128 gives 12800/255 = 50%.
			levelTv.setText(bindObject.getValue() * 100 / 255 + "%");
		} else {
			// Resets both the bar and the label so a recycled row does not keep another device's
			// level.
			levelSb.setProgress(0);
			levelTv.setText("");
		}
		return convertView;
	}
}
