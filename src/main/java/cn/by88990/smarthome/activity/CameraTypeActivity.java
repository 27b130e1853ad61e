/*
 * Lists camera types and routes the choice: position 0 opens DeviceAddActivity with addDeviceType
 * 6, and position 1 opens AddKaActivity. The activity registers with both AppManager and
 * BoYunApplication on creation and removes itself from AppManager on destroy. It reapplies the
 * skin to the background layout on each resume.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.CameratypeAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;

public class CameraTypeActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView more_lv;
	private CameratypeAdapter cameratypeAdapter;
	private TextView title_tv;
	private TextView main_engine;
	private SkinSettingManager mSettingManager;
	private LinearLayout[] layout;

	private int[] layouts = {
			R.id.background_ll
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.installset_layout);
		main_engine = (TextView) findViewById(R.id.main_engine);
		more_lv = (ListView) findViewById(R.id.more_lv);
		BoYunApplication.getInstance().addActivity(this);
		cameratypeAdapter = new CameratypeAdapter(this);
		main_engine.setText(getResources().getString(R.string.choose_cameratype));
		// Scales an 18-unit divider by the second value from obtainResolution against a 1136
		// reference; with 1920 this gives 1920*18/1136 = 30 after integer division. Multiplying
		// before dividing keeps the fraction from being truncated to zero.
		int height = PhoneTool.obtainResolution(this)[1] * 18 / 1136;
		more_lv.setDividerHeight(height);
		more_lv.setAdapter(cameratypeAdapter);
		more_lv.setOnItemClickListener(this);
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.createDevice);
	}

	@Override
	protected void onResume() {
		// Re-run on each resume so skin changes made while this screen was hidden take effect when
		// it returns.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		super.onResume();
	} 
	/**
	 * Has the public (View) signature Android requires for a click handler named in a layout XML.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are matched by position only, so the adapter's row order must stay in step with
		// these cases; any position beyond 1 is ignored.
		switch (position) {
		case 0:
			Intent otherintent = new Intent(CameraTypeActivity.this,DeviceAddActivity.class);
			otherintent.putExtra("addDeviceType", 6);
			startActivity(otherintent); 
			break;
		case 1:
			Intent kaintent = new Intent(CameraTypeActivity.this,AddKaActivity.class);
			startActivity(kaintent); 

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call from onCreate so AppManager no longer tracks a destroyed
		// screen.
		AppManager.getAppManager().finishActivity(this);
	}

}
