/*
 * Lists linkages from LinkageDao and edits them in one form. The form has a name, a sensor spinner
 * limited to SENSOR_TYPES, and an arm and a disarm action, each a device spinner and an on box
 * reached by index through SPINNERS and CHECKS. save and the long-press delete write table 15
 * through TableOperate, and the list reloads when flag 132 brings result 0 or 250. For an IR
 * device with no held order, save opens SelectTvActionActivity and stops; flag 116 stores the pick
 * and calls save again. Helpers come from NewCrontabActivity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.Linkage;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.LinkageDao;
import cn.by88990.smarthome.ui.PopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联动（表15）：列出网关的联动；下面的表单添加联动，点一行改它，长按删除。
 * A linkage names a sensor, the device action done when it alarms (arm) and the one done when the
 * alarm ends (disarm); a TV's action is picked in SelectTvActionActivity, which sends it back on
 * Constat.linkage_edit_action.
 */
public class NewLinkageListActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "NewLinkageListActivity";
	/** 安防传感器的设备类型 */
	private static final int[] SENSOR_TYPES = { 40, 41 };
	private static final int[] SPINNERS = { R.id.arm_sp, R.id.disarm_sp };
	private static final int[] CHECKS = { R.id.arm_cb, R.id.disarm_cb };
	private Context context;
	private List<Linkage> linkages = new ArrayList<Linkage>();
	private List<DeviceInfo> sensors, devices;
	/** 表单里正在改的联动，null为新联动 */
	private Linkage editing;
	/** 报警、解除两个动作里电视选的动作：电视编号和命令 */
	private int[] tvNos = { -1, -1 };
	/**
	 * Index 0 is the arm action and 1 the disarm action; a held order is reused only while its
	 * number in tvNos matches the device chosen in that spinner.
	 */
	private String[] tvOrders = new String[2];
	/**
	 * Which action, 0 or 1, the pending SelectTvActionActivity result belongs to.
	 */
	private int picking;
	private Dialog progDialog;
	private TableOperate tableOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_linkage);
		context = this;
		((TextView) findViewById(R.id.title_tv)).setText(R.string.linkage);
		BroadcastUtil.recBroadcast(receiver, context, Constat.linkage_edit_action);
		progDialog = MyDialog.getMyDialog(context);
		tableOperate = new TableOperate(context) {
			@Override
			public void onResult(String actionType, int flag, int result) {
				if (flag == 132) {
					MyDialog.dismiss(progDialog);
					NewCrontabActivity.showResult(context, result);
					if (result == 0 || result == 250) {
						editing = null;
						// Clearing the held numbers makes the next save of a TV action open the
						// picker again.
						tvNos[0] = tvNos[1] = -1;
						refresh();
					}
				}
			}
		};
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		sensors = deviceInfoDao.selAllDevicesByDeviceTypes(SENSOR_TYPES);
		devices = deviceInfoDao.selAllDevicesByDeviceTypes(NewCrontabActivity.ACTION_TYPES);
		((Spinner) findViewById(R.id.sensor_sp)).setAdapter(NewCrontabActivity.deviceAdapter(context, sensors));
		for (int id : SPINNERS) {
			((Spinner) findViewById(id)).setAdapter(NewCrontabActivity.deviceAdapter(context, devices));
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
		linkages = new LinkageDao(context).selAllLinkage();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Linkage l : linkages) {
			// Each row reads as sensor, then arm action, then disarm action, joined as "sensor:
			// arm / disarm".
			rows.add(NewCrontabActivity.row(l.getLinkageName(),
					NewCrontabActivity.actionName(context, sensors, l.getDeviceInfoNo(), "", 0) + ": "
							+ NewCrontabActivity.actionName(context, devices, l.getArmDeviceIndex(), l.getArmOrder(), l.getArmValue())
							+ " / " + NewCrontabActivity.actionName(context, devices, l.getDisarmDeviceIndex(), l.getDisarmOrder(),
									l.getDisarmValue())));
		}
		((ListView) findViewById(R.id.listview)).setAdapter(new SimpleAdapter(context, rows, R.layout.device_item,
				new String[] { "name", "info" }, new int[] { R.id.name_tv, R.id.room_tv }));
	}

	/** 点一行：把它放进表单里修改 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		editing = linkages.get(position);
		((EditText) findViewById(R.id.name_et)).setText(editing.getLinkageName());
		((Spinner) findViewById(R.id.sensor_sp)).setSelection(Math.max(0, NewCrontabActivity.indexOf(sensors, editing.getDeviceInfoNo())));
		// Arm sits at index 0 and disarm at 1, matching SPINNERS, CHECKS and tvNos.
		int[] nos = { editing.getArmDeviceIndex(), editing.getDisarmDeviceIndex() };
		String[] orders = { editing.getArmOrder(), editing.getDisarmOrder() };
		for (int i = 0; i < 2; i++) {
			// p is -1 for a device no longer listed; the spinner then shows the first device, and
			// the box is checked.
			int p = NewCrontabActivity.indexOf(devices, nos[i]);
			((Spinner) findViewById(SPINNERS[i])).setSelection(Math.max(0, p));
			((CheckBox) findViewById(CHECKS[i])).setChecked(p < 0
					|| !orders[i].equals(DeviceTool.getSwitchOrder(devices.get(p).getDeviceType(), false)));
			// Holding the saved numbers and orders lets an existing TV action be kept without
			// reopening the picker, as long as its spinner still shows that device.
			tvNos[i] = nos[i];
			tvOrders[i] = orders[i];
		}
	}

	/** 长按：删除 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Linkage linkage = linkages.get(position);
		new PopupCommon(this) {
			@Override
			public void confirm() {
				dismiss();
				MyDialog.show(context, progDialog);
				// Delete sends only the linkage number with operation 2.
				tableOperate.tableManage(linkage.getLinkageNo(), 15, 2, TAG);
			}

			@Override
			public void cancle() {
				dismiss();
			}
		}.showPopup(getString(R.string.delete), String.format(getString(R.string.delete_confirm), linkage.getLinkageName()));
		return true;
	}

	public void save(View v) {
		String name = ((EditText) findViewById(R.id.name_et)).getText().toString().trim();
		DeviceInfo sensor = NewCrontabActivity.deviceAt(sensors, ((Spinner) findViewById(R.id.sensor_sp)).getSelectedItemPosition());
		DeviceInfo[] actionDevices = new DeviceInfo[2];
		String[] orders = new String[2];
		for (int i = 0; i < 2; i++) {
			actionDevices[i] = NewCrontabActivity.deviceAt(devices, ((Spinner) findViewById(SPINNERS[i])).getSelectedItemPosition());
		}
		// All spinners are read before these checks; the first failing check shows its toast and
		// nothing is written.
		if (name.length() == 0) {
			ToastUtil.showToast(context, R.string.device_name_null_error);
			return;
		} else if (sensor == null || actionDevices[0] == null) {
			ToastUtil.showToast(context, R.string.not_select_device_action);
			return;
		}
		// A switch device takes its type's on or off order. A TV reuses its held order or starts
		// the picker. With two new TV actions, save runs through the picker twice, once for each
		// index, before the row is written.
		for (int i = 0; i < 2; i++) {
			DeviceInfo d = actionDevices[i];
			if (!DeviceTool.isIrDevice(d.getDeviceType())) {
				orders[i] = DeviceTool.getSwitchOrder(d.getDeviceType(), ((CheckBox) findViewById(CHECKS[i])).isChecked());
			} else if (tvNos[i] == d.getDeviceInfoNo()) {
				orders[i] = tvOrders[i];
			} else {
				// 电视的动作在SelectTvActionActivity里选，选好后经linkage_edit_action送回，再接着保存
				picking = i;
				startActivity(new Intent(context, SelectTvActionActivity.class).putExtra("deviceInfoNo", d.getDeviceInfoNo())
						.putExtra("tvNo", d.getDeviceInfoNo()).putExtra("functionType", 5));
				return;
			}
		}
		boolean isNew = editing == null;
		Linkage linkage = isNew ? new Linkage() : editing;
		// New numbers come from StringUtil.getAvailableIndex over the numbers in the current list.
		if (isNew) {
			List<Integer> nos = new ArrayList<Integer>();
			for (Linkage l : linkages) {
				nos.add(l.getLinkageNo());
			}
			linkage.setLinkageNo(StringUtil.getAvailableIndex(nos));
		}
		linkage.setLinkageName(name);
		linkage.setDeviceInfoNo(sensor.getDeviceInfoNo());
		linkage.setArmDeviceIndex(actionDevices[0].getDeviceInfoNo());
		linkage.setArmOrder(orders[0]);
		linkage.setDisarmDeviceIndex(actionDevices[1].getDeviceInfoNo());
		linkage.setDisarmOrder(orders[1]);
		LogUtil.d(TAG, "save()-linkageNo[" + linkage.getLinkageNo() + "],isNew[" + isNew + "]");
		MyDialog.show(context, progDialog);
		// Operation 0 adds a row and 1 rewrites the linkage being edited; the reply arrives in
		// onResult.
		tableOperate.tableManage(linkage, 15, isNew ? 0 : 1, TAG);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			LogUtil.i(TAG, "onReceive()-flag[" + flag + "]");
			if (flag == 116) {
				// The pick is stored under the action in picking; save(null) then resumes, and
				// save never reads its View argument.
				tvNos[picking] = intent.getIntExtra("deviceInfoNo", -1);
				tvOrders[picking] = intent.getStringExtra("order");
				save(null);
			}
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps a late flag 116 from calling save on a destroyed form.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		tableOperate.mFinish();
		MyDialog.dismiss(progDialog);
	}
}
