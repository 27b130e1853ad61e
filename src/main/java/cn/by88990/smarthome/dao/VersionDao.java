/*
 * Stores the local version number of each synced table for the current gateway, one row per table
 * number. selOldVersions fills the caller's map with what is stored, and updVersions writes back
 * the versions the caller holds for the listed tables.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Version;
import cn.by88990.smarthome.db.DBHelder;

import java.util.HashMap;
import java.util.List;

/**
 * version表：本地保存的各表版本号（每个网关、每个表一行）
 */
public class VersionDao extends BaseDao<Version> {

	public VersionDao(Context context) {
		super(context);
	}

	public Version selVersionByTableNo(int tableNo) {
		return one("select * from version where gatewayId=? and tableNo=?", args(tableNo));
	}

	/** 把tableNos中本地有版本号的表放进versions（表号 → 版本号） */
	public void selOldVersions(HashMap<Integer, Integer> versions, int[] tableNos) {
		for (int tableNo : tableNos) {
			Version version = selVersionByTableNo(tableNo);
			if (version != null) {
				// Tables with no stored row are left out of the map, so callers see a missing key
				// rather than a 0 version.
				versions.put(tableNo, version.getTableVersion());
			}
		}
	}

	/** 保存tableNos（表号的字符串）在newVersions中的版本号 */
	public void updVersions(List<String> tableNos, HashMap<Integer, Integer> newVersions) {
		// The whole batch of upserts runs under DBHelder.LOCK, so other code holding that lock
		// cannot interleave with it.
		synchronized (DBHelder.LOCK) {
			for (String no : tableNos) {
				// Table numbers arrive as strings and are trimmed first, so " 19" becomes 19; a
				// non-numeric entry throws NumberFormatException and stops the loop.
				int tableNo = Integer.parseInt(no.trim());
				Integer version = newVersions.get(tableNo);
				// A listed table with no new version keeps its stored row unchanged.
				if (version == null) {
					continue;
				}
				ContentValues cv = new ContentValues();
				cv.put("tableNo", tableNo);
				cv.put("gatewayId", gatewayId());
				cv.put("tableVersion", version);
				upsert("version", cv, "gatewayId=? and tableNo=?", args(tableNo));
			}
		}
	}

	@Override
	protected Version read(Cursor c) {
		Version v = new Version();
		v.setTableNo(i(c, "tableNo"));
		v.setTableVersion(i(c, "tableVersion"));
		return v;
	}
}
