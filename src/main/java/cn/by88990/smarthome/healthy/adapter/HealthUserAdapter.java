/*
 * Binds a list of members to rows of the healthuser_item layout. Each row is one TextView showing
 * the name, with a left icon chosen by the member's imgNo and its isSelected flag. The adapter
 * keeps a reference to the caller's list rather than a copy, and reads isSelected only when a row
 * is bound. A change to that flag therefore appears only once the list is redrawn, for example
 * through setData.
 */
package cn.by88990.smarthome.healthy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.util.HealthDataUtil;

import java.util.List;

/**
 * 家庭成员列表：每行一个成员的头像和名字，选中的成员（isSelected）用选中的头像。
 */
public class HealthUserAdapter extends BaseAdapter {
	private Activity activity;
	private List<Member> members;

	public HealthUserAdapter(Activity activity, List<Member> members) {
		this.activity = activity;
		this.members = members;
	}

	/**
	 * Swaps the list reference and calls notifyDataSetChanged, so every visible row is bound
	 * again.
	 */
	public void setData(List<Member> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is, so every field set below has to be set again on each
		// bind.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.healthuser_item, parent, false);
		}
		Member member = members.get(position);
		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		name_tv.setText(member.getName());
		// The icon goes on the left only; 0 for the other three sides means no drawable there.
		name_tv.setCompoundDrawablesWithIntrinsicBounds(member.isSelected ? HealthDataUtil.getMemberSelectedListIcon(member.getImgNo())
				: HealthDataUtil.getMemberListIcon(member.getImgNo()), 0, 0, 0);
		return view;
	}
}
