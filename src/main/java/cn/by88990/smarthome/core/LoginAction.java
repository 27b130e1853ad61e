/*
 * Logs in to a gateway by sending a "cl" command and reports the outcome as a broadcast of type
 * 135 to destination. login checks the inputs and picks the command form by the gateway id format.
 * A background thread then registers the receiver, sends the command and queues the "cl" messages.
 * handleMsg resends on what 5 and gives up on what 6, broadcasting 256. On a reply, receive builds
 * a Gateway for a successful login and stores it as the application's global gateway. Both the
 * timeout path and the reply path unregister the receiver.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.mina.SocketType;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

/**
 * 
 * 类说明：登录处理过程
 */
public class LoginAction extends BaseAction {

	/** 标记 */
	private static final String TAG = "LoginAction";
	/** 上下文 */
	private Context context;
	/** 数据来源 */
	private String destination;
	/** 用户名/网关ID */
	private String gatewayId;
	/** 密码 */
	private String pwd;

	public LoginAction(Context context) {
		this.context = context;
	}

	/**
	 *<p>登陆处理</p> 
	 * @param gatewayId 用户名/网关ID
	 * @param pwd 密码
	 * @param destination 来源
	 * @return 判断是否能登录
	 */
	public int login(String gatewayId, String pwd, String destination) {
		// Kept in fields because receive uses gatewayId and pwd to fill the Gateway record.
		this.destination = destination;
		this.gatewayId = gatewayId;
		this.pwd = pwd;
		LogUtil.d(TAG, "login()-gateway=" + gatewayId + ",destination="
				+ destination);
		int ret = 0;
		// Null or empty credentials return -1 without sending; a return of 0 only means the send
		// was started, and the real result arrives by broadcast.
		if (gatewayId == null || "".equals(gatewayId) || pwd == null
				|| "".equals(pwd)) {
			ret = -1;
		} else {
			final byte[] clCmd;
			// A string in gateway-ID format uses getLoginCmd; anything else is treated as a user
			// name and uses getTcpLoginCmd.
			if (StringUtil.isGatewayIDFormat(gatewayId)) {
				clCmd = CmdManage.getLoginCmd(gatewayId, pwd);
			} else {
				clCmd = CmdManage.getTcpLoginCmd(gatewayId, pwd);
			}
			if (clCmd == null) {
				ret = -1;
			} else {
				// 动态登录
				login(clCmd);
			}
		}
		return ret;
	}

	/** 发送登陆 */
	public void handleMsg(final byte[] cmd, int what) {
		if (what == 5) {
			if (hasWhat("cl")) {
				new Thread() {
					public void run() {
						send(cmd);
					}
				}.start();
			} else {
				LogUtil.w(TAG, "handleMsg()-过了cl超时时间");
			}
		} else if (what == 6) {
			LogUtil.e(TAG, "handleMsg()-cl超时");
			// Reports 256 as the result code so listeners can tell a timeout apart from gateway
			// result codes.
			BroadcastUtil.sendBroadcast(context, 256,
					135, destination);
			unRegisterReceiver(context);
		}
	}

	/** 接收回复登陆处理 */
	public void receive(byte[] buf, int flag, int event) {
		if (buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("cl".equals(cmd) && hasWhat(cmd)) {
				removeMsg(cmd);
				// Byte 6 is the login result code.
				int result = buf[6] & 0xff;
				String gatewayId = "";
				// A 7-byte reply over TCP carries no ids. Longer replies carry bytes 7-12, and
				// replies over 13 bytes carry a 12-byte hex gateway id starting at 13.
				if (buf.length == 7
						&& (MinaService.getSocketType() == SocketType.TCP)) {
					// 不处理,因为长连接的登录是先打开socket后登录，所以需要跳过
				} else if (buf.length > 7) {
					// 7-12 网关id
					String guanjianId = new String(buf, 7, 6);
					if (buf.length > 13) {
						gatewayId = StringUtil.bytesToHexString(buf, 13, 12);
					}
				}
				if (result == 0) {
					Gateway gateway = null;
					// When the login name was a gateway id, the record is looked up by it.
					// Otherwise it is looked up by the id from the reply, which is "" if the reply
					// had no id, and the name is saved as the user name.
					if (StringUtil.isGatewayIDFormat(this.gatewayId)) {
						gateway = new GatewayDao(context)
								.selGatewayByGatewayId(this.gatewayId);
						if (gateway == null) {
							gateway = new Gateway();
						}
						gateway.setUdpGatewayId(this.gatewayId);
					} else {
						gateway = new GatewayDao(context)
								.selGatewayByGatewayId(gatewayId);
						if (gateway == null) {
							gateway = new Gateway();
						}
						gateway.setUdpGatewayId(gatewayId);
						gateway.setUserName(this.gatewayId);
					}
					gateway.setUdpPassword(pwd);
					// 设置全局
					BoYunApplication.getInstance().setGateway(gateway);
				}
				// Broadcast for both success and failure, after which the receiver is removed.
				BroadcastUtil.sendBroadcast(context, result,
						135, destination);
				unRegisterReceiver(context);
			}
		}
	}

	/**
	 * <p>动态登录</p> 
	 * @param clCmd
	 */
	private void login(final byte[] clCmd) {
		new Thread() {
			public void run() {
				// Registering before sending means a fast reply cannot arrive before the receiver
				// listens.
				registerReceiver(context, "cl");
				send(clCmd);
				sendMsg(clCmd, "cl");
			}
		}.start();
	}

	/** 释放广播 */
	public void mFinish() {
		// Cancels pending resend and timeout messages before unregistering.
		removeAllMsg();
		unRegisterReceiver(context);
	}
}
