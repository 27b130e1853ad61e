package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;

/**
 * 重新连接：重新找到网关并用保存的网关ID和密码登录。
 * On the LAN the gateway is queried first ("qg"); if it answers the login goes over UDP,
 * otherwise (and off the LAN) through the server over TCP. The result goes to destination as
 * flag 133 (0x85): event 0 reconnected and logged in, 256 timeout, 14 wrong password, other =
 * error code.
 */
public class ReconnectAction extends BaseAction {

	private static final String TAG = "ReconnectAction";
	private Context context;
	private String destination;
	/** qg和cl结果的广播action(每个实例一个) */
	private final String action = TAG + hashCode();
	private LoginAction loginAction;
	private QueryAssignHostAction queryAssignHostAction;

	public ReconnectAction(Context context) {
		this.context = context;
		loginAction = new LoginAction(context);
		queryAssignHostAction = new QueryAssignHostAction(context);
	}

	public void reconnect(String destination, int type) {
		LogUtil.d(TAG, "reconnect()-destination[" + destination + "],type[" + type + "]");
		this.destination = destination;
		registerReceiver(context, action);
		if (NetUtil.checkNet(context) == 1
				&& queryAssignHostAction.queryAssignHost(action) == 0) {
			MinaService.setSocketType(SocketType.UDP, context);
		} else {
			MinaService.setSocketType(SocketType.TCP, context);
			login();
		}
	}

	private void login() {
		Gateway gateway = BoYunApplication.getInstance().getGateway();
		if (gateway == null
				|| loginAction.login(gateway.getUdpGatewayId(), gateway.getUdpPassword(), action) != 0) {
			BroadcastUtil.sendBroadcast(context, 1, 133, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		if (flag == 134) {
			// 局域网没有找到主机则走服务器
			if (event != 0) {
				MinaService.setSocketType(SocketType.TCP, context);
			}
			login();
		} else if (flag == 135) {
			LogUtil.i(TAG, "receive()-重连结果[" + event + "]");
			BroadcastUtil.sendBroadcast(context, event, 133, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
		loginAction.mFinish();
		queryAssignHostAction.mFinish();
	}
}
