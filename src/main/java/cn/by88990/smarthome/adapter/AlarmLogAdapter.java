/*
 * Lists alarm groups, one row per device, and fills each row through the shared static bind helper
 * with the device name and a formatted line built from the group's alarm count and an alarm time.
 * getView stores the AlarmList on the row as its tag and attaches the listener given by the
 * screen, so a click handler can read the group back from the clicked view.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.AlarmList;
import cn.by88990.smarthome.util.DateUtil;

import java.util.List;

/**
 * 新报警：一行一个设备（名称、新报警数和最后一次的时间），点击交给界面的监听
 */
public class AlarmLogAdapter extends BaseAdapter {

	private Activity activity;
	private List<AlarmList> alarms;
	private View.OnClickListener clickListener;

	public AlarmLogAdapter(Activity activity, List<AlarmList> alarms, View.OnClickListener clickListener) {
		this.activity = activity;
		this.alarms = alarms;
		this.clickListener = clickListener;
	}

	public void setData(List<AlarmList> alarms) {
		this.alarms = alarms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null; there is no null guard here, so a null list throws.
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmList group = alarms.get(position);
		// The time comes from the group's first alarm, so every group must hold at least one alarm
		// or get(0) throws. A group of 3 alarms passes 3 as the count argument.
		View view = bind(activity, convertView, group.getDeviceName(), activity.getString(R.string.alarm_count,
				group.getAlarms().size(), DateUtil.millisecondToDateStr(group.getAlarms().get(0).getTime())));
		view.setTag(group);
		view.setOnClickListener(clickListener);
		return view;
	}

	/** 报警的一行(alarm_item)：两行文字 */
	static View bind(Context context, View convertView, String name, String info) {
		// Reuses a recycled row as it is and inflates alarm_item only when none is given. Both
		// texts are overwritten on each call, so nothing from the previous row survives recycling.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.alarm_item, null);
		((TextView) view.findViewById(R.id.alarm_name_tv)).setText(name);
		((TextView) view.findViewById(R.id.alarm_info_tv)).setText(info);
		return view;
	}
}
