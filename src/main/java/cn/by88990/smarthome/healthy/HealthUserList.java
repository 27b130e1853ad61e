/*
 * Hosts FamilyManagementFragment as the whole content and makes the title's left button close this
 * screen.
 */
package cn.by88990.smarthome.healthy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.fragment.FamilyManagementFragment;

/**
 * 家庭成员（健康菜单的"家人"）：FamilyManagementFragment 列出成员，点一个编辑，最后一行添加。
 */
public class HealthUserList extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, so it is not added twice.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FamilyManagementFragment()).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 标题左边的按钮在主界面打开健康菜单，这里回到主界面（菜单在那里）
		findViewById(R.id.leftMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
