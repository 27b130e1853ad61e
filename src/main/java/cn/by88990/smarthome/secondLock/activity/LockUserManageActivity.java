/*
 * Lists the users of the lock passed in the "lock" extra and opens a detail screen for the tapped
 * user. On every resume it asks for the version of table 14 and gives the reply a 3-second window.
 * A reply in time is compared with the stored versions of tables 26, 28 and 18, and only the
 * tables whose version grew are read. When the read completes (event 255), the new versions are
 * saved and the list is rebuilt from the local database. Timeouts, errors and a missed window all
 * fall back to the stored list. Broadcasts on second_lock_user_list_action drive every step.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.secondLock.adapter.LockUserManageAdapter;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门锁用户管理界面
 * */
public class LockUserManageActivity extends Activity implements AdapterView.OnItemClickListener{
	private Context context;
	private TextView title_tv;
	private ImageButton right_tv;
	private int[] layouts = new int[] { R.id.background_ll };
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	private GridView user_gv ;
	private DeviceItem lock;
	private DcAction dcAction;
	private String deviceAddress;
	private Map<String, Object> map = new HashMap<String, Object>();
	private int action = 0X0010;// 发送zcl时所需参数，动作类型
	private int endPoint = 1;// 发送zcl时所需参数，终端节点
	private int callbackId = 0;// 发送zcl时所需参数，回调id
	private Dialog progDialog;// 操作提示
	private int deviceInfoNo ;//设备序列号
	private LockUserManageAdapter lockusermanageadaper ;
	/**
	 * The list the adapter shows; showLockUsers replaces it with the DAO result and passes the new
	 * list to the adapter.
	 */
	private List<LockUserBo> lockMemberList = new ArrayList<LockUserBo>() ;
	/**
	 * Maps a lock user id to that user's bound home-member record; the adapter and onItemClick
	 * both read it.
	 */
	private Map<Integer, LockUserBo> userInfo = new HashMap<Integer, LockUserBo>();
	private int operTimeoutMsg = -1 ;//操作超时
	
	private ReadTables readTables;
	
	private static final String TAG = "LockRecordShowActivity";
	private VersionDao versionDao;
	/**
	 * Table numbers, as decimal strings, whose version from the reply is newer than the stored
	 * one; the receiver fills it, and queryAllUsers and updVersions use it.
	 */
	private List<String> tableVersion = new ArrayList<String>();
	/**
	 * Versions parsed from the latest reply; they are written with updVersions only when event 255
	 * reports the read is done.
	 */
	private HashMap<Integer, Integer> newVersionMap;
	private HashMap<Integer, Integer> tables_map = new HashMap<Integer, Integer>();
	
	private LockUserDao lockUserDao ;
	/**
	 * The three tables whose stored versions the receiver compares; initObj sets them to 26, 28
	 * and 18.
	 */
	int[] tableNos = new int[3]; // 记录当前需要读取哪些表的版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.lock_user_manage);
		context = this;
		
