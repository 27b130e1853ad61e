package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

/**
 * 表管理("tm")：在网关的表里添加(0)、修改(1)或删除(2)行。
 * The result goes to destination as flag 132: event 0 (or 250) ok, 256 timeout, other = the
 * gateway's error code. The local database is left to the caller.
 */
public class TableManageAction extends BaseAction {

	private static final String TAG = "TableManageAction";
	private Context context;
	private String destination;
	private int callbackId;

	public TableManageAction(Context context) {
		this.context = context;
	}

	/**
	 * @param obj op 0/1: the row's object; op 2: its number (Integer) or numbers (List&lt;Integer&gt;)
	 */
	public void tableManage(Object obj, int tableNo, int op, String destination) {
		LogUtil.d(TAG, "tableManage()-table[" + tableNo + "],op[" + op + "],destination[" + destination + "]");
		this.destination = destination;
		callbackId = CmdManage.getCallbackId();
		byte[] cmd = new TableManagementReq().getTableManagementReq(callbackId, op, tableNo, obj);
		registerReceiver(context, "tm");
		sendMsg(cmd, "tm");
		send(cmd);
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		if (what == 21 && hasWhat("tm")) {
			send(cmd);
		} else if (what == 22) {
			LogUtil.e(TAG, "handleMsg()-tm超时");
			BroadcastUtil.sendBroadcast(context, 256, 132, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		if (buf != null && buf.length > 7 && "tm".equals(StringUtil.bytesToString(buf, 2, 4))
				&& (buf[6] & 0xff) == callbackId && hasWhat("tm")) {
			removeMsg("tm");
			BroadcastUtil.sendBroadcast(context, buf[7] & 0xff, 132, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		unRegisterReceiver(context);
	}
}
