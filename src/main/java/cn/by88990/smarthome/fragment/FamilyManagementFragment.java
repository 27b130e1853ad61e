/*
 * Shows the household members stored in the local database as a list and marks each member whose
 * number matches the one saved under "MEMBERNO" in the "SELECTEDMEMBER" preferences. Tapping a row
 * opens the edit screen for that member, and the footer row opens it for a new blank member. The
 * list is reloaded on a background task on every resume, so changes made in the edit screen appear
 * on return. That load either refreshes the existing adapter or, the first time, creates it. The
 * menu icon asks the hosting MainActivity to open its side menu.
 */
package cn.by88990.smarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.healthy.HomeMemberEditActivity;
import cn.by88990.smarthome.healthy.adapter.HealthUserAdapter;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.MemberDao;

import java.util.List;

public class FamilyManagementFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "FamilyManagementFragment";

    private Context context;
    private BoYunApplication boYunApplication;

    private ListView userlistview;//家庭成员列表
    private LinearLayout home_member_add_ll;//添加一个家人
    private Activity activity;
    private HealthUserAdapter healthuseradapter;
    private MemberDao memberDao;
    /**
     * Holds the list from the last finished load, and onItemClick indexes into it by row position.
     * It stays null until the first load completes.
     */
    private List<Member> members;
    private SharedPreferences preferences;
    /**
     * Read from preferences on each load, and it is -1 when nothing has been stored.
     */
    private int selectedMemberNo;//选中的数据库成员的编号

    private ImageView leftMenu;

    /**
     * Stores the text under the "set" argument key, which nothing in this fragment reads back.
     */
    public static FamilyManagementFragment newInstance(String text) {
        FamilyManagementFragment f = new FamilyManagementFragment();
        Bundle b = new Bundle();
        b.putString("set", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        boYunApplication = BoYunApplication.getInstance();
        memberDao = new MemberDao(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.userlist, container, false);

        userlistview = (ListView) v.findViewById(R.id.healthuserlist);
        userlistview.setOnItemClickListener(this);

        leftMenu = (ImageView) v.findViewById(R.id.leftMenu);
        leftMenu.setOnClickListener(this);

        // Inflated against the list but not attached (false), so that addFooterView can attach it.
        // It is added here, before the first load in onResume sets the adapter.
        View add_member = inflater.inflate(R.layout.addbutton, userlistview, false);
        home_member_add_ll = (LinearLayout) add_member.findViewById(R.id.home_member_add_ll);
        home_member_add_ll.setOnClickListener(this);
        userlistview.addFooterView(add_member);

        // Set again in onResume, so the flag is restored whenever this screen comes back to the
        // front.
        BoYunApplication.getInstance().setActivityFlag(165);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home_member_add_ll:
            this.addMember();
            break;
        case R.id.leftMenu:
            // getActivity() is null once the fragment is detached. The cast assumes the host is
            // MainActivity.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showLeftOrRightMenu(1);
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onresume", "onresume");
        BoYunApplication.getInstance().setActivityFlag(165);
        initMemberListData();
    }

    //初始化会员列表数据
    private void initMemberListData() {
        new AsyncTask<Void, Void, List<Member>>() {

            @Override
            protected List<Member> doInBackground(Void... params) {
                // Runs off the main thread. Every member's isSelected flag is recomputed so that a
                // changed selection clears the old mark. With saved number 3 and members numbered
                // 1 and 3, only member 3 is flagged.
                List<Member> members = memberDao.selAllMember();
                preferences = context.getSharedPreferences("SELECTEDMEMBER",
                        Context.MODE_PRIVATE);
                selectedMemberNo = preferences.getInt("MEMBERNO", -1);
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getMemberNo() == selectedMemberNo) {
                        members.get(i).isSelected = true;
                    } else {
                        members.get(i).isSelected = false;
                    }
                }
                return members;
            }

            @Override
            protected void onPostExecute(List<Member> result) {
                if (result != null) {
                    members = result;
                    // After the first load the adapter already exists and only gets new data. The
                    // first load creates it and attaches it to the list.
                    if (healthuseradapter != null) {
                        healthuseradapter.setData(result);
                    } else {
                        healthuseradapter = new HealthUserAdapter(activity, result);
                        userlistview.setAdapter(healthuseradapter);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the rows matching members one to one by position, since the adapter was built
        // from this same list.
        Member member = members.get(position);
        Intent intent = new Intent(context, HomeMemberEditActivity.class);
        intent.putExtra("member", member);
        startActivity(intent);
    }

    /**
     * The blank member carries -1 as its member number, its birth day, month and year, and its
     * height. It has image 1, role 1 and sex 0, and the edit screen receives it under the "member"
     * extra.
     */
    public void addMember() {  
        Member member = new Member();
        member.setMemberNo(-1);
        member.setImgNo(1);
        member.setRole(1);
        member.setSex(0);
        member.setBirthDay(-1);
        member.setBirthMonth(-1);
        member.setBirthYear(-1);
        member.setHeight(-1);
        Intent intent = new Intent(context, HomeMemberEditActivity.class);
        intent.putExtra("member", member);
        startActivity(intent);
    }

}
