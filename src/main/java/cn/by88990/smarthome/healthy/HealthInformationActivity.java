/*
 * Shows one of two fixed string arrays in a simple list, choosing the title and the array from the
 * TYPE extra, and reapplies the skin background on each resume.
 */
package cn.by88990.smarthome.healthy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 健康资讯：extra "TYPE" 为 "1" 时是健康生活，"0" 时是饮食
 */
public class HealthInformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_list);
		// Any TYPE other than "1", including a missing extra, shows the diet list.
		boolean life = "1".equals(getIntent().getStringExtra("TYPE"));
		((TextView) findViewById(R.id.title_tv)).setText(life ? R.string.health_life : R.string.health_diet);
		((ListView) findViewById(R.id.listview)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(life ? R.array.health_life : R.array.health_diet)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skin is applied in onResume, so a skin changed on another screen shows when the user
		// returns here.
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	public void back(View v) {
		finish();
	}
}
