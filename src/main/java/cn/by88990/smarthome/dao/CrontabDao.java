/*
 * Lists and deletes the current gateway's crontab rows, mapping each to a Crontab.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Crontab;

import java.util.List;

/**
 * crontab表（表9）：定时任务
 */
public class CrontabDao extends BaseDao<Crontab> {

	public CrontabDao(Context context) {
		super(context);
	}

	public List<Crontab> selAllCrontab() {
		// Sorted by time of day, hour then minute, with crontabNo breaking ties between tasks set
		// for the same minute.
		return list("select * from crontab where gatewayId=? order by hour, minute, crontabNo", gatewayId());
	}

	/** 删除该设备的定时 */
	public void delCrontabByeviceIfoNo(int deviceInfoNo) {
		exec("delete from crontab where gatewayId=? and deviceIndex=?", gatewayId(), deviceInfoNo);
	}

	@Override
	protected Crontab read(Cursor c) {
		Crontab t = new Crontab();
		t.setCrontabNo(i(c, "crontabNo"));
		t.setName(s(c, "name"));
		t.setDeviceIndex(i(c, "deviceIndex"));
		// The controlCommand column feeds the order property, the same mapping RemoteBindDao and
		// DeviceInfraredDao use.
		t.setOrder(s(c, "controlCommand"));
		t.setValue(i(c, "value"));
		t.setDirection(i(c, "direction"));
		t.setHour(i(c, "hour"));
		t.setMinute(i(c, "minute"));
		t.setWeek(i(c, "week"));
		return t;
	}
}
