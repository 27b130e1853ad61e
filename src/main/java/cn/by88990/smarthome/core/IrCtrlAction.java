/*
 * Sends infrared control commands to a device and reports the outcome through toasts and a
 * progress dialog. Each of the three entry methods checks the network and shows the dialog. On a
 * background thread it then checks the device status (only when Constat.checkOffline is set),
 * builds the command through CmdManage, sends it and queues a message tagged "ic" with sendMsg.
 * handleMsg acts on those queued messages: what 34 resends and what 35 reports a timeout. receive
 * handles broadcasts: flag 255 is the gateway's reply to "ic", and flag 133 is a reconnect outcome
 * that resends the stored irCmd. The constructor registers the receiver, so mFinish must be called
 * to unregister it.
 */
package cn.by88990.smarthome.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

/**
 * 
 * 类说明：发送红外控制事件处理过程
 */
public class IrCtrlAction extends BaseAction {

	private String TAG = "IrCtrlAction";
	private Handler mHandler;
	private Context context;
	/** 重连Action */
	private ReconnectAction reconnectAction;
	private String destination;
	/**
	 * Last device targeted; handleMsg reads it on timeout to choose between the offline and
	 * timeout messages.
	 */
	private int deviceInfoNo;
	/** 进度对话框 */
	private Dialog progDialog;
	/** 红外转发数据 */
	private byte[] irCmd = null;
	/** 是否为重连后的再次请求 */
	private boolean isSecondRequest = false;

	/**
	 * Registers for "ic" broadcasts at once, so every instance needs a matching mFinish call.
	 */
	public IrCtrlAction(Context context) {
		this.context = context;
		reconnectAction = new ReconnectAction(context);
		registerReceiver(context, "ic");
		mHandler = getHandler();
		progDialog = MyDialog.getMyDialog(context);
	}

