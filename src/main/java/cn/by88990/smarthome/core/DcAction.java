/*
 * Sends a command tagged "dc" on a background thread and reports its outcome by broadcasting a
 * result code with 142 to the screen named by destination. The three-argument zclControl stores
 * the command, destination and reconnect flag in fields that handleMsg and receive read later; the
 * one-argument overload only sends. handleMsg resends on what 23 while "dc" is still registered.
 * On what 24 it broadcasts 259 if the session is connected, otherwise it asks ReconnectAction to
 * reconnect or broadcasts 256. receive broadcasts the reply byte at offset 25 as the result, and
 * on flag 0x85 either resends the stored command or broadcasts the event code.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.util.Log;

import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

public class DcAction extends BaseAction {
	private static final String TAG = "DcAction";

	private Context context = null;
	private ReconnectAction reconnectAction;
	private byte[] cmd;

	/**
	 * 删除设备的界面
	 */
	private String destination;

	/**
	 * 是否需要服务器重连
	 */
	private boolean isReconnect;

	public DcAction(Context context) {
		this.context = context;
		reconnectAction = new ReconnectAction(context);
	}

	/**
	 * 发送删除设备命令
	 * 
	 * @param cmd
	 *            命令
	 * @param destination
	 *            广播界面
	 */
	public void zclControl(final byte[] cmd, String destination,
			boolean isReconnect) {
		// The fields are overwritten before the null check, so a null cmd still replaces the
		// destination and reconnect flag that later callbacks see.
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		if (cmd == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Registration is reset under "dc" and sendMsg runs before send, so the pending
				// "dc" entry already exists when a reply reaches removeMsg in receive.
				unRegisterReceiver(context);
				registerReceiver(context, "dc");
				sendMsg(DcAction.this.cmd, "dc");
				send(DcAction.this.cmd);
			}
		}.start();
	}

	public void zclControl(final byte[] cmd) {
		this.cmd = cmd;
		if (cmd == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				send(DcAction.this.cmd);
			}
		}.start();
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		if (what == 23 && hasWhat("dc")) {
			send(cmd);
		} else if (what == 24) {
			// 超时无回复
			if (MinaService.session != null && MinaService.session.isConnected()) {
				// session未失效广播超时
				BroadcastUtil.sendBroadcast(context, 259,
						142, destination);
				unRegisterReceiver(context);
			} else {
				// session已失效，尝试重新连接
				if (isReconnect) {
					if (reconnectAction == null) {
						reconnectAction = new ReconnectAction(context);
					}
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect("dc", 2);
				} else {
					// 不需要重连则直接广播失败
					BroadcastUtil.sendBroadcast(context, 256,
							142, destination);
					unRegisterReceiver(context);
				}
			}
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log","接收到广播");
		Log.e("flag",String.valueOf(flag));
		Log.e("event",String.valueOf(event));
		if (flag == 0xff && buf != null) {
			// This local cmd hides the field; the 0x85 branch below resends the field, which holds
			// the bytes from the last zclControl call.
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("dc".equals(cmd)) {
				removeMsg(cmd);
				// 0为删除成功,其他为错误码
				int result = buf[25] & 0xff;
				if(result==0){
				Log.e("log", "action 成功");
				}else{
					Log.e("log", "action 失败");	
				}
				LogUtil.d(TAG, "receive()-result["+result+"]");
				BroadcastUtil.sendBroadcast(context, result,
						142, destination);

				Log.e("log",String.valueOf(result));
				unRegisterReceiver(context);
			}
			// 连接状态的改变
		} else if (flag == 0x85) {
			LogUtil.i(TAG, "返回重连结果[" + event + "]");
			if (event == 0) {
				// 避免下次重连再次发送消息
				isReconnect = false;
				sendMsg(cmd, "dc");
				send(cmd);
			} else {
				BroadcastUtil.sendBroadcast(context, event,
						142, destination);
				unRegisterReceiver(context);
			}
		}
	}
	/**
	 * 停止当前action
	 */
	@Override
	public void mFinish(){
		unRegisterReceiver(context);
	}
}
