/*
 * Shows a lock's unlock records from the local database, either all of them (type 1, the time tab)
 * or only one lock user's (type 2, the user tab), after first bringing that database up to date
 * with the host. onCreate shows a progress dialog and calls readTableVersion, which requests table
 * 14 and arms a 3-second timeout message on mHandler. The broadcast receiver compares the returned
 * versions of tables 26, 28, 18 and 29 with the stored ones and re-reads only the newer tables
 * through queryLockRecord. Each way the wait can end (the timeout, an up-to-date reply, or events
 * 10 and 255) redraws the list for the current type.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.secondLock.adapter.AllLockUserChooseAdapter;
import cn.by88990.smarthome.secondLock.adapter.LockRecordShowAdapter;
import cn.by88990.smarthome.secondLock.bo.LockRecordBo;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.secondLock.dao.LockRecordDao;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.secondLock.dao.LockUserMemberBindDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开锁记录
 * 
 */
public class LockRecordShowActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "LockRecordShowActivity";
	private TextView title_tv;
	private ImageButton right_tv;

	private LinearLayout lock_record_by_user_ll;
	private LinearLayout lock_record_all_ll;
	private ImageView select_user_icon_iv;
	private TextView select_user_name_tv;

	private RadioGroup main_title;
	private ListView lock_record_by_user_lv;
	private ListView lock_all_record_lv;

	private LockRecordDao lockRecordDao;
	private LockUserDao lockUserDao;
	private LockRecordShowAdapter lockRecordShowAdapter;
	private AllLockUserChooseAdapter lockUserChooseAdapter;
	/**
	 * Holds the records last loaded for display. It is reassigned on each refresh and passed back
	 * to the shared adapter through resfreshList.
	 */
	private List<LockRecordBo> timeLockRecordList = new ArrayList<LockRecordBo>();

	private Context context;
	private DeviceItem lock;
	private String deviceAddress;
	private ReadTables readTables;

	/**
	 * Device number used as the key for every DAO query in this screen.
	 */
	private int deviceInfoNo;
	private Map<String, Object> map = new HashMap<String, Object>();
	private int action = 0x10;
	private int endPoint = 0x01;
	private int callbackId = 0;
	private PopupWindow morepop;
	private View customView;

	private ImageView lock_user_choose_iv;
	private View chooseHomeMemberView;
	private PopupWindow popupWindow;
	private GridView lock_record_choose_user_gv;
	/**
	 * Fixed lock users bound to a home member, keyed by lock user id. The map is cleared and
	 * refilled in place so the adapters, which got this same object at construction, see the new
	 * entries.
	 */
	private Map<Integer, LockUserBo> userInfo = new HashMap<Integer, LockUserBo>();
	/**
	 * Names of bound temporary users, keyed by locker index. Like userInfo, it is refilled in
	 * place instead of replaced.
	 */
	private Map<Integer, String> provisionalUserMap = new HashMap<Integer, String>();
	private LockUserMemberBindDao lockUserMemberBindDao;
	private int type = 1; // 1:时间 2：用户
	/**
	 * -1 means no user picked yet. showRecordByUser then falls back to the first entry of
	 * allLockUsers, if there is one.
	 */
	private int lockerIndex = -1; // 用于查询的用户编号
	private List<LockUserBo> allLockUsers = new ArrayList<LockUserBo>(); // 用户的所有临时用户和固定用户
	private Dialog progDialog;

	private VersionDao versionDao;
	private List<String> tableVersion = new ArrayList<String>();
	/**
	 * Versions parsed from the host's reply. Kept so that event 255 can store them once the
	 * changed tables have been read.
	 */
	private HashMap<Integer, Integer> newVersionMap;
	private HashMap<Integer, Integer> tables_map = new HashMap<Integer, Integer>();

	/**
	 * Table numbers whose stored versions are loaded into tables_map before being compared with
	 * the host's.
	 */
	int[] tableNos = new int[4];

	private SkinSettingManager mSettingManager;
	private int[] layouts = { R.id.background_ll };
	private LinearLayout[] layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.lock_record_show);
		context = this;
		// A missing extra ends the activity before any DAO, reader or receiver is set up;
		// onDestroy relies on readTables being null in that case.
		lock = (DeviceItem) getIntent().getSerializableExtra("lock");
		if (lock == null) {
			finish();
			return;
		}
		deviceAddress = lock.getExtAddr();
		endPoint = lock.getEndPoint();
		deviceInfoNo = lock.getDeviceNo();

		initObj();
		findView();

		// The receiver must be registered before the first read starts, or the host's reply could
		// arrive unheard.
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.second_lock_record_show_action);

		MyDialog.show(context, progDialog);
		readTableVersion();
	}

	public void readTableVersion() {
		// The read runs off the UI thread. The delayed message 10 both times out the wait and
		// marks a version request as pending: the receiver only accepts a version reply while that
		// message is still queued.
		new Thread() {
			@Override
			public void run() {
				int[] tableVersion = { 14 };
				mHandler.sendEmptyMessageDelayed(10, 3000);
				readTables.read(tableVersion,
						Constat.second_lock_record_show_action, 2);
			}
		}.start();
	}

	/**
	 * 获取锁的用户 包括固定用户和临时用户
	 */
	private void getLockerUser() {
		// Both maps are cleared first so that users unbound since the last load disappear, rather
		// than keeping stale entries.
		userInfo.clear();
		provisionalUserMap.clear();
		// 获取已绑定的固定用户
		List<LockUserBo> lockUserList = lockUserDao
				.selAllbindHomeMembers(deviceInfoNo);
		if (lockUserList != null && lockUserList.size() > 0) {
			for (LockUserBo lockUserBo : lockUserList) {
				userInfo.put(lockUserBo.getLockUserId(), lockUserBo);
			}
		}

		// 获取已绑定的临时用户
		List<LockUserMemberBindBo> privisonalList = lockUserMemberBindDao
				.selAllBindProvisionals(deviceInfoNo);
		if (privisonalList != null && privisonalList.size() > 0) {
			for (LockUserMemberBindBo lockUserMemberBindBo : privisonalList) {
				provisionalUserMap.put(lockUserMemberBindBo.getLockerIndex(),
						lockUserMemberBindBo.getName());
			}
		}

	}

	/**
	 * 查询锁的开锁记录
	 */
	private void queryLockRecord() {
		// Converts the table numbers collected by the receiver, for example ["26", "29"], into
		// {26, 29} and reads just those tables in mode 1.
		int[] tables = new int[tableVersion.size()];
		for (int k = 0; k < tableVersion.size(); k++) {
			tables[k] = Integer.parseInt(tableVersion.get(k));
		}
		readTables.read(tables, Constat.second_lock_record_show_action, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// set skin
		layout = new LinearLayout[layouts.length];
		for(int i = 0; i < layouts.length; i++){
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this,layout[i]);
			mSettingManager.initSkins();
		}
		// Records 172 as the application's current activity flag.
		BoYunApplication.getInstance().setActivityFlag(172);
	}

	public void back(View v) {
		finish();
	}

	private void initObj() {
		// The DAOs, table reader and dialog are built before findView, because the adapters and
		// listeners it creates use them.
		lockRecordDao = new LockRecordDao(context);
		lockUserDao = new LockUserDao(context);
		readTables = new ReadTables(context);
		progDialog = MyDialog.getMyDialog(context);
		lockUserMemberBindDao = new LockUserMemberBindDao(context);

		versionDao = new VersionDao(context);

		// Same four tables whose versions the receiver checks, listed in a different order; the
		// order does not matter because tables_map is keyed by table number.
		tableNos[0] = 26;
		tableNos[1] = 18;
		tableNos[2] = 28;
		tableNos[3] = 29;
	}

	private void findView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.lock_openrecorder_show);

		right_tv = (ImageButton) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);

		lock_record_by_user_ll = (LinearLayout) findViewById(R.id.lock_record_by_user_ll);
		lock_record_all_ll = (LinearLayout) findViewById(R.id.lock_record_all_ll);

		select_user_icon_iv = (ImageView) findViewById(R.id.select_user_icon_iv);
		select_user_name_tv = (TextView) findViewById(R.id.select_user_name_tv);

		main_title = (RadioGroup) findViewById(R.id.main_title);
		main_title.setVisibility(View.VISIBLE);

		main_title
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching tabs shows the cached records at once, then starts a fresh
						// version check, which redraws the list again when it finishes.
						if (checkedId == R.id.lock_record_user_rb) {// 以用户形式查看
							type = 2;
							main_title
									.setBackgroundResource(R.drawable.lock_record_member);
							lock_record_by_user_ll.setVisibility(View.VISIBLE);
							lock_record_all_ll.setVisibility(View.GONE);
							showRecordByUser();
							readTableVersion();

						} else if (checkedId == R.id.lock_record_all_rb) {// 以时间形式查看
							type = 1;
							main_title
									.setBackgroundResource(R.drawable.lock_record_time);
							lock_record_by_user_ll.setVisibility(View.GONE);
							lock_record_all_ll.setVisibility(View.VISIBLE);
							showAllRecord();
							readTableVersion();
						}
					}

				});

		// Both list views share one adapter, so each resfreshList updates whichever list is
		// visible. The type passed here is the initial 1; later calls pass the current type.
		lockRecordShowAdapter = new LockRecordShowAdapter(this,
				timeLockRecordList, userInfo, provisionalUserMap, type, context);
		lock_record_by_user_lv = (ListView) findViewById(R.id.lock_record_by_user_lv);
		lock_record_by_user_lv.setAdapter(lockRecordShowAdapter);

		lock_all_record_lv = (ListView) findViewById(R.id.lock_all_record_lv);
		lock_all_record_lv.setAdapter(lockRecordShowAdapter);

		lock_user_choose_iv = (ImageView) findViewById(R.id.lock_user_choose_iv);
		lock_user_choose_iv.setOnClickListener(this);

		chooseHomeMemberView = LayoutInflater.from(context).inflate(
				R.layout.lock_record_user_choose, null);
		lock_record_choose_user_gv = (GridView) chooseHomeMemberView
				.findViewById(R.id.choosegridview);
		lockUserChooseAdapter = new AllLockUserChooseAdapter(this,
				allLockUsers, userInfo, provisionalUserMap);
		lock_record_choose_user_gv.setAdapter(lockUserChooseAdapter);
		lock_record_choose_user_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The clicked user comes from the view's tag under R.id.tag_room rather
						// than from the position, so it depends on the adapter setting that tag.
						LockUserBo lockUser = (LockUserBo) view
								.getTag(R.id.tag_room);
						lockerIndex = lockUser.getLockUserId();
						showSelectedUserInfo();
						showRecordByUser();
					}
				});
		Button cancle = (Button) chooseHomeMemberView
				.findViewById(R.id.select_user_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtil.disPopup(popupWindow);
				popupWindow = null;
			}
		});
		// The cancel and OK buttons are hidden; picking a grid item is what closes the chooser,
		// via showRecordByUser.
		cancle.setVisibility(View.INVISIBLE);
		Button do_user_bind_ok = (Button) chooseHomeMemberView
				.findViewById(R.id.select_user_ok);
		do_user_bind_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		do_user_bind_ok.setVisibility(View.INVISIBLE);
	}

	private void showSelectedUserInfo() {
		String name = "";
		// Name and icon are taken first from the fixed-user map, then from the temporary-user map.
		// If neither holds the index, the unbound icon is shown. An empty name falls back to the
		// number, so index 3 with no entry in either map shows "3".
		if (userInfo != null && userInfo.get(lockerIndex) != null) {
			name = userInfo.get(lockerIndex).getFamilyMemberName();
			int imgIcon = userInfo.get(lockerIndex).getFamilyMemberImgNo();
			select_user_icon_iv.setImageResource(HealthDataUtil
					.getMemberListIcon(imgIcon));
		} else if (provisionalUserMap != null
				&& provisionalUserMap.get(lockerIndex) != null) {
			name = provisionalUserMap.get(lockerIndex);
			select_user_icon_iv.setImageResource(R.drawable.lock_user_bind_bg);
		} else {
			select_user_icon_iv
					.setImageResource(R.drawable.lock_user_unbind_bg);
		}

		if ("".equals(name)) {
			name = lockerIndex + "";
		}

		select_user_name_tv.setText(name);
	}

	/**
	 * 用户形式展示开锁记录
	 */
	private void showRecordByUser() {
		// Does nothing in the time tab. In the user tab it also closes the chooser popup and the
		// progress dialog.
		if (type == 2) {
			MyDialog.dismiss(progDialog);
			PopupWindowUtil.disPopup(popupWindow);
			popupWindow = null;
			if (lockerIndex == -1 && allLockUsers.size() > 0) {
				lockerIndex = allLockUsers.get(0).getLockUserId();
				showSelectedUserInfo();
			}
			// Queries only the selected user's records. If no users exist, lockerIndex stays -1,
			// which is the same argument showAllRecord uses for all records.
			timeLockRecordList = lockRecordDao
					.selAllRecord(deviceInfoNo, lockerIndex);
			lockRecordShowAdapter.resfreshList(timeLockRecordList, userInfo,
					provisionalUserMap, type, context);
		}
	}

	/**
	 * 显示所有的开锁记录
	 */
	private void showAllRecord() {
		if (type == 1) {
			MyDialog.dismiss(progDialog);
			// -1 as the user argument selects all of the lock's records.
			timeLockRecordList = lockRecordDao.selAllRecord(deviceInfoNo, -1);
			lockRecordShowAdapter.resfreshList(timeLockRecordList, userInfo,
					provisionalUserMap, type, context);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// readTables is null only when onCreate finished early, before the receiver was
		// registered, so both cleanup steps are skipped together.
		if (readTables != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			readTables.mFinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_user_choose_iv:
			lockPop();
			break;
		default:
			break;
		}
	}

	private void lockPop() {
		// Toggles the chooser: a tap while it is showing closes it; otherwise a new full-screen
		// popup is built with the user list reloaded (types 0, 1 and 2) and the current selection
		// marked.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow = new PopupWindow(chooseHomeMemberView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context.getResources()
					.getDrawable(R.color.transparent));

			allLockUsers.clear();
			int[] types = { 0, 1, 2 };
			allLockUsers = lockUserDao.selAllUsers(deviceInfoNo, types);
			lockUserChooseAdapter.resfreshList(allLockUsers, userInfo,
					provisionalUserMap, lockerIndex);

			popupWindow.showAtLocation(chooseHomeMemberView, Gravity.CENTER, 0,
					0);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// flag -3 closes the screen. flag 10002 with no data carries a status event. flag
			// 10002 with data is the version reply to readTableVersion.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] buf = intent.getByteArrayExtra("receData");
			LogUtil.i(TAG, "onReceive()-灯光接收到广播flag[" + flag + "],event[" + event + "]");

			if (flag == -3) {
				BroadcastUtil.unregisterBroadcast(receiver, context);
				finish();
			} else if (flag == 10002 && buf == null) {
				switch (event) {
				case 15:
					ToastUtil.show(context, R.string.host_off_line,
							Toast.LENGTH_LONG);
					break;
				// Event 10 reloads only the user maps before redrawing; allLockUsers is left as it
				// was.
				case 10:
					getLockerUser();
					MyDialog.dismiss(progDialog);
					if (type == 2) {
						main_title
								.setBackgroundResource(R.drawable.lock_record_member);
						lock_record_by_user_ll.setVisibility(View.VISIBLE);
						lock_record_all_ll.setVisibility(View.GONE);
						showRecordByUser();
					} else if (type == 1) {
						main_title
								.setBackgroundResource(R.drawable.lock_record_time);
						lock_record_by_user_ll.setVisibility(View.GONE);
						lock_record_all_ll.setVisibility(View.VISIBLE);
						showAllRecord();
					}
					break;
				// Event 255 reloads every lock user and stores the new versions for the tables in
				// tableVersion, so those tables count as up to date on the next check.
				case 255:
					allLockUsers = lockUserDao.selAllUsers(deviceInfoNo,
							new int[]{ 0, 1, 2 });
					getLockerUser();

					versionDao.updVersions(tableVersion, newVersionMap);

					MyDialog.dismiss(progDialog);

					if (type == 2) {
						main_title
								.setBackgroundResource(R.drawable.lock_record_member);
						lock_record_by_user_ll.setVisibility(View.VISIBLE);
						lock_record_all_ll.setVisibility(View.GONE);
						showRecordByUser();
					} else if (type == 1) {
						main_title
								.setBackgroundResource(R.drawable.lock_record_time);
						lock_record_by_user_ll.setVisibility(View.GONE);
						lock_record_all_ll.setVisibility(View.VISIBLE);
						showAllRecord();
					}
					break;

				}
			} else if (buf != null && mHandler.hasMessages(10)
					&& 10002 == flag) {
				mHandler.removeMessages(10);

				// Each tracked table starts at version 0 before the reply is parsed into
				// newVersionMap.
				HashMap<Integer, Integer> tableVersion_map = new HashMap<Integer, Integer>();
				tableVersion_map.put(26, 0);
				tableVersion_map.put(28, 0);
				tableVersion_map.put(18, 0);
				tableVersion_map.put(29, 0);
				newVersionMap = DealResultUtil.progressVersionBuf(
						tableVersion_map, buf);

				tables_map.clear();
				tableVersion.clear();
				versionDao.selOldVersions(tables_map, tableNos);

				// A table missing locally counts as version -1, so any version the host reports,
				// even 0, is newer. A table missing from the reply also counts as -1 and is never
				// re-read. For example, stored 5 and reported 7 for table 29 adds "29".
				int oldBindVersion = -1;
				Integer bindVersion = tables_map.get(26);
				if (bindVersion != null)
					oldBindVersion = bindVersion;
				int newBindVersion = -1;
				if (newVersionMap != null && newVersionMap.get(26) != null)
					newBindVersion = newVersionMap.get(26);

				if (newBindVersion > oldBindVersion) {
					tableVersion.add("26");
				}

				int oldLockUserVersion = -1;
				Integer lockUserVersion = tables_map.get(28);
				if (lockUserVersion != null)
					oldLockUserVersion = lockUserVersion;
				int newLockUserVersion = -1;
				if (newVersionMap != null && newVersionMap.get(28) != null)
					newLockUserVersion = newVersionMap.get(28);

				if (newLockUserVersion > oldLockUserVersion) {
					tableVersion.add("28");
				}

				int oldMemberVersion = -1;
				Integer memberVersion = tables_map.get(18);
				if (memberVersion != null)
					oldMemberVersion = memberVersion;
				int newMemberVersion = -1;
				if (newVersionMap != null && newVersionMap.get(18) != null)
					newMemberVersion = newVersionMap.get(18);

				if (newMemberVersion > oldMemberVersion) {
					tableVersion.add("18");
				}

				int oldLockRecordVersion = -1;
				Integer recordVersion = tables_map.get(29);
				if (recordVersion != null)
					oldLockRecordVersion = recordVersion;
				int newLockRecordVersion = -1;
				if (newVersionMap != null && newVersionMap.get(29) != null)
					newLockRecordVersion = newVersionMap.get(29);

				if (newLockRecordVersion > oldLockRecordVersion) {
					tableVersion.add("29");
				}

				// If any table is newer, the screen stays on the dialog until the read reports
				// back with an event. Otherwise the local data is current and is redrawn at once.
				if (tableVersion.size() > 0) {
					queryLockRecord();
				} else {
					getLockerUser();

					// Reloads every lock user here, which event 10 and the timeout path do not do.
					allLockUsers = lockUserDao.selAllUsers(deviceInfoNo,
							new int[]{ 0, 1, 2 });

					if (type == 2) {
						main_title
								.setBackgroundResource(R.drawable.lock_record_member);
						lock_record_by_user_ll.setVisibility(View.VISIBLE);
						lock_record_all_ll.setVisibility(View.GONE);
						showRecordByUser();
					} else if (type == 1) {
						main_title
								.setBackgroundResource(R.drawable.lock_record_time);
						lock_record_by_user_ll.setVisibility(View.GONE);
						lock_record_all_ll.setVisibility(View.VISIBLE);
						showAllRecord();
					}
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Timeout with no version reply: closes the dialog and shows whatever the local
			// database already holds.
			case 10:
				MyDialog.dismiss(progDialog, mHandler);
				if (type == 2) {
					main_title
							.setBackgroundResource(R.drawable.lock_record_member);
					lock_record_by_user_ll.setVisibility(View.VISIBLE);
					lock_record_all_ll.setVisibility(View.GONE);
					showRecordByUser();
				} else if (type == 1) {
					main_title
							.setBackgroundResource(R.drawable.lock_record_time);
					lock_record_by_user_ll.setVisibility(View.GONE);
					lock_record_all_ll.setVisibility(View.VISIBLE);
					showAllRecord();
				}
				break;
			default:
				break;
			}
		}

	};

}