		right_tv = (ImageButton) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);
		lock = (DeviceItem) getIntent().getSerializableExtra("lock");
		if (lock == null) {
			finish();
			return;
		}
		deviceAddress = lock.getExtAddr();
		endPoint = lock.getEndPoint();
		deviceInfoNo = lock.getDeviceNo();
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.second_lock_user_list_action);
		initObj();
		findView();
		// The dialog stays up until showLockUsers dismisses it; event 15 shows only a toast and
		// does not dismiss it.
		MyDialog.show(context, progDialog);
	}
	
	/**
	 * 查询门锁信息
	 */
	private void queryAllUsers() {
		// Converts the string table numbers to ints in the same order; for example ["26","18"]
		// becomes {26, 18}.
		int[] tables = new int[tableVersion.size()];
		int i=0;
		int k=0;
		for (i = 0 ; i< tableVersion.size();i++) {
			tables[k++] = Integer.parseInt(tableVersion.get(i));
		}
		// 读取版本号有更新的表
		readTables.read(tables,Constat.second_lock_user_list_action, 1); 
	}
	
	/**
	 * 读取表版本号
	 */
	public void readTableVersion() {
		// Reads the version of table 14 on a worker thread. It first arms message 10 for 3000 ms. A
		// version reply is taken only while message 10 is still pending, so a reply after 3 s is
		// ignored and the handler shows the local list.
		new Thread() {
			@Override
			public void run() {
				int[] tableNos = new int[] { 14 };
				// The window message is armed before the read is sent so it is already pending
				// when the reply is checked.
				mHandler.sendEmptyMessageDelayed(10, 3000);
				readTables.read(tableNos, Constat.second_lock_user_list_action,
						2);
			}
		}.start();
	}
	/**显示锁具使用人*/
	private void showLockUsers() {
		MyDialog.dismiss(progDialog, mHandler);// 关掉操作窗口
		
		// Both collections are cleared before reloading so users removed from the database drop
		// out of the grid.
		lockMemberList.clear();
		userInfo.clear();
		List<LockUserBo> lockUserList =lockUserDao.selAllbindHomeMembers(deviceInfoNo) ;
		if(lockUserList!=null&&lockUserList.size()>0){
			for (LockUserBo lockUserBo : lockUserList) {
				// userInfo is keyed by lock user id and cleared on each load. A later record with the
				// same id replaces the earlier one.
				userInfo.put(lockUserBo.getLockUserId(), lockUserBo) ;
			}
		}
		// The array becomes {0, 1} and is passed with the device number to selAllUsers.
		int[] types = new int[2] ;
		types[1] = 1 ;
		lockMemberList = lockUserDao.selAllUsers(deviceInfoNo,types) ;
		// The adapter receives the new list object and the refilled map together, so rows and
		// bound-member data stay in step.
		lockusermanageadaper.resfreshList(lockMemberList,userInfo);
	}

	private void initObj() {
		dcAction = new DcAction(context);
		lockUserDao = new LockUserDao(context);
		readTables = new ReadTables(context);
		progDialog = MyDialog.getMyDialog(context);
		versionDao = new VersionDao(context);			
		tableNos[0] = 26;
		tableNos[1] = 28;
		tableNos[2] = 18;
	}

	/**
	 * 绑定控件
	 */
	private void findView() {
		right_tv = (ImageButton) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.lock_usermanage_show);
		user_gv = (GridView) findViewById(R.id.user_gv) ;
		lockusermanageadaper = new LockUserManageAdapter(this, lockMemberList, userInfo) ;
		user_gv.setOnItemClickListener(this);
		user_gv.setAdapter(lockusermanageadaper);
	}

	@Override
	protected void onResume() {
		super.onResume();
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		BoYunApplication.getInstance().setActivityFlag(175);
		// Running the check on every resume refreshes the list after returning from the user
		// detail screen.
		readTableVersion();
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		if (readTables != null) {
			readTables.mFinish();
			// Nulled after mFinish so later code sees no live table reader.
			readTables = null;
		}
		if (dcAction != null) dcAction.mFinish();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			int type = intent.getIntExtra("type", -1);
			byte[] buf = intent.getByteArrayExtra("receData") ;
			LogUtil.i(TAG, "onReceive()-灯光接收到广播flag[" + flag + "],event["
					+ event + "]");
			if(flag==-3){
				BroadcastUtil.unregisterBroadcast(receiver, context);
				finish();
			}else if (flag == 10002
					&& buf == null) {
				switch (event) {
				case 15:
					ToastUtil.show(context, R.string.host_off_line, 1);
					break;
				
				case 10:
					String msg = context.getString(R.string.timeOut_error)
							+ "[" + 10 + "]";
					ToastUtil.show(context, msg, 1);
					mHandler.removeMessages(operTimeoutMsg);// 取消超时消息
					showLockUsers() ;
					break;
				
				case 255:
					mHandler.removeMessages(operTimeoutMsg);// 取消超时消息
					// Saves the versions from the reply only after the tables were read, then
					// shows the refreshed rows.
					versionDao.updVersions(tableVersion, newVersionMap);
					showLockUsers() ;
					break;
				default:
					// Any other status event toasts a system error and still falls back to the
					// local list.
					String textE = context.getString(R.string.system_error)
							+ "[rt-default]";
					ToastUtil.show(context, textE, 1);
					showLockUsers() ;
					break;
				}
			} else if (buf != null
					&& mHandler
							.hasMessages(10)
					&& 10002 == flag) {// 读取门锁列表表版本号（更新版本号）
				mHandler.removeMessages(10);
                // Seeds the three tracked table numbers at 0 before the reply buffer is parsed
                // into versions.
                HashMap<Integer, Integer> tableVersion_map = new HashMap<Integer, Integer>();
				tableVersion_map.put(26,0);
				tableVersion_map.put(28, 0) ;
				tableVersion_map.put(18, 0) ;
				HashMap<Integer, Integer> resultMap = newVersionMap = DealResultUtil
						.progressVersionBuf(tableVersion_map, buf);
				tables_map.clear();
				tableVersion.clear();
				// Loads the stored versions of tables 26, 28 and 18 into tables_map.
				versionDao.selOldVersions(tables_map, tableNos);
				// A table with no stored version stays at -1, so a server version of 0 still
				// counts as newer and the table is read.
				int bindVersion = -1;
				int lockUserVersion = -1;
				int familyVersion = -1;
				Integer lockBind = tables_map.get(26);
				if (lockBind != null) {
					bindVersion = lockBind;
				}
				int newbindVersion = -1;
				if (resultMap != null
						&& resultMap.get(26) != null) {
					newbindVersion = resultMap
							.get(26);
				}

				// For example, stored 5 and new 6 adds "26", while stored 5 and new 5 adds
				// nothing; tables 28 and 18 follow the same rule.
				if (newbindVersion > bindVersion) {
					tableVersion.add(String
							.valueOf(26));
				}
				Integer lockuserV = tables_map.get(28);
				if (lockuserV != null) {
					lockUserVersion = lockuserV;
				}
				int newlockUserVersion = -1;
				if (resultMap != null
						&& resultMap
								.get(28) != null) {
					newlockUserVersion = resultMap
							.get(28);
				}

				if (newlockUserVersion > lockUserVersion) {
					tableVersion.add(String.valueOf(28));
				}
				Integer famliyV = tables_map.get(18);
				if (famliyV != null) {
					familyVersion = famliyV;
				}
				int newfamVersion = -1;
				if (resultMap != null
						&& resultMap.get(18) != null) {
					newfamVersion = resultMap
							.get(18);
				}
				if (newfamVersion > familyVersion) {
					tableVersion.add(String.valueOf(18));
				}
				// When no table grew, the list is shown from local data without reading anything.
				if (tableVersion.size() > 0) {// 需查询的表
					queryAllUsers() ;
				} else {
					showLockUsers() ;
				}
			} else if(event== 265&&7==type){
				readTableVersion() ;
			}
		}

	};
	
	/**
	 * Only message 10 is handled. It shows the local list when the version reply missed its 3 s
	 * window.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what==10){
    			showLockUsers() ;
    		}
    	}
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(LockUserManageActivity.this,
				LockUserDisplayActivity.class);
		// The adapter stores each row's user record on its view under R.id.tag_room.
		LockUserBo currentMemberBo = (LockUserBo) view.getTag(R.id.tag_room);
		intent.putExtra("lock", lock);
		// The flag is set to 0 when the user has an entry in userInfo, and that entry's sex is
		// then copied onto the record being passed; otherwise the flag stays 1.
		int isBindHomeMember = 1 ;
		if(userInfo!=null&&userInfo.get(currentMemberBo.getLockUserId())!=null){
			isBindHomeMember = 0 ;
			currentMemberBo.setFamilyMemberSex(userInfo.get(currentMemberBo.getLockUserId()).getFamilyMemberSex());
		}
		intent.putExtra("lockMember", currentMemberBo);
		intent.putExtra("isBindHomeMember", isBindHomeMember);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
