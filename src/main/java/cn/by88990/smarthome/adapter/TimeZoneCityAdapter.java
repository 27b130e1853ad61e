/*
 * Feeds an expandable list of cities grouped under five fixed region headers, with a check mark on
 * the city whose number equals the selected one. Header names come from string resources when the
 * adapter is built. The cities come from a list of lists, where outer index i holds the children
 * of header i. refreshlist changes the selected number and redraws, and group and child views are
 * recycled through holder tags.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.TimeZoneCity;
import cn.by88990.smarthome.util.PhoneTool;

import java.util.List;

public class TimeZoneCityAdapter extends BaseExpandableListAdapter {
	private Context context;
	private String[] groupname;
	private List<List<TimeZoneCity>> childitems;
	/**
	 * These four fields are scratch values, overwritten for each child as it is bound.
	 */
	private TimeZoneCity city;
	private String cityNameEn;
	private String timeZone;
	/**
	 * Starts as -1, but the constructor replaces it with the given city number.
	 */
	private int currentCityNo = 0, selectedCityNo = -1;
	private int phonew, itemW, itemH, itemChildH;

	public TimeZoneCityAdapter(Activity context, List<List<TimeZoneCity>> childitems, int cityNo) {
		this.context = context;
		this.selectedCityNo = cityNo;
		// Must run after context is set, because the group names are loaded through it.
		obtainData();
		this.childitems = childitems;
		int[] resolution = PhoneTool.obtainResolution(context);
		phonew = resolution[0];
		// The width is the full first resolution value, and both heights use 114/1136 of the
		// second, e.g. 1920 gives 192.
		itemW = resolution[0] * 640 / 640;
		itemH = resolution[1] * 114 / 1136;
		itemChildH = resolution[1] * 114 / 1136;

	}

	public void refreshlist(int cityNo) {
		this.selectedCityNo = cityNo;
		notifyDataSetChanged();
	}

	// 通过该函数获得子项的数据
	public Object getChild(int groupPosition, int childPosition) {
		return childitems.get(groupPosition).get(childPosition);
	}

	// 返回子项的ID
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the index within the group, so children of different groups share ids.
		return childPosition;
	}

	// 返回子项的View
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
	        View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		// 在这里做View的复用
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.timezone_child_item, null);
			childHolder.timezone_city_name_tv = (TextView) convertView
			        .findViewById(R.id.timezone_city_name_tv);
			childHolder.timezone_val_tv = (TextView) convertView.findViewById(R.id.timezone_val_tv);
			childHolder.area_choice_iv = (ImageView) convertView.findViewById(R.id.area_choice_iv);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Out-of-range indexes skip binding and size setup, and the view is returned as it came.
		if (groupPosition < childitems.size() && childPosition < childitems.get(groupPosition).size()) {
			city = (TimeZoneCity) getChild(groupPosition, childPosition);
			cityNameEn = city.getCityNameEn();
			timeZone = city.getTimeZone();
			currentCityNo = city.getCityNo();
			childHolder.timezone_city_name_tv.setText(cityNameEn);
			childHolder.timezone_val_tv.setText(timeZone);
			// City numbers are compared rather than positions, so the mark follows the city
			// wherever it sits in the list. INVISIBLE keeps the mark's space, so rows stay
			// aligned.
			if (currentCityNo == selectedCityNo) {
				childHolder.area_choice_iv.setVisibility(View.VISIBLE);
			} else {
				childHolder.area_choice_iv.setVisibility(View.INVISIBLE);
			}
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemChildH);
			convertView.setLayoutParams(lp);

		}

		return convertView;
	}

	// 返回 当前组里面孩子的个数
	public int getChildrenCount(int groupPosition) {
		// getGroupCount reports five groups whatever childitems holds, so this needs a child list
		// for each group index it is called with.
		return childitems.get(groupPosition).size();
	}

	// 得到当前组
	public Object getGroup(int groupPosition) {
		return groupname[groupPosition];
	}

	// 得到组的数量
	public int getGroupCount() {
		return groupname.length;
	}

	// 得到组的ID
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 得到当前组的View
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	        ViewGroup parent) {
		GroupHolder groupholder = null;
		if (convertView == null) {
			groupholder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.timezone_group_item, null);
			groupholder.mtgrouparror = (ImageView) convertView.findViewById(R.id.mtgrouparror);
			groupholder.mtgrouptitle = (TextView) convertView.findViewById(R.id.mtgrouptitle);
			groupholder.groupbuttomly = (LinearLayout) convertView.findViewById(R.id.groupbuttomly);

			// Size is set only when a header is first inflated. Recycled headers keep the size
			// they already have.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemH);
			convertView.setLayoutParams(lp);
			convertView.setTag(groupholder);
		} else {
			groupholder = (GroupHolder) convertView.getTag();
		}
		// The arrow and band alpha follow the expand state on every bind: 0xB2 is 178 of 255,
		// about 70%, and 0x33 is 51 of 255, 20%.
		if (isExpanded) {
			groupholder.mtgrouparror.setImageResource(R.drawable.solid_down);
			groupholder.groupbuttomly.setBackgroundColor(0xB2F7EEEE);// 透明度70%
		} else {
			groupholder.mtgrouparror.setImageResource(R.drawable.solid_left);
			groupholder.groupbuttomly.setBackgroundColor(0x33F7EEEE);// 透明度20%
		}
		groupholder.mtgrouptitle.setText(groupname[groupPosition]);
		// The group index is stored as text so a listener can read back which header was touched.
		convertView.setContentDescription(groupPosition+"");
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	// 子项是否可选中，如果需要设置子项的点击事件，需要返回true
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 以下是自定义的方法

	// 初始化一级树菜单名
	private void obtainData() {
		// The array order fixes the group positions, and childitems must be in the same order.
		groupname = new String[5];
		groupname[0] = context.getString(R.string.timezone_af);
		groupname[1] = context.getString(R.string.timezone_am);
		groupname[2] = context.getString(R.string.timezone_as);
		groupname[3] = context.getString(R.string.timezone_eu);
		groupname[4] = context.getString(R.string.timezone_oc);
	}

	private class GroupHolder {
		private ImageView mtgrouparror;
		private TextView mtgrouptitle;
		private LinearLayout groupbuttomly;
	}

	private class ChildHolder {
		private TextView timezone_city_name_tv;
		private TextView timezone_val_tv;
		private ImageView area_choice_iv;
	}
}
