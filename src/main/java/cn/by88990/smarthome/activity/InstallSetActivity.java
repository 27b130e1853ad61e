/*
 * Menu screen under the current gateway: the header shows that gateway's getUdpGatewayId value,
 * and the list shows the installset_items strings. Tapping row 0, 1 or 2 opens the gateway
 * settings, the room list or the device info list. The activity joins AppManager in onCreate and
 * leaves it in onDestroy. The skin is reapplied in onResume, so a skin changed on another screen
 * shows on return.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 安装设置：主机（当前网关）下的网关设置、房间管理
 */
public class InstallSetActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.installset_layout);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.install_set);
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		// 主机：当前网关的ID
		((TextView) findViewById(R.id.main_engine)).setText(getString(R.string.main_engine,
				BoYunApplication.getInstance().getGateway().getUdpGatewayId()));
		ListView more_lv = (ListView) findViewById(R.id.more_lv);
		more_lv.setAdapter(new ArrayAdapter<String>(this, R.layout.account_item, R.id.name_tv,
				getResources().getStringArray(R.array.installset_items)));
		more_lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume rather than once in onCreate, so the background follows a skin
		// chosen elsewhere while this screen was hidden.
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 行的顺序与数组installset_items一致
		switch (position) {
		case 0:
			startActivity(new Intent(this, GatewaySetActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, RoomListActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, DeviceInfoListActivity.class));
			// A position with no case here, for example a fourth item added to the array, is
			// tapped without any effect.
			break;
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
