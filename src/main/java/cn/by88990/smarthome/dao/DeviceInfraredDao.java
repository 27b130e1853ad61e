/*
 * Finds, stores and rewrites learned infrared codes for the current gateway. A row is found by
 * device index plus control command and updated by deviceInfraredNo. The code bytes live in the ir
 * blob.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.DeviceInfrared;

/**
 * deviceInfrared表：学到的红外码
 */
public class DeviceInfraredDao extends BaseDao<DeviceInfrared> {

	public DeviceInfraredDao(Context context) {
		super(context);
	}

	/** 设备某个命令的红外码，没有则为null */
	public DeviceInfrared selectDeviceInfoByDeviceInfoNo(int deviceIndex, String order) {
		// deviceIndex is passed as text because the query helpers take String arguments.
		return one("select * from deviceInfrared where gatewayId=? and deviceIndex=? and controlCommand=?", gatewayId(),
				String.valueOf(deviceIndex), order);
	}

	public void insDeviceInfrared(DeviceInfrared infrared) {
		ContentValues cv = new ContentValues();
		cv.put("deviceInfraredNo", infrared.getDeviceInfraredNo());
		cv.put("deviceIndex", infrared.getDeviceIndex());
		cv.put("controlCommand", infrared.getOrder());
		cv.put("deviceAddress", infrared.getDeviceAddress());
		cv.put("length", infrared.getLength());
		cv.put("ir", infrared.getIr());
		// The row is stamped with the current gateway rather than a value from the infrared
		// object, so later lookups under the same gateway find it.
		cv.put("gatewayId", gatewayId());
		insert("deviceInfrared", cv);
	}

	public void updDeviceInfrared(int deviceInfraredNo, int length, byte[] ir) {
		ContentValues cv = new ContentValues();
		cv.put("length", length);
		cv.put("ir", ir);
		// Only length and ir change. A number that matches no row changes nothing, and no row is
		// inserted.
		update("deviceInfrared", cv, "gatewayId=? and deviceInfraredNo=?", args(deviceInfraredNo));
	}

	@Override
	protected DeviceInfrared read(Cursor c) {
		DeviceInfrared d = new DeviceInfrared();
		d.setDeviceInfraredNo(i(c, "deviceInfraredNo"));
		d.setDeviceIndex(i(c, "deviceIndex"));
		d.setOrder(s(c, "controlCommand"));
		d.setDeviceAddress(s(c, "deviceAddress"));
		d.setLength(i(c, "length"));
		d.setIr(c.getBlob(c.getColumnIndex("ir")));
		return d;
	}
}
