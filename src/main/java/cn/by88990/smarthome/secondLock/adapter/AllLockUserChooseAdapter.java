/*
 * Feeds cells of an AbsListView that show lock users as an icon above a name label, with cell
 * sizes scaled from the screen resolution. For each row, the lock user id is looked up first in
 * the family-member map and then in the provisional-name map. The first match decides the name and
 * icon, and an id with no match gets the unbound icon. One id can be marked as selected, which
 * swaps that member's icon for its selected variant. Callers replace all inputs through
 * resfreshList, which triggers a rebind.
 */
package cn.by88990.smarthome.secondLock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.PhoneTool;

import java.util.List;
import java.util.Map;

public class AllLockUserChooseAdapter extends BaseAdapter {
	
	private List<LockUserBo> lockUserList;
	/**
	 * Family members keyed by lock user id; may be null, which getView treats as no match.
	 */
	private Map<Integer,LockUserBo> userInfo;
	/**
	 * Provisional user names keyed by lock user id, consulted only when userInfo has no entry for
	 * the id.
	 */
	private Map<Integer,String> provisionalUserMap;
	LayoutInflater inflater;
	private int itemw,itemH,texth,textw;
	/**
	 * -1 means nothing is selected; otherwise this holds a lock user id, not a list position.
	 */
	private int selectedLockerIndex = -1;//选择的用户

	public AllLockUserChooseAdapter(Activity activity, List<LockUserBo> lockUserList,
			Map<Integer,LockUserBo> userInfo,Map<Integer,String> provisionalUserMap) {
		this.lockUserList = lockUserList;
		this.userInfo = userInfo;
		this.provisionalUserMap = provisionalUserMap;
		inflater = LayoutInflater.from(activity);
		// Index 0 is scaled against a 1080 reference and index 1 against 1920, multiplying before
		// the integer division; e.g. a 720 value gives itemw = 190*720/1080 = 126 pixels.
		int Resolution[] =PhoneTool.obtainResolution(activity);
		itemw = 190*Resolution[0] / 1080;
		itemH = 290*Resolution[1] / 1920;
		texth = 60*Resolution[1] / 1920;
		textw = 140*Resolution[0] / 1080;
	}
	
	/**
	 * Same as the first constructor, but starts with the given lock user id already selected.
	 */
	public AllLockUserChooseAdapter(Activity activity, List<LockUserBo> lockUserList,
			Map<Integer,LockUserBo> userInfo,Map<Integer,String> provisionalUserMap,int selectedLockerIndex) {
		this.userInfo = userInfo;
		this.lockUserList = lockUserList;
		this.provisionalUserMap = provisionalUserMap;
		this.selectedLockerIndex = selectedLockerIndex;
		inflater = LayoutInflater.from(activity);
		int Resolution[] =PhoneTool.obtainResolution(activity);
		itemw = 190*Resolution[0] / 1080;
		itemH = 290*Resolution[1] / 1920;
		texth = 60*Resolution[1] / 1920;
		textw = 140*Resolution[0] / 1080;
	}
	
	/**
	 * Replaces every data source and the selection at once, then rebinds visible cells;
	 * selectedMemberNo is stored as the selected lock user id.
	 */
	public void resfreshList(List<LockUserBo> lockUserList,Map<Integer,LockUserBo> userInfo,Map<Integer,String> provisionalUserMap,int selectedMemberNo) {
		this.lockUserList = lockUserList;
		this.selectedLockerIndex = selectedMemberNo;
		this.userInfo = userInfo;
		this.provisionalUserMap = provisionalUserMap;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lockUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return lockUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and the ViewHolder kept in its unkeyed tag when one is offered, so cell
	 * and label sizes are set only when a cell is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lock_choose_adapter, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemw,itemH);
			convertView.setLayoutParams(lp);
			holder.usericon =  (ImageView) convertView.findViewById(R.id.usericon);
			holder.lockidtext = (TextView) convertView.findViewById(R.id.lockidtext);

			LinearLayout.LayoutParams lockidtextlp = new LinearLayout.LayoutParams(textw,texth);
			holder.lockidtext.setLayoutParams(lockidtextlp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the position is out of range, the recycled view is returned showing whatever it
		// held before.
		if(position<lockUserList.size()){
			String name = "";
			int lockerIndex = 0;
			lockerIndex = lockUserList.get(position).getLockUserId();
			if(userInfo!=null&&userInfo.get(lockerIndex)!=null){
				name = userInfo.get(lockerIndex).getFamilyMemberName();
				int imgIcon = userInfo.get(lockerIndex).getFamilyMemberImgNo();
				// With no selection every member gets the normal icon; otherwise only the member
				// whose id equals the selected id gets the selected icon.
				if(selectedLockerIndex==-1){
					holder.usericon.setImageResource(HealthDataUtil.getMemberListIcon(imgIcon));
				}else{
					if(lockUserList.get(position).getLockUserId()==selectedLockerIndex){
						holder.usericon.setImageResource(HealthDataUtil.getMemberSelectedListIcon(imgIcon));
					}else{
						holder.usericon.setImageResource(HealthDataUtil.getMemberListIcon(imgIcon));
					}
				}
			} else if(provisionalUserMap!=null&&provisionalUserMap.get(lockerIndex)!=null){
			    name = provisionalUserMap.get(lockerIndex);
			    holder.usericon.setImageResource(R.drawable.lock_user_bind_bg);
			}else{
				holder.usericon.setImageResource(R.drawable.lock_user_unbind_bg);
			}
			
			// For example, an unnamed user with id 7 is shown as "7", with no zero padding.
			if("".equals(name)){// 没有名称时显示用户序号
					name = lockerIndex+"";
			}
			holder.lockidtext.setText(name);
			// Stored under a key, so the bound user sits beside the ViewHolder in the unkeyed tag
			// instead of replacing it.
			convertView.setTag(R.id.tag_room,lockUserList.get(position));
		}

		return convertView;
	}
	public class ViewHolder {
		private ImageView usericon;
		private TextView lockidtext;
	}
}
