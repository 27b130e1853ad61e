/*
 * Feeds management cells of lock users. Each cell shows an icon, a name label and a small
 * connection badge in its lower right corner, all sized from the screen resolution. Only family
 * members, looked up by lock user id, get a real name and a member icon. Everyone else shows a
 * zero-padded id and the unbound icon. The badge is shown only for ids below 6, and resfreshList
 * replaces the list and member map and rebinds.
 */
package cn.by88990.smarthome.secondLock.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.PhoneTool;

import java.util.List;
import java.util.Map;

public class LockUserManageAdapter extends BaseAdapter {
	
	private List<LockUserBo> lockRecordItems;
	private Map<Integer,LockUserBo> userInfo;
	private LayoutInflater inflater;
	/**
	 * lockconnecth is the badge's side length, used for both its width and height.
	 */
	private int lockconnecth,itemw,itemH,texth,textw;

	public LockUserManageAdapter(Activity activity, List<LockUserBo> lockRecordItems,
			Map<Integer,LockUserBo> userInfo) {
		this.lockRecordItems = lockRecordItems;
		this.userInfo = userInfo;
		inflater = LayoutInflater.from(activity);
		// Scales against a 1080 by 1920 reference; e.g. a 1920 value gives itemH 330 and
		// lockconnecth 60.
		int Resolution[] =PhoneTool.obtainResolution(activity);
		itemw = 250*Resolution[0] / 1080;
		itemH = 330*Resolution[1] / 1920;
		lockconnecth = 60*Resolution[1] / 1920;
		texth = 60*Resolution[1] / 1920;
		textw = 150*Resolution[0] / 1080;
	}
	
	public void resfreshList(List<LockUserBo> lockRecordItems,Map<Integer,LockUserBo> userInfo) {
		this.lockRecordItems = lockRecordItems;
		this.userInfo = userInfo;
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
			convertView = inflater.inflate(R.layout.lock_manage_adapter, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemw,itemH);
			convertView.setLayoutParams(lp);
			
			holder.usericon =  (ImageView) convertView.findViewById(R.id.usericon);
			holder.lockconnect = (ImageView) convertView.findViewById(R.id.lockconnect);
			holder.lockidtext = (TextView) convertView.findViewById(R.id.lockidtext);
			// Makes a square badge pinned to the lower right of its frame parent.
			FrameLayout.LayoutParams lockconnectlp = new FrameLayout.LayoutParams(lockconnecth,lockconnecth);
			lockconnectlp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
			holder.lockconnect.setLayoutParams(lockconnectlp);

			LinearLayout.LayoutParams lockidtextlp = new LinearLayout.LayoutParams(textw,texth);
			holder.lockidtext.setLayoutParams(lockidtextlp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the list without a range check, so position must be below getCount().
		LockUserBo clockMemberBo= lockRecordItems.get(position);
		String name = "";//住户名称
		int imgIcon = -1;//用户图像id
		int lockerIndex = 0;//第几个用户
		
		lockerIndex = clockMemberBo.getLockUserId();
		if(userInfo!=null&&userInfo.get(lockerIndex)!=null){
			name = userInfo.get(lockerIndex).getFamilyMemberName();
			imgIcon = userInfo.get(lockerIndex).getFamilyMemberImgNo();
		}else{
			// Unmatched ids get a zero prefix: 7 becomes "007" and 42 becomes "042".
			if(lockerIndex<10){
				name = "00"+lockerIndex;
			}else{
				name = "0"+lockerIndex;
			}
		}
			
		if(imgIcon == -1){
			holder.usericon.setImageResource(R.drawable.lock_user_unbind_bg);
		}else{
			holder.usericon.setImageResource(HealthDataUtil.getMemberListIcon(imgIcon));
			holder.lockconnect.setVisibility(View.INVISIBLE);
		}
		
		// This check runs after the icon choice and sets the badge for every row, member or not.
		// For example, id 5 shows the badge and id 6 hides it.
		if(lockerIndex<6){// 序号小于6的用户显示连接图标
			holder.lockconnect.setVisibility(View.VISIBLE);
		}else{
			holder.lockconnect.setVisibility(View.INVISIBLE);
		}
			
		holder.lockidtext.setText(name);
		// The keyed tag holds the bound user beside the ViewHolder tag.
		convertView.setTag(R.id.tag_room, lockRecordItems.get(position));
		return convertView;
	}
	
	public class ViewHolder {
		private ImageView usericon;
		private ImageView lockconnect;
		private TextView lockidtext;
	}
}
