/*
 * Offers the three intercom device kinds and answers type 9999 with the matching code from TYPES.
 */
package cn.by88990.smarthome.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeviceTypeAdapter;

/**
 * 选择对讲设备类型（室内机998、门口机999、SIP帐号1000）：广播type 9999，devicetype
 */
public class ChoiceEMActivity extends ChoiceBaseActivity {
	/**
	 * Parallel to the three adapter labels: the homeCamera row gives 998, the doorCamera row 999
	 * and the SIP account row 1000.
	 */
	private static final int[] TYPES = { 998, 999, 1000 };

	@Override
	protected int titleId() {
		return R.string.device_type;
	}

	@Override
	protected ListAdapter adapter() {
		return new DeviceTypeAdapter(this, new String[] { getString(R.string.homeCamera),
				getString(R.string.doorCamera), getString(R.string.sip_account_type) });
	}

	@Override
	protected void choice(Intent intent, int position) {
		intent.putExtra("type", 9999);
		intent.putExtra("devicetype", TYPES[position]);
	}
}
