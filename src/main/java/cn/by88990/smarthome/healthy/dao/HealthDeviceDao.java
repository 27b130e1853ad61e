/*
 * Reads and deletes health-device rows. Every query is limited to the gateway returned by the base
 * class's gatewayId(), and read maps each row to a HealthDevices by column name.
 */
package cn.by88990.smarthome.healthy.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.dao.BaseDao;
import cn.by88990.smarthome.healthy.bo.HealthDevices;

import java.util.List;

/**
 * healthDevices表（表21）：当前网关的健康设备
 */
public class HealthDeviceDao extends BaseDao<HealthDevices> {

	public HealthDeviceDao(Context context) {
		super(context);
	}

	/** 按UID（列extAddr）查找，没有则为null */
	public HealthDevices selHealthDevicesByUid(String uid) {
		return one("select * from healthDevices where gatewayId=? and extAddr=?", gatewayId(), uid);
	}

	/**
	 * Returns only the device numbers, for the current gateway. The query has no order by, so
	 * their order is whatever the database yields.
	 */
	public List<Integer> selAllHealthDevicesNos() {
		return ints("select deviceNo from healthDevices where gatewayId=?", gatewayId());
	}

	public void delHealthDevice(int deviceNo) {
		// deviceNo列没有类型，按整数绑定
		exec("delete from healthDevices where gatewayId=? and deviceNo=?", gatewayId(), deviceNo);
	}

	/**
	 * Maps the current cursor row by column name, so the extra columns in select * do not matter.
	 */
	@Override
	protected HealthDevices read(Cursor c) {
		HealthDevices d = new HealthDevices();
		d.setDeviceNo(i(c, "deviceNo"));
		d.setDeviceName(s(c, "deviceName"));
		d.setExtAddr(s(c, "extAddr"));
		d.setDeviceType(i(c, "deviceType"));
		return d;
	}
}
