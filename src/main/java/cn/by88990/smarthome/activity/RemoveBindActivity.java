/*
 * Shows one device's binds from the local database at once. It then asks ReadTables to re-read
 * table 7 and reloads when flag 10002 arrives. Tapping a row asks for confirmation, then requests
 * a delete of that bind from table 7. The reply comes back as flag 132 on the same private action,
 * and only then is the local row removed. Every request and reply goes through ACTION and the
 * single receiver.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.RemoteBind;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.RemoteBindDao;
import cn.by88990.smarthome.ui.PopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控器、按键面板、对讲的绑定：读网关的绑定表(7)列出，点一项确认后删除
 */
public class RemoveBindActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Reply action shared by ReadTables, TableManageAction and the receiver, so replies for this
	 * screen reach only this screen.
	 */
	private static final String ACTION = "RemoveBindActivity";
	private Context context;
	private int deviceInfoNo;
	private List<RemoteBind> binds = new ArrayList<RemoteBind>();
	/**
	 * Holds the bind chosen in onItemClick until the flag 132 reply, so the receiver deletes that
	 * same local row.
	 */
	private RemoteBind removing;
	private ListView listview;
	private Dialog progDialog;
	private ReadTables readTables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		context = this;
		AppManager.getAppManager().addActivity(this);
		deviceInfoNo = getIntent().getIntExtra("deviceInfoNo", -1);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("deviceInfoName"));
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		progDialog = MyDialog.getMyDialog(context);
		// Registered before the read starts so the flag 10002 reply cannot be missed.
		BroadcastUtil.recBroadcast(receiver, context, ACTION);
		// Local rows appear immediately; the table read updates them afterwards.
		refreshList();
		readTables = new ReadTables(context);
		readTables.read(new int[] { 7 }, ACTION, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	private void refreshList() {
		// binds is replaced on every refresh, and its indexes match adapter positions, which
		// onItemClick relies on.
		binds = new RemoteBindDao(context).selAllRemoteBind(deviceInfoNo);
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		List<String> rows = new ArrayList<String>();
		for (RemoteBind b : binds) {
			DeviceInfo d = deviceInfoDao.selectDeviceInfoByDeviceInfoNo(b.getBindDeviceIndex());
			// A bind whose device is no longer in the local table shows only its key label.
			rows.add(getString(R.string.key_no, b.getKeyNo()) + "  " + (d == null ? "" : d.getDeviceName()));
		}
		listview.setAdapter(new ArrayAdapter<String>(context, R.layout.airdevices_item, R.id.airDeviceTV, rows));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		removing = binds.get(position);
		new PopupCommon(this) {
			@Override
			public void confirm() {
				dismiss();
				MyDialog.show(context, progDialog);
				// Operation 2 on table 7 with the bind number; the gateway's answer arrives as
				// flag 132 on ACTION.
				new TableManageAction(context).tableManage(removing.getRemoteBindNo(), 7, 2, ACTION);
			}

			@Override
			public void cancle() {
				dismiss();
			}
		}.showPopup(getString(R.string.delete), getString(R.string.delete_confirm, ((TextView) view.findViewById(R.id.airDeviceTV)).getText()));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			if (flag == 10002) {
				refreshList();
			} else if (flag == 132) {
				MyDialog.dismiss(progDialog);
				// Events 0 and 250 both count as deleted, and only then is the local row removed
				// and the list reloaded; 256 is a timeout.
				if (event == 0 || event == 250) {
					new RemoteBindDao(context).delRemoteBindByRemoteBindNo(removing.getRemoteBindNo());
					ToastUtil.show(context, R.string.delete_success, Toast.LENGTH_SHORT);
					refreshList();
				} else if (event == 256) {
					ToastUtil.show(context, R.string.timeOut_error, Toast.LENGTH_LONG);
				} else {
					// Any other event keeps the row and shows its code, e.g. "…[3]".
					ToastUtil.show(context, context.getString(R.string.delete_fail) + "[" + event + "]", Toast.LENGTH_LONG);
				}
			}
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the table reader before unregistering, so no read continues after the screen is
		// gone.
		readTables.mFinish();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
