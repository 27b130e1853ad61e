/*
 * Lists the stored devices of type 26 by name and answers type 1 with the picked device's name and
 * device number.
 */
package cn.by88990.smarthome.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeviceTypeAdapter;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.dao.DeviceInfoDao;

import java.util.List;

/**
 * 选择红外转发器（设备类型26）：广播type 1，deviceIrName，checkedIrNo
 */
public class ChoiceIrActivity extends ChoiceBaseActivity {
	/**
	 * Filled by adapter() and read by choice(), so a list position and an index here refer to the
	 * same device.
	 */
	private List<DeviceInfo> irDeviceInfos;

	@Override
	protected int titleId() {
		return R.string.ir_transponder;
	}

	@Override
	protected ListAdapter adapter() {
		// Queried once per onCreate; an empty result gives an empty list with nothing to tap.
		irDeviceInfos = new DeviceInfoDao(this).selAllDevicesByDeviceType(26);
		String[] names = new String[irDeviceInfos.size()];
		// Names are copied in query order, which keeps each row aligned with irDeviceInfos for
		// choice().
		for (int i = 0; i < names.length; i++) {
			names[i] = irDeviceInfos.get(i).getDeviceName();
		}
		return new DeviceTypeAdapter(this, names);
	}

	@Override
	protected void choice(Intent intent, int position) {
		DeviceInfo deviceInfo = irDeviceInfos.get(position);
		intent.putExtra("type", 1);
		intent.putExtra("deviceIrName", deviceInfo.getDeviceName());
		intent.putExtra("checkedIrNo", deviceInfo.getDeviceInfoNo());
	}
}
