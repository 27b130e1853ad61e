/*
 * Feeds rows of a lock opening history, each able to show who opened the lock, which methods were
 * used and when. The record's lock user id is resolved against family members first, then
 * provisional names, falling back to a zero-padded id. The openWay value is turned into a binary
 * string. Its last four characters switch the fingerprint, IC and password-or-remote labels on or
 * off. The type value decides whether the user icon and name appear at all, and resfreshList
 * replaces every input and rebinds.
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
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.secondLock.bo.LockRecordBo;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.StringUtil;

import java.util.List;
import java.util.Map;

public class LockRecordShowAdapter extends BaseAdapter {
	
	private List<LockRecordBo> lockRecordItems;
	/**
	 * Family members keyed by lock user id; a match supplies both the name and the icon number.
	 */
	private Map<Integer,LockUserBo> userInfo;
	private Map<Integer,String> provisionalUserMap;
	LayoutInflater inflater;
	private int itemH;
	/**
	 * 1 shows the user icon and name in each row; any other value hides them.
	 */
	private int type = 1;
	/**
	 * Used only to load the open-way label strings; the inflater is built from the activity
	 * instead.
	 */
	private Context context;

	public LockRecordShowAdapter(Activity activity, List<LockRecordBo> lockRecordItems,
			Map<Integer,LockUserBo> userInfo,Map<Integer,String> provisionalUserMap, int type, Context context) {
		this.lockRecordItems = lockRecordItems;
		this.userInfo = userInfo;
		this.provisionalUserMap = provisionalUserMap;
		inflater = LayoutInflater.from(activity);
		int Resolution[] =PhoneTool.obtainResolution(activity);
		// Row height scales against a 1136 reference, e.g. a 1920 value gives 120*1920/1136 = 202
		// pixels; the width fills the parent.
		itemH = 120*Resolution[1] / 1136;
		this.type = type;
		this.context = context;
	}
	
	public void resfreshList(List<LockRecordBo> lockRecordItems,Map<Integer,LockUserBo> userInfo,Map<Integer,String> provisionalUserMap, int type, Context context) {
		this.userInfo = userInfo;
		this.provisionalUserMap = provisionalUserMap;
		this.lockRecordItems = lockRecordItems;
		this.type = type;
		this.context = context;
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
			convertView = inflater.inflate(R.layout.lock_record_show_adapter, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,itemH);
			convertView.setLayoutParams(lp);
			
			holder.home_member_icon_iv =  (ImageView) convertView.findViewById(R.id.home_member_icon_iv);
			holder.home_member_name_tv = (TextView) convertView.findViewById(R.id.home_member_name_tv);
			
			holder.open_way_finger_tv = (TextView) convertView.findViewById(R.id.open_way_finger_tv);
			holder.open_way_ic_tv = (TextView) convertView.findViewById(R.id.open_way_ic_tv);
			holder.open_way_pwd_tv = (TextView) convertView.findViewById(R.id.open_way_pwd_tv);
			
			holder.open_time_tv = (TextView) convertView.findViewById(R.id.open_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches because a recycled row keeps whatever state its
		// previous binding left.
		if(type == 1){
			holder.home_member_icon_iv.setVisibility(View.VISIBLE);
			holder.home_member_name_tv.setVisibility(View.VISIBLE);
		}else{
			holder.home_member_icon_iv.setVisibility(View.GONE);
			holder.home_member_name_tv.setVisibility(View.GONE);
		}
			
		LockRecordBo lockRecord = lockRecordItems.get(position);
		
		String name = "";
		int imgIcon = -1;//用户图像id
		int lockerIndex = 0;//第几个用户
		
		lockerIndex = lockRecord.getLockUserId();
		// Family members take precedence over provisional names for the same id.
		if(userInfo!=null&&userInfo.get(lockerIndex)!=null){
			name = userInfo.get(lockerIndex).getFamilyMemberName();
			imgIcon = userInfo.get(lockerIndex).getFamilyMemberImgNo();
		} else if(provisionalUserMap!=null&&provisionalUserMap.get(lockerIndex)!=null){
		    name = provisionalUserMap.get(lockerIndex);
		}
			
		if(imgIcon == -1){
			holder.home_member_icon_iv.setImageResource(R.drawable.lock_user_unbind_bg);
		}else{
			holder.home_member_icon_iv.setImageResource(HealthDataUtil.getMemberListIcon(imgIcon));
		}
		
		// For example, 5 becomes "005" and 42 becomes "042".
		if("".equals(name)){// 没有名称时显示补零的用户序号
		        if(lockerIndex<10){
		          name = "00"+lockerIndex;
		        }
		        else if(lockerIndex < 100){
		          name = "0"+lockerIndex;
		        }
		        else{
		          name = ""+lockerIndex;
		        }
		}
		holder.home_member_name_tv.setText(name);
		
		 // Characters 4 to 7 are read, so the string must have at least eight. If it is
		 // "00000101", the remote and IC flags read 0 while the fingerprint and password flags
		 // read 1.
		 String open_way = StringUtil.intToBinaryEightStringZero(lockRecord.getOpenWay());
		 String isRemote = open_way.substring(4, 5);
		 String isFinger = open_way.substring(5, 6);
		 String isIc = open_way.substring(6, 7);
		 String isPwd = open_way.substring(7, 8);
		 
		 //指纹
		 if("1".equals(isFinger)){
			 holder.open_way_finger_tv.setVisibility(View.VISIBLE);
			 holder.open_way_finger_tv.setText(context.getString(R.string.lock_record_finger));
		 }else{
			 holder.open_way_finger_tv.setVisibility(View.GONE);
		 }
		 
		 //IC
		 if("1".equals(isIc)){
			 holder.open_way_ic_tv.setVisibility(View.VISIBLE);
			 holder.open_way_ic_tv.setText(context.getString(R.string.lock_record_ic));
		 }else{
			 holder.open_way_ic_tv.setVisibility(View.GONE);
		 }
		 
		 //密码、远程
		 if("1".equals(isPwd)){
			 holder.open_way_pwd_tv.setVisibility(View.VISIBLE);
			 if("1".equals(isRemote)){
				 holder.open_way_pwd_tv.setText(context.getString(R.string.lock_record_remote));
			 }else{
				 holder.open_way_pwd_tv.setText(context.getString(R.string.lock_record_pwd));
			 }
		 }else{
			 holder.open_way_pwd_tv.setVisibility(View.GONE);
		 }
		 
		 // time is a long, so multiplying by 1000 happens in long arithmetic and cannot wrap as
		 // int would. The stored value is treated as seconds before it is passed to the
		 // millisecond formatter.
		 long time = lockRecord.getOpenTime();
	     holder.open_time_tv.setText(DateUtil.millisecondToDateStr(time*1000));
			
		// The keyed tag holds the record without replacing the ViewHolder tag.
		convertView.setTag(R.id.tag_room,lockRecord);
		return convertView;
	}
	
	public class ViewHolder {
		private ImageView home_member_icon_iv;//住户图标
		private TextView home_member_name_tv,open_way_finger_tv,open_way_ic_tv,open_way_pwd_tv,open_time_tv;//住户名称、开门方式、开门时间
	}
}
