/*
 * Shows the nearby Wi-Fi networks whose SSID contains "IPCAMAP", lets the user pick one, connects
 * to it when it has no WPA/WPA2-PSK marking, and then opens KaUrlEditActivity. onCreate scans
 * through NewWifiAdmin into listValue, builds YunWifiListAdapter on that same list and selects the
 * network already connected. A background thread then posts REFRESH_CONN every 10 seconds, and
 * MyHandler rescans and redraws on the main thread. A broadcast with flag 1 re-runs the
 * connected-network selection. onDestroy clears isUpdate to end the refresh loop.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.tutk.adapter.YunWifiListAdapter;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.NewWifiAdmin;
import cn.by88990.smarthome.util.SkinSettingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddKaWifiActivity extends Activity implements View.OnClickListener {
	private static final int REFRESH_CONN = 100; // 刷新wifiUI
	private ImageView ivTitleBtnLeft; // 返回按钮
	private TextView ivTitleName; // 页面标题名
	private LinearLayout[] layout;
	private LinearLayout unFindWifi;
	/**
	 * Ids of the layouts that onResume re-skins; there is a single entry.
	 */
	private int[] layouts = { R.id.background_ll };
	private ListView listView;
	private LinearLayout nexttype;
	private ImageButton right_tv;
	private NewWifiAdmin mWifiAdmin;
	private SkinSettingManager mSettingManager;
	private LinearLayout progressbar;
	/**
	 * Holds the raw scan result, while listValue holds only the IPCAMAP entries. listValue is the
	 * same list object given to the adapter, so filling or clearing it changes what the adapter
	 * shows.
	 */
	private List<ScanResult> list = new ArrayList<ScanResult>();
	private List<ScanResult> listValue = new ArrayList<ScanResult>();
	private YunWifiListAdapter adapter;
	private int choose = -1;
	/**
	 * Index in listValue of the network chooseWifi found connected, or -1 while none has been
	 * found.
	 */
	private int chooseCurrent = -1;
	/**
	 * Index of the last tapped network that had no WPA/WPA2-PSK marking, or -1 before any such
	 * tap.
	 */
	private int position = -1;
	private Context context;
	private int number = 0;
	private MyReceiver receiver;

	private Handler mHandler = new MyHandler(this);

	/**
	 * Checked by the refresh thread before each 10-second sleep. Setting it false stops further
	 * rounds.
	 */
	protected boolean isUpdate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.kawifilist);
		context = this;

		// 注册广播接收器
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "AddKaWifiActivity");

		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		// initData must run before initView, because the adapter is built on listValue, which
		// getWifiListInfo fills. chooseWifi needs the adapter, so it comes after initView.
		initData();
		initView();

		chooseWifi();
		// 线程启动
		refreshWifiStatusOnTime();

		number = adapter.getSeleSize();
	}

	/**
	 * Scans every entry rather than stopping at the first, so if several report as connected, the
	 * last index wins in both chooseCurrent and the adapter selection.
	 */
	private void chooseWifi() {
		if (listValue.size() != 0) {
			for (int i = 0; i < listValue.size(); i++) {
				ScanResult result = listValue.get(i);
				if (mWifiAdmin.isConnect(result)) {
					chooseCurrent = i;
					adapter.removeOtherSe(i);
				}
			}
		}
	}

	private void initData() {
		unFindWifi = (LinearLayout) findViewById(R.id.unFindWifi);

		// wifi工具类
		mWifiAdmin = new NewWifiAdmin(this);
		// 获取wifi集合
		getWifiListInfo();
	}

	private void initView() {
		right_tv = (ImageButton) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);

		nexttype = (LinearLayout) findViewById(R.id.nexttype);
		nexttype.setOnClickListener(this);

		ivTitleName = (TextView) findViewById(R.id.title_tv);
		ivTitleName.setText(R.string.New_Camera);

		ivTitleBtnLeft = (ImageView) findViewById(R.id.back_iv);
		ivTitleBtnLeft.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.wifies);
		adapter = new YunWifiListAdapter(this, listValue);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.removeOtherSe(position);
				adapter.notifyDataSetChanged();
				choose = position;

				// 验证是否 wifi加密类型
				ScanResult scanResult = listValue.get(choose);
				String desc = "";
				String descOri = scanResult.capabilities;
				// Classifies the security from the capabilities text.
				// "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives "WPA/WPA2", while "[ESS]" leaves desc
				// empty. "WPA2-PSK" does not contain "WPA-PSK" as a substring, so the three checks
				// stay distinct.
				if (descOri.toUpperCase().contains("WPA-PSK")) {
					desc = "WPA";
				}
				if (descOri.toUpperCase().contains("WPA2-PSK")) {
					desc = "WPA2";
				}
				if (descOri.toUpperCase().contains("WPA-PSK") && descOri.toUpperCase().contains("WPA2-PSK")) {
					desc = "WPA/WPA2";
				}

				// Only networks with an empty desc are connected here and remembered in position.
				// For the others, the tap only changes the adapter selection.
				if (desc.equals("")) {
					isConnectSelf(scanResult);
					AddKaWifiActivity.this.position = position;
				}
			}
		});
	}

	private void isConnectSelf(final ScanResult scanResult) {
		if (mWifiAdmin.isConnect(scanResult)) {
			progressbar.setVisibility(View.GONE);
			Toast.makeText(context, R.string.connectWifi, Toast.LENGTH_SHORT).show();
		} else {
			// The connection result is taken once, right away. The toast shown 8 seconds later
			// reports this value and does not check the connection again.
			final boolean iswifi = mWifiAdmin.connectSpecificAP(scanResult);

			progressbar.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressbar.setVisibility(View.GONE);
					if (iswifi) {
						Toast.makeText(AddKaWifiActivity.this, R.string.connectSucc, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddKaWifiActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
					}
				}
			}, 8000);
		}
	}

	@Override
	protected void onResume() {
		// Re-applies the skin to each listed layout on every resume. mSettingManager keeps only
		// the manager of the last layout.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		super.onResume();
	}

	// 启动一个线程定时刷新wifi状态
	private void refreshWifiStatusOnTime() {
		new Thread() {
			@Override
			public void run() {
				// The thread sleeps first, so the first refresh arrives about 10 seconds after
				// start.
				while (isUpdate) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(REFRESH_CONN);
				}
			}
		}.start();
	}

	private void getWifiListInfo() {
		// 开始扫描热点
		mWifiAdmin.startScan();
		// The list is read straight after startScan, so it can hold the results of an earlier
		// scan.
		List<ScanResult> tmpList = mWifiAdmin.getWifiList();

		if (tmpList != null) {
			list = tmpList;

			for (int i = 0; i < list.size(); i++) {
				ScanResult result1 = list.get(i);
				if (result1.SSID.contains("IPCAMAP")) {
					listValue.add(list.get(i));
				}
			}

			if (listValue.size() == 0) {
				unFindWifi.setVisibility(View.VISIBLE);
			} else {
				unFindWifi.setVisibility(View.GONE);
			}
		} else {
			// A null scan result empties both lists but leaves unFindWifi as it was.
			list.clear();
			listValue.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isUpdate = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv://返回按钮
			finish();
			break;
		case R.id.nexttype:
			number = adapter.getSeleSize();
			if (number == 0) {
				Toast.makeText(context, R.string.chooseWifi, Toast.LENGTH_SHORT).show();
				return;
			}
			// Goes on only when the adapter reports as selected either the connected network found
			// by chooseWifi or the last open network tapped.
			if (adapter.isItemSelected(chooseCurrent) || adapter.isItemSelected(position)) {
				Intent intent = new Intent(this, KaUrlEditActivity.class);

				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a flag extra of 1 re-runs the selection; a missing extra reads as -1 and is
			// ignored.
			if (intent.getIntExtra("flag", -1) == 1) {
				chooseWifi();
			}
		}
	}

	private static class MyHandler extends Handler {
		/**
		 * Holds the activity weakly, so queued refresh messages do not keep a finished activity in
		 * memory.
		 */
		private WeakReference<AddKaWifiActivity> reference;

		public MyHandler(AddKaWifiActivity activity) {
			reference = new WeakReference<AddKaWifiActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddKaWifiActivity activity = reference.get();
			switch (msg.what) {
			case REFRESH_CONN: // 刷新信息
				// listValue is cleared first because getWifiListInfo only appends matches to it.
				activity.listValue.clear();
				activity.getWifiListInfo();
				activity.adapter.setDatas(activity.listValue);
				activity.adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
