/*
 * Refreshes local data in two reads: the gateway's version table (14) first, then only the tables
 * whose gateway version is newer than the saved one. The first read reports to this instance's own
 * action name, so receive handles it, unregisters, and either reports "nothing changed" (255) or
 * starts the second read aimed straight at destination. Call refreshDeviceStatus to start; mFinish
 * stops the receiver and both reads.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.req.TableManagementReq;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 刷新：读网关的版本表(14)，再读版本比本地新的表(版本没有保存过的表都算新)。
 * Ends with flag 10002 to the destination (Constat.reLoginAction after a relogin): event 255 done,
 * 10 timeout, 15 host offline.
 */
public class RefreshDeviceStatusAction extends BaseAction {

	private static final String TAG = "RefreshDeviceStatusAction";
	private Context context;
	private String destination;
	/**
	 * hashCode makes the receiver name differ per instance, so the version-table reply is picked
	 * up by the instance that asked for it.
	 */
	private final String action = TAG + hashCode();
	private ReadTables readTables;

	public RefreshDeviceStatusAction(Context context) {
		this.context = context;
		readTables = new ReadTables(context);
	}

	public void refreshDeviceStatus() {
		refreshDeviceStatus(Constat.reLoginAction);
	}

	public void refreshDeviceStatus(String destination) {
		this.destination = destination;
		registerReceiver(context, action);
		// This read reports back to action, not destination, so the reply comes into receive
		// below.
		readTables.read(new int[] { 14 }, action, 2);
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		if (flag != 10002) {
			return;
		}
		unRegisterReceiver(context);
		// A null buffer means the version read failed; its event (10 timeout, 15 host offline) is
		// passed on unchanged.
		if (buf == null) {
			BroadcastUtil.sendBroadcast(context, event, 10002, destination);
			return;
		}
		int[] tableNos = TableManagementReq.getTableNos();
		HashMap<Integer, Integer> wanted = new HashMap<Integer, Integer>();
		for (int no : tableNos) {
			wanted.put(no, 0);
		}
		HashMap<Integer, Integer> versions = DealResultUtil.progressVersionBuf(wanted, buf);
		HashMap<Integer, Integer> old = new HashMap<Integer, Integer>();
		new VersionDao(context).selOldVersions(old, tableNos);
		List<Integer> changed = new ArrayList<Integer>();
		for (int no : versions.keySet()) {
			// Never-saved tables count as changed; the null check comes first so a missing old
			// version is never unboxed. Example: gateway 3, local 2 is read again; 3 and 3 is
			// skipped.
			if (old.get(no) == null || versions.get(no) > old.get(no)) {
				changed.add(no);
			}
		}
		LogUtil.d(TAG, "receive()-changed tables " + changed);
		if (changed.isEmpty()) {
			BroadcastUtil.sendBroadcast(context, 255, 10002, destination);
		} else {
			int[] nos = new int[changed.size()];
			for (int i = 0; i < nos.length; i++) {
				nos[i] = changed.get(i);
			}
			// The second read reports to destination directly, so this instance gets no further
			// result.
			readTables.read(nos, destination, 1);
		}
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
		readTables.mFinish();
	}
}
