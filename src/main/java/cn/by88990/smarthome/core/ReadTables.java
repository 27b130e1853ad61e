/*
 * Reads tables from the gateway with one "rt" request, then handles one reply per table. It keeps
 * only replies that carry its callback id and a table number it is still waiting for. Resends and
 * the timeout arrive through handleMsg. Once every table is in, or on timeout or send failure,
 * finish removes the pending message, unregisters the receiver and reports to destination.
 */
package cn.by88990.smarthome.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.db.DBHelder;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 读表("rt")：从网关读表。
 * type 1: the tables are copied into the local database (each table's rows of the current gateway
 * replaced, its version stored), then flag 10002 goes to destination with event 255 (done), 10
 * (timeout) or 15 (host offline) and no receData. type 2 (the version table 14): flag 10002 with
 * receData = the version table's reply, for DealResultUtil.progressVersionBuf. Row layouts: see
 * req.TableManagementReq.
 */
public class ReadTables extends BaseAction {

	private static final String TAG = "ReadTables";
	private Context context;
	private String destination;
	private int type;
	private int callbackId;
	private byte[] cmd;
	/** 还没读到的表 */
	private final Set<Integer> pending = new HashSet<Integer>();

	public ReadTables(Context context) {
		this.context = context;
	}

	public void read(int[] tableNos, String destination, int type) {
		LogUtil.d(TAG, "read()-destination[" + destination + "],type[" + type + "]");
		// Locked because receive, which is also synchronized, runs on the worker thread. A new
		// read replaces the state of any read still in progress.
		synchronized (this) {
			this.destination = destination;
			this.type = type;
			pending.clear();
			for (int no : tableNos) {
				pending.add(no);
			}
			callbackId = CmdManage.getCallbackId();
			cmd = CmdManage.getReadTablesCmd(callbackId, tableNos);
		}
		registerReceiver(context, "rt");
		// The resend/timeout message is registered before sending, so hasWhat("rt") is already
		// true if a reply comes back at once.
		sendMsg(cmd, "rt");
		if (send(cmd) != 0) {
			// 主机离线
			finish(15);
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// What 7 resends only while the "rt" message is still pending. What 8 ends the read with
		// 10.
		if (what == 7 && hasWhat("rt")) {
			send(cmd);
		} else if (what == 8) {
			LogUtil.e(TAG, "handleMsg()-rt超时");
			finish(10);
		}
	}

	@Override
	public synchronized void receive(byte[] buf, int flag, int event) {
		// Replies shorter than 15 bytes are ignored, as are those with another command code or
		// callback id, or that arrive after finish. pending.remove also drops a second reply for
		// the same table.
		if (buf == null || buf.length < 15 || !"rt".equals(StringUtil.bytesToString(buf, 2, 4))
				|| (buf[6] & 0xff) != callbackId || !hasWhat("rt") || !pending.remove(buf[8] & 0xff)) {
			return;
		}
		int tableNo = buf[8] & 0xff;
		if (type == 2) {
			Intent intent = new Intent(destination);
			intent.putExtra("flag", 10002);
			intent.putExtra("event", 255);
			intent.putExtra("receData", buf);
			BroadcastUtil.sendBroadcast(context, intent);
		} else if (tableNo != 14) {
			save(tableNo, buf);
		}
		if (pending.isEmpty()) {
			finish(255);
		}
	}

	/** 用读到的行替换本地表中当前网关的行，并记下版本号 */
	private void save(int tableNo, byte[] buf) {
		String gatewayId = BoYunApplication.getInstance().getGateway().getUdpGatewayId();
		String table = TableManagementReq.getTableName(tableNo);
		synchronized (DBHelder.LOCK) {
			SQLiteDatabase db = new DBHelder(context).getWritableDatabase();
			db.beginTransaction();
			try {
				// Table 16 rows update the stored gateway. All other tables first lose the current
				// gateway's rows.
				if (tableNo != 16) {
					db.delete(table, "gatewayId=?", new String[] { gatewayId });
				}
				// The row count sits at bytes 13 and 14. Each row then has a 4-byte header: its
				// number at off and its length at off + 2.
				int rows = StringUtil.byte2Int2(buf, 13);
				for (int i = 0, off = 15; i < rows; i++) {
					ContentValues cv = TableManagementReq.readRow(tableNo, StringUtil.byte2Int2(buf, off), buf, off + 4);
					if (tableNo == 16) {
						// 网关信息表：更新已保存的网关
						db.update(table, cv, "udpGatewayId=?", new String[] { gatewayId });
					} else {
						cv.put("gatewayId", gatewayId);
						db.insert(table, null, cv);
					}
					// Example: with a first row at 15 whose length field is 20, the next row
					// starts at 15 + 4 + 20 = 39.
					off += 4 + StringUtil.byte2Int2(buf, off + 2);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		if (tableNo == 16) {
			BoYunApplication.getInstance().setGateway(new GatewayDao(context).selGatewayByGatewayId(gatewayId));
		}
		HashMap<Integer, Integer> version = new HashMap<Integer, Integer>();
		// The table's version is taken from bytes 9 to 12.
		version.put(tableNo, (int) TableManagementReq.get(buf, 9, 4));
		new VersionDao(context).updVersions(Collections.singletonList(String.valueOf(tableNo)), version);
	}

	private void finish(int event) {
		removeMsg("rt");
		unRegisterReceiver(context);
		// In type 2 a successful end sends nothing, because each reply was already forwarded.
		// Timeout and offline are still reported.
		if (type == 1 || event != 255) {
			BroadcastUtil.sendBroadcast(context, event, 10002, destination);
		}
	}

	@Override
	public void mFinish() {
		// Unlike finish, this drops every pending message and sends no result.
		removeAllMsg();
		unRegisterReceiver(context);
	}
}
