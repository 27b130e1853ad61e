/*
 * Runs login as a chain of actions that each answer with a broadcast on ACTION, all handled by one
 * receiver keyed on flag. Flag 134 ends the LAN lookup, 135 ends the login and 10002 ends the
 * device status refresh. gatewayId and password are kept in fields between login() and the
 * receiver so the later step can reuse them. The socket type set on MinaService is read again by
 * saveGateway to decide whether to record the UDP host.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.core.LoginAction;
import cn.by88990.smarthome.core.MinaRestartAction;
import cn.by88990.smarthome.core.QueryAssignHostAction;
import cn.by88990.smarthome.core.RefreshDeviceStatusAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 网关登录(应用入口)：输入网关ID(或用户名)和密码。
 * A gateway id is first looked for on the LAN ("qg"); found, the login goes to it over UDP,
 * otherwise (and for a user name) through the server over TCP. On success the gateway is stored,
 * its tables are read and the main screen opens. Opened with extra "event" = -3 (switch gateway)
 * it logs out first: the link is stopped and the current gateway dropped.
 */
public class GatewayLoginActivity extends Activity {

	private static final String TAG = "GatewayLoginActivity";
	/** 登录过程各步结果的广播action */
	private static final String ACTION = "GatewayLoginActivity";
	private EditText gatewayId_et;
	private EditText password_et;
	private Dialog progDialog;
	private LoginAction loginAction;
	private QueryAssignHostAction queryAssignHostAction;
	private RefreshDeviceStatusAction refreshDeviceStatusAction;
	private String gatewayId;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gateway_login);
		gatewayId_et = (EditText) findViewById(R.id.gatewayId_et);
		password_et = (EditText) findViewById(R.id.password_et);
		progDialog = MyDialog.getMyDialog(this);
		// Logout stops the link and clears the current gateway; startService below then runs in
		// both cases.
		if (getIntent().getIntExtra("event", 0) == -3) {
			// 注销
			MinaRestartAction.stopService(this);
			BoYunApplication.getInstance().setGateway(null);
		} else {
			Gateway last = new GatewayDao(this).selLastLoginUser();
			if (last != null) {
				// Prefills the last login: the user name if one is stored and non-empty, otherwise
				// the UDP gateway id.
				gatewayId_et.setText(last.getUserName() != null && last.getUserName().length() > 0 ? last.getUserName() : last.getUdpGatewayId());
			}
		}
		MinaRestartAction.startService(this);
		loginAction = new LoginAction(this);
		queryAssignHostAction = new QueryAssignHostAction(this);
		refreshDeviceStatusAction = new RefreshDeviceStatusAction(this);
		BroadcastUtil.recBroadcast(receiver, this, ACTION);
	}

	/** 登录按钮 */
	public void login(View v) {
		gatewayId = gatewayId_et.getText().toString().trim();
		password = password_et.getText().toString();
		// The id is trimmed but the password is not, so spaces in a password count toward it.
		if (gatewayId.length() == 0 || password.length() == 0) {
			ToastUtil.show(this, R.string.login_empty_error, 1);
			return;
		}
		MyDialog.show(this, progDialog);
		if (StringUtil.isGatewayIDFormat(gatewayId)) {
			MinaService.setSocketType(SocketType.UDP, this);
			queryAssignHostAction.queryAssignHost(ACTION, gatewayId);
		} else {
			MinaService.setSocketType(SocketType.TCP, this);
			loginAction.login(gatewayId, password, ACTION);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-flag[" + flag + "],event[" + event + "]");
			if (flag == 134) {
				// 局域网没有找到网关则通过服务器登录
				if (event != 0) {
					MinaService.setSocketType(SocketType.TCP, GatewayLoginActivity.this);
				}
				loginAction.login(gatewayId, password, ACTION);
			} else if (flag == 135) {
				// On success the gateway is saved and the status refresh starts, and the dialog
				// stays up until flag 10002 arrives.
				if (event == 0) {
					saveGateway();
					refreshDeviceStatusAction.refreshDeviceStatus(ACTION);
					return;
				}
				MyDialog.dismiss(progDialog);
				// Event 14 is shown as failed authentication, 256 as a timeout, and any other code
				// in brackets.
				if (event == 14) {
					ToastUtil.show(context, R.string.authentication_failed, 1);
				} else if (event == 256) {
					ToastUtil.show(context, R.string.timeOut_error, 1);
				} else {
					ToastUtil.show(context, getString(R.string.fail) + "[" + event + "]", 1);
				}
			} else if (flag == 10002) {
				// 读表结束
				MyDialog.dismiss(progDialog);
				// Only event 255 counts as a finished read; anything else is shown as a timeout
				// and the user stays on this screen.
				if (event != 255) {
					ToastUtil.show(context, R.string.timeOut_error, 1);
					return;
				}
				startActivity(new Intent(GatewayLoginActivity.this, MainActivity.class));
				finish();
			}
		}
	};

	/** 保存登录的网关(最后登录) */
	private void saveGateway() {
		// Takes the gateway held by the application; over UDP, MinaService.UDP_HOST is recorded as
		// its address before updLoginGateway stores it.
		Gateway gateway = BoYunApplication.getInstance().getGateway();
		if (MinaService.getSocketType() == SocketType.UDP) {
			gateway.setUdpIp(MinaService.UDP_HOST);
		}
		new GatewayDao(this).updLoginGateway(gateway);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, this);
		// Releases the three actions created in onCreate along with the receiver and the dialog.
		loginAction.mFinish();
		queryAssignHostAction.mFinish();
		refreshDeviceStatusAction.mFinish();
		MyDialog.dismiss(progDialog);
	}
}
