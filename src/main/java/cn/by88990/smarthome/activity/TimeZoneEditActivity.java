/*
 * Lets the user pick a city from an expandable list grouped by continent, then sends that city's
 * UTC offset to the current gateway. On create, it seeds the city table from TimeZoneUtil whenever
 * the stored version is lower than newVersion. It then loads the groups and preselects a city if
 * the global gateway has a known area. The top-bar button turns the chosen city's offset string
 * into quarter-hour units and sends it through MsAction. The receiver waits for the reply, and on
 * success stores the area and offset in the global and saved gateway before closing.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.TimeZoneCityAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.TimeZoneCity;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.CmdManage;
import cn.by88990.smarthome.core.MsAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.dao.TimeZoneDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.TimeZoneUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneEditActivity extends Activity {

	private static final String TAG = "DeviceEditActivity";
	private ExpandableListView timezone_city_elv;
	/**
	 * Outer index is the continent group and inner index is the city, the same pair the click
	 * listener and getSelectedIndex use to address a TimeZoneCity.
	 */
	private List<List<TimeZoneCity>> list;
	/**
	 * Offset in 15-minute units, computed in saveTimezone and kept so the receiver can store it
	 * once the gateway confirms.
	 */
	private int timeZoneVal;
	private TimeZoneCityAdapter timeZoneCityAdapter;
	private Context context;
	private MsAction mAction;
	private TimeZoneDao timeZoneDao;
	private Dialog progDialog;
	/** 换肤 */
	private SkinSettingManager mSettingManager;
	/** 换肤需要含有skin属性的layout */
	private int[] layouts = { R.id.background_ll };
	private LinearLayout layout[];
	private Handler mHandler;

	/**
	 * Preferences file holding "version"; raising newVersion above the stored value makes onCreate
	 * reload the city table.
	 */
	private static String fileName = "timeZonecityVersion";
	// 版本号
	private String newVersion = "1";
	private String oldVersion = "-1";
	SharedPreferences sp;
	private List<TimeZoneCity> citys = new ArrayList<TimeZoneCity>();
	/**
	 * Chosen city. It stays null until a preselect or a tap sets it; saveTimezone will not send
	 * while it is null, and the receiver reads it on success.
	 */
	private TimeZoneCity timeZoneCity = null;
	private int selectedCityNo = -1;
	/**
	 * Both positions stay -1 unless getSelectedIndex finds the preselected city; only then is its
	 * group expanded.
	 */
	private int groupPosition = -1;
	private int childPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);// 把该activity加入到管理器
		setContentView(R.layout.timezone_edit);
		context = this;
		sp = context.getSharedPreferences(fileName, 0);
		// init must come before seeding, because it creates timeZoneDao and finds the list view
		// used below.
		init();
		oldVersion = sp.getString("version", "-1");
		// First run: the stored "-1" is below 1, so the cities are seeded and "1" is committed,
		// which skips seeding afterwards. If the seed list is empty, no version is saved and
		// seeding is tried again next time.
		if (Integer.parseInt(newVersion) > Integer.parseInt(oldVersion)) {
			citys = TimeZoneUtil.initTimeZoneCity(context);
			if (citys != null && citys.size() > 0) {
				timeZoneDao.insTimeZoneCitys(citys);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("version", newVersion);
				editor.commit();
			}
		}
		list = timeZoneDao.searchByContinent();// 分组获取
		BoYunApplication oa = BoYunApplication.getInstance();
		Gateway gateway = oa.getGateway();
		if (gateway != null) {
			String gatewayId = gateway.getUdpGatewayId();
			Gateway gw = new GatewayDao(context).selGatewayByGatewayId(gatewayId);
			if (gw != null) {
				// The stored gateway's area only confirms the city exists; the selection itself
				// uses the global gateway's area id.
				TimeZoneCity city = new TimeZoneDao(context).selTimeZoneCityById(gw.getAreaId());
				if (city != null) {
					selectedCityNo = gateway.getAreaId();
					getSelectedIndex();
				}
			}
		}
		timeZoneCityAdapter = new TimeZoneCityAdapter(this, list, selectedCityNo);
		timezone_city_elv.setAdapter(timeZoneCityAdapter);

		if (groupPosition != -1 && childPosition != -1) {
			timezone_city_elv.expandGroup(groupPosition);
		}
		timezone_city_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The parameters shadow the position fields, so only timeZoneCity changes.
				// Returning false leaves default click handling to the list.
				timeZoneCity = list.get(groupPosition).get(childPosition);
				timeZoneCityAdapter.refreshlist(timeZoneCity.getCityNo());
				return false;
			}
		});
		// Registered here and unregistered in onDestroy.
		BroadcastUtil.recBroadcast(receiver, context, Constat.gateway_timezone_set_action);
	}

	/**
	 * Linear scan of all groups, skipping null or empty ones. The break ends only the inner loop,
	 * so if a city number appears in several groups, the last match wins.
	 */
	private void getSelectedIndex() {
		for (int k = 0; k < list.size(); k++) {
			List<TimeZoneCity> single = list.get(k);
			if (single == null || single.size() <= 0) {
				continue;
			}
			for (int m = 0; m < single.size(); m++) {
				if (single.get(m).getCityNo() == selectedCityNo) {
					timeZoneCity = single.get(m);
					groupPosition = k;
					childPosition = m;
					break;
				}
			}
		}
	}

	/* 设置功能后退 */
	public void back(View v) {
		finish();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initObj();
		initBar();
		findView();
	}

	/**
	 * 初始化对象
	 */
	private void initObj() {
		mHandler = new Handler();
		timeZoneDao = new TimeZoneDao(context);
		mAction = new MsAction(context);
		progDialog = MyDialog.getMyDialog(context);
	}

	/**
	 * 初始化顶端bar
	 */
	private void initBar() {
		((TextView) this.findViewById(R.id.title_tv)).setText(R.string.timezone_set);
		ImageButton right_tv = (ImageButton) findViewById(R.id.right_tv);
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTimezone();
			}
		});
	}

	/**
	 * 找到界面控件
	 */
	private void findView() {
		timezone_city_elv = (ExpandableListView) this.findViewById(R.id.timezone_city_elv);
	}

	/**
	 * 保存时区设置
	 */
	private void saveTimezone() {
		if (timeZoneCity == null) {
			ToastUtil.show(context, R.string.timezone_not_set, Toast.LENGTH_SHORT);
			return;
		}
		// Example "+05:30": the sign is at 0 and the colon at 3, so hour=5, min=30, and
		// val=(5+0.5)*4=22. "-03:30" gives -14. "+" is checked before "-".
		String timezone = timeZoneCity.getTimeZone().trim();
		int flag = 1;
		int beginIndex = -1;
		int endIndex = -1;
		if (timezone.contains("+")) {
			flag = 1;
			beginIndex = timezone.indexOf("+");
		} else if (timezone.contains("-")) {
			flag = -1;
			beginIndex = timezone.indexOf("-");
		}
		if (timezone.contains(":")) {
			endIndex = timezone.indexOf(":");
		}
		int hour = Integer.parseInt(timezone.substring(beginIndex + 1, endIndex));
		int min = Integer.parseInt(timezone.substring(endIndex + 1));
		// 以15分钟为单位的时区偏移
		double val = (hour + min / 60.00) * 4 * flag;
		timeZoneVal = (int) val;
		// When no command bytes come back, an error toast shows and nothing is sent.
		byte[] out = CmdManage.getModifyTimeZone(timeZoneVal, timeZoneCity.getCityNo());
		if (out == null) {
			ToastUtil.show(context, R.string.system_error, Toast.LENGTH_SHORT);
		} else {
			// The action string ties the gateway's reply to the receiver below, which also
			// dismisses the progress dialog shown here.
			mAction.modifyGateway(out, Constat.gateway_timezone_set_action, true);
			MyDialog.show(context, progDialog);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skin layouts are looked up again and the skin reapplied on every resume.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		BoYunApplication.getInstance().setActivityFlag(127);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		mAction.mFinish();
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to -1, which matches neither branch. Flag -3 closes the
			// screen; flag 183 is the set reply, with event 0 meaning success.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-接收到广播flag=" + flag + ",event=" + event);
			if (flag == -3) {
				finish();
			} else if (flag == 183) {
				/** 关闭等待框 **/
				MyDialog.dismiss(progDialog);
				if (event == 0) {
					ToastUtil.show(context, R.string.oper_success, Toast.LENGTH_SHORT);
					/** 更新全局设置 **/
					Gateway gateway = BoYunApplication.getInstance().getGateway();
					// Uses the city and offset from the last saveTimezone, then saves them to the
					// database and the application's gateway.
					gateway.setAreaId(timeZoneCity.getCityNo());
					gateway.setTimeZoneSet(2);// 设置为已设置
					gateway.setTimeZone(timeZoneVal);
					new GatewayDao(context).updGateway(gateway);
					BoYunApplication.getInstance().setGateway(gateway);
					finish();
				} else {
					ToastUtil.show(context, R.string.oper_fail, Toast.LENGTH_SHORT);
				}
			}
		}
	};

}
