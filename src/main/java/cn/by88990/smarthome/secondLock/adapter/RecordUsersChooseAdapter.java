/*
 * Feeds choice cells of lock users, each with an icon and a name label sized from the screen
 * resolution. Names come from family members first and provisional names second. Only family
 * members get a member icon; everyone else gets the unbound icon. A user found in neither map
 * shows an empty label. resfreshList swaps only the list, and the two maps stay as given to the
 * constructor.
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

public class RecordUsersChooseAdapter extends BaseAdapter {
	
	private List<LockUserBo> lockRecordItems;
	private Map<Integer,LockUserBo> userInfo;
	/**
	 * Consulted only for ids missing from userInfo; it supplies a name but never an icon.
	 */
	private Map<Integer,String> provisionalUserMap;
	LayoutInflater inflater;
	private int itemw,itemH,texth,textw;

	public RecordUsersChooseAdapter(Activity activity, List<LockUserBo> lockRecordItems,
			Map<Integer,LockUserBo> userInfo,Map<Integer,String> provisionalUserMap) {
		this.lockRecordItems = lockRecordItems;
		this.userInfo = userInfo;
		this.provisionalUserMap = provisionalUserMap;
		inflater = LayoutInflater.from(activity);
		// Scales against a 1080 by 1920 reference; e.g. a 1080 value leaves itemw at 190 and textw
		// at 140.
		int Resolution[] =PhoneTool.obtainResolution(activity);
		itemw = 190*Resolution[0] / 1080;
		itemH = 290*Resolution[1] / 1920;
		texth = 60*Resolution[1] / 1920;
		textw = 140*Resolution[0] / 1080;
	}
	
	/**
	 * Only the list changes; names and icons still come from the maps passed to the constructor.
	 */
	public void resfreshList(List<LockUserBo> lockRecordItems) {
		this.lockRecordItems = lockRecordItems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lockRecordItems.size();
	}

	@Override
	public Object getItem(int position) {
		return lockRecordItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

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
		// Out-of-range positions return the recycled view unchanged.
		if(position<lockRecordItems.size()){
			LockUserBo lockUserBo = lockRecordItems.get(position);
			String name = "";
			int imgIcon = -1;//用户图像id
			int lockerIndex = 0;//第几个用户
			lockerIndex = lockUserBo.getLockUserId();
			if(userInfo!=null&&userInfo.get(lockerIndex)!=null){
				name = userInfo.get(lockerIndex).getFamilyMemberName();
				imgIcon = userInfo.get(lockerIndex).getFamilyMemberImgNo();
			} else if(provisionalUserMap!=null&&provisionalUserMap.get(lockerIndex)!=null){
				name = provisionalUserMap.get(lockerIndex);
			}
			// imgIcon stays -1 for provisional and unmatched users, so both get the unbound icon.
			if(imgIcon == -1){
				holder.usericon.setImageResource(R.drawable.lock_user_unbind_bg);
			}else{
					holder.usericon.setImageResource(HealthDataUtil.getMemberListIcon(imgIcon));
			}
			// There is no id fallback here, so a user matched by neither map gets an empty label.
			holder.lockidtext.setText(name);
			// The keyed tag holds the bound user without replacing the ViewHolder tag.
			convertView.setTag(R.id.tag_room,lockRecordItems.get(position));
		}

		return convertView;
	}
	public class ViewHolder {
		private ImageView usericon;
		private TextView lockidtext;
	}
}
