package cn.by88990.smarthome.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BaseAction;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.SecurityDao;

/**
 * 安防传感器布防：按钮的 tag "extAddr,在线"。布防命令（见 ZCLAction.getArmZCL）经网关发给传感器，
 * 成功后记下布防状态（SecurityDao），结果以 131 广播给当前界面：event 0 成功，256 超时，其他为错误码。
 * OffAlarmOnclick 撤防。
 */
public class OnAlarmOnclick extends BaseAction implements View.OnClickListener {
	private static final String TAG = "OnAlarmOnclick";
	private static OnAlarmOnclick instance;
	protected Context context;
	private Dialog progDialog;
	/** 成功后的布防状态：0 布防，1 撤防 */
	private final int armStatus;
	private String extAddr, destination;

	protected OnAlarmOnclick(int armStatus) {
		this.armStatus = armStatus;
	}

	public static View.OnClickListener getInstance(Context context, Dialog progDialog) {
		if (instance == null || instance.context != context) {
			instance = new OnAlarmOnclick(0);
		}
		return instance.with(context, progDialog);
	}

	protected OnAlarmOnclick with(Context context, Dialog progDialog) {
		this.context = context;
		this.progDialog = progDialog;
		return this;
	}

	@Override
	public void onClick(View v) {
		String[] info = ((String) v.getTag()).split(",");
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.network_error, Toast.LENGTH_LONG);
		} else if ("0".equals(info[1])) {
			ToastUtil.show(context, R.string.device_offLine_error, Toast.LENGTH_LONG);
		} else {
			extAddr = info[0];
			destination = Constat.getFlag(BoYunApplication.getInstance().getActivityFlag());
			byte[] cmd = new ZCLAction(context).getArmZCL(extAddr, armStatus == 0 ? 3 : 0);
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			registerReceiver(context, "dc");
			sendMsg(cmd, "dc");
			send(cmd);
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		if (what == 23 && hasWhat("dc")) {
			send(cmd);
		} else if (what == 24) {
			LogUtil.e(TAG, "handleMsg()-dc超时");
			BroadcastUtil.sendBroadcast(context, 256, 131, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		if (buf != null && buf.length > 25 && "dc".equals(StringUtil.bytesToString(buf, 2, 4)) && hasWhat("dc")) {
			removeMsg("dc");
			if (buf[25] == 0) {
				new SecurityDao(context).updArmStatus(extAddr, armStatus);
			}
			BroadcastUtil.sendBroadcast(context, buf[25] & 0xff, 131, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		unRegisterReceiver(context);
	}
}
