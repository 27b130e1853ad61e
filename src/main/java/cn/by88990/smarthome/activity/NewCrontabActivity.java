/*
 * Lists the timers from CrontabDao and edits them in one form: a name, a 24-hour time picker, one
 * weekday box per week_days entry, and a device spinner with an on box. save, and the delete popup
 * on long press, send the row to table 9 through TableOperate behind a progress dialog. When
 * onResult sees flag 132 with result 0 or 250, the form leaves edit mode and the list reloads.
 * Devices DeviceTool.isIrDevice accepts go to SelectTvActionActivity instead, and a broadcast with
 * flag 118 triggers the same reload. NewLinkageListActivity reuses ACTION_TYPES and the static
 * helpers.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Crontab;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.CrontabDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.ui.PopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时（表9）：列出网关的定时；下面的表单添加定时，点一行改它，长按删除。
 * A timer has a name, a time, the weekdays it repeats on and a device action: on/off (open/close for
 * a curtain); for a TV the action is picked in SelectTvActionActivity, which writes the row.
 */
public class NewCrontabActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "NewCrontabActivity";
	/** 定时可控制的设备类型：灯、调光灯、彩灯、窗帘、开窗器、插座和电视(6) */
	static final int[] ACTION_TYPES = { 0, 1, 2, 3, 32, 8, 34, 70, 71, 4, 100, 6 };
	private Context context;
	/**
	 * Position i in the list is crontabs.get(i), so refresh replaces this list together with the
	 * adapter.
	 */
	private List<Crontab> crontabs = new ArrayList<Crontab>();
	/**
	 * Loaded once in onCreate; spinner positions and the indexOf lookups all refer to this list.
	 */
	private List<DeviceInfo> devices;
	/** 表单里正在改的定时，null为新定时 */
	private Crontab editing;
	private Dialog progDialog;
	private TableOperate tableOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_crontab);
		context = this;
		((TextView) findViewById(R.id.title_tv)).setText(R.string.crontab);
		BroadcastUtil.recBroadcast(receiver, context, Constat.crontab_action);
		progDialog = MyDialog.getMyDialog(context);
		tableOperate = new TableOperate(context) {
			@Override
			public void onResult(String actionType, int flag, int result) {
				if (flag == 132) {
					MyDialog.dismiss(progDialog);
					showResult(context, result);
					// On any other result the form stays in edit mode, so the same timer can be
					// saved again.
					if (result == 0 || result == 250) {
						editing = null;
						refresh();
					}
				}
			}
		};
		devices = new DeviceInfoDao(context).selAllDevicesByDeviceTypes(ACTION_TYPES);
		((Spinner) findViewById(R.id.device_sp)).setAdapter(deviceAdapter(context, devices));
		((TimePicker) findViewById(R.id.time_tp)).setIs24HourView(true);
		LinearLayout week_ll = (LinearLayout) findViewById(R.id.week_ll);
		// Boxes are added in array order and read back by child index 0 to 6, so box i is child i
		// only if week_ll holds nothing before them.
		for (String day : getResources().getStringArray(R.array.week_days)) {
			CheckBox day_cb = new CheckBox(context);
			day_cb.setText(day);
			day_cb.setChecked(true);
			week_ll.addView(day_cb);
		}
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	private void refresh() {
		crontabs = new CrontabDao(context).selAllCrontab();
		String[] days = getResources().getStringArray(R.array.week_days);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Crontab c : crontabs) {
			StringBuilder info = new StringBuilder(String.format("%02d:%02d", c.getHour(), c.getMinute()));
			for (int i = 0; i < 7; i++) {
				// Bit i of the week mask stands for days[i]; e.g. week 5, binary 101, lists
				// days[0] and days[2].
				if ((c.getWeek() & (1 << i)) != 0) {
					info.append(' ').append(days[i]);
				}
			}
			info.append("  ").append(actionName(context, devices, c.getDeviceIndex(), c.getOrder(), c.getValue()));
			rows.add(row(c.getName(), info.toString()));
		}
		((ListView) findViewById(R.id.listview)).setAdapter(new SimpleAdapter(context, rows, R.layout.device_item,
				new String[] { "name", "info" }, new int[] { R.id.name_tv, R.id.room_tv }));
	}

	/** 点一行：把它放进表单里修改 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listed object itself is kept, so save edits it in place and keeps its crontabNo.
		editing = crontabs.get(position);
		((EditText) findViewById(R.id.name_et)).setText(editing.getName());
		TimePicker time_tp = (TimePicker) findViewById(R.id.time_tp);
		time_tp.setCurrentHour(editing.getHour());
		time_tp.setCurrentMinute(editing.getMinute());
		LinearLayout week_ll = (LinearLayout) findViewById(R.id.week_ll);
		for (int i = 0; i < 7; i++) {
			((CheckBox) week_ll.getChildAt(i)).setChecked((editing.getWeek() & (1 << i)) != 0);
		}
		// p is -1 when the timer's device is not in the list. The spinner then falls back to the
		// first device, and the on box is checked. Otherwise the box is checked unless the stored
		// order equals the device type's off order.
		int p = indexOf(devices, editing.getDeviceIndex());
		((Spinner) findViewById(R.id.device_sp)).setSelection(Math.max(0, p));
		((CheckBox) findViewById(R.id.on_cb)).setChecked(p < 0
				|| !editing.getOrder().equals(DeviceTool.getSwitchOrder(devices.get(p).getDeviceType(), false)));
	}

	/** 长按：删除 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Crontab crontab = crontabs.get(position);
		new PopupCommon(this) {
			@Override
			public void confirm() {
				dismiss();
				MyDialog.show(context, progDialog);
				// Delete sends only the timer number with operation 2.
				tableOperate.tableManage(crontab.getCrontabNo(), 9, 2, TAG);
			}

			@Override
			public void cancle() {
				dismiss();
			}
		}.showPopup(getString(R.string.delete), String.format(getString(R.string.delete_confirm), crontab.getName()));
		return true;
	}

	public void save(View v) {
		String name = ((EditText) findViewById(R.id.name_et)).getText().toString().trim();
		// The name is trimmed before the empty check, so a name of spaces is refused.
		if (name.length() == 0) {
			ToastUtil.showToast(context, R.string.device_name_null_error);
			return;
		}
		DeviceInfo deviceInfo = deviceAt(devices, ((Spinner) findViewById(R.id.device_sp)).getSelectedItemPosition());
		if (deviceInfo == null) {
			ToastUtil.showToast(context, R.string.not_select_device_action);
			return;
		}
		boolean isNew = editing == null;
		Crontab crontab = isNew ? new Crontab() : editing;
		if (isNew) {
			// A new timer takes its number from StringUtil.getAvailableIndex over the numbers
			// already listed, so the choice depends on crontabs being current.
			List<Integer> nos = new ArrayList<Integer>();
			for (Crontab c : crontabs) {
				nos.add(c.getCrontabNo());
			}
			crontab.setCrontabNo(StringUtil.getAvailableIndex(nos));
		}
		crontab.setName(name);
		TimePicker time_tp = (TimePicker) findViewById(R.id.time_tp);
		crontab.setHour(time_tp.getCurrentHour());
		crontab.setMinute(time_tp.getCurrentMinute());
		int week = 0;
		LinearLayout week_ll = (LinearLayout) findViewById(R.id.week_ll);
		for (int i = 0; i < 7; i++) {
			if (((CheckBox) week_ll.getChildAt(i)).isChecked()) {
				week |= 1 << i;
			}
		}
		crontab.setWeek(week);
		crontab.setDeviceIndex(deviceInfo.getDeviceInfoNo());
		LogUtil.d(TAG, "save()-crontabNo[" + crontab.getCrontabNo() + "],isNew[" + isNew + "]");
		// The timer handed over already carries name, number, time, days and device; its order and
		// value are not set on this path.
		if (DeviceTool.isIrDevice(deviceInfo.getDeviceType())) {
			// 电视的动作在SelectTvActionActivity里选，由它写定时，关闭时发118
			startActivity(new Intent(context, SelectTvActionActivity.class).putExtra("deviceInfoNo", deviceInfo.getDeviceInfoNo())
					.putExtra("tvNo", deviceInfo.getDeviceInfoNo()).putExtra("crontab", crontab).putExtra("functionType", 4));
			return;
		}
		// Switch devices store their type's on or off order from the box, and value and direction
		// are reset to 0.
		crontab.setOrder(DeviceTool.getSwitchOrder(deviceInfo.getDeviceType(), ((CheckBox) findViewById(R.id.on_cb)).isChecked()));
		crontab.setValue(0);
		crontab.setDirection(0);
		MyDialog.show(context, progDialog);
		// Operation 0 adds a row and 1 rewrites the one being edited; the reply comes back through
		// onResult.
		tableOperate.tableManage(crontab, 9, isNew ? 0 : 1, TAG);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			LogUtil.i(TAG, "onReceive()-flag[" + flag + "]");
			if (flag == 118) {
				// 电视的定时写好了
				editing = null;
				refresh();
			}
		}
	};

	/** 表操作的结果提示 */
	static void showResult(Context context, int result) {
		// 250 counts as success like 0, and 256 is shown as a timeout; anything else shows its
		// code, e.g. 3 gives the fail text plus "[3]".
		if (result == 0 || result == 250) {
			ToastUtil.showToast(context, R.string.success);
		} else if (result == 256) {
			ToastUtil.showToast(context, R.string.timeOut_error);
		} else {
			ToastUtil.showToast(context, context.getString(R.string.fail) + "[" + result + "]");
		}
	}

	static ArrayAdapter<String> deviceAdapter(Context context, List<DeviceInfo> devices) {
		List<String> names = new ArrayList<String>();
		for (DeviceInfo d : devices) {
			names.add(d.getDeviceName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	static int indexOf(List<DeviceInfo> devices, int deviceInfoNo) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getDeviceInfoNo() == deviceInfoNo) {
				return i;
			}
		}
		return -1;
	}

	static DeviceInfo deviceAt(List<DeviceInfo> devices, int position) {
		// Returns null for -1, which is both Spinner's empty selection and an indexOf miss, or for
		// a position past the end, so callers test one value.
		return position >= 0 && position < devices.size() ? devices.get(position) : null;
	}

	/** 设备名和动作名 */
	static String actionName(Context context, List<DeviceInfo> devices, int deviceInfoNo, String order, int value) {
		// An unknown device or a null order gives an empty string, so a row for a deleted device
		// still renders.
		DeviceInfo d = deviceAt(devices, indexOf(devices, deviceInfoNo));
		return d == null || order == null ? "" : d.getDeviceName() + " " + DeviceTool.getOrderName(context, order, d.getDeviceType(), value);
	}

	static Map<String, String> row(String name, String info) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("name", name);
		row.put("info", info);
		return row;
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, then lets the table helper and the progress
		// dialog close.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		tableOperate.mFinish();
		MyDialog.dismiss(progDialog);
	}
}
