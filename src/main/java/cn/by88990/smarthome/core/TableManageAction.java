/*
 * Sends one "tm" request for a row add, modify or delete and waits for the gateway's answer.
 * tableManage builds the frame and keeps it with its callbackId; handleMsg resends on message 21
 * while the request is pending and reports a timeout on 22; receive accepts only the matching
 * reply. On success saveLocal replays the same change on the local table, read back from the sent
 * frame.
 */
package cn.by88990.smarthome.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

/**
 * 表管理("tm")：在网关的表里添加(0)、修改(1)或删除(2)行。
 * The result goes to destination as flag 132: event 0 (or 250) ok, 256 timeout, other = the
 * gateway's error code. On success the local database gets the same change first (本机数据库).
 */
public class TableManageAction extends BaseAction {

	private static final String TAG = "TableManageAction";
	private Context context;
	private String destination;
	private int callbackId;
	private byte[] cmd;

	public TableManageAction(Context context) {
		this.context = context;
	}

	/**
	 * @param obj op 0/1: the row's object; op 2: its number (Integer) or numbers (List&lt;Integer&gt;)
	 */
	public void tableManage(Object obj, int tableNo, int op, String destination) {
		LogUtil.d(TAG, "tableManage()-table[" + tableNo + "],op[" + op + "],destination[" + destination + "]");
		this.destination = destination;
		// Kept to match byte 6 of the reply.
		callbackId = CmdManage.getCallbackId();
		cmd = new TableManagementReq().getTableManagementReq(callbackId, op, tableNo, obj);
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
			// 256 does not fit in a byte, so it cannot clash with a gateway result code (0-255).
			BroadcastUtil.sendBroadcast(context, 256, 132, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		// Only a reply naming "tm" in bytes 2-3, with this request's callbackId in byte 6, while
		// "tm" is still pending is taken.
		if (buf != null && buf.length > 7 && "tm".equals(StringUtil.bytesToString(buf, 2, 4))
				&& (buf[6] & 0xff) == callbackId && hasWhat("tm")) {
			removeMsg("tm");
			// The local database is changed before the broadcast, so listeners read the new state.
			if (buf[7] == 0 || (buf[7] & 0xff) == 250) {
				saveLocal();
			}
			BroadcastUtil.sendBroadcast(context, buf[7] & 0xff, 132, destination);
			unRegisterReceiver(context);
		}
	}

	/** 网关改好的行，本地表（当前网关的）同样添加、修改或删除 */
	private void saveLocal() {
		// Op and table come from the frame that was sent (bytes 8 and 9), so the local change
		// matches the request.
		int op = cmd[8], tableNo = cmd[9] & 0xff;
		String table = TableManagementReq.getTableName(tableNo), key = TableManagementReq.getIndexColumn(tableNo);
		// Tables whose index column is "-" are not mirrored locally.
		if ("-".equals(key)) {
			return;
		}
		// 索引按整数比较（healthDevices.deviceNo没有类型，与文本参数不相等）
		String where = key + "=cast(? as integer) and gatewayId=?", gatewayId = BoYunApplication.getInstance().getGateway().getUdpGatewayId();
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = new DBHelder(context).getWritableDatabase();
			try {
				if (op == 2) {
					// Deleted row numbers are 2-byte pairs from byte 10; a trailing odd byte is
					// skipped. Example: a 14-byte frame deletes the rows at 10 and 12.
					for (int p = 10; p + 1 < cmd.length; p += 2) {
						db.delete(table, where, new String[] { String.valueOf(StringUtil.byte2Int2(cmd, p)), gatewayId });
					}
				} else {
					int index = StringUtil.byte2Int2(cmd, 10);
					ContentValues cv = TableManagementReq.readRow(tableNo, index, cmd, 12);
					cv.put("gatewayId", gatewayId);
					// Update first and insert only when no row matched, so a row is never stored
					// twice.
					if (db.update(table, cv, where, new String[] { String.valueOf(index), gatewayId }) == 0) {
						db.insert(table, null, cv);
					}
				}
			} finally {
				db.close();
			}
		}
	}

	@Override
	public void mFinish() {
		// Dropping pending messages stops later resends and the timeout report.
		removeAllMsg();
		unRegisterReceiver(context);
	}
}
