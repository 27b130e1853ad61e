/*
 * Edits one provisional (temporary) lock user of a second-generation lock: it loads the user from
 * the local database, lets the user change the name, allowed use count and expiry minute, and can
 * delete the user. On start it asks the gateway for table versions; the broadcast receiver
 * compares them with the local versions in VersionDao and either re-reads tables 26 and 28 or
 * shows local data, with a 3-second fallback through mHandler message 10. Saving sends a ZCL
 * command to the lock, and the lock's answer arrives in operLock. On success, doUserBind writes
 * the name binding to table 26 through tableOperate, whose onResult hands the outcome to
 * proTmResult, which mirrors it in LockUserMemberBindDao and closes the screen. Deleting follows
 * the same chain with command 4 and doUserDel, and isDelete/isEdit carry the chosen branch between
 * these asynchronous steps.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.secondLock.bo.LockUserBo;
import cn.by88990.smarthome.secondLock.bo.LockUserMemberBindBo;
import cn.by88990.smarthome.secondLock.dao.LockUserDao;
import cn.by88990.smarthome.secondLock.dao.LockUserMemberBindDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.ScreenInfo;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;
import cn.by88990.smarthome.wheel.callout.NumericWheelAdapter;
import cn.by88990.smarthome.wheel.callout.OnWheelChangedListener;
import cn.by88990.smarthome.wheel.callout.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 门锁用户详情
 */
