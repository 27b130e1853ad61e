/*
 * Gateway settings screen: a list whose rows open the update, password and time-zone screens,
 * rename the gateway, or log in to another gateway. On creation it seeds the time-zone city table
 * once per data version kept in SharedPreferences. Renaming runs through the Modifpwd popup, which
 * sends a command through MsAction and remembers the typed name. The reply comes back as an
 * "editgatewayname" broadcast, and the receiver then shows a toast and stores the name on the
 * application's gateway.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.GatewaySetAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.GatewayVersion;
import cn.by88990.smarthome.bo.TimeZoneCity;
import cn.by88990.smarthome.core.CmdManage;
import cn.by88990.smarthome.core.MsAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.TimeZoneDao;
import cn.by88990.smarthome.ui.EditPopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.TimeZoneUtil;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 设置页面
 **/
public class GatewaySetActivity extends Activity implements
		AdapterView.OnItemClickListener, GatewayVersion.gatewayUpdateListener {
	private GatewaySetAdapter gatewaysetAdapter;
	private ListView set_lv;
	private Context context;
	private Modifpwd modifpwdpop;
	private Dialog progDialog;
	private MsAction msAction;
	private TextView title_tv;
	private TimeZoneDao timeZoneDao;
	SharedPreferences sp;
	/**
	 * SharedPreferences file whose "version" key records which time-zone data version has already
	 * been written to the database.
	 */
	private static String fileName = "timeZonecityVersion";
	private String TAG = "GatewaySetActivity";
	/**
	 * Compared numerically with the stored version; raising it makes the next onCreate reseed the
	 * city table.
	 */
	private String newVersion = "1";
	private String oldVersion = "-1";
	private List<TimeZoneCity> citys = new ArrayList<TimeZoneCity>();

	// 设置皮肤包
	private SkinSettingManager mSettingManager;
	private LinearLayout[] layout;
	private int[] layouts = new int[] { R.id.background_ll };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.gateset);
		BoYunApplication.getInstance().addActivity(this);
		GatewayVersion.addGatewayUpdateLister(this);
		set_lv = (ListView) findViewById(R.id.set_lv);
		context = this;
		gatewaysetAdapter = new GatewaySetAdapter(this);
		msAction = new MsAction(context);
		timeZoneDao = new TimeZoneDao(context);
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		oldVersion = sp.getString("version", "-1");

		// First run: stored "-1", so 1 > -1 and the cities load; after the commit the stored value
		// is "1", so 1 > 1 is false and seeding is skipped. If the city list is null or empty, the
		// version is not saved, so seeding is retried on the next create.
		if (Integer.parseInt(newVersion) > Integer.parseInt(oldVersion)) {
			citys = TimeZoneUtil.initTimeZoneCity(context);
			if (citys != null && citys.size() > 0) {
				timeZoneDao.insTimeZoneCitys(citys);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("version", newVersion);
				editor.commit();
			}
		}

		BoYunApplication.getInstance().setActivityFlag(171);

		progDialog = MyDialog.getMyDialog(GatewaySetActivity.this);
		modifpwdpop = new Modifpwd(this);
		// Scales an 18-pixel divider from a base of 1136 to the second value returned by
		// obtainResolution. For example, 1920 gives 18*1920/1136 = 30 after integer division.
		// Multiplying first keeps the fraction from being lost.
		int divider = (18 * PhoneTool.obtainResolution(this)[1]) / 1136;
		set_lv.setDividerHeight(divider);
		set_lv.setAdapter(gatewaysetAdapter);
		set_lv.setOnItemClickListener(this);
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);

		title_tv.setText(R.string.gateway_set);

		// Listens on the same action name that confirm passes to modifyGateway, so the rename
		// reply reaches this receiver.
		BroadcastUtil.recBroadcast(receiver, this, "editgatewayname");
	}

	protected void onResume() {
		// 修改皮肤包
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);

			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
		if (gatewaysetAdapter != null) {
			gatewaysetAdapter.refreshlist();
		}
		super.onResume();
	}

	/** 返回 */
	public void back(View v) {
		BroadcastUtil.unregisterBroadcast(receiver, this);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are tied to the adapter's row order; rows not listed here do nothing when
		// clicked.
		switch (position) {
		case 2:
			Intent updateIntent = new Intent(this, GatewayUpdateActivity.class);
			startActivity(updateIntent);
			break;

		case 4: // revise the gatway name
			// Dismissing first means a repeated tap reopens the popup instead of stacking a second
			// one.
			modifpwdpop.dismiss();
			modifpwdpop.showPopup("",
					this.getResources().getString(R.string.please_input_gatway_name));
			break;

		case 5: // revise the password of gatway
			Intent modifyPwdIntent = new Intent(this,
					ModifyPasswordActivity.class);
			startActivity(modifyPwdIntent);
			break;
		
		case 6:
			Intent timeZoneIntent = new Intent(this,
					TimeZoneEditActivity.class);
			startActivity(timeZoneIntent);
			break;

		case 8: // switch gatway

			// Clears every activity tracked by AppManager before opening the login screen, so back
			// does not return to the old gateway's screens.
			finish();
			AppManager.getAppManager().finishAllActivity();

			Intent intent = new Intent(this, GatewayLoginActivity.class);
			startActivity(intent);
			break;

		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent paramIntent) {
			int event = -1, flag = -1;
			flag = paramIntent.getIntExtra("flag", -1);
			event = paramIntent.getIntExtra("event", -1);

			// Only flag 183 is handled, and it closes the progress dialog opened in confirm. Event
			// 0 means success; any other value, including the -1 default, shows the failure toast.
			if (flag == 183) {
				MyDialog.dismiss(progDialog);
				if (event == 0) {
					ToastUtil.show(context, R.string.modifynamesuccess,
							Toast.LENGTH_SHORT);

					// 更新网关名称
					if (newname != null && !newname.equals("")) {
						// Uses the name saved in confirm; an empty name leaves the gateway object
						// unchanged.
						BoYunApplication.getInstance().getGateway()
								.setMyName(newname);
					}
				} else {
					ToastUtil.show(context, R.string.modifynamefail,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		GatewayVersion.removeGatewayUpdateLister(this);
		msAction.mFinish();
	}

	/**
	 * Popup for the new gateway name. Confirm builds the rename command, sends it, remembers the
	 * text in newname for the receiver, and shows the progress dialog until the reply arrives.
	 */
	private class Modifpwd extends EditPopupCommon {

		public Modifpwd(Activity context) {
			super(context);

		}

		@Override
		public void cancle() {
			modifpwdpop.dismiss();
		}

		@Override
		public void confirm(String newpwd, String thisuid) {
			modifpwdpop.dismiss();
			byte[] cmd = CmdManage.getModifyGatewayName(newpwd);
			msAction.modifyGateway(cmd, "editgatewayname", false);
			newname = newpwd;
			progDialog.show();
		}

	}

	private String newname = "";

	@Override
	public void onGatewayUpdate(int type) {

	}
}
