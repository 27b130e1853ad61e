/*
 * Shows a camera-adding menu with two rows. One row opens KaCameraconfigActivity and the other
 * opens DeviceAddActivity with addDeviceType 6, while the back icon finishes the screen. The
 * activity registers with AppManager on creation, wires its click listeners in initLayout, and
 * reapplies the skin to the background layout each time it resumes.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.tutk.KaCameraconfigActivity;
import cn.by88990.smarthome.util.SkinSettingManager;

public class AddKaActivity extends Activity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_content;
	private ImageView title_more;
	private LinearLayout initialdevice;
	private LinearLayout searchdevice;
	private Context context;
	private SkinSettingManager mSettingManager;
	/**
	 * Views resolved from layouts in onResume, one per id, in the same order.
	 */
	private LinearLayout[] layout;
	private int[] layouts = {
			R.id.background_ll
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.cameraguide);
		context = this;
		initLayout();
	}

	private void initLayout() {
		title_content = (TextView) findViewById(R.id.title_tv);
		title_content.setText(R.string.New_Camera);
		title_back = (ImageView) findViewById(R.id.back_iv);
		title_back.setOnClickListener(this);
		title_more = (ImageView) findViewById(R.id.right_tv);
		title_more.setVisibility(View.INVISIBLE);
		initialdevice = (LinearLayout) findViewById(R.id.initialdevice);
		initialdevice.setOnClickListener(this);
		
		searchdevice = (LinearLayout) findViewById(R.id.searchdevice);
		searchdevice.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Runs on every resume rather than once, so a skin changed elsewhere is applied when the
		// user comes back. With the single id in layouts this makes one SkinSettingManager, and
		// mSettingManager keeps only the last one created.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the three views given this listener in
		// initLayout reach here, and any other id does nothing.
		switch (v.getId()) {
		case R.id.back_iv:
			AddKaActivity.this.finish();
			break;
		case R.id.initialdevice:
			Intent intent = new Intent(AddKaActivity.this,
					KaCameraconfigActivity.class);
			startActivity(intent);
			break;
		case R.id.searchdevice:
			Intent addkaintent = new Intent(AddKaActivity.this,
					DeviceAddActivity.class);
			// CameraTypeActivity passes the same extra value 6 for its first row, so both paths
			// open DeviceAddActivity in the same mode.
			addkaintent.putExtra("addDeviceType", 6);
			startActivity(addkaintent);
			break;
		}
	}

}
