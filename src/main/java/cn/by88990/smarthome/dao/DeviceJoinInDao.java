/*
 * Reads, inserts and deletes the current gateway's node join records, mapping rows to
 * DeviceJoinIn.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.DeviceJoinIn;

import java.io.IOException;

/**
 * deviceJoinIn表：入网的节点
 */
public class DeviceJoinInDao extends BaseDao<DeviceJoinIn> {

	public DeviceJoinInDao(Context context) {
		super(context);
	}

	/** 没有则为null */
	public DeviceJoinIn selDeviceJoinIn(String extAddr) {
		return one("select * from deviceJoinIn where gatewayId=? and extAddr=?", gatewayId(), extAddr);
	}

	/** @return 0 成功，-1 失败 */
	public int insDeviceJoinIn(DeviceJoinIn joinIn) {
		ContentValues cv = new ContentValues();
		cv.put("deviceJoinInNo", joinIn.getDeviceJoinInNo());
		cv.put("extAddr", joinIn.getExtAddr());
		cv.put("capabilities", joinIn.getCapabilities());
		cv.put("activeType", joinIn.getActiveType());
		// The gateway comes from the current login, not from joinIn.
		cv.put("gatewayId", gatewayId());
		// insert returns the new row id or -1, which this maps to 0 or -1.
		return insert("deviceJoinIn", cv) < 0 ? -1 : 0;
	}

	public void delDeviceJoinByExtAddr(String extAddr) throws IOException {
		// exec logs and swallows database errors, so nothing in this body raises the declared
		// IOException.
		exec("delete from deviceJoinIn where gatewayId=? and extAddr=?", gatewayId(), extAddr);
	}

	@Override
	protected DeviceJoinIn read(Cursor c) {
		DeviceJoinIn d = new DeviceJoinIn();
		d.setDeviceJoinInNo(i(c, "deviceJoinInNo"));
		d.setExtAddr(s(c, "extAddr"));
		d.setCapabilities(i(c, "capabilities"));
		d.setActiveType(i(c, "activeType"));
		return d;
	}
}
