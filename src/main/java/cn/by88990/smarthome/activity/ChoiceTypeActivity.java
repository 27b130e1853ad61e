/*
 * Lists TV, air conditioner and set-top box, and answers type 11 with the device type code for the
 * picked row.
 */
package cn.by88990.smarthome.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeviceAddChoiceDeviceTypeAdapter;

/**
 * 选择红外家电类型（电视、空调、机顶盒）：广播type 11，devicetype
 */
public class ChoiceTypeActivity extends ChoiceBaseActivity {

	@Override
	protected int titleId() {
		return R.string.device_type;
	}

	@Override
	protected ListAdapter adapter() {
		String[] types = { getString(R.string.tv), getString(R.string.aircondition), getString(R.string.stb) };
		// The deviceType extra, 0 if absent, is handed to the adapter along with the three labels.
		return new DeviceAddChoiceDeviceTypeAdapter(this, types, getIntent().getIntExtra("deviceType", 0));
	}

	@Override
	protected void choice(Intent intent, int position) {
		intent.putExtra("type", 11);
		// DEVICE_TYPES must follow the order of the three labels built in adapter(), because the
		// row position indexes it directly.
		intent.putExtra("devicetype", DeviceAddChoiceDeviceTypeAdapter.DEVICE_TYPES[position]);
	}
}