public class EditProvisionalUserActivity extends Activity implements View.OnClickListener,
		SecondLockCallback.onLockOperCompletedListener
{

	private static final String TAG = "EditProvisionalUserActivity";
	private Context context;
	/**
	 * View ids whose LinearLayouts get the current skin applied in onResume.
	 */
	private int[] layouts = new int[] {
		R.id.background_ll
	};
	private LinearLayout[] layout;
	
	private ScreenInfo screenInfo;
	private Dialog progDialog; //执行中的旋转框
	private SkinSettingManager mSettingManager;
	
	
	/**
	 * Lock passed in the intent; when present, it supplies deviceAddress, endPoint and
	 * deviceInfoNo, and endPoint keeps 1 otherwise.
	 */
	private DeviceItem lock;
	private String deviceAddress;
	private int endPoint = 1;
	
	private ZCLAction zclAction;
	private DcAction dcAction;
	
	private Button save_provisionaluser_btn;
	private Button delete_member_btn;
	private Button modify_provisionaluser_pwd_btn;
	private EditText provisional_user_name_tv;
	private TextView provision_user_index_tv;
	private EditText provisional_lock_time_tv;
	private TextView provisional_invalid_date_tv;
	/**
	 * Values loaded by showProvisionalUser; they are written here but not read back in this class.
	 */
	private String oldName;
	private String oldInvalidDate;
	private String oldUserTime;
	
	private ImageView img_no;
	
	private int phonewidth;
	private int phoneheight;
	private int calendarw;
	private int calendarh;
	
	/**
	 * Null until showProvisionalUser finds the user; deleteLockUser refuses to send anything while
	 * it is null.
	 */
	private LockUserBo lockMember = null;
	
	private TextView title_tv;
	private int deviceInfoNo;
	
	/**
	 * -1 means no user has been loaded yet; doUserBind and doUserDel do nothing while it stays -1.
	 */
	private int bindNo = -1;
	
	private LockUserDao lockUserDao;
	private LockUserMemberBindBo lockUserMemberBindBo;
	private LockUserMemberBindDao lockUserMemberBindDao;
	private int lockerIndex;
	/**
	 * Set just before a command is sent, so proTmResult knows whether a table success means delete
	 * rather than insert or update.
	 */
	private boolean isDelete = false;
	/**
	 * Decided in doUserBind: true when a binding row already exists for this lock user (update),
	 * false when a new row is created (insert).
	 */
	private boolean isEdit = true;
	private int newYear;
	private int newMonth;
	private int newDay;
	private int newHour;
	private int newMin;
	
	/**
	 * Allows exactly one retry in proReadTable: the first 255 result takes a fresh bind number and
	 * writes again, and a second one reports failure.
	 */
	private boolean secondDone = false;
	/**
	 * Filled with 26 and 28 by initObj; used both to look up local versions and as the tables
	 * re-read by queryProvisionalUser.
	 */
	int[] tableNos = new int[2];
	private VersionDao versionDao;
	/**
	 * Table numbers, as strings, whose gateway version is newer than the local one; rebuilt on
	 * each version reply.
	 */
	private List<String> tableVersion = new ArrayList<String>();
	private ReadTables readTables;
	/**
	 * Local versions keyed by table number, refilled from VersionDao on each version reply.
	 */
	private HashMap<Integer, Integer> tables_map = new HashMap<Integer, Integer>();
	private String newBirthday;
	private View user_delete_confirm_view;
	private PopupWindow popupWindow;
	
	/**
	 * Receives table write and read outcomes: flag 132 is a table write result, and flag 10002 is
	 * a data sync result.
	 */
	private TableOperate tableOperate = new TableOperate(this)
	{
		@Override
		public void onResult(String actionType, int flag, int result)
		{
			LogUtil.i(TAG, "onResult()-actionType[" + actionType + "],flag[" + flag + "],result[" + result + "]");
			// The handlers run on this new thread, not the UI thread; proTmResult and proReadTable
			// pass mHandler to their dialog and toast calls.
			new Thread()
			{
				@Override
				public void run()
				{
					if (flag == 132)
					{
						proTmResult(result);
					}
					else if (flag == 10002)
					{
						LogUtil.d(TAG, "onResult()-数据同步结果");
						proReadTable(result);
					}
				};
			}.start();

		}
	};
	private int whatpop = -1;
	/** 超时信息 */
	private int operTimeoutMsg = -2;
	/** 超时时间 */
	private int operTime = 8000;
	
	/**
	 * Command code handed to getSecondDoorZCL: 20 for saving the user, 4 for deleting; operLock
	 * matches on the same codes.
	 */
	private int action = 16;
	private int callbackId = 0;
	/**
	 * Parameter map for the ZCL builder, cleared before each command so keys from a save never
	 * leak into a delete.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	
	/**
	 * Registered in onCreate for second_lock_provisional_user_set_action; handles app shutdown,
	 * sync failures, table version replies and a re-sync trigger.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			int type = intent.getIntExtra("type", -1);
			byte[] buf = intent.getByteArrayExtra("receData");
			LogUtil.i(TAG, "onReceive()-灯光接收到广播flag[" + flag + "],event[" + event + "]");
			// -3 asks every screen to close; unregistering first keeps later broadcasts from
			// reaching a finishing activity.
			if(flag == -3)//finish应用
			{
				BroadcastUtil.unregisterBroadcast(receiver, context);
				finish();
				
			}
			else if (flag == 10002 && buf == null) //同步失败
			{
				// Event 10 is a timeout, 15 means the host is offline, and 255 falls back to
				// whatever is already stored locally.
				switch (event)
				{
				case 10:
					String text = context.getString(R.string.timeOut_error);//获取失败结束提示
					text += "[" + 10 + "]";
					
					ToastUtil.show(context, text, 1);
					break;
				case 15:
					ToastUtil.show(context, R.string.host_off_line, 1);
					break;
				case 255:
					showProvisionalUser();
					break;
				default:
					String textE = context.getString(R.string.system_error);//获取失败结束提示
					textE += "[rt-default]";
					ToastUtil.show(context, textE, 1);
					break;
				}
			}else if (buf != null && mHandler.hasMessages(10) && 10002 == flag)  //读表指令，判断flag为10002
			{
				// The reply is accepted only while the 3-second fallback is still pending;
				// removing it stops handleMessage from also showing the user.
				mHandler.removeMessages(10);
				// Asks the parser for versions of tables 26, 28 and 18; only 26 and 28 are
				// compared below.
				HashMap<Integer, Integer> tableVersion_map = new HashMap<Integer, Integer>();
				tableVersion_map.put(26, 0);
				tableVersion_map.put(28, 0);
				tableVersion_map.put(18, 0);
				HashMap<Integer, Integer> resultMap = DealResultUtil.progressVersionBuf(tableVersion_map, buf);
				tables_map.clear();
				tableVersion.clear();
				versionDao.selOldVersions(tables_map, tableNos);
				Integer bindVersion_int = tables_map.get(26);
				// Missing versions count as -1 on both sides, so a table absent locally but
				// reported by the gateway (version 0 or more) is re-read, while one absent on both
				// sides is not.
				int oldBindVersion = -1;
				if (bindVersion_int != null)
				{
					oldBindVersion = bindVersion_int;
				}
				int newBindVersion = -1;
				if(resultMap != null)
				{
					if (resultMap.get(26) != null)
					{
						newBindVersion = resultMap.get(26);
					}
				}
				// For example, local 3 and remote 5 queue table 26 for re-reading; equal versions
				// leave it out.
				if (newBindVersion > oldBindVersion)
				{
					tableVersion.add("26");
				}
				
				Integer lockUserVersion_int = tables_map.get(28);
				int oldLockUserVersion = -1;
				if (lockUserVersion_int != null)
				{
					oldLockUserVersion = lockUserVersion_int;
				}
				int newLockUserVersion = -1;
				if(resultMap != null)
				{
					if (resultMap.get(28) != null)
					{
						newLockUserVersion = resultMap.get(28);
					}
				}
				if (newLockUserVersion > oldLockUserVersion)
				{
					tableVersion.add("28");
				}
				// Any newer table triggers a re-read; otherwise local data is current and is shown
				// at once.
				if (tableVersion.size() > 0)
				{
					queryProvisionalUser();
				}
				else
				{
					showProvisionalUser();
				}
			}
			else if (event == 265 && type == 7)
			{
				// Event 265 with type 7 starts the version check again, so the screen refreshes
				// after the lock data changes.
				readTableVersion();
			}
			
		}
	};
	/**读表任务*/
	public void readTableVersion()
	{
		// Arms the 3-second fallback before sending the read, so a reply that arrives quickly
		// still finds message 10 pending in the receiver.
		Thread thread = new Thread(){
			@Override
			public void run() {
				
				int[] tableNos = { 14 };
				mHandler.sendEmptyMessageDelayed(10, 3000);
				
				// Mode 2 reads table 14, the version table; its reply comes back as a flag 10002
				// broadcast with a receData buffer.
				readTables.read(tableNos, Constat.second_lock_provisional_user_set_action, 2);
			};
		};
		thread.start();
	}
	
	private void queryProvisionalUser()
	{
		int[] tables = new int[tableVersion.size()];
		for (int k = 0; k < tableVersion.size(); k++)
		{
			tables[k] = Integer.parseInt(tableVersion.get(k));
		}
		// Mode 1 re-reads the tables in tableNos (26 and 28); a failed sync comes back through the
		// receiver's flag 10002 branch, where event 255 shows local data.
		readTables.read(tableNos, Constat.second_lock_provisional_user_set_action, 1); //读表指令
	}
	
	
	private void doUserBind()
	{
		// A binding is only written once showProvisionalUser has loaded the lock user and its bind
		// number.
		if (bindNo != -1)
		{
			// A binding row is looked up by device and lock user index, not by bindNo, so a user
			// whose row is missing gets a new one.
			lockUserMemberBindBo = lockUserMemberBindDao.selLockUserMemberBind(deviceInfoNo, lockerIndex);
			if (lockUserMemberBindBo == null)
			{
				isEdit = false;
				lockUserMemberBindBo = new LockUserMemberBindBo();
				List<Integer> bindNoList = lockUserMemberBindDao.selAllLockUserMemberNos();
				// This local bindNo shadows the field, so the field keeps the lock user's value;
				// the new row gets the index StringUtil.getAvailableIndex picks from the numbers
				// already used.
				int bindNo = StringUtil.getAvailableIndex(bindNoList);
				lockUserMemberBindBo.setBindNo(bindNo);
			}
			else
			{
				isEdit = true;
				lockUserMemberBindBo.setBindNo(bindNo);
			}
			lockUserMemberBindBo.setDeviceNo(deviceInfoNo);
			lockUserMemberBindBo.setLockerIndex(lockerIndex);
			// Member index 0: the binding stores only the typed name, not a link to a family
			// member.
			lockUserMemberBindBo.setMemberIndex(0);
			String name = provisional_user_name_tv.getText().toString();
			lockUserMemberBindBo.setName(name);
			
			// The background step does nothing; onPostExecute runs the vibration and table write
			// on the UI thread.
			new AsyncTask<Void, Void, Integer>()
			{

				@Override
				protected Integer doInBackground(Void... arg0)
				{
					return 0;
				}

				@Override
				protected void onPostExecute(Integer result)
				{
					VibratorUtil.setVirbrator(context);
					// Table 26 with mode 1 for an existing row or 0 for a new one; proTmResult
					// later applies the matching update or insert locally.
					tableOperate.tableManage(lockUserMemberBindBo, 26, isEdit ? 1 : 0,
							Constat.second_lock_provisional_user_set_action);
				}
			}.execute();
		}
	}
	
	private void doUserDel()
	{
		if (bindNo != -1)
		{
			new AsyncTask<Void, Void, Integer>()
			{
				@Override
				protected Integer doInBackground(Void... arg0)
				{
					return 0;
				}
				
				@Override
				protected void onPostExecute(Integer result)
				{
					VibratorUtil.setVirbrator(context);
					// Mode 2 removes binding bindNo from table 26; with isDelete set, proTmResult
					// then deletes the same row locally.
					tableOperate.tableManage(Integer.valueOf(bindNo),
							26, 2,
							Constat.second_lock_provisional_user_set_action);
				}
			}.execute();
		}
	}

	/**成员表读写回调*/
	private void proTmResult(int result)
	{
		// Any table result ends the wait, so the 8-second operation timeout is cancelled before
		// the result is examined.
		MyDialog.dismiss(progDialog, mHandler);
		mHandler.removeMessages(operTimeoutMsg);
		if (result == 0)
		{	
			MyDialog.dismiss(progDialog, mHandler);
			// The local row changes only after the gateway confirms, keeping the local table in
			// step with table 26.
			if (isDelete)
			{
				lockUserMemberBindDao.delLockUserMemberBindBoById(bindNo);
			}
			else if(isEdit)
			{
				lockUserMemberBindDao.updLockUserMemberBindBo(lockUserMemberBindBo);
			}
			else
			{
				lockUserMemberBindDao.insLockUserMemberBindBo(lockUserMemberBindBo);
			}
			ToastUtil.show(context, mHandler, R.string.success, Toast.LENGTH_SHORT);
			finish();
		}
		else if (result == 250)
		{
			// Result 250 is also reported as success, and the row named by lockUserMemberBindBo is
			// removed locally.
			lockUserMemberBindDao.delLockUserMemberBindBoById(lockUserMemberBindBo.getBindNo());
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(context, mHandler, R.string.success, Toast.LENGTH_SHORT);
			finish();
		}
		else if (result == 256) //读写表结果超时
		{
			ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
		}
		else  //读写表失败
		{
			String t = context.getString(R.string.fail);
			// The code is shown in hex: result 18 gives "[0x12]".
			t += "[0x" + Integer.toHexString(result) + "]";
			ToastUtil.show(context, mHandler, t, 1);
		}
	}

	/**执行读表回调*/
	private void proReadTable(int result)
	{
		// Outcome of the table read or write that tableOperate reports with flag 10002.
		switch (result)
		{
		case 10:
			LogUtil.e(TAG, "receive()-数据同步超时");
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
			break;
		case 255:
			// The retry reuses lockUserMemberBindBo, so it needs the object doUserBind built.
			if(secondDone)
			{
				MyDialog.dismiss(progDialog, mHandler);
				ToastUtil.show(context, mHandler, R.string.fail, 1);
			}
			else
			{
				secondDone = true;
				List<Integer> bindNoList = lockUserMemberBindDao.selAllLockUserMemberNos();
				// Picks an unused bind number from the local list before writing the row again as
				// a new insert (mode 0).
				int bindNo = StringUtil.getAvailableIndex(bindNoList);
				lockUserMemberBindBo.setBindNo(bindNo);
				tableOperate.tableManage(lockUserMemberBindBo, 26, 0, Constat.second_lock_provisional_user_set_action);
			}
			break;
		default:
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(context, mHandler, R.string.fail, 1);
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//皮肤更换
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++)
		{
			layout[i] = (LinearLayout)findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		
		// Marks this screen as active and registers for lock operation results; onDestroy clears
		// the listener again.
		BoYunApplication.getInstance().setActivityFlag(178);
		SecondLockCallback.setLockOperCompletedListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.editprovisionaluser);
		screenInfo = new ScreenInfo(this);
		Intent intent = getIntent();
		// lockerIndex is -1 when the caller did not pass one.
		lock = (DeviceItem)intent.getSerializableExtra("lock");
		lockerIndex = intent.getIntExtra("lockerIndex", -1);
		
		context = this;
		if (lock != null)
		{
			deviceAddress = lock.getExtAddr();
			endPoint = lock.getEndPoint();
			deviceInfoNo = lock.getDeviceNo();
		}
		
		// Must be registered before readTableVersion runs, or the version reply would be missed.
		BroadcastUtil.recBroadcast(receiver, context, Constat.second_lock_provisional_user_set_action);
		
		phonewidth = PhoneTool.getViewWandH(this)[0];
		phoneheight = PhoneTool.getViewWandH(this)[1];
		
		// Scales the calendar icon to screen height: 1920 px gives 125×100, and 1280 px gives
		// 83×66 after integer division.
		calendarw = phoneheight * 125 / 1920;
		calendarh = phoneheight * 100 / 1920;
		
		initObj();
		findView();
		// The progress dialog stays up until showProvisionalUser runs, either from the version
		// check or from the 3-second fallback.
		MyDialog.show(context, progDialog); //显示操作中框
		readTableVersion();//读取表格版本
	}

	private void findView()
	{
		title_tv = (TextView)findViewById(R.id.title_tv);
		provisional_user_name_tv = (EditText)findViewById(R.id.provisional_user_name_tv);
		provisional_lock_time_tv = (EditText)findViewById(R.id.provisional_lock_time_tv);
		provisional_invalid_date_tv = (TextView)findViewById(R.id.provisional_invalid_date_tv);
		provisional_invalid_date_tv.setOnClickListener(this);
		provision_user_index_tv = (TextView) findViewById(R.id.provision_user_index_tv);
		//失效日期右侧的日历图标
		Drawable birthday_tvdrawable = getResources().getDrawable(R.drawable.calendar_icon);
		// Compound drawables need explicit bounds; without setBounds the icon would not be drawn.
		birthday_tvdrawable.setBounds(0, 0, calendarw, calendarh);
		provisional_invalid_date_tv.setCompoundDrawables(null, null, birthday_tvdrawable, null);
		
		save_provisionaluser_btn = (Button)findViewById(R.id.save_provisionaluser_btn);
		delete_member_btn = (Button)findViewById(R.id.delete_member_btn);
		modify_provisionaluser_pwd_btn = (Button) findViewById(R.id.modify_provisionaluser_pwd_btn);
		
		save_provisionaluser_btn.setOnClickListener(this);
		//重置临时用户密码
		modify_provisionaluser_pwd_btn.setOnClickListener(this);
		//删除临时用户
		delete_member_btn.setOnClickListener(this);
		// Delete is always available here, since this screen only edits an existing user.
		delete_member_btn.setVisibility(View.VISIBLE);
		
		title_tv.setText(R.string.edit_provisional_user);
		
		img_no = (ImageView)findViewById(R.id.img_no);
	}

	/**显示临时用户信息*/
	private void showProvisionalUser()
	{
		MyDialog.dismiss(progDialog);
		// Type 2 selects provisional users; finish() below closes the screen when no such user
		// exists for this lock index.
		lockMember = lockUserDao.selLockUserById(deviceInfoNo, lockerIndex, 2);
		if (lockMember != null)
		{
			MyDialog.dismiss(progDialog);
			bindNo = lockMember.getBindNo();
			long endTime = lockMember.getEndTime();
			// End time is stored in seconds, hence ×1000; the first 16 characters are the same
			// width getTimeStr produces and that chooseBirthDay reads by fixed position.
			String invalidDateStr = DateUtil.millisecondToDateStr(endTime * 1000).substring(0, 16);
			if (invalidDateStr != null)
			{
				oldInvalidDate = invalidDateStr;
				provisional_invalid_date_tv.setText(invalidDateStr);
			}
			
			
			String name = lockMember.getFamilyMemberName();
			// A stored name means a binding exists, which the bound image reflects.
			if (name != null)
			{
				oldName = name;
				provisional_user_name_tv.setText(name);
				img_no.setImageResource(R.drawable.lock_user_bind_bg);
			}
			else
			{
				img_no.setImageResource(R.drawable.lock_user_unbind_bg);
			}
			
			oldUserTime = lockMember.getRemainTime() + "";
			provisional_lock_time_tv.setText(lockMember.getRemainTime() + "");
			
			String lockerIndexVal = "";
			// Pads the lock user id to three digits: 5 gives "005" and 12 gives "012".
			if(lockMember.getLockUserId() < 10)//编号小于10前面补0
			{
				lockerIndexVal = "00" + lockMember.getLockUserId();
			}
			else
			{
				lockerIndexVal = "0" + lockMember.getLockUserId();
			}
			
			provision_user_index_tv.setText(lockerIndexVal);
			
		}
		else
		{
			finish();
		}
	}
	
	private void initObj()
	{
		dcAction = new DcAction(context);
		zclAction = new ZCLAction(context);
		progDialog = MyDialog.getMyDialog(context);
		lockUserMemberBindDao = new LockUserMemberBindDao(context);
		readTables = new ReadTables(context);
		versionDao = new VersionDao(context);
		lockUserDao = new LockUserDao(context);
		
		// These two tables hold the name bindings (26) and the lock users (28) this screen shows.
		tableNos[0] = 26;
		tableNos[1] = 28;
	}

	public void back(View view)
	{
		doback();
	}

	private void doback()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver and clears the static listener, so later broadcasts and lock
		// callbacks cannot reach this destroyed activity.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		MyDialog.dismiss(progDialog);
		AppManager.getAppManager().finishActivity(this);
		SecondLockCallback.setLockOperCompletedListener(null);
		// 不再接收之后别的界面的写表、读表结果
		tableOperate.mFinish();
		System.gc();

	}

	/**点击事件*/
	@Override
	public void onClick(View v)
	{
		// Clicks open the expiry picker, save, open the password reset screen, or ask before
		// deleting.
		switch (v.getId())
		{
		
		case R.id.provisional_invalid_date_tv:
			chooseBirthDay();
			break;
			
		case R.id.save_provisionaluser_btn:
			saveProvisionalUser();
			break;
			//重置临时用户密码
		case R.id.modify_provisionaluser_pwd_btn:
			// The reset screen gets the same lock and lock user index this screen was opened with.
			Intent intent = new Intent(this, provisionalResetPwdActivity.class);
			intent.putExtra("lock", lock);
			intent.putExtra("lockerIndex", lockerIndex);
			startActivity(intent);
			break;
			//删除临时用户
		case R.id.delete_member_btn:
			showLockUserDelPop();
			break;

		default:
			break;
		}
	}

	/**删除存在的临时用户弹出框*/
	private void showLockUserDelPop()
	{
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// A fresh confirmation view is inflated on each tap; popupWindow is replaced, and the
		// dismiss handlers null it.
		user_delete_confirm_view = mLayoutInflater.inflate(R.layout.lock_user_delete_confirm, null);
		Button user_delete_cancel = (Button) user_delete_confirm_view.findViewById(R.id.do_user_delete_cancle);
		TextView lock_user_delete_show_tv = (TextView) user_delete_confirm_view.findViewById(R.id.lock_user_delete_show_tv);
		lock_user_delete_show_tv.setText(R.string.lock_user_delete_confirm);
		user_delete_cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				PopupWindowUtil.disPopup(popupWindow);
				popupWindow = null;
			}
		});
		Button do_user_delete_ok = (Button) user_delete_confirm_view.findViewById(R.id.do_user_delete_ok);
		do_user_delete_ok.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				PopupWindowUtil.disPopup(popupWindow);
				popupWindow = null;
				// Delete starts only after the popup is closed, so the progress dialog is not
				// hidden behind it.
				deleteLockUser();
			}
		});
		// A full-screen transparent popup that covers the screen while the question is shown.
		popupWindow = new PopupWindow(user_delete_confirm_view, 
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(user_delete_confirm_view, Gravity.CENTER, 0, 0);
	}
	

	
	private void chooseBirthDay()
	{
		LayoutInflater mli = LayoutInflater.from(context);
        View view = mli.inflate(R.layout.lock_provision_day_pop, null);
        // Drops any earlier popup reference; the new one is the only one the confirm and cancel
        // handlers dismiss.
        popupWindow = null;
        popupWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent), 2);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(false);
        
        ImageView setBirthdayConfirm = (ImageView)view.findViewById(R.id.setBirthdayConfirm);
        setBirthdayConfirm.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The field gets only the string the wheels last built; nothing is sent until save
				// is pressed.
				provisional_invalid_date_tv.setText(newBirthday);
				provisional_invalid_date_tv.setTextColor(getResources().getColor(R.color.black));
				popupWindow.dismiss();
			}
		});
        
        //取消
        ImageView birthday_pop_cancel = (ImageView)view.findViewById(R.id.birthday_pop_cancel);
        birthday_pop_cancel.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});
        
        //标题设置
        TextView birthday_pop_title = (TextView)view.findViewById(R.id.birthday_pop_title);
        birthday_pop_title.setText(R.string.lock_invalid_date);
        
        final WheelView min_wv = (WheelView)view.findViewById(R.id.min_wv);
        min_wv.setVisibleItems(3);
        min_wv.setCyclic(true);
        min_wv.setLabel(getResources().getString(R.string.min));
        // Each wheel index maps to a value: minute and hour are the index itself, day and month
        // are index + 1, and year is index + 1900.
        min_wv.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
        min_wv.TEXT_SIZE = screenInfo.getHeight()*3/100;
        
        final WheelView hour_wv = (WheelView)view.findViewById(R.id.hour_wv);
        hour_wv.setVisibleItems(3);
        hour_wv.setCyclic(true);
        hour_wv.setLabel(getResources().getString(R.string.hour));
        hour_wv.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
        hour_wv.TEXT_SIZE = screenInfo.getHeight()*3/100;
        
        final WheelView day_wv = (WheelView)view.findViewById(R.id.day_wv);
        day_wv.setVisibleItems(3);
        day_wv.setCyclic(true);
        day_wv.setLabel(getResources().getString(R.string.day));
        Calendar cal = Calendar.getInstance();
		// The day wheel starts with the current month's length; year and month changes rebuild it
		// for the chosen month.
		int DAY = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        day_wv.setAdapter(new NumericWheelAdapter(1, DAY,"%02d"));
        day_wv.TEXT_SIZE = screenInfo.getHeight()*3/100;
        
        final WheelView month_wv = (WheelView)view.findViewById(R.id.mongth_wv);
        month_wv.setVisibleItems(3);
        month_wv.setCyclic(true);
        month_wv.setLabel(getResources().getString(R.string.month));
        month_wv.setAdapter(new NumericWheelAdapter(1, 12,"%02d"));
        month_wv.TEXT_SIZE = screenInfo.getHeight()*3/100;
        
        final WheelView year_wv = (WheelView)view.findViewById(R.id.year_wv);
        year_wv.setVisibleItems(3);
        year_wv.setLabel(getResources().getString(R.string.year));
        year_wv.setCyclic(false);
        // Year index 0 is 1900; the upper bound is 1900 + DateUtil.getYear().
        year_wv.setAdapter(new NumericWheelAdapter(1900, 1900+DateUtil.getYear()));
        newBirthday = getTimeStr(1900+DateUtil.getYear(), 1, 1, 0, 0);
        year_wv.TEXT_SIZE = screenInfo.getHeight()*3/100;
        // Each listener reads the other wheels again and rebuilds newBirthday, so the result
        // always reflects all five wheels.
        year_wv.addChangingListener(new OnWheelChangedListener()
        {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				newYear = newValue + 1900;
				newMonth = month_wv.getCurrentItem() + 1;
				// Rebuilding the day range for the new month and then resetting to the first day
				// keeps an out-of-range day from staying selected.
				day_wv.setAdapter(new NumericWheelAdapter(1,DateUtil.getDay(newValue + 1900, newMonth),"%02d"));
			 	day_wv.setCurrentItem(0);
				newDay = day_wv.getCurrentItem() + 1;
				newHour = hour_wv.getCurrentItem();
				newMin = min_wv.getCurrentItem();
				newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});
        month_wv.addChangingListener(new OnWheelChangedListener()
        {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				newMonth = newValue + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				day_wv.setAdapter(new NumericWheelAdapter(1,DateUtil.getDay(newYear, newValue + 1),"%02d"));
			 	day_wv.setCurrentItem(0);
				newDay = day_wv.getCurrentItem() + 1;
				newHour = hour_wv.getCurrentItem();
				newMin = min_wv.getCurrentItem();
				newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});
        // A day change keeps the month range as it is and only updates the day part of the string.
        day_wv.addChangingListener(new OnWheelChangedListener()
        {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				newDay = newValue + 1;
				newMonth = month_wv.getCurrentItem() + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				newHour = hour_wv.getCurrentItem();
				newMin = min_wv.getCurrentItem();
				newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});
        // Hour and minute changes reuse the stored newDay instead of reading the day wheel.
        hour_wv.addChangingListener(new OnWheelChangedListener()
        {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				newHour = newValue;
				newMonth = month_wv.getCurrentItem() + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				newHour = hour_wv.getCurrentItem();
				newMin = min_wv.getCurrentItem();
				newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});
        min_wv.addChangingListener(new OnWheelChangedListener()
        {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				newMin = newValue;
				newMonth = month_wv.getCurrentItem() + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				newHour = hour_wv.getCurrentItem();
				newMin = min_wv.getCurrentItem();
				newBirthday = getTimeStr(newYear, newMonth, newDay, newHour, newMin);
			}
		});
        
        // Pre-fills the wheels from fixed positions: characters 0–4 are the year, 5–7 the month,
        // 8–10 the day, 11–13 the hour and 14–16 the minute.
        String birthdays = provisional_invalid_date_tv.getText().toString().trim();
        if (birthdays != null && birthdays.length() != 0)
        {
        	newBirthday = birthdays;
        	year_wv.setCurrentItem(Integer.valueOf(birthdays.substring(0, 4)) - 1900);
            month_wv.setCurrentItem(Integer.valueOf(birthdays.substring(5, 7))-1);
            day_wv.setCurrentItem(Integer.valueOf(birthdays.substring(8, 10))-1);
            hour_wv.setCurrentItem(Integer.valueOf(birthdays.substring(11, 13)));
            min_wv.setCurrentItem(Integer.valueOf(birthdays.substring(14, 16)));
        }
        else
        {
        	// With no date shown yet, the wheels start at the current time, and the same fixed
        	// positions are read from a formatted string.
        	Date date=new Date();//取时间
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	newBirthday = simpleDateFormat.format(date);
        	year_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(0, 4)) - 1900);
            month_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(5, 7))-1);
            day_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(8, 10))-1);
            hour_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(11, 13)));
            min_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(14, 16)));
        }
	}
	
	/**
	 * Zero-pads month, day, hour and minute to two digits; month 3, day 7, hour 9 and minute 5
	 * give "-03-07 09:05" after the year.
	 */
	private String getTimeStr(final int year ,final int month ,final int day , final int hour , final int min){
		String mon = ""+month;
		String d = ""+day;
		String h = ""+hour;
		String m = ""+min;
		
		if(month < 10){
			mon = "0"+month;
		}
		
		if(day < 10){
			d = "0"+day;
		}
		
		if(hour < 10){
			h = "0"+hour;
		}
		
		if(min < 10){
			m = "0"+min;
		}
		
		return year+"-"+mon+"-"+d+" "+h+":"+m;
	}

	/**增加临时用户*/
	private void saveProvisionalUser()
	{
		// The command parameters are rebuilt from the form each time save is pressed.
		map.clear();
		// Command 20 writes the provisional user's use count and expiry to the lock; operLock
		// waits for the same code.
		action = 20;
		String useTime = provisional_lock_time_tv.getText().toString();
		String expirationTime = provisional_invalid_date_tv.getText().toString();
		String name = provisional_user_name_tv.getText().toString();
		if(name == null || "".equals(name))
		{
			ToastUtil.show(context, R.string.lock_provisional_user_name_invalid, 1);
			return;
		}
		if(useTime == null || "".equals(useTime))
		{
			ToastUtil.show(context, R.string.lock_provisional_user_usertime_invalid, 1);
			return;
		}
		if(expirationTime == null || "".equals(expirationTime))
		{
			ToastUtil.show(context, R.string.lock_provisional_user_date_null_invalid, 1);
			return;
		}
		int time;
		try {
			time = Integer.parseInt(useTime);
		} catch (NumberFormatException e) {
			time = 0;
		}
		// Accepts 1 to 255 uses; "300" is rejected, and non-numeric text such as "abc" becomes 0
		// and is rejected too.
		if(time < 1 || time > 255)
		{
			ToastUtil.show(context, R.string.lock_provisional_user_usertime_limit_invalid, 1);
			return;
		}
		
		Date da1;
		try
		{
			//显示的日期只到分钟，补上秒再比较
			da1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expirationTime + ":59");
			// Both times are cut to the minute and given second 59, so choosing the current minute
			// passes and any earlier minute is rejected.
			String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String compareTime = nowTime.substring(0, 16) + ":59";
			Date da2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(compareTime);
			if(da1.before(da2))
			{
				ToastUtil.show(context, R.string.lock_provisional_user_date_early_invalid, 1);
				return;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		// The lock gets the expiry with seconds set to 59, matching the value checked above.
		map.put("expirationTime", expirationTime + ":59");
		map.put("useTime", useTime);
		map.put("userId", lockerIndex + "");
		// Starts at 17 bytes and grows as needed, so a longer command still fits.
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		int ret = zclAction.getSecondDoorZCL(action, deviceAddress,
				endPoint, callbackId, map, lightCtrZcl);
		// A nonzero return means the command could not be built, and nothing is sent.
		if (ret == 0)
		{
			isDelete = false;
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);//显示操作中框

			// The array is sized from position() before flip(), since flip resets position to 0
			// and sets the limit to the bytes written, so get copies exactly the command.
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			dcAction.zclControl(out,
					Constat.second_lock_provisional_user_set_action,
					false);
			
			// Shows the timeout toast after 8 seconds unless a failed operLock answer or
			// proTmResult removes it first.
			mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime); //发送消息告知超时停止
		}
		else
		{
			ToastUtil.show(context, R.string.system_error, 1); //系统错误
		}
	}


	/**删除临时用户*/
	private void deleteLockUser()
	{
		// Deleting needs the lock user id that showProvisionalUser loaded.
		if (lockMember == null)
		{
			ToastUtil.show(context, R.string.system_error, 1); //系统错误
		}
		else
		{
			map.clear();
			map.put("userId", lockMember.getLockUserId()+"");
			// Command 4 removes the user from the lock; operLock then removes the name binding as
			// well.
			action = 4;
			IoBuffer lightCtrZcl = IoBuffer.allocate(17);
			lightCtrZcl.setAutoExpand(true);
			int ret = zclAction.getSecondDoorZCL(action, deviceAddress,
					endPoint, callbackId, map, lightCtrZcl);
			if (ret == 0)
			{
				// Set before sending, so the later table result is treated as a delete in
				// proTmResult.
				isDelete = true;
				byte[] out = new byte[lightCtrZcl.position()];
				lightCtrZcl.flip();
				lightCtrZcl.get(out);
				MyDialog.show(context, progDialog);//显示操作中框
				// The delete goes out under the user list action, not the provisional user action
				// the receiver listens for.
				dcAction.zclControl(out, Constat.second_lock_user_list_action, false);
				mHandler.sendEmptyMessageDelayed(operTimeoutMsg, operTime);
			}
			else
			{
				ToastUtil.show(context, R.string.system_error, 1); //系统错误
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			doback();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event); // 默认处理
		}
	}
	
	/**
	 * Created when the activity is built on the UI thread, so posts from operLock and worker
	 * threads run there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int msgWhat = msg.what;
			
			if (msgWhat == operTimeoutMsg) //消息是超时
			{
				MyDialog.dismiss(progDialog);
				ToastUtil.show(context, R.string.oper_timeout, 1); //操作超时
			}
			
			// Message 10 means no version reply came within 3 seconds, so local data is shown
			// instead.
			if(msgWhat == 10)
			{
				MyDialog.dismiss(progDialog); 
				showProvisionalUser();
			}
			
		};
	};

	/**操作锁操作回调*/
	@Override
	public void operLock(String extAddr, int cmd, int result, int userId)
	{
		// Called through SecondLockCallback; cmd matches the action code sent, and UI work is
		// posted to mHandler.
		if (cmd == 20)
		{
			if (result == 0)
			{
				// On success the timeout stays armed while doUserBind writes the name to table 26;
				// proTmResult cancels it.
				mHandler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						doUserBind(); //增加家庭成员
					}
				});
			} 
			else
			{
				// Failure ends the operation here, so the pending timeout must not fire a second
				// toast.
				mHandler.removeMessages(operTimeoutMsg);
				mHandler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						MyDialog.dismiss(progDialog);
						ToastUtil.show(context, R.string.oper_fail, 1); //操作失败
					}
				});
			}
		}
		// Delete answer: 0 removed, 1 user not on the lock, and any other code a failure; every
		// branch cancels the timeout first.
		if (cmd == 4)
		{
			mHandler.removeMessages(operTimeoutMsg);
			if (result == 0)
			{
				mHandler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						ToastUtil.show(context, mHandler, R.string.oper_success, 1); //操作成功
						// 锁上已删除：再删它的名字（绑定表），结果到了再关
						if (lockUserMemberBindDao.selLockUserMemberBind(deviceInfoNo, lockerIndex) != null)
						{
							doUserDel();
							return;
						}
						EditProvisionalUserActivity.this.finish();
					}
				});
			}
			else if (result == 1)
			{
				// A lock without this user still ends the screen, since there is nothing left to
				// edit.
				mHandler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						ToastUtil.show(context, mHandler, R.string.lock_user_delete_no_this_user, 1); //未找到这个用户
						EditProvisionalUserActivity.this.finish();
					}
				});
			}
			else
			{
				mHandler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						ToastUtil.show(context, R.string.oper_fail, 1); //操作失败
						EditProvisionalUserActivity.this.finish();
					}
				});
			}
		}
	}
}
