/*
 * Feeds cells that show provisional lock users, each with an icon and a name label sized from the
 * screen resolution. A user counts as bound when the provisional-name map holds a name for its
 * lock user id. Bound users show that name and the bound icon. Other users show their id padded to
 * three digits and the unbound icon. refresh swaps both data sources and rebinds.
 */
package cn.by88990.smarthome.secondLock.adapter;

import android.app.Activity;
import android.view.Display;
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
import cn.by88990.smarthome.util.PhoneTool;

import java.util.List;
import java.util.Map;

public class LockProvisionalUserManageAdapter extends BaseAdapter {
	
	private List<LockUserBo> lockRecordItems;
	/**
	 * Names keyed by lock user id; the presence of an entry is what marks a user as bound.
	 */
	private Map<Integer,String> provisionalNameInfo;
	private LayoutInflater inflater;
	private int  itemw,itemH,texth,textw;
	private Activity activity;

	public LockProvisionalUserManageAdapter(Activity activity,
			List<LockUserBo> lockRecordItems, Map<Integer,String> provisionalNameInfo) {
		this.lockRecordItems = lockRecordItems;
		this.provisionalNameInfo = provisionalNameInfo;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		// Sizes scale from a 1080 by 1920 reference; e.g. a 1080 value leaves itemw at 250 and
		// textw at 150.
		int Resolution[] =PhoneTool.obtainResolution(activity);
		itemw = 250*Resolution[0] / 1080;
		itemH = 330*Resolution[1] / 1920;
		texth = 60*Resolution[1] / 1920;
		textw = 150*Resolution[0] / 1080;
	}
	
	/**
	 * Replaces the list and the name map together, then rebinds visible cells.
	 */
	public void refresh(List<LockUserBo> lockRecordItems, Map<Integer,String> provisionalNameInfo) {
		this.lockRecordItems = lockRecordItems;
		this.provisionalNameInfo = provisionalNameInfo;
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

	/**
	 * Reuses the ViewHolder from a recycled view; only freshly inflated cells get their fixed
	 * sizes applied.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lock_provisional_user_manage_adapter, null);
			
			
			android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemw, itemH);
			convertView.setLayoutParams(lp);
			
			holder.lock_provisional_user_icon =  (ImageView) convertView.findViewById(R.id.lock_provisional_user_icon);
			holder.lock_provisional_user_name = (TextView) convertView.findViewById(R.id.lock_provisional_user_name);
			
			LinearLayout.LayoutParams lockidtextlp = new LinearLayout.LayoutParams(textw,texth);
			holder.lock_provisional_user_name.setLayoutParams(lockidtextlp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each row starts as unbound (1) and is set to 0 only when a provisional name is found.
		int isBind = 1;
		if(position<lockRecordItems.size()){
			String name = "";
			LockUserBo clockMemberBo= lockRecordItems.get(position);
			if(clockMemberBo!=null&&provisionalNameInfo.get(clockMemberBo.getLockUserId())!=null){
				name = provisionalNameInfo.get(clockMemberBo.getLockUserId());
				isBind = 0;
			}
			
			// Ids 7, 42 and 123 become "007", "042" and "123". A mapped empty name also lands
			// here, so that row shows the padded id but keeps the bound icon.
			if("".equals(name)){// 没有名称时显示补零的用户序号
				int numIndex = clockMemberBo.getLockUserId();
				if(numIndex<10){
					name = "00"+numIndex;
				}else if(numIndex < 100){
					name = "0"+numIndex;
				}else{
					name = ""+numIndex;
				}
			}
			
			 //判断是否绑定
			 if(isBind==0){
			   holder.lock_provisional_user_icon.setImageResource(R.drawable.lock_user_bind_bg);
			 }else{
			   holder.lock_provisional_user_icon.setImageResource(R.drawable.lock_user_unbind_bg);
			 }
      	
			holder.lock_provisional_user_name.setText(name);
			// The keyed tag holds the bound user without replacing the ViewHolder tag.
			convertView.setTag(R.id.tag_room,clockMemberBo);
		}

		return convertView;
	}
	
	public class ViewHolder {
		private ImageView lock_provisional_user_icon;
		private TextView lock_provisional_user_name;
	}
	
	private int getDisplayWidth(Activity context) {
	Display display = context.getWindowManager().getDefaultDisplay();
	return display.getWidth();
}
}
