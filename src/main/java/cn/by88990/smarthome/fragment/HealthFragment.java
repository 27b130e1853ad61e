/*
 * On each resume this reloads the family members, marks the one whose number matches the stored
 * selection, and reuses one adapter across reloads. A tap writes that member's number, broadcasts
 * the change, and reloads so the mark moves at once.
 */
package cn.by88990.smarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.healthy.adapter.HealthUserAdapter;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.MemberDao;
import cn.by88990.smarthome.util.BroadcastUtil;

import java.util.List;

/**
 * 健康管理界面（主页第 2 个界面）：家庭成员。点一个成员把它记为选中的成员
 * （首选项 SELECTEDMEMBER 的 MEMBERNO，健康左侧菜单读它），并发 "changeMember" 广播。
 * 标题左边打开健康菜单，右边打开主菜单。
 */
public class HealthFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView healthuserlist;
	private HealthUserAdapter healthUserAdapter;
	private List<Member> members;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health_tab, container, false);
		((TextView) view.findViewById(R.id.title_content)).setText(R.string.health);
		view.findViewById(R.id.leftMenu).setOnClickListener(this);
		view.findViewById(R.id.rightMenu).setOnClickListener(this);
		healthuserlist = (ListView) view.findViewById(R.id.healthuserlist);
		healthuserlist.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMembers();
	}

	/** 读取成员并标出选中的成员 */
	private void loadMembers() {
		members = new MemberDao(getActivity()).selAllMember();
		// With no saved selection the default -1 is used, so a member is marked only if its number
		// is -1.
		int selectedMemberNo = getActivity().getSharedPreferences("SELECTEDMEMBER", Context.MODE_PRIVATE).getInt("MEMBERNO", -1);
		for (Member member : members) {
			member.isSelected = member.getMemberNo() == selectedMemberNo;
		}
		// The adapter is created on the first load and later only given the new list, so the list
		// view keeps the same adapter.
		if (healthUserAdapter == null) {
			healthUserAdapter = new HealthUserAdapter(getActivity(), members);
			healthuserlist.setAdapter(healthUserAdapter);
		} else {
			healthUserAdapter.setData(members);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("SELECTEDMEMBER", Context.MODE_PRIVATE).edit();
		editor.putInt("MEMBERNO", members.get(position).getMemberNo());
		// commit writes synchronously before the broadcast, so receivers that read SELECTEDMEMBER
		// already see the new number.
		editor.commit();
		BroadcastUtil.sendBroadcast(getActivity(), new Intent("changeMember"));
		// Reloads so the selection mark moves to the tapped member.
		loadMembers();
	}

	@Override
	public void onClick(View v) {
		// A click that arrives after the fragment is detached has no activity to open a menu on.
		if (getActivity() == null) {
			return;
		}
		// 左边：健康菜单（LEFT_RIGHT 模式的左菜单）；右边：主菜单（第二菜单）
		((MainActivity) getActivity()).showLeftOrRightMenu(v.getId() == R.id.leftMenu ? 1 : 2);
	}
}
