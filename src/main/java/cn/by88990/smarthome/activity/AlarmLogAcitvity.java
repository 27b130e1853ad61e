/*
 * Lists the new alarms from AlarmDao and marks them handled when the screen closes. refreshList
 * queries, on a background task, both the display list with selNewAlarmsList(1) and the matching
 * Alarm records with selNewAlarms(1), the latter kept in the list field. onDestroy passes that
 * field to setAlarmStatus, which sets each entry's status to 0 and writes them back with
 * updAlarmStatus, so the records updated are those of the latest completed query.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.AlarmLogAdapter;
import cn.by88990.smarthome.bo.Alarm;
import cn.by88990.smarthome.bo.AlarmList;
import cn.by88990.smarthome.dao.AlarmDao;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmLogAcitvity extends Activity {
	private final static String TAG = "AlarmLogAcitvity";

	private Context context;// 上下文环境

	private AlarmLogAdapter alarmLogAdapter;// 新报警信息适配器
	private List<AlarmList> alarms= new ArrayList<AlarmList>();// 新报警信息集合
	/**
	 * Assigned by each refreshList background run and read only when the screen is destroyed;
	 * stays null until a query succeeds.
	 */
	private List<Alarm> list;// 更改报警状态报警信息集合
	private int[] layouts={R.id.background_ll};
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	private AlarmDao alarmDao;//报警信息数据库操作类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmlog_activity);
		AppManager.getAppManager().addActivity(this);
		// ////上下文环境
		context = this;
		alarmDao=new AlarmDao(context);
		////初始化标题
		initBar();
		refreshList();
	}

	@Override
	protected void onResume() {
		layout=new LinearLayout[layouts.length];
		////切换背景颜色
		for(int i=0;i<layouts.length;++i){
			layout[i]=(LinearLayout)findViewById(layouts[i]);
			mSettingManager=new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		// Runs on every resume, including the first one right after onCreate's own call, so a
		// first launch starts two loads and whichever finishes later sets the fields.
		refreshList();
		super.onResume();
	}

	/** 
	 * 初始化标题
	 */
	private void initBar() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.new_alarm);
	}

	/**
	 * 报警信息点击监听
	 * 
	 */
	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * 设置报警状态
	 */
	private void setAlarmStatus() {
		try {
			// A null or empty list means nothing to mark, and no database write is made.
			if (list == null || list.size() == 0) {
				return;
			}
			for (int i = 0; i < list.size(); i++)
			{
				list.get(i).setAlarmStatus(0);
			}
		    alarmDao.updAlarmStatus(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 返回按键
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		// Status is written on the main thread during destruction; an exception is printed and
		// does not stop the activity from finishing.
		setAlarmStatus();
		super.onDestroy();
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshList() {
		LogUtil.d(TAG, "refreshList()-start");
		AsyncTask<Void, Void, List<AlarmList>> asyncTask = new AsyncTask<Void, Void, List<AlarmList>>() {

			@Override
			protected List<AlarmList> doInBackground(Void... params) {
				try {
					//新报警信息列表
					alarms = alarmDao.selNewAlarmsList(1);
					////未处理报警信息
					list = alarmDao.selNewAlarms(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return alarms;
			}

			@Override
			protected void onPostExecute(List<AlarmList> result) {
				if (context != null && result != null) {
					if (alarmLogAdapter == null) {
						ListView alarmlog_lv = (ListView)findViewById(R.id.alarmlog_lv);
						int[] resolution = PhoneTool.obtainResolution(AlarmLogAcitvity.this);
						// Same integer scaling as AlarmInfoActivity but five times thicker: 1920
						// gives 19200/1136 = 16.
						int height = (resolution[1] * 10) / 1136;
						alarmlog_lv.setDividerHeight(height);
						// The ClickListener handed to the adapter has an empty onClick, as does
						// the item listener set below.
						alarmLogAdapter = new AlarmLogAdapter(AlarmLogAcitvity.this,result, new ClickListener());
						alarmlog_lv.setAdapter(alarmLogAdapter);
						alarmlog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								
							}
						});
					} else {
						alarmLogAdapter.setData(result);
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
}
