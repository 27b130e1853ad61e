/*
 * Feeds an expandable list of devices and their alarms from its own list of AlarmList groups.
 * Group and child rows are both drawn by AlarmLogAdapter.bind, with different texts. getChildId
 * and getAlarmNo are inverses over one running index that spans all groups.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Alarm;
import cn.by88990.smarthome.bo.AlarmList;
import cn.by88990.smarthome.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警记录：组为有报警的设备（名称、报警数），子项为它的报警（时间，撤防时的另注）。
 * 子项的编号(getChildId)在所有组里依次排下去，getAlarmNo按这个编号取报警；子项的contentDescription是删除提示里的文字。
 */
public class AlarmInfoAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private List<AlarmList> alarmLists;

	public AlarmInfoAdapter(Activity activity, List<AlarmList> alarmLists) {
		this.activity = activity;
		setData(alarmLists);
	}

	/** 留一份拷贝：界面在后台线程里清空它给的列表 */
	public void setData(List<AlarmList> alarmLists) {
		// Only the outer list is copied; the AlarmList objects and their alarm lists are still
		// shared.
		this.alarmLists = new ArrayList<AlarmList>(alarmLists);
		notifyDataSetChanged();
	}

	public int getDeviceInfoNo(int groupPosition) {
		return alarmLists.get(groupPosition).getDeviceInfoNo();
	}

	/** @param childId 子项的编号(getChildId) */
	public int getAlarmNo(int childId) {
		// Example with group sizes 3 and 2: childId 4 is not below 3, so it becomes 1; 1 is below
		// 2, giving the second group's alarm at index 1. An id past the total returns -1.
		for (AlarmList group : alarmLists) {
			if (childId < group.getAlarms().size()) {
				return group.getAlarms().get(childId).getAlarmNo();
			}
			childId -= group.getAlarms().size();
		}
		return -1;
	}

	@Override
	public int getGroupCount() {
		return alarmLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return alarmLists.get(groupPosition).getAlarms().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return alarmLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return alarmLists.get(groupPosition).getAlarms().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Adds the sizes of every earlier group, e.g. group 1, child 1 after a group of 3 gives 4,
		// the same index getAlarmNo expects.
		for (int i = 0; i < groupPosition; i++) {
			childPosition += getChildrenCount(i);
		}
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids depend on the sizes of earlier groups, so they change whenever those groups change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		AlarmList group = alarmLists.get(groupPosition);
		// The header shows the alarm count and the time of the group's first alarm.
		return AlarmLogAdapter.bind(activity, convertView, group.getDeviceName(), activity.getString(R.string.alarm_count,
				group.getAlarms().size(), DateUtil.millisecondToDateStr(group.getAlarms().get(0).getTime())));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Alarm alarm = alarmLists.get(groupPosition).getAlarms().get(childPosition);
		String time = DateUtil.millisecondToDateStr(alarm.getTime());
		// Only a disarm flag of 1 adds the disarmed note; otherwise the second text is empty.
		View view = AlarmLogAdapter.bind(activity, convertView, time, alarm.getDisarmFlag() == 1 ? activity.getString(R.string.alarm_disarmed) : "");
		view.setContentDescription(alarmLists.get(groupPosition).getDeviceName() + " " + time);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
