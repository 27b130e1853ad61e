/*
 * Sends a modify-gateway command through the inherited BaseAction messaging and broadcasts the
 * result code to destination. modifyGateway stores the command, target and reconnect flag, then on
 * a new thread registers for "ms" replies and sends. handleMsg resends while the request is
 * pending and handles timeouts. receive broadcasts the gateway's result byte, or resends after a
 * successful reconnect.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

/**
 * 修改网关
 */
public class MsAction extends BaseAction {
	private boolean isReconnect;// 是否重新连接
	private Context context;
	private ReconnectAction reconnectAction;
	private byte[] cmd;
	private String destination;
	private static final String TAG = "MsAction";

	public MsAction(Context context) {
		this.context = context;
		this.reconnectAction = new ReconnectAction(context);
	}

	/** 修改网关 */
	public void modifyGateway(final byte[] cmd, String destination,
			boolean isReconnect) {
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		if (cmd != null) {
			new Thread() {
				public void run() {
					unRegisterReceiver(context);
					registerReceiver(context, "ms");
					sendMsg(MsAction.this.cmd, "ms");
					send(MsAction.this.cmd);
				}
			}.start();
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		switch (what) {
		case 42:
			// Resends only while an "ms" request is still pending, and uses the command passed in
			// rather than the stored one.
			if (hasWhat("ms")) {
				send(cmd);
			}
			break;
		case 43:
			// 超时
			if (MinaService.session != null && MinaService.session.isConnected()) {
				// A live session with no reply broadcasts code 259, while the disconnected path
				// without reconnect below broadcasts 256.
				BroadcastUtil.sendBroadcast(context,
						259,
						183, destination);
				unRegisterReceiver(context);
			} else {
				if (this.isReconnect) {
					if (reconnectAction == null) {
						reconnectAction = new ReconnectAction(context);
					}

					Log.e("Log", "超时重连 ");

					reconnectAction.reconnect("ms",
							2);
				} else {
					BroadcastUtil
							.sendBroadcast(
									context,
									256,
									183,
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

		// 获得修改结果
		if (flag == 255 && buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("ms".equals(cmd)) {
				removeMsg(cmd);
				// The status byte at index 7 is broadcast unchanged, so 0 reaches destination as
				// success and any other value arrives as that failure code.
				int result = buf[7] & 0xff;
				if (result == 0) {
					Log.e("log", "action 成功");
				} else {
					Log.e("log", "action 失败");
				}
				LogUtil.d(TAG, "receive()-result[" + result + "]");
				BroadcastUtil.sendBroadcast(context, result,
						183, destination);
				Log.e("log", String.valueOf(result));
				unRegisterReceiver(context);
			}
		} else if (flag == 133) {
			LogUtil.i(TAG, "返回重连结果[" + event + "]");
			if (event == 0) {
				// Clearing the flag means that a timeout after this resend broadcasts a failure
				// instead of reconnecting again.
				this.isReconnect = false;
				sendMsg(cmd, "ms");
				send(cmd);
			} else {
				BroadcastUtil.sendBroadcast(context, event,
						183, destination);
				unRegisterReceiver(context);
			}
		}
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
	}

}
