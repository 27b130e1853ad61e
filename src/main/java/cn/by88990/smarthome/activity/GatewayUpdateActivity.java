/*
 * Gateway firmware upgrade screen that offers two targets, type 2 and type 3, based on the static
 * need-update flags in GatewayVersion. onCreate shows the current versions, registers a receiver
 * on the update action, requests table 16 and lays out the screen through init. When both targets
 * need an upgrade the user picks one; the update button then builds a command from that target's
 * GatewayVersion server fields and sends it through GatewayUpdateAction. Flag 184 replies clear
 * the finished target's flag and can move selection to the other target, and a success notifies
 * every registered update listener, including this activity, which re-runs init on its handler.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.GatewayVersion;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.CmdManage;
import cn.by88990.smarthome.core.GatewayUpdateAction;
import cn.by88990.smarthome.core.GatewayVersionCheck;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.SkinSettingManager;

import java.util.List;

/** 网关升级 **/
public class GatewayUpdateActivity extends Activity implements
		View.OnClickListener, GatewayVersion.gatewayUpdateListener {
	private TextView hardware_version_tv, cc2530_version_tv;
	private LinearLayout cc2530_version_ll, hard_version_ll;
	private ImageView hardware_new_version_iv, cc2530_new_version_iv,
			hardware_choose_iv, cc2530_choose_iv;
	private View hardware_view, cc2530_view;
	private TextView gateway_update_tv;
	/**
	 * Upgrade target read by updateGateway. It is set by init, by the row clicks and by
	 * showSuccess, and is always 2 or 3.
	 */
	private int type = 3;// 默认是升级cc2530
	private ReadTables readTables;
	private GatewayUpdateAction gatewayUpdateAction;

	// 设置皮肤包
	private SkinSettingManager mSettingManager;
	private LinearLayout[] layout;
	private int[] layouts = new int[] { R.id.background_ll };
	/**
	 * Created in onCreate on the main thread, so onGatewayUpdate can hand init back to that thread
	 * whatever thread the listener call comes from.
	 */
	private static Handler myHandler;
	private ProgressDialog proDialogUpdate;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.gateway_update);

		proDialogUpdate = new ProgressDialog(GatewayUpdateActivity.this);
		// Shown only when a command is built in updateGateway, and closed on a flag 184 reply.
		proDialogUpdate.setCancelable(true);
		proDialogUpdate.setMessage(getString(R.string.update_tips));
		gatewayUpdateAction = new GatewayUpdateAction(
				GatewayUpdateActivity.this);
		readTables = new ReadTables(this);

		// The views must be found before they are filled and before init changes their visibility.
		initTitle();
		findview();

		myHandler = new Handler();

		BoYunApplication boApplication = BoYunApplication.getInstance();
		Gateway gateway = boApplication.getGateway();
		if (gateway != null) {
			hardware_version_tv.setText(gateway.getSoftwareVersion() + "");
			cc2530_version_tv.setText(gateway.getCc2530Version() + "");
		}

		// Registered before the table read below so replies sent on the update action are not
		// missed.
		BroadcastUtil.recBroadcast(receiver, this,
				Constat.gateway_update_action);

		GatewayVersion.addGatewayUpdateLister(this);

		int[] tables = { 16 };
		readTables.read(tables, Constat.gateway_update_action, 1);
		init();
	}

	private void findview() {
		hardware_new_version_iv = (ImageView) findViewById(R.id.hardware_new_version_iv);
		cc2530_new_version_iv = (ImageView) findViewById(R.id.cc2530_new_version_iv);

		hardware_version_tv = (TextView) findViewById(R.id.hardware_version_tv);
		cc2530_version_tv = (TextView) findViewById(R.id.cc2530_version_tv);
		cc2530_version_ll = (LinearLayout) findViewById(R.id.cc2530_version_ll);
		cc2530_version_ll.setOnClickListener(this);
		hard_version_ll = (LinearLayout) findViewById(R.id.hard_version_ll);
		hard_version_ll.setOnClickListener(this);

		hardware_choose_iv = (ImageView) findViewById(R.id.hardware_choose_iv);

		cc2530_choose_iv = (ImageView) findViewById(R.id.cc2530_choose_iv);
		hardware_view = findViewById(R.id.hardware_view);
		cc2530_view = findViewById(R.id.cc2530_view);

		gateway_update_tv = (TextView) findViewById(R.id.gateway_update_tv);
		gateway_update_tv.setOnClickListener(this);

	}

	/** 根据硬件和cc2530是否需要升级刷新界面 **/
	private void init() {
		// Four layouts. If both flags are set, type 3 is preselected and the choose icons let the
		// user switch. If only one is set, the icons are hidden and type is fixed to that target.
		// If neither is set, the update button is hidden and type keeps its previous value.
		if (GatewayVersion.cc2530NeedUpdate && GatewayVersion.gatewayNeedUpdate) {
			type = 3;
			cc2530_choose_iv.setImageResource(R.drawable.choose);
			hardware_choose_iv.setImageResource(R.drawable.unchoose);
			hardware_view.setVisibility(View.VISIBLE);
			cc2530_view.setVisibility(View.VISIBLE);
			hardware_new_version_iv.setVisibility(View.VISIBLE);
			cc2530_new_version_iv.setVisibility(View.VISIBLE);
			hardware_choose_iv.setVisibility(View.VISIBLE);
			cc2530_choose_iv.setVisibility(View.VISIBLE);
			gateway_update_tv.setVisibility(View.VISIBLE);
		} else if (GatewayVersion.cc2530NeedUpdate
				&& !GatewayVersion.gatewayNeedUpdate) {
			type = 3;
			cc2530_choose_iv.setVisibility(View.GONE);
			hardware_choose_iv.setVisibility(View.GONE);
			hardware_view.setVisibility(View.GONE);
			cc2530_view.setVisibility(View.GONE);
			hardware_new_version_iv.setVisibility(View.INVISIBLE);
			cc2530_new_version_iv.setVisibility(View.VISIBLE);
			gateway_update_tv.setVisibility(View.VISIBLE);
		} else if (!GatewayVersion.cc2530NeedUpdate
				&& GatewayVersion.gatewayNeedUpdate) {
			type = 2;
			cc2530_choose_iv.setVisibility(View.GONE);
			hardware_choose_iv.setVisibility(View.GONE);
			hardware_view.setVisibility(View.GONE);
			cc2530_view.setVisibility(View.GONE);
			hardware_new_version_iv.setVisibility(View.VISIBLE);
			cc2530_new_version_iv.setVisibility(View.INVISIBLE);
			gateway_update_tv.setVisibility(View.VISIBLE);
		} else {
			hardware_view.setVisibility(View.GONE);
			cc2530_view.setVisibility(View.GONE);
			hardware_new_version_iv.setVisibility(View.INVISIBLE);
			cc2530_new_version_iv.setVisibility(View.INVISIBLE);
			gateway_update_tv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改皮肤包
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
	}

	/** 返回 */
	public void back(View v) {
		finish();
	}

	/** 初始化标题 */
	private void initTitle() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.about);
		ImageButton add_image = (ImageButton) findViewById(R.id.right_tv);
		add_image.setVisibility(View.INVISIBLE);

	}

	/** 检查网关版本 */
	public void checkGatewauUpdate() {
		// Without a gateway there are no versions to compare, so no check is started.
		BoYunApplication boApplication = BoYunApplication.getInstance();
		Gateway gateway = boApplication.getGateway();
		if (gateway == null) {
			return;
		}
		final GatewayVersionCheck gatewayVersionCheck = new GatewayVersionCheck(
				gateway.getSoftwareVersion(), gateway.getCc2530Version(),
				gateway.getModel());
		// checkVersion runs in doInBackground, off the main thread.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {

				return gatewayVersionCheck.checkVersion();
			}

			@Override
			protected void onPostExecute(Integer result) {

			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		GatewayVersion.removeGatewayUpdateLister(this);
		BroadcastUtil.unregisterBroadcast(receiver, this);
		gatewayUpdateAction.mFinish();
	}

	@Override
	public void onClick(View v) {

		// Switching targets only happens when both need an upgrade; otherwise the choose icons are
		// hidden and the type set by init stands.
		if (v.getId() == R.id.cc2530_version_ll) {

			if (GatewayVersion.cc2530NeedUpdate
					&& GatewayVersion.gatewayNeedUpdate) {
				type = 3;
				cc2530_choose_iv.setImageResource(R.drawable.choose);
				hardware_choose_iv.setImageResource(R.drawable.unchoose);

			}
		}
		if (v.getId() == R.id.hard_version_ll) {
			if (GatewayVersion.gatewayNeedUpdate
					&& GatewayVersion.cc2530NeedUpdate) {
				hardware_choose_iv.setImageResource(R.drawable.choose);
				cc2530_choose_iv.setImageResource(R.drawable.unchoose);
				type = 2;
			}
		}
		if (v.getId() == R.id.gateway_update_tv) {
			updateGateway();
		}
	}

	/** 升级 */
	private void updateGateway() {
		try {
			// Callback id 0 and a count of 11 are sent for both targets; only the interval, server
			// address, port and path come from the chosen target's GatewayVersion fields.
			int callbackId = 0;
			int upgradetimeout = 0;
			int upgradetimeval = 0;
			int upgradetimecount = 0;
			String serverLink = "";
			int serverPort = 0;
			String serverSubPath = "";
			if (type == 2) { // 硬件

				upgradetimeval = GatewayVersion.gatewayTimeout;
				upgradetimeout = GatewayVersion.gatewayVersion;
				serverLink = GatewayVersion.gatewayIp;
				upgradetimecount = 11;
				serverPort = GatewayVersion.gatewayPort;
				serverSubPath = GatewayVersion.gatewayPath;
			}
			if (type == 3) { // cc2530

				upgradetimeval = GatewayVersion.cc2530Timeout;
				upgradetimeout = GatewayVersion.cc2530Version;
				serverLink = GatewayVersion.cc2530Ip;
				upgradetimecount = 11;
				serverPort = GatewayVersion.cc2530Port;
				serverSubPath = GatewayVersion.cc2530Path;
			}
			byte[] cmd = CmdManage.getGatewayUpdateCmd(callbackId,
					upgradetimeval, upgradetimecount, serverLink, serverPort,
					type, serverSubPath);
			// A null command shows no dialog and sends nothing.
			if (cmd != null) {
				proDialogUpdate.show();
				gatewayUpdateAction.gatewayUpdate(cmd,
						Constat.gateway_update_action, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent paramIntent) {
			int event = -1, flag = -1;
			flag = paramIntent.getIntExtra("flag", -1);
			event = paramIntent.getIntExtra("event", -1);

			// Event 0 counts as success and 1 as an error. Any other value, including -1 when the
			// extra is missing, is handled as a timeout.
			if (flag == 184) {
				proDialogUpdate.dismiss();
				if (event == 0) {
					showSuccess();
				} else if (event == 1) {
					showError();
				} else {
					showTimeout();
				}

			}

			// Events 10 and 15 hide the new-version marks and the update button. Event 255 starts
			// a background version check, and all other events are ignored.
			if (flag == 10002) {
				switch (event) {
				case 10:
					compareTimeout();
					break;
				case 15:
					compareTimeout();
					break;

				case 255:
					checkGatewauUpdate();
					break;

				default:
					break;
				}

			}

		}
	};

	@Override
	public void onGatewayUpdate(int type) {
		// -1 is ignored; any other type, such as the 5 sent by showSuccess, re-runs init from the
		// current flags.
		if (type != -1) {
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					init();
				}
			});

		}

	}

	/**
	 * Hides only the marks and the button; the need-update flags and type are left unchanged.
	 */
	private void compareTimeout() {

		hardware_new_version_iv.setVisibility(View.INVISIBLE);
		cc2530_new_version_iv.setVisibility(View.INVISIBLE);
		gateway_update_tv.setVisibility(View.INVISIBLE);

	}

	/** 升级失败 */
	private void showError() {

	}

	/** 正在升级 */
	private void showSuccess() {
		// Example: both flags set and type 3 sent. The type 3 flag is cleared, the type 2 flag is
		// still set, so type becomes 2 and its row and the button show. The listener call below
		// then re-runs init, which picks the "only type 2" layout.
		if (type == 2) {
			GatewayVersion.gatewayNeedUpdate = false;
			hardware_view.setVisibility(View.GONE);
			hardware_choose_iv.setVisibility(View.GONE);
			hardware_new_version_iv.setVisibility(View.INVISIBLE);

			if (GatewayVersion.cc2530NeedUpdate) {
				type = 3;

				cc2530_new_version_iv.setVisibility(View.VISIBLE);
				cc2530_view.setVisibility(View.VISIBLE);
				gateway_update_tv.setVisibility(View.VISIBLE);
			}
		} else if (type == 3) {
			GatewayVersion.cc2530NeedUpdate = false;
			cc2530_view.setVisibility(View.GONE);
			cc2530_choose_iv.setVisibility(View.GONE);
			cc2530_new_version_iv.setVisibility(View.INVISIBLE);

			if (GatewayVersion.gatewayNeedUpdate) {
				type = 2;

				hardware_new_version_iv.setVisibility(View.VISIBLE);
				hardware_view.setVisibility(View.VISIBLE);
				gateway_update_tv.setVisibility(View.VISIBLE);
			}

		}
		// The button stays visible while either target still needs an upgrade.
		if (!GatewayVersion.gatewayNeedUpdate
				&& !GatewayVersion.cc2530NeedUpdate) {
			gateway_update_tv.setVisibility(View.INVISIBLE);
		} else
			gateway_update_tv.setVisibility(View.VISIBLE);

		// Every registered listener is told with type 5, so open screens that track GatewayVersion
		// update as well.
		List<GatewayVersion.gatewayUpdateListener> gatewayUpdateLister = GatewayVersion
				.getGatewayUpdateLister();
		if (gatewayUpdateLister != null && gatewayUpdateLister.size() > 0) {
			for (GatewayVersion.gatewayUpdateListener item : gatewayUpdateLister) {
				item.onGatewayUpdate(5);
			}
		}
	}

	/** 超时 */
	private void showTimeout() {
		// A timeout clears the current target's flag the same way a success does, but it does not
		// switch type or notify the listeners.
		if (type == 2) {
			GatewayVersion.gatewayNeedUpdate = false;
			hardware_view.setVisibility(View.GONE);
			hardware_choose_iv.setVisibility(View.GONE);
			hardware_new_version_iv.setVisibility(View.INVISIBLE);

		}
		if (type == 3) {
			GatewayVersion.cc2530NeedUpdate = false;
			cc2530_view.setVisibility(View.GONE);
			cc2530_choose_iv.setVisibility(View.GONE);
			cc2530_new_version_iv.setVisibility(View.INVISIBLE);

		}
		if (!GatewayVersion.gatewayNeedUpdate
				&& !GatewayVersion.cc2530NeedUpdate) {
			gateway_update_tv.setVisibility(View.INVISIBLE);
		} else
			gateway_update_tv.setVisibility(View.VISIBLE);

	}
}
