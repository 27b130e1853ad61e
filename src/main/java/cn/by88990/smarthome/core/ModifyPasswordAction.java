/*
 * Changes the gateway's remote password through a request and reply. modifyPassword stores the new
 * password, type and destination, and shows a progress dialog. Unless the old and new passwords
 * match, it registers for "cp" replies and sends the command from a background thread. handleMsg
 * resends on what 30 while "cp" is pending and gives up on what 31. receive reads the gateway's
 * result byte and, on success, saves the new password in memory and through GatewayDao before
 * broadcasting to the destination. The timeout and reply paths both dismiss the dialog and
 * unregister the receiver.
 */
package cn.by88990.smarthome.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

public class ModifyPasswordAction extends BaseAction {

	private String TAG ="ModifyPasswordAction";
	private Context context;
	private Handler mHandler;
	private String password;
	/**
	 * Static, so it is shared by every instance; the send thread uses the type passed to its own
	 * modifyPassword call.
	 */
	private static int type;
	private String destination;
	private Dialog  progDialog;

	/**
	 * 初始化mHandler
	 * */
	public ModifyPasswordAction(Context context) {
		this.context = context;
		mHandler = getHandler();
		progDialog=MyDialog.getMyDialog(context);
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// What 30 resends the same bytes only while hasWhat("cp") still holds, so a resend due
		// after the reply was handled does nothing.
		if (what == 30 && hasWhat("cp")) {
			send(cmd);
		} else if (what == 31) {
			LogUtil.e(TAG,"handleMsg()-cp超时");
			MyDialog.dismiss(progDialog);
			ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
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
		LogUtil.d(TAG,"receive()-接收到广播");
		if (buf != null) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("cp".equals(cmd) && hasWhat(cmd)) {
				removeMsg(cmd);
				MyDialog.dismiss(progDialog, mHandler);
				// Byte 7 is the result code, read unsigned. Only 0 counts as success, and any
				// other value is reported as a wrong old password.
				int result = buf[7] & 0xff;
				if (result == 0) {
					// 修改密码成功
					Gateway gateway = BoYunApplication.getInstance().getGateway();
					LogUtil.d(TAG,"receive()-修改远程密码gateway="+gateway);
					if (null != gateway) {
						// password holds the newPwd from the latest modifyPassword call, so that
						// is the value saved here.
						gateway.setUdpPassword(password);
						new GatewayDao(context).updGatewayPwd(password, gateway.getUdpGatewayId());
						LogUtil.e(TAG, "修改远程密码后的网关："+new GatewayDao(context).selLastLoginUser());
						BoYunApplication.getInstance().setGateway(gateway);
						
						ToastUtil.show(context, mHandler,R.string.success, 1);
						// Code -3 goes to the destination given to modifyPassword, and only after
						// both the database and the application's gateway hold the new password.
						BroadcastUtil.sendBroadcast(context, -3, destination);
					} else {
						ToastUtil.show(context, mHandler, R.string.system_error, 1);
					}
				} else {
					ToastUtil.show(context, mHandler,"旧密码错误", 1);
				}
				unRegisterReceiver(context);
			}
		}
	}


	/**
	 * 修改远程密码
	 * @param oldPwd 旧远程密码
	 * @param newPwd 新远程密码
	 * @param type 类型
	 * @param destination 广播目标
	 * */
	public void modifyPassword(final String oldPwd, final String newPwd, final int type, String destination) {
		MyDialog.show(context, progDialog);
		this.password = newPwd;
		ModifyPasswordAction.type = type;
		this.destination = destination;
		VibratorUtil.setVirbrator(context);
		// 判断新密码是否相同
		if (null != oldPwd && oldPwd.equals(newPwd)) {
			ToastUtil.show(context,R.string.mp_same_pwd, 1);
			MyDialog.dismiss(progDialog);
		} else {
			// Registration happens on the calling thread before the send thread starts, so the
			// receiver is in place before any bytes go out.
			registerReceiver(context, "cp");
			new Thread() {
				@Override
				public void run() {
					byte modifypassword[] = CmdManage.getModifyPasswordCmd(oldPwd, newPwd, type);
					sendMsg(modifypassword, "cp");
					send(modifypassword);
				};
			}.start();
		}
	}
	@Override
	public void mFinish() {
		unRegisterReceiver(context);
	}
}
