/*
 * Asks for the host that answers to a gateway ID and reports the outcome as a broadcast with code
 * 134. Both queryAssignHost overloads register for "qg" replies and send the query from a
 * background thread. The first uses the current application gateway and the second a given ID.
 * handleMsg resends on what 3 while "qg" is pending and reports a timeout on what 4, while receive
 * forwards the reply's result byte. Both of these ending paths unregister the receiver.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

/**查询指定主机
 * */
public class QueryAssignHostAction extends BaseAction {
	private String TAG ="QueryAssignHostAction";
	private Context context;
	private String destination;

	public QueryAssignHostAction(Context context) {
		this.context = context;
	}
	/**
	 * 查询当前网关对应的主机
	 * 注册广播监听，注册过时检测
	 * @return 0已发起查询，-1没有网关
	 * */
	public int queryAssignHost(String destination) {
		// Both overloads and every later broadcast share destination, so the most recent call
		// decides where results go.
		this.destination = destination;
		int ret = 0;
		
		final Gateway gateway = BoYunApplication.getInstance().getGateway();
		// With no gateway, nothing is registered or sent and -1 is returned.
		if (null == gateway){ 
			ret = -1;
		} else {
			registerReceiver(context, "qg");
			new Thread() {
				@Override
				public void run() {
					// A null or empty gateway ID ends the thread without sending, while the
					// receiver registered above stays in place.
					if ( null == gateway || null == gateway.getUdpGatewayId() || "".equals(gateway.getUdpGatewayId())) {
						return ;
					}
					final byte qgcmd[] = CmdManage.getQueryAssignGatewayCmd(gateway.getUdpGatewayId());
					sendMsg(qgcmd, "qg");
					sendBroadcast(qgcmd);
					
				};
			}.start();
		}
		
		return ret;

	}
	/**
	 * 查询指定主机
	 * 1.有要传递的特定的网关ID
	 * 2.注册广播监听，注册过时检测
	 * @return 0
	 * */
	public int queryAssignHost(String destination, final String gatewayId) {
		this.destination = destination;
		int ret = 0;
		registerReceiver(context, "qg");
		new Thread() {
			@Override
			public void run() {
					final byte qgcmd[] = CmdManage.getQueryAssignGatewayCmd(gatewayId);
					sendMsg(qgcmd, "qg");
					sendBroadcast(qgcmd);
				};
		}.start();

		return ret;

	}

	/**
	 * 未收到回复时重发查询，超时后广播失败
	 * @param cmd 消息
	 * @param what 消息的表现形式 
	 * */
	@Override
	public void handleMsg(byte[] cmd, int what) {
		if (what == 3) {
			if (hasWhat("qg")) {
				
				new Thread() {
					public void run() {
						sendBroadcast(cmd);
					};
				}.start();
				
			}else {
				LogUtil.w(TAG, "handleMsg()-过了qg超时时间");
			}
		} else if (what == 4) {
			LogUtil.e(TAG, "handleMsg()-qg超时");
			// A timeout is reported as result 256 with the same 134 code as a real answer.
			// ReLoginAction passes its own destination here and treats anything but 0 as no host
			// found.
			BroadcastUtil.sendBroadcast(context, 256, 134,destination);
			unRegisterReceiver(context);
		}

	}


	/**
	 * 接收广播消息处理
	 * @param buf 消息data 
	 * @param flag 消息标识
	 * @param event 消息事件
	 * */
	@Override
	public void receive(byte[] buf, int flag, int event) {
		if (buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("qg".equals(cmd)) {
				removeMsg(cmd);
				// The result is byte 6, read unsigned. Unlike the "cp" reply in
				// ModifyPasswordAction, this path does not check hasWhat before acting.
				int result = buf[6] & 0xff;
				BroadcastUtil.sendBroadcast(context, result, 134, destination);
				unRegisterReceiver(context);
			}
		}
	}

	@Override
	public void mFinish() {
		// Pending messages are dropped before the receiver is removed.
		removeAllMsg();
		unRegisterReceiver(context);
	}

}