	/**
	 * 
	 *<p>空调控制</p>
	 * @param deviceInfoNo 设备编号
	 * @param order 命令集
	 * @param destination 源
	 */
	public void irairControl(final int deviceInfoNo, String order,
			String destination) {
		this.deviceInfoNo = deviceInfoNo;
		this.destination = destination;
		isSecondRequest = false;
		// A result of -1 means no network; the toast is shown on the calling thread and no dialog
		// is opened.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_error, Toast.LENGTH_LONG);
		} else {
			MyDialog.show(context, progDialog);
			// The database lookup and the send run off the calling thread; the toasts and the
			// dialog dismissal below pass mHandler.
			new Thread() {
				public void run() {
					int ret = new DeviceStatusDao(context)
							.selectIrDeviceStatus(deviceInfoNo);
					// The device counts as offline only when checkOffline is on and the stored
					// status is 0; otherwise the command is sent regardless of status.
					if (Constat.checkOffline && ret == 0) {
						LogUtil.e(TAG, "irControl()-设备[" + deviceInfoNo + "]掉线");
						ToastUtil.show(context, mHandler,
								R.string.device_offLine_error,
								Toast.LENGTH_LONG);
						MyDialog.dismiss(progDialog, mHandler);
					} else {
						// Kept in the field so a reconnect reply in receive can resend the same
						// bytes.
						irCmd = CmdManage.getirControlCmd(context,
								deviceInfoNo, order);
						if (irCmd == null) {
							// The message is prefixed with the second %-separated field of order,
							// e.g. "x%y" gives "y"; an order without % makes this index throw.
							ToastUtil.show(context, mHandler, order.split("%")[1]
									+ context.getString(R.string.airir_not_set_fail),
									Toast.LENGTH_LONG);
							MyDialog.dismiss(progDialog, mHandler);
						} else {
							VibratorUtil.setVirbrator(context);
							// Sends once now; sendMsg queues the "ic" messages that handleMsg
							// later turns into a resend (34) or a timeout (35), so the dialog
							// stays up until a reply or the timeout.
							send(irCmd);
							sendMsg(irCmd, "ic");
						}
					}
				}
			}.start();
		}
	}

	/**
	 * <p> 非空调控制 </p>
	 * @param deviceInfoNo 设备编号
	 * @param order 命令集
	 * @param destination 源
	 */
	public void irControl(final int deviceInfoNo, String order,
			String destination) {
		this.deviceInfoNo = deviceInfoNo;
		this.destination = destination;
		isSecondRequest = false;
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_error, Toast.LENGTH_LONG);
		} else {
			MyDialog.show(context, progDialog);
			new Thread() {
				public void run() {
					int ret = new DeviceStatusDao(context)
							.selectIrDeviceStatus(deviceInfoNo);
					if (Constat.checkOffline && ret == 0) {
						LogUtil.e(TAG, "irControl()-设备[" + deviceInfoNo + "]掉线");
						ToastUtil.show(context, mHandler,
								R.string.device_offLine_error,
								Toast.LENGTH_LONG);
						MyDialog.dismiss(progDialog, mHandler);
					} else {
						irCmd = CmdManage.getirControlCmd(context,
								deviceInfoNo, order);
						if (irCmd == null) {
							// Same flow as irairControl, but a missing code gives a fixed message
							// instead of one built from the order.
							ToastUtil.show(context, mHandler, R.string.ir_not_set_fail,
									Toast.LENGTH_LONG);
							MyDialog.dismiss(progDialog, mHandler);
						} else {
							VibratorUtil.setVirbrator(context);
							send(irCmd);
							sendMsg(irCmd, "ic");
						}
					}
				}
			}.start();
		}
	}

	/**
	 * <p> 自定义遥控：发学到的红外码 </p>
	 * @param deviceinfraredno 红外码编号
	 * @param deviceindex 设备编号
	 * @param destination 源
	 */
	public void customirControl(final int deviceinfraredno, final int deviceindex,
			String destination) {
		this.deviceInfoNo = deviceindex;
		this.destination = destination;
		isSecondRequest = false;
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_error, Toast.LENGTH_LONG);
		} else {
			MyDialog.show(context, progDialog);
			new Thread() {
				public void run() {
					if (Constat.checkOffline
							&& new DeviceStatusDao(context).selectIrDeviceStatus(deviceindex) == 0) {
						LogUtil.e(TAG, "customirControl()-设备[" + deviceindex + "]掉线");
						ToastUtil.show(context, mHandler,
								R.string.device_offLine_error,
								Toast.LENGTH_LONG);
						MyDialog.dismiss(progDialog, mHandler);
					} else {
						// Builds the command from the learned-code number alone, with no order
						// lookup and no null check before sending.
						irCmd = CmdManage.getirControlCmd(deviceinfraredno);
						VibratorUtil.setVirbrator(context);
						send(irCmd);
						sendMsg(irCmd, "ic");
					}
				}
			}.start();
		}
	}

	/** 发送 */
	public void handleMsg(byte[] cmd, int what) {
		if (what == 34) {
			// Resends only while "ic" is still pending, so a resend message that arrives after the
			// reply is dropped.
			if (hasWhat("ic")) {
				send(cmd);
			}
		} else if (what == 35) {
			LogUtil.e(TAG, "handleMsg()-红外控制超时");
			int toastId = R.string.timeOut_error;
			LogUtil.d(TAG, "handleMsg()-deviceInfoNo[" + deviceInfoNo
					+ "],offline["
					+ new BoYunAction().isDeviceOnline(deviceInfoNo, context)
					+ "]");
			// With checkOffline off the precheck was skipped, so the status is queried here
			// instead. For example, deviceInfoNo 5 with isDeviceOnline returning 1 shows
			// device_offLine_error, while deviceInfoNo 0 always shows timeOut_error.
			if (!Constat.checkOffline && deviceInfoNo > 0
					&& new BoYunAction().isDeviceOnline(deviceInfoNo, context) != 0) {
				toastId = R.string.device_offLine_error;
			}
			ToastUtil.show(context, mHandler, toastId, Toast.LENGTH_LONG);
			MyDialog.dismiss(progDialog, mHandler);
		}
	}

	/**
	 * 接受处理
	 * 
	 * @param buf
	 *            接收数据
	 * @param flag
	 *            两种命令，一种是控制的命令，还有一个重连后再发红外命令的回复
	 * @param event
	 */
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播flag[" + flag + "],event[" + event + "]");
		if (flag == 255) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			// Replies for other commands, or replies that arrive after "ic" is no longer pending,
			// are ignored; removeMsg stops the queued resend and timeout.
			if ("ic".equals(cmd) && hasWhat(cmd)) {
				removeMsg(cmd);
				// Byte 7 is the result code: 0 shows success, and any other value shows the fail
				// text with the code, e.g. "fail[3]".
				int result = buf[7] & 0xff;
				if (result == 0) {
					// 操作成功
					ToastUtil.show(context, mHandler, R.string.success,
							Toast.LENGTH_LONG);
				} else {
					// 操作失败
					String text = context.getString(R.string.fail) + "[" + result
							+ "]";
					ToastUtil.show(context, mHandler, text, Toast.LENGTH_LONG);
				}
				MyDialog.dismiss(progDialog, mHandler);
			}
		} else if (flag == 133) {
			// Event 0 is a successful reconnect and login; the stored command is resent and the
			// "ic" messages are queued again.
			if (event == 0) {
				// TCP连接成功，自动登录成功，再次发送红外控制命令
				if (irCmd != null) {
					isSecondRequest = true;
					send(irCmd);
					sendMsg(irCmd, "ic");
				} else {
					MyDialog.dismiss(progDialog, mHandler);
					ToastUtil
							.show(context, mHandler, R.string.system_error, Toast.LENGTH_LONG);
				}
			} else if (event == 256) {
				// 超时
				MyDialog.dismiss(progDialog, mHandler);
				ToastUtil.show(context, mHandler, R.string.timeOut_error,
						Toast.LENGTH_LONG);
			} else if (event == 14) {
				// 密码错误
				LogUtil.e(TAG, "receive()-重连密码错误");
				ToastUtil.show(context, mHandler,
						context.getString(R.string.authentication_failed),
						Toast.LENGTH_LONG);
			} else {
				MyDialog.dismiss(progDialog, mHandler);
				// 操作失败
				String text = context.getString(R.string.fail) + "[" + event + "]";
				ToastUtil.show(context, mHandler, text, Toast.LENGTH_LONG);
			}
		}
	}

	/** 注销广播 */
	public void mFinish() {
		// Undoes the registration made in the constructor.
		unRegisterReceiver(context);
	}
}
