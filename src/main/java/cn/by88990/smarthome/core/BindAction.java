/*
 * Binds a device action to a key of a remote, panel or intercom (table 7), or saves a timer (table
 * 9). Each call writes the row through a new TableManageAction, and the gateway's reply comes back
 * as a broadcast on ACTION. The receiver for it is registered in the constructor and stays
 * registered until unReceiver is called. On every reply the progress dialog is dismissed and a
 * toast shows the outcome.
 */
package cn.by88990.smarthome.core;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Crontab;
import cn.by88990.smarthome.bo.RemoteBind;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.CrontabDao;
import cn.by88990.smarthome.dao.RemoteBindDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

/**
 * 类说明：把设备动作绑定到遥控器、按键面板、对讲的按键（表7 remoteBind），或写入定时（表9 crontab）。
 * 绑定保存在网关的表里，按键按下时由网关执行（红外设备的动作也一样）。
 * 成功后以flag -3关闭选择动作的界面(Constat.selecttvaction_action)。
 */
public class BindAction {
	private static final String TAG = "BindAction";
	private static final String ACTION = "BindAction";
	private Context context;
	private Dialog progDialog;
	/** 遥控器、面板的设备编号 */
	private int deviceInfoNo;
	private int functionType;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BindAction(Context context, Dialog progDialog, int deviceInfoNo, int functionType) {
		this.context = context;
		this.progDialog = progDialog;
		this.deviceInfoNo = deviceInfoNo;
		this.functionType = functionType;
		// Field initializers run before the constructor body, so receiver is already set when it
		// is registered here.
		BroadcastUtil.recBroadcast(receiver, context, ACTION);
	}

	/**
	 * 按键绑定：该键已有绑定则改成新的动作
	 * @param bindDeviceNo 执行动作的设备
	 */
	public void bindZCL(String order, int bindDeviceNo, int value, int keyAction, int keyNo) {
		LogUtil.d(TAG, "bindZCL()-functionType[" + functionType + "],key[" + keyNo + "],device[" + bindDeviceNo + "],order[" + order + "]");
		RemoteBindDao remoteBindDao = new RemoteBindDao(context);
		RemoteBind remoteBind = null;
		// A bind matches on both key number and key action. If several saved binds match, the last
		// one in the list is used.
		for (RemoteBind b : remoteBindDao.selAllRemoteBind(deviceInfoNo)) {
			if (b.getKeyNo() == keyNo && b.getKeyAction() == keyAction) {
				remoteBind = b;
			}
		}
		int op = 1;
		if (remoteBind == null) {
			op = 0;
			remoteBind = new RemoteBind();
			// The new bind number comes from StringUtil.getAvailableIndex, applied to the numbers
			// already saved.
			remoteBind.setRemoteBindNo(StringUtil.getAvailableIndex(remoteBindDao.selAllRemoteBindNos()));
			remoteBind.setDeviceIndex(deviceInfoNo);
			remoteBind.setKeyNo(keyNo);
			remoteBind.setKeyAction(keyAction);
		}
		// These fields are set on both new and existing binds, so a change fully replaces the
		// bound action.
		remoteBind.setBindDeviceIndex(bindDeviceNo);
		remoteBind.setOrder(order);
		remoteBind.setValue(value);
		new TableManageAction(context).tableManage(remoteBind, 7, op, ACTION);
	}

	/** 定时：新的添加，已有的修改 */
	public void bindTM(Crontab crontab) {
		int op = 0;
		// The write is a change (op 1) when any saved timer has the same crontabNo, and an add
		// otherwise.
		for (Crontab c : new CrontabDao(context).selAllCrontab()) {
			if (c.getCrontabNo() == crontab.getCrontabNo()) {
				op = 1;
			}
		}
		new TableManageAction(context).tableManage(crontab, 9, op, ACTION);
	}

	public void unReceiver() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-event[" + event + "]");
			// The dialog is closed for every outcome before the event is checked.
			MyDialog.dismiss(progDialog, mHandler);
			// Both 0 and 250 count as success.
			if (event == 0 || event == 250) {
				ToastUtil.show(context, R.string.success, Toast.LENGTH_SHORT);
				BroadcastUtil.sendBroadcast(context, -3, Constat.selecttvaction_action);
			} else if (event == 256) {
				ToastUtil.show(context, R.string.timeOut_error, Toast.LENGTH_LONG);
			} else {
				ToastUtil.show(context, context.getString(R.string.fail) + "[" + event + "]", Toast.LENGTH_LONG);
			}
		}
	};
}
