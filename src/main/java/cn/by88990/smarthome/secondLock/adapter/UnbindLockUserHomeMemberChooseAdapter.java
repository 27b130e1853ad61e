/*
 * Feeds a list of household members into an AbsListView, building each row from the
 * lock_choose_adapter layout. Rows and their labels are sized from the screen resolution, scaled
 * against a 1080 by 1920 reference. The caller supplies the Member list and, optionally, the
 * memberNo of the selected member, and either resfreshList call swaps them in and triggers a
 * redraw. getView reuses recycled rows through ViewHolder and shows an add entry for a member
 * whose memberNo is -1. For other members it picks the selected or the plain icon from
 * HealthDataUtil by the member's image number.
 */
package cn.by88990.smarthome.secondLock.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.PhoneTool;

import java.util.List;

public class UnbindLockUserHomeMemberChooseAdapter extends BaseAdapter {

	private Context context;
	private int itemw;
	private int itemH;
	private int texth;
	private int textw;
	private List<Member> unBindLockUserHomeMembers;
	LayoutInflater inflater;
	/**
	 * memberNo whose icon is drawn as selected; -1 means nothing is selected, so every member gets
	 * the plain icon.
	 */
	private int selectedMemberNo;

	public UnbindLockUserHomeMemberChooseAdapter(Activity context,
												 List<Member> unBindLockUserHomeMembers) {
		selectedMemberNo = -1;
		this.context = context;
		this.unBindLockUserHomeMembers = unBindLockUserHomeMembers;
		inflater = LayoutInflater.from(context);
		int[] resolution = PhoneTool.obtainResolution(context);
		// Integer scaling against the 1080x1920 reference, multiplying before dividing to keep
		// precision: on a 720x1280 screen itemw = 720*190/1080 = 126, itemH = 1280*290/1920 = 193,
		// texth = 40 and textw = 93.
		itemw = resolution[0] * 190 / 1080;
		itemH = resolution[1] * 290 / 1920;
		texth = resolution[1] * 60 / 1920;
		textw = resolution[0] * 140 / 1080;
	}

	/**
	 * Same sizing as the other constructor, but starts with the given selection instead of -1.
	 */
	public UnbindLockUserHomeMemberChooseAdapter(Activity context,
												 List<Member> unBindLockUserHomeMembers, int selectedMemberNo) {
		this.unBindLockUserHomeMembers = unBindLockUserHomeMembers;
		this.selectedMemberNo = selectedMemberNo;
		this.context = context;
		inflater = LayoutInflater.from(context);
		int[] resolution = PhoneTool.obtainResolution(context);
		itemw = resolution[0] * 190 / 1080;
		itemH = resolution[1] * 290 / 1920;
		texth = resolution[1] * 60 / 1920;
		textw = resolution[0] * 140 / 1080;
	}

	/**
	 * Leaves selectedMemberNo as it was; the adapter keeps a reference to the passed list, so
	 * later changes to that list appear on the next redraw.
	 */
	public void resfreshList(List<Member> unBindLockUserHomeMembers) {
		this.unBindLockUserHomeMembers = unBindLockUserHomeMembers;
		this.notifyDataSetChanged();
	}

	public void resfreshList(List<Member> unBindLockUserHomeMembers, int selectedMemberNo) {
		this.selectedMemberNo = selectedMemberNo;
		this.unBindLockUserHomeMembers = unBindLockUserHomeMembers;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return unBindLockUserHomeMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return unBindLockUserHomeMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout root's own size parameters, so fixed
			// AbsListView parameters are set right after to give each cell the computed size.
			convertView = inflater.inflate(R.layout.lock_choose_adapter, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemw,
					itemH);
			convertView.setLayoutParams(lp);
			holder.usericon = (ImageView) convertView
					.findViewById(R.id.usericon);
			holder.lockidtext = (TextView) convertView
					.findViewById(R.id.lockidtext);
			LinearLayout.LayoutParams lockidtextlp = new LinearLayout.LayoutParams(
					textw, texth);

			holder.lockidtext.setLayoutParams(lockidtextlp);

			// The holder caches both child views so that recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions past the end of the list return the view without binding any member.
		if (position < unBindLockUserHomeMembers.size()) {
			Member m = unBindLockUserHomeMembers.get(position);

			int memberNo = m.getMemberNo();
			// A memberNo of -1 marks the add placeholder rather than a real member, so it gets the
			// add image and label instead of a name.
			if (memberNo == -1) {
				holder.usericon.setImageResource(R.drawable.lockaddimageview);
				holder.lockidtext.setText(context
						.getString(R.string.lock_home_memeber_add));
			} else {
				if (selectedMemberNo == -1) {
					holder.usericon.setImageResource(HealthDataUtil
							.getMemberListIcon(m.getImgNo()));
				} else {
					// With a selection set, only the member whose memberNo equals selectedMemberNo
					// gets the selected icon, and all others keep the plain one.
					if (m.getMemberNo() == selectedMemberNo) {
						holder.usericon.setImageResource(HealthDataUtil
								.getMemberSelectedListIcon(m.getImgNo()));
					} else {
						holder.usericon.setImageResource(HealthDataUtil
								.getMemberListIcon(m.getImgNo()));
					}
				}
				holder.lockidtext.setText(m.getName());
			}
			// Stored under a keyed tag so it does not replace the ViewHolder held in the plain
			// tag; code holding the row view can read the Member back from it.
			convertView.setTag(R.id.tag_room, m);

		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView usericon;
		private TextView lockidtext;

	}
}
