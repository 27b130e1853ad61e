package cn.by88990.smarthome.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.apache.mina.core.buffer.IoBuffer;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.Order;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;

/**
 * 智能魔手（类型70）开关：按开关的 contentDescription "设备编号,在线,类型,状态"，
 * 状态大于0时关，否则开；结果以142广播给当前界面
 */
public class MachineHandOnclick implements View.OnClickListener {
	private static MachineHandOnclick instance;
	private Context context;
	private Dialog progDialog;
	private DcAction dcAction;

	public static View.OnClickListener getInstance(Context context, Dialog progDialog) {
		if (instance == null || instance.context != context) {
			instance = new MachineHandOnclick();
			instance.context = context;
			instance.dcAction = new DcAction(context);
		}
		instance.progDialog = progDialog;
		return instance;
	}

	@Override
	public void onClick(View v) {
		String[] info = ((String) v.getContentDescription()).split(",");
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.network_error, Toast.LENGTH_LONG);
		} else if ("0".equals(info[1])) {
			ToastUtil.show(context, R.string.device_offLine_error, Toast.LENGTH_LONG);
		} else {
			String order = Integer.parseInt(info[3]) > 0 ? Order.AUTO_MAGIC_HAND_CLOSE : Order.AUTO_MAGIC_HAND_OPEN;
			IoBuffer zcl = IoBuffer.allocate(17);
			zcl.setAutoExpand(true);
			if (new ZCLAction(context).getZCL(order, 0, 0, Integer.parseInt(info[0]), zcl) == 0) {
				VibratorUtil.setVirbrator(context);
				MyDialog.show(context, progDialog);
				byte[] out = new byte[zcl.position()];
				zcl.flip();
				zcl.get(out);
				dcAction.zclControl(out, Constat.getFlag(BoYunApplication.getInstance().getActivityFlag()), true);
			} else {
				ToastUtil.show(context, R.string.system_error, Toast.LENGTH_LONG);
			}
		}
	}
}
