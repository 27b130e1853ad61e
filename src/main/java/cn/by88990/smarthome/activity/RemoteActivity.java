/*
 * Builds one device list, shown as single-choice names, from two DAO queries in a fixed order. The
 * checked row's position therefore indexes devices directly. keyNo cycles through the keys, and
 * confirmEvent either hands off to action selection or binds through the shared BindAction. The
 * receiver clears the choice after each bind so the next key can be bound. Subclasses change only
 * keyCount() and functionType().
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BindAction;
import cn.by88990.smarthome.core.Order;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控器按键绑定：选按键，再选执行的设备。电视、机顶盒到SelectTvActionActivity选动作，其他设备绑定开关。
 * 按键面板、对讲的绑定是它的子类。
 */
public class RemoteActivity extends Activity {
	/**
	 * Protected so subclasses can reach the context and the device being bound.
	 */
	protected Context context;
	protected int deviceInfoNo;
	/**
	 * 1-based key number, always within 1..keyCount().
	 */
	private int keyNo = 1;
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private ListView deviceList_lv;
	private Dialog progDialog;
	private BindAction bindAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hm_device_remote_seldevice_layout);
		context = this;
		AppManager.getAppManager().addActivity(this);
		deviceInfoNo = getIntent().getIntExtra("deviceInfoNo", -1);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.select_device_action);
		findViewById(R.id.delayTime_ll).setVisibility(View.GONE);
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		// Remote-capable devices come first and device types 6 and 31 are appended after them;
		// names and the adapter follow this same order.
		devices.addAll(deviceInfoDao.selAllDeviceInfoForRemote());
		devices.addAll(deviceInfoDao.selAllDevicesByDeviceTypes(new int[] { 6, 31 }));
		List<String> names = new ArrayList<String>();
		for (DeviceInfo d : devices) {
			names.add(d.getDeviceName());
		}
		deviceList_lv = (ListView) findViewById(R.id.deviceList_lv);
		deviceList_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		deviceList_lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		showKey();
		progDialog = MyDialog.getMyDialog(context);
		// functionType() is overridable, so a subclass's value is what BindAction receives.
		// progDialog must exist before this line because BindAction takes it.
		bindAction = new BindAction(context, progDialog, deviceInfoNo, functionType());
		BroadcastUtil.recBroadcast(receiver, context, Constat.selecttvaction_action);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	/** 按键数 */
	protected int keyCount() {
		return 4;
	}

	/** SelectTvActionActivity的功能：2 遥控器，3 按键面板 */
	protected int functionType() {
		return 2;
	}

	private void showKey() {
		((Button) findViewById(R.id.selDeviceType_btn)).setText(getString(R.string.key_no, keyNo));
	}

	/** 下一个按键 */
	public void selDeviceTypeEvent(View v) {
		// With keyCount() 4: 1→2, 2→3, 3→4, and 4 → 4%4+1 = 1, wrapping back to the first key.
		keyNo = keyNo % keyCount() + 1;
		showKey();
	}

	public void confirmEvent(View v) {
		int position = deviceList_lv.getCheckedItemPosition();
		// With CHOICE_MODE_SINGLE and nothing checked, getCheckedItemPosition returns
		// INVALID_POSITION.
		if (position == AdapterView.INVALID_POSITION) {
			ToastUtil.showToast(context, R.string.not_select_device_action);
			return;
		}
		DeviceInfo device = devices.get(position);
		int type = device.getDeviceType();
		// These are the two types appended in onCreate. Their action is chosen in
		// SelectTvActionActivity, with keyAction starting at 0.
		if (type == 6 || type == 31) {
			Intent intent = new Intent(context, SelectTvActionActivity.class);
			intent.putExtra("deviceInfoNo", deviceInfoNo);
			intent.putExtra("keyNo", keyNo);
			intent.putExtra("tvNo", device.getDeviceInfoNo());
			intent.putExtra("keyAction", 0);
			intent.putExtra("functionType", functionType());
			startActivity(intent);
		} else {
			MyDialog.show(context, progDialog);
			// Types 8 and 34 bind the type-specific on order from getSwitchOrder(type, true);
			// every other device binds TOGGLE_CMD. keyNo is the key that triggers it.
			bindAction.bindZCL(type == 8 || type == 34 ? DeviceTool.getSwitchOrder(type, true) : Order.TOGGLE_CMD,
					device.getDeviceInfoNo(), 0, 0, keyNo);
		}
	}

	/** 绑定成功（-3）后可以绑下一个按键 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			// The intent's contents are ignored, so any broadcast on selecttvaction_action clears
			// the checked row; requestLayout redraws the cleared radio buttons.
			deviceList_lv.clearChoices();
			deviceList_lv.requestLayout();
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
		// Releases BindAction's own receiver as well as this activity's.
		bindAction.unReceiver();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
