/*
 * Stores and reads a per-device energy-saving notice flag for the current gateway, creating the
 * row on the first write.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.EnergySave;

/**
 * energysave表：设备的节能提醒开关
 */
public class EnergySaveDao extends BaseDao<EnergySave> {

	public EnergySaveDao(Context context) {
		super(context);
	}

	/** 没有则为null */
	public EnergySave selEnergySave(int deviceNo) {
		return one("select * from energysave where gatewayId=? and deviceNo=?", args(deviceNo));
	}

	/** @param notice 0 提醒，1 不提醒 */
	public void disNotice(int deviceNo, int notice) {
		ContentValues cv = new ContentValues();
		cv.put("deviceNo", deviceNo);
		cv.put("gatewayId", gatewayId());
		cv.put("notice", notice);
		// deviceNo and gatewayId are in cv so that a first call inserts a keyed row. For example,
		// disNotice(9, 1) for a new device inserts deviceNo 9, the current gateway and notice 1.
		upsert("energysave", cv, "gatewayId=? and deviceNo=?", args(deviceNo));
	}

	@Override
	protected EnergySave read(Cursor c) {
		EnergySave e = new EnergySave();
		e.setDeviceNo(i(c, "deviceNo"));
		e.setNotice(i(c, "notice"));
		return e;
	}
}
