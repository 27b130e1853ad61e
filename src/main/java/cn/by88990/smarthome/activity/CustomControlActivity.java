/*
 * Lists the custom infrared buttons stored for one device in a grid and keeps that list in step
 * with the gateway's tables. onResume loads the rows from CustomInfraredDao on a background task
 * and also asks for the version table (14). The broadcast receiver compares the returned versions
 * of tables 25 and 8 with the ones saved locally, then either requests those tables again or just
 * reloads the grid. Tapping a button sends its stored infrared code, long-pressing opens
 * CustomControlAddItemActivity to edit it, and the add image opens the same screen to create one.
 * In mHandler, message 10 marks a version request as pending and message -1 triggers a reload.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.CustomControlFragmentAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.CustomControl;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.IrCtrlAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.dao.CustomInfraredDao;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.ScreenInfo;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomControlActivity extends Activity {
	private ImageView titleBack;
	private Context context;
	private String devicename;
	private int irdeviceno;
	/**
	 * Message code that makes handler dismiss progress_popup if it is showing.
	 */
	private static int dimissPopview = 5;
	private ImageView custom_add;
	private static int dimissPopviewTime = 500;
	private CustomInfraredDao customInfraredDao;
	private List<CustomControl> customContrllist;
	private GridView customControl_btn_gv;
	private CustomControlFragmentAdapter customControlAddItemAdapter;
	private IrCtrlAction irCtrlAction;
	private byte[] currentIrAirCtrlCmd;
	private ImageView right_tv;
	/**
	 * Stays -1 until onCreate reads the "deviceno" extra; it selects which rows refreshList loads
	 * and becomes the device index of new controls.
	 */
	private int deviceno = -1;
	private PopupWindow progress_popup;
	private ReadTables readTables;
	private VersionDao versionDao;
	/**
	 * Ids of the views whose backgrounds SkinSettingManager repaints on each onResume.
	 */
	private int[] layouts = { R.id.background_ll };
	private final String TAG = "CustomControlActivity";
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	/**
	 * Reacts only to dimissPopview; onDestroy clears and nulls it so no queued message runs after
	 * the activity is gone.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == dimissPopview) {
				if (progress_popup != null && progress_popup.isShowing()) {
					PopupWindowUtil.disPopup(progress_popup);
				}
			}
		}

	};
	/**
	 * tables_map receives the locally stored versions keyed by table number, and tableVersion
	 * collects, as strings, the tables whose gateway version is newer; both are cleared before
	 * each comparison.
	 */
	private HashMap<Integer, Integer> tables_map = new HashMap<Integer, Integer>();
	private List<String> tableVersion = new ArrayList<String>();
	/**
	 * The two tables this screen depends on, set in onCreate to 25 and 8; readtable and the local
	 * version lookup both use them.
	 */
	private int[] tableNos = new int[2];

	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CustomControlActivity.this;
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.customcontrol_additem);
		screenInfo = new ScreenInfo((Activity) context);
		right_tv = (ImageView) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);
		tableNos[0] = 25;
		tableNos[1] = 8;
		readTables = new ReadTables(context);
		versionDao = new VersionDao(context);
		Intent intent = getIntent();
		deviceno = intent.getIntExtra("deviceno", -1);
		irdeviceno = intent.getIntExtra("irdeviceno", -1);
		customInfraredDao = new CustomInfraredDao(context);
		String devicename = intent.getStringExtra("name");
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(devicename);
		customControl_btn_gv = (GridView) findViewById(R.id.customControl_btn_gv);
		custom_add = (ImageView) findViewById(R.id.custom_add);
		// Sizes scale from a 1080-pixel-wide reference: on a 720-pixel screen the add button is
		// 720*250/1080 = 166 pixels tall (integer division drops the .67), with 46-pixel top and
		// bottom margins.
		int itemwidth = screenInfo.getWidth() * 250 / 1080;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, itemwidth);
		param.topMargin = screenInfo.getWidth() * 70 / 1080;
		param.bottomMargin = screenInfo.getWidth() * 70 / 1080;
		custom_add.setLayoutParams(param);
		custom_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CustomControlAddItemActivity.class);
				// The new control starts with infrared code 0, which the grid's click handler
				// refuses to send, an empty name, and the first free id among the ids already
				// stored, as picked by StringUtil.getAvailableIndex.
				CustomControl customControl = new CustomControl();
				customControl.setDeviceindex(deviceno);
				CustomInfraredDao customInfraredDao = new CustomInfraredDao(
						context);
				List<Integer> bindNoList;
				bindNoList = customInfraredDao.selAllcustoms();
				int id = StringUtil.getAvailableIndex(bindNoList);
				customControl.setDeviceinfraredno(0);
				customControl.setIrdeviceindex(irdeviceno);
				customControl.setName("");
				customControl.setCustomcontrolid(id);
				intent.putExtra("irdefined", customControl);
				intent.putExtra("type", "add");
				startActivity(intent);
			}
		});
		customControl_btn_gv.setHorizontalSpacing(screenInfo.getWidth() * 85
				/ 1080);
		customControl_btn_gv.setVerticalSpacing(screenInfo.getWidth() * 60
				/ 1080);
		customControl_btn_gv.setPadding(0,
				(screenInfo.getWidth() * 60 / 1080), 0, 0);
		customContrllist = new ArrayList<CustomControl>();
		customControl_btn_gv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A code number of 0 leaves nothing to send, so only a toast is shown;
						// otherwise the code is sent with the row's device index and the tv action
						// constant.
						if (customContrllist.get(position).getDeviceinfraredno() != 0) {
							irCtrlAction.customirControl(
									customContrllist.get(position)
											.getDeviceinfraredno(),
									customContrllist.get(position)
											.getDeviceindex(), Constat.tv_action);
						} else {
							ToastUtil.show(context, "没有红外码", 0);
						}
					}
				});
		customControl_btn_gv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 先跳转到编辑界面，然后再进行编辑的判断；
						Intent intent = new Intent(context,
								CustomControlAddItemActivity.class);
						intent.putExtra("irdefined",
								(Serializable) customContrllist.get(position));
						intent.putExtra("type", "edit");
						startActivity(intent);
						return true;
					}
				});
		// Table-read replies for this screen arrive through receiver, which stays registered until
		// onDestroy.
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.customControlActivity);
		irCtrlAction = new IrCtrlAction(context);
	}

	/**
	 * Requests tables 25 and 8 with mode argument 1 (the version query uses 2); it is called only
	 * when at least one of them has a newer version on the gateway.
	 */
	private void readtable() {
		readTables.read(tableNos, Constat.customControlActivity, 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The layout array is rebuilt and every listed view reskinned on each resume, so a skin
		// changed on another screen shows here when the user returns.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		refreshList();
		readTableVersion();
	}

	/**
	 * 读取表版本号
	 */
	public void readTableVersion() {
		// Message 10 is posted with a 3-second delay before the query for table 14 goes out. While
		// it is still queued, the receiver accepts a version reply. Once it fires (mHandler
		// ignores it), later replies are dropped. Posting it first means even a fast reply finds
		// the marker in place.
		new Thread() {
			@Override
			public void run() {
				int[] tableNos = new int[] { 14 };
				mHandler.sendEmptyMessageDelayed(10, 3000);
				readTables.read(tableNos, Constat.customControlActivity, 2);
			};
		}.start();
	}

	private void refreshList() {

		new AsyncTask<Void, Void, List<CustomControl>>() {
			@Override
			protected List<CustomControl> doInBackground(Void... params) {
				// The grid's click handlers index customContrllist by position, so it is replaced
				// on the UI thread with the same list handed to the adapter.
				return customInfraredDao
						.selectallcustom(deviceno);
			}

			@Override
			protected void onPostExecute(List<CustomControl> result) {
				if (result != null) {
					customContrllist = result;
					if (customControlAddItemAdapter != null) {
						customControlAddItemAdapter.setData(result);
					} else {
						customControlAddItemAdapter = new CustomControlFragmentAdapter(
								context, result);
						customControl_btn_gv
								.setAdapter(customControlAddItemAdapter);
					}
				}
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		BroadcastUtil.unregisterBroadcast(receiver,
				context);
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	/**
	 * Flag 255 with event 0 or 257 starts a fresh version query. Flag 10002 with no payload and
	 * event 255 just reloads the grid. A 10002 reply carrying bytes is processed only while
	 * message 10 is pending, and removing that message first makes a duplicate reply be ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] buf = intent
					.getByteArrayExtra("receData");
			LogUtil.d(TAG, "onReceive()-flag[" + flag + "],event[" + event+ "]");
			if (flag == 255) {
				switch (event) {
				case 0:
				case 257:
					readTableVersion();
					break;
				default:
					break;
				}
			}
			if (10002 == flag
					&& buf == null) {
				if (event == 255) {
					mHandler.sendEmptyMessage(-1);
				}
			} else {
                if (buf != null) {
                    if (mHandler.hasMessages(10)
                            && 10002 == flag) {
                        mHandler.removeMessages(10);
                        // 查询版本号返回buf
                        HashMap<Integer, Integer> tableVersion_map = new HashMap<Integer, Integer>();
                        // The seeded map names tables 25 and 8 and is handed with buf to
                        // DealResultUtil, whose result is then looked up by those two keys.
                        tableVersion_map.put(25, 0);
                        tableVersion_map.put(8, 0);
                        HashMap<Integer, Integer> resultMap = DealResultUtil
                                .progressVersionBuf(tableVersion_map, buf);
                        tables_map.clear();
                        tableVersion.clear();
                        // 获取本地保存的版本号
                        versionDao.selOldVersions(tables_map, tableNos);
                        // A version missing on either side counts as -1, so a table unknown
                        // locally is refetched when the gateway reports 0 or more, while one
                        // absent on both sides is not. For example, local 3 and gateway 4 adds
                        // "25", but local 4 and gateway 4 adds nothing.
                        int oldBindVersion = -1;
                        Integer bindVersion = tables_map.get(25);
                        if (bindVersion != null) {
                            oldBindVersion = bindVersion;
                        }
                        int newBindVersion = -1;
                        if (resultMap != null && resultMap.get(25) != null) {
                            newBindVersion = resultMap.get(25);
                        }
                        if (newBindVersion > oldBindVersion) {
                            tableVersion.add("25");
                        }
                        int oldLockUserVersion = -1;
                        Integer lockUserVersion = tables_map.get(8);
                        if (lockUserVersion != null) {
                            oldLockUserVersion = lockUserVersion;
                        }
                        int newLockUserVersion = -1;
                        if (resultMap != null && resultMap.get(8) != null) {
                            newLockUserVersion = resultMap.get(8);
                        }
                        if (newLockUserVersion > oldLockUserVersion) {
                            tableVersion.add("8");
                        }
                        // Any newer table triggers readtable, which requests both tables in
                        // tableNos whichever one changed; otherwise the list is reloaded straight
                        // away.
                        if (tableVersion.size() > 0) {
                            readtable();
                        } else {
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                }
			}
		}

	};
	/**
	 * Message -1 reloads the grid; message 10 has no case and serves only as the timeout marker
	 * tested with hasMessages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				refreshList();
				break;
			}
		}
	};
	private ScreenInfo screenInfo;
}
