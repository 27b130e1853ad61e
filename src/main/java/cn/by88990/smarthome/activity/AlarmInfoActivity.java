/*
 * Shows the stored alarm records in an expandable list and lets the user delete one after a
 * confirmation popup. On creation it shows a progress dialog, registers a broadcast receiver under
 * Constat.alarmInfoActivity and asks ReadTables for table 17; a broadcast with flag 10002 closes
 * the dialog and triggers the list load. Each load runs AlarmDao.selAlarms for the current roomNo
 * on a background task and hands the result to one lazily built AlarmInfoAdapter. A confirmed
 * deletion removes rows through AlarmDao, and for a child row also through TableManageAction on
 * table 17, then reloads.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.AlarmInfoAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.AlarmList;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.core.SelectRoom;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.AlarmDao;
import cn.by88990.smarthome.ui.PopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoActivity extends Activity {
	private static final String TAG = "AlarmInfoActivity";
	
	private ExpandableListView AlarmInfo_lv;//显示报警信息列表
	private int[] layouts={R.id.background_ll};
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	private AlarmInfoAdapter alarmInfoAdapter;//报警信息适配器
	private ChoiceRoom choiceRoom;//房间选择类
	private AlarmDao alarmDao;//报警数据库操作类
	private ImageButton right_tv;//右上角选择按钮
	/**
	 * -1 is passed unchanged to AlarmDao.selAlarms until ChoiceRoom.onChoice replaces it with the
	 * chosen room.
	 */
	private int roomNo = -1;//房间号码
	private DeleteDialog deleteDialog;//删除报警信息弹窗
	private List<AlarmList> alarmLists;//报警信息集合
	private ReadTables readTables;//读取数据表
	private LinearLayout bar_ll;
	private Context context;
	private Dialog dialog;//进度条对象
	private int index=0;
	/**
	 * Chooses which deletion DeleteDialog.confirm performs: true deletes by device info number,
	 * false by alarm number. It starts true and the child-click listener sets it to false; no
	 * shown code sets it back.
	 */
	private Boolean isGroup=true;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-flag[" + flag + "],event[" + event
					+ "]");
			// Only flag 10002 is acted on; any other flag, including the -1 default for a missing
			// extra, is just logged.
			if (10002 == flag) {
				MyDialog.dismiss(dialog);
				refreshList();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarminfo_activity);
		BoYunApplication.getInstance().setActivityFlag(154);
		initObj();
		initBar();
		////注册广播
		BroadcastUtil.recBroadcast(receiver, context, Constat.alarmInfoActivity);
		// The list is not loaded here; it waits for the 10002 broadcast, or for onResume once the
		// loading dialog is closed.
		int[] tableNos={17};
		readTables.read(tableNos, Constat.alarmInfoActivity, 1);
	}
	
	
	/** 
	 * 初始化参数
	 */
	private void initObj() {
		context = this;
		// The dialog is shown first so that onResume and onKeyDown can use dialog.isShowing() as a
		// still-loading flag.
		dialog=MyDialog.getMyDialog(context);
		MyDialog.show(context, dialog);
		alarmDao = new AlarmDao(context);
		choiceRoom = new ChoiceRoom(this);
		alarmLists=new ArrayList<AlarmList>();
		readTables=new ReadTables(context);
	}

	/** 
	 * 初始化标题栏
	 */
	private void initBar() {
		bar_ll=(LinearLayout)findViewById(R.id.bar_ll);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.alarm_records);
		right_tv=(ImageButton)findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtil.d(TAG, "initBar()");
				// 选择房间
				choiceRoom.showSelectRoomPopup(bar_ll);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		layout=new LinearLayout[layouts.length];
		////加载皮肤
		for(int i=0;i<layouts.length;++i){
			layout[i]=(LinearLayout)findViewById(layouts[i]);
			mSettingManager=new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		////刷新列表
		if(!dialog.isShowing()){
			refreshList();
		}
	}

	/**
	 * 刷新列表
	 */
	private void refreshList() {
		LogUtil.d(TAG, "refreshList()-start");
		AsyncTask<Void, Void, List<AlarmList>> asyncTask=new AsyncTask<Void, Void, List<AlarmList>>() {

			@Override
			protected List<AlarmList> doInBackground(Void... params) {
				// The old list is emptied first; if selAlarms throws, that same emptied list is
				// returned, so the screen shows no records rather than stale ones.
				if(alarmLists!=null){
					alarmLists.clear();
				}
				try {
					alarmLists = alarmDao.selAlarms(roomNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return alarmLists;
			}

			@Override
			protected void onPostExecute(List<AlarmList> result) {
				if (context != null && result != null) {
					// The list view, divider and click listener are set up only once; later loads
					// just hand new data to the existing adapter.
					if (alarmInfoAdapter == null) {
						AlarmInfo_lv = (ExpandableListView) findViewById(R.id.AlarmInfo_lv);
						int[] resolution=PhoneTool.obtainResolution(AlarmInfoActivity.this);
						// Divider thickness scales the second value from
						// PhoneTool.obtainResolution against 1136 with integer division: 1920
						// gives 3840/1136 = 3, and any value below 568 gives 0.
						int height=(resolution[1]*2)/1136;
						AlarmInfo_lv.setDividerHeight(height);
						alarmInfoAdapter = new AlarmInfoAdapter(AlarmInfoActivity.this, result);
						AlarmInfo_lv.setAdapter(alarmInfoAdapter);
						AlarmInfo_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
									int childPosition, long id) {
								isGroup=false;
								// id的低32位是子项的编号(AlarmInfoAdapter.getChildId，在所有组里依次排)；childPosition只是组内的
								deleteDialog = new DeleteDialog(AlarmInfoActivity.this, (int) id);
								deleteDialog.showPopup(context.getString(R.string.delete),String.format(
										context.getString(R.string.alarm_delete_confirm),v.getContentDescription().toString()));
								return true;
							}
						});
						
					} else {
						alarmInfoAdapter.setData(result);
					}

					if (result != null) {
						result.size();
					}
				}
				LogUtil.i(TAG, "refreshList()-end");
			}
		};
		asyncTask.execute();
	}
	
	/** 
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// //// 注销广播
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean fla = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the loading dialog is up, Back does not close the screen; either way true is
			// returned, so the key is consumed.
			if (!dialog.isShowing()) {
				finish();
			}
		} else {
			fla = super.onKeyDown(keyCode, event);
		}
		return fla;
	}
	
	/**
	 * 删除警信息提示框
	 * 
	 */
	private class DeleteDialog extends PopupCommon {
		/**
		 * Holds the id passed from the click listener; confirm turns it into a device info number
		 * or an alarm number depending on isGroup.
		 */
		private int Position;
		
		public DeleteDialog (Activity context,int Position) {
			super(context);
			this.Position = Position;
			
		}

		@Override
		public void cancle() {
			// Dismisses the outer deleteDialog field, which refers to the most recently created
			// popup.
			deleteDialog.dismiss();
		}

		@Override
		public void confirm() {
			deleteDialog.dismiss();
			if(isGroup){
				int deviceInfoNo = alarmInfoAdapter.getDeviceInfoNo(Position);
				try {
					alarmDao.delAlarmByDeviceInfoNo(deviceInfoNo);
					// The list is reloaded only when the delete did not throw; a failure is only
					// printed.
					refreshList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				int alarmno = alarmInfoAdapter.getAlarmNo(Position);
				try {
					alarmDao.delAlarmByAlarmNo (alarmno);
					// 网关的报警表里也删掉，下次读表时不再回来
					new TableManageAction(context).tableManage(alarmno, 17, 2, Constat.alarmInfoActivity);
					refreshList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			
		}
		
	}
	
	
	
	/** 
	 * 选择房间
	 * 
	 */
	private class ChoiceRoom extends SelectRoom {

		public ChoiceRoom(Activity activity) {
			super(AlarmInfoActivity.this);
		}

		@Override
		public void oldChoice(int roomNo) {
		}

		@Override
		public void onChoice(int roomNo) {
			// Storing the room before refreshing makes the next selAlarms query use it.
			AlarmInfoActivity.this.roomNo = roomNo;
			refreshList();
		}
	}


}
