/*
 * Sends a gateway firmware upgrade request through the inherited BaseAction messaging and reports
 * the outcome to destination as a broadcast. gatewayUpdate stores the command, target and
 * reconnect flag, then on a new thread registers for "us" replies and sends. handleMsg reacts to
 * timeouts by broadcasting or reconnecting. receive handles progress replies and reconnect
 * results, and resends the stored command after a successful reconnect. Each path that broadcasts
 * a result also unregisters the receiver.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

/**
 * 网关升级
 */
public class GatewayUpdateAction extends BaseAction {
	private boolean isReconnect;// 是否重新连接
	private ReconnectAction reconnectAction;
	private Context context;
	private byte[] cmd;
	private String destination;
	private static final String TAG = "GatewayUpdateAction";

	public GatewayUpdateAction(Context context) {
		this.context = context;
		this.reconnectAction = new ReconnectAction(context);
	}

	/** 网关升级 */
	public void gatewayUpdate(final byte[] cmd, String destination,
			boolean isReconnect) {
		// Kept in fields because receive resends this same command after a reconnect.
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		if (cmd != null) {
			new Thread() {
				public void run() {
					// Unregistering first drops any receiver left from an earlier call before
					// registering for "us" again.
					unRegisterReceiver(context);
					registerReceiver(context, "us");
					sendMsg(GatewayUpdateAction.this.cmd, "us");
					send(GatewayUpdateAction.this.cmd);
				}
			}.start();
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		switch (what) {
		case 44:
			break;
		case 45:
			// 超时
			if (MinaService.session != null && MinaService.session.isConnected()) {
				BroadcastUtil.sendBroadcast(
						this.context,
						256,
						184, destination);
				unRegisterReceiver(context);
			} else {
				// Reconnects only while the flag is set. After one successful reconnect, receive
				// clears it, so a second timeout broadcasts instead of reconnecting again.
				if (this.isReconnect) {
					if (reconnectAction == null) {
						reconnectAction = new ReconnectAction(context);
					}
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect("us",
							2);
				} else {
					BroadcastUtil
							.sendBroadcast(
									this.context,
									256,
									184,
									destination);
					unRegisterReceiver(context);
				}
			}

			break;
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log", "接收到广播");
		Log.e("flag", String.valueOf(flag));
		Log.e("event", String.valueOf(event));
		// 获得响应数据
		if (flag == 255 && buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("us".equals(cmd)) {
				int flags = buf[7] & 0xFF;
				// 升级进度
				int result = buf[8] & 0xFF;
				// A zero status with progress below 100 returns quietly and keeps the receiver
				// registered for the next report. For example, flags 0 with result 60 does
				// nothing, while flags 0 with result 100 broadcasts 0 as success.
				if (flags == 0) {
					if (result == 100) {
						Log.e("log", "action 成功");
						removeMsg(cmd);
						BroadcastUtil.sendBroadcast(context, flags,
								184,
								destination);
						unRegisterReceiver(context);
					}
					return;
				} else {
					removeMsg(cmd);
					Log.e("log", "action 失败");
					BroadcastUtil.sendBroadcast(context,
							1,
							184, destination);
					unRegisterReceiver(context);
					return;
				}
			}
		} else if (flag == 133) {
			LogUtil.i(TAG, "返回重连结果[" + event + "]");
			if (event == 0) {
				this.isReconnect = false;
				sendMsg(cmd, "us");
				send(cmd);
			} else {
				BroadcastUtil.sendBroadcast(context, event,
						184, destination);
				unRegisterReceiver(context);
			}
		}
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
	}

}
