/*
 * Builds a health menu with a header for the selected family member and a grid of health entries.
 * The member number comes from the SELECTEDMEMBER preferences under MEMBERNO, where -1 means none.
 * It is reread on every resume and on each "changeMember" broadcast, then looked up through
 * MemberDao to fill the header. Header and grid taps open health screens and pass memberNo, and
 * the chart entries show a toast instead while no member is selected. The broadcast receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.by88990.smarthome.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.HealthLeftMenuAdapter;
import cn.by88990.smarthome.healthy.BloodPressureChartActivity;
import cn.by88990.smarthome.healthy.HealthInformationActivity;
import cn.by88990.smarthome.healthy.HealthUserList;
import cn.by88990.smarthome.healthy.HealthWeightChartActivity;
import cn.by88990.smarthome.healthy.HealthtixingActivity;
import cn.by88990.smarthome.healthy.HeartRateChartActivity;
import cn.by88990.smarthome.healthy.HistoryRecordActivity;
import cn.by88990.smarthome.healthy.HomeMemberEditActivity;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.MemberDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

public class HealthLeftMenuFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private View mView;
	private Context context;
	/**
	 * -1 means no member is selected and matches the preference default read in initMember.
	 */
	private int memberNo=-1;
	private GridView healthLeftMenu_gv;
	private HealthLeftMenuAdapter healthLeftMenuAdapter;
	
	/**
	 * Set once in onCreate from PhoneTool.isZh; it decides which screen each grid position from 6
	 * upward opens.
	 */
	private boolean iszh;
    private LinearLayout leftMenuMember_ll;
    private ImageView leftMenuMember_icon;
    private TextView leftMenuMember_name;
    //记录用户首选项
    private SharedPreferences preferences;
	private Member nowMember;
	private RefreshReceiver refreshReceiver;
	//皮肤
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	/**
	 * View ids to skin; onResume wraps each one in its own SkinSettingManager.
	 */
	private int[] layouts = new int[] { R.id.background_ll };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		// Drops any receiver already held before registering a new one, so this fragment keeps at
		// most one registered.
		if (refreshReceiver != null) {
			BroadcastUtil.unregisterBroadcast(refreshReceiver, context);
			refreshReceiver = null;
		}
		iszh = PhoneTool.isZh(getActivity());
		refreshReceiver = new RefreshReceiver();
		BroadcastUtil.recBroadcast(refreshReceiver, context, "changeMember");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.health_left_menu, container, false);
        leftMenuMember_ll = (LinearLayout) mView.findViewById(R.id.leftMenuMember_ll);
        leftMenuMember_icon = (ImageView) mView.findViewById(R.id.leftMenuMember_icon);
		leftMenuMember_name = (TextView) mView.findViewById(R.id.leftMenuMember_name);
        leftMenuMember_ll.setOnClickListener(this);
        healthLeftMenu_gv=(GridView) mView.findViewById(R.id.healthLeftMenu_gv);
		healthLeftMenuAdapter=new HealthLeftMenuAdapter(context);
		healthLeftMenu_gv.setAdapter(healthLeftMenuAdapter);
		healthLeftMenu_gv.setOnItemClickListener(this);
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) mView.findViewById(layouts[i]);
			// After the loop, mSettingManager holds only the manager for the last id.
			mSettingManager = new SkinSettingManager((Activity)context, layout[i]);
			mSettingManager.initSkins();
		}
		// Runs after onCreateView, so the header views that initMember writes are already bound.
		initMember();
	}
	
	/**
	 * Example: a stored 5 with no matching member row resets both memberNo and the stored value to
	 * -1 and shows the default icon with an empty name, so later taps behave as if no member was
	 * chosen.
	 */
	public void initMember() {
		preferences = context.getSharedPreferences("SELECTEDMEMBER", Context.MODE_PRIVATE);
		memberNo = preferences.getInt("MEMBERNO", -1);
		if(memberNo!=-1){
			//根据Id查询查询到选择用户	
			nowMember = new MemberDao(getActivity()).selMemberByMemberNo(memberNo);
			if(nowMember==null){
				memberNo=-1;
				SharedPreferences.Editor editor=preferences.edit();
				editor.putInt("MEMBERNO",-1);
				// commit writes synchronously, so the reset is stored before the header is
				// redrawn.
				editor.commit();
				leftMenuMember_icon.setImageResource(R.drawable.healthuser_acquiescein_smallicon);
				leftMenuMember_name.setText("");
			}else{
				leftMenuMember_icon.setImageResource(HealthDataUtil.getMemberSmallIcon(nowMember.getImgNo()));
				leftMenuMember_name.setText(nowMember.getName());
			}
		}else{
			leftMenuMember_icon.setImageResource(R.drawable.healthuser_acquiescein_smallicon);
			leftMenuMember_name.setText("");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftMenuMember_ll:
			// With no member, a header tap does nothing; otherwise the Member object itself
			// travels under "member" to the edit screen.
			if(memberNo==-1||nowMember==null){
			}else{
					Intent intent=new Intent(context,HomeMemberEditActivity.class);
					intent.putExtra("member", nowMember);
					startActivity(intent);
			}
			break;
		}
	}
	
	private class RefreshReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the selection so the header follows a member change broadcast from another
			// screen.
			initMember();
			}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions 0 to 2 open the weight, blood pressure and heart rate charts for memberNo, and
		// 3 to 5 do nothing. With iszh, 6 and 7 open HealthInformationActivity with TYPE "1" and
		// "0", 8 opens HealthtixingActivity, 9 opens HistoryRecordActivity with Type "-1" and 10
		// opens HealthUserList. Without iszh those last three move to 6, 7 and 8, and 9 and 10 do
		// nothing.
		switch (arg2) {
		case 0:
			// memberNo is whatever the last initMember call left, so a member that was just
			// removed already reads -1 here.
			if(memberNo!=-1){
				Intent intent=new Intent(getActivity(), HealthWeightChartActivity.class);
				intent.putExtra("memberNo", memberNo);
				startActivity(intent);
			}else{
				ToastUtil.show(getActivity(), R.string.health_no_mumber, Toast.LENGTH_LONG);
			}
			break;
		case 1:
			if(memberNo!=-1){
				Intent intent=new Intent(getActivity(), BloodPressureChartActivity.class);
				intent.putExtra("memberNo", memberNo);
				startActivity(intent);
			}else{
				ToastUtil.show(getActivity(), R.string.health_no_mumber, Toast.LENGTH_LONG);
			}
			break;
		case 2:
			if(memberNo!=-1){
				Intent lookUpIntent =new Intent(getActivity(), HeartRateChartActivity.class);
				lookUpIntent.putExtra("memberNo", memberNo);
				startActivity(lookUpIntent);
			}else{
				ToastUtil.show(getActivity(), R.string.health_no_mumber, Toast.LENGTH_LONG);
			}
			break;
		case 6:
			if (iszh) {
				Intent intentlife = new Intent(getActivity(), HealthInformationActivity.class);
				intentlife.putExtra("TYPE", "1");
				startActivity(intentlife);
			} else {
				startActivity(new Intent(getActivity(), HealthtixingActivity.class));
			}
			break;
		case 7:
			if (iszh) {
				Intent intentdiet = new Intent(getActivity(), HealthInformationActivity.class);
				intentdiet.putExtra("TYPE", "0");
				startActivity(intentdiet);
			} else {
				Intent intent =new Intent(getActivity(),HistoryRecordActivity.class);
				intent.putExtra("Type", "-1");
				startActivity(intent);
			}
			break;
		case 8:
			if (iszh) {
				startActivity(new Intent(getActivity(), HealthtixingActivity.class));
			} else {
				startActivity(new Intent(context,HealthUserList.class));
			}
			break;
		case 9:
			if (iszh) {
				Intent intent =new Intent(getActivity(),HistoryRecordActivity.class);
				intent.putExtra("Type", "-1");
				startActivity(intent);
			}
			break;
		case 10:
			if (iszh) {
				startActivity(new Intent(context,HealthUserList.class));
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if (refreshReceiver != null) {
			BroadcastUtil.unregisterBroadcast(refreshReceiver, context);
		}
	}
}
