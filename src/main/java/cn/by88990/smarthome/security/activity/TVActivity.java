/*
 * Shows a grid of key labels for an infrared remote and sends the order matching the tapped key
 * for this device. Subclasses change only three things: the extra that carries the device, the
 * label array and the order array. Each tap goes from `onItemClick` to `IrCtrlAction`, with the
 * tapped position picking the order.
 */
package cn.by88990.smarthome.security.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.IrCtrlAction;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 电视遥控：按键发学到的红外码("ic")。机顶盒、空调的遥控是它的子类。
 */
public class TVActivity extends Activity implements AdapterView.OnItemClickListener {
	protected DeviceItem device;
	protected IrCtrlAction irCtrlAction;
	protected String[] keys, orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		device = (DeviceItem) getIntent().getSerializableExtra(deviceKey());
		// Without a device the screen closes before any layout or action is made, which is why
		// `onDestroy` checks `irCtrlAction` for null.
		if (device == null) {
			finish();
			return;
		}
		setContentView(R.layout.ir_control);
		AppManager.getAppManager().addActivity(this);
		((TextView) findViewById(R.id.title_tv)).setText(device.getDeviceName());
		// `keys` and `orders` are matched by position, so both arrays must have the same length
		// and order; tapping label 3 sends `orders[3]`.
		keys = getResources().getStringArray(keysId());
		orders = getResources().getStringArray(ordersId());
		GridView keys_gv = (GridView) findViewById(R.id.keys_gv);
		keys_gv.setAdapter(new ArrayAdapter<String>(this, R.layout.airdevices_item, R.id.airDeviceTV, keys));
		keys_gv.setOnItemClickListener(this);
		irCtrlAction = new IrCtrlAction(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	/** 启动时带设备的extra名 */
	protected String deviceKey() {
		return "tvdevice";
	}

	protected int keysId() {
		return R.array.tv_keys;
	}

	protected int ordersId() {
		return R.array.tv_orders;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		irCtrlAction.irControl(device.getDeviceNo(), orders[position], Constat.tv_action);
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The action exists only when `onCreate` got past the device check, so a screen that
		// closed early skips the cleanup.
		if (irCtrlAction != null) {
			irCtrlAction.mFinish();
			AppManager.getAppManager().finishActivity(this);
		}
		super.onDestroy();
	}
}
