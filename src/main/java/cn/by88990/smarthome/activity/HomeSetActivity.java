/*
 * Shows one list of settings for the current gateway. The home-tab row and its dialog keep the
 * choice in the SaveWeather preferences, stored as the tab index plus one. The switch rows flip
 * fields of one SoftwareSettings object shared through BoYunApplication and save it with
 * SoftwareSettingDao after each tap. The language and alarm-record rows only open other screens.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.HomeSetAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.SoftwareSettings;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.dao.SoftwareSettingDao;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 家居设置（每个网关各自保存）：首页（MainActivity 启动时打开的界面，首选项"&lt;网关ID&gt;choosehome"存界面编号加1），
 * 语言，软件设置的开关（报警声音、震动、通知、退出后运行、开机启动、isspread），报警记录
 */
public class HomeSetActivity extends Activity implements AdapterView.OnItemClickListener {

	private SoftwareSettings settings;
	private SoftwareSettingDao settingDao;
	private HomeSetAdapter adapter;
	private SharedPreferences preferences;
	private String gatewayId;
	private String[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.installset_layout);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.home_set);
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		// Requires a logged-in gateway; its UDP gateway id keys both the home-tab preference and
		// the settings row.
		gatewayId = BoYunApplication.getInstance().getGateway().getUdpGatewayId();
		((TextView) findViewById(R.id.main_engine)).setText(getString(R.string.main_engine, gatewayId));
		preferences = getSharedPreferences(Constat.SaveWeather, MODE_PRIVATE);
		tabs = getResources().getStringArray(R.array.right_menu_items);
		// 先用应用里的设置，没有再读这个网关的，仍没有则是全开的默认值
		settingDao = new SoftwareSettingDao(this);
		// Tries the object held by the application first, then this gateway's stored row, and
		// finally defaults. The result is put back into the application so other screens share the
		// same object.
		settings = BoYunApplication.getInstance().getSoftwareSettings();
		if (settings == null) {
			settings = settingDao.selSoftwareSettingByGatewayId(gatewayId);
		}
		if (settings == null) {
			settings = new SoftwareSettings();
			settings.setGatewayId(gatewayId);
		}
		BoYunApplication.getInstance().setSoftwareSettings(settings);
		adapter = new HomeSetAdapter(this, settings);
		showHome();
		ListView more_lv = (ListView) findViewById(R.id.more_lv);
		more_lv.setAdapter(adapter);
		more_lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	/** 首页：没有选过（0）时显示"自动" */
	private void showHome() {
		int choose = preferences.getInt(gatewayId + "choosehome", 0);
		// For example, a stored 3 shows tabs[2], and a stored 0 shows the automatic label.
		adapter.setHome(choose == 0 ? getString(R.string.home_auto) : tabs[choose - 1]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			new AlertDialog.Builder(this).setTitle(R.string.home_page)
					.setSingleChoiceItems(tabs, preferences.getInt(gatewayId + "choosehome", 0) - 1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Storing which + 1 keeps 0 free to mean automatic.
									preferences.edit().putInt(gatewayId + "choosehome", which + 1).commit();
									showHome();
									dialog.dismiss();
								}
							}).show();
			return;
		}
		if (position == 1) {
			startActivity(new Intent(this, ChangeLanguageActivity.class));
			return;
		}
		// Rows 0, 1 and 8 open something; every other row is a switch handled below.
		if (position == 8) {
			startActivity(new Intent(this, AlarmInfoActivity.class));
			return;
		}
		// Flips the row's current value: 0 becomes 1, and anything else becomes 0.
		int value = adapter.getSwitch(position) == 0 ? 1 : 0;
		switch (position) {
		case 2:
			settings.setIsAlarmVoice(value);
			break;
		case 3:
			settings.setIsVibrate(value);
			break;
		case 4:
			settings.setIsnotification(value);
			break;
		case 5:
			settings.setIsRunningExit(value);
			break;
		case 6:
			settings.setIsStartRoot(value);
			break;
		// Row 7, and any row past 8, sets isspread.
		default:
			settings.setIsspread(value);
			break;
		}
		// Saved and redrawn right away, so each tap is stored even if the user leaves without any
		// other action.
		settingDao.updSoftwareSetting(settings);
		adapter.notifyDataSetChanged();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
