/*
 * Reads and writes the alarm table for the current gateway. The list queries join each alarm to
 * its device's name and room through rowDao, one AlarmList per row, and group then merges the rows
 * by device. Writes are keyed by gatewayId and alarmNo.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Alarm;
import cn.by88990.smarthome.bo.AlarmList;
import cn.by88990.smarthome.db.DBHelder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * alarm表：传感器的报警；alarmStatus为1是新报警
 */
public class AlarmDao extends BaseDao<Alarm> {

	/**
	 * A left join, so an alarm whose device row is missing is still listed, with no name or room.
	 */
	private static final String SELECT = "select alarm.*, deviceInfo.deviceName, deviceInfo.roomNo from alarm"
			+ " left join deviceInfo on deviceInfo.gatewayId=alarm.gatewayId and deviceInfo.deviceInfoNo=alarm.deviceInfoNo"
			+ " where alarm.gatewayId=?";

	/** 报警连设备名称和房间，一行一个报警 */
	private BaseDao<AlarmList> rowDao;

	public AlarmDao(Context context) {
		super(context);
		rowDao = new BaseDao<AlarmList>(context) {
			@Override
			protected AlarmList read(Cursor c) {
				AlarmList row = new AlarmList();
				row.setDeviceInfoNo(i(c, "deviceInfoNo"));
				row.setDeviceName(s(c, "deviceName"));
				row.setRoomNo(i(c, "roomNo"));
				List<Alarm> alarms = new ArrayList<Alarm>();
				// The outer read maps the alarm columns of the same cursor row.
				alarms.add(AlarmDao.this.read(c));
				row.setAlarms(alarms);
				return row;
			}
		};
	}

	/** 按设备分组的报警，新的在前；roomNo为-1时所有房间 */
	public List<AlarmList> selAlarms(int roomNo) {
		if (roomNo == -1) {
			return group(rowDao.list(SELECT + " order by alarm.time desc", gatewayId()));
		}
		// Filtering on deviceInfo.roomNo drops alarms with no matching device, since their joined
		// room is null.
		return group(rowDao.list(SELECT + " and deviceInfo.roomNo=? order by alarm.time desc", args(roomNo)));
	}

	/** 某状态的报警，按设备分组 */
	public List<AlarmList> selNewAlarmsList(int alarmStatus) {
		return group(rowDao.list(SELECT + " and alarm.alarmStatus=? order by alarm.time desc", args(alarmStatus)));
	}

	public List<Alarm> selNewAlarms(int alarmStatus) {
		return list("select * from alarm where gatewayId=? and alarmStatus=? order by time desc", args(alarmStatus));
	}

	/** 存一条报警(网关报警表里的编号已有则替换) */
	public void insAlarm(Alarm alarm) {
		ContentValues cv = new ContentValues();
		cv.put("alarmNo", alarm.getAlarmNo());
		cv.put("deviceInfoNo", alarm.getDeviceInfoNo());
		cv.put("alarmStatus", alarm.getAlarmStatus());
		cv.put("zoneStaues", alarm.getZoneStaues());
		cv.put("time", alarm.getTime());
		cv.put("disarmFlag", alarm.getDisarmFlag());
		cv.put("gatewayId", gatewayId());
		// Replaces the row with the same gatewayId and alarmNo, or inserts it.
		upsert("alarm", cv, "gatewayId=? and alarmNo=?", args(alarm.getAlarmNo()));
	}

	/** 保存各报警的alarmStatus */
	public void updAlarmStatus(List<Alarm> alarms) {
		// The lock is held across the whole loop, so these updates are not interleaved with other
		// users of DBHelder.LOCK.
		synchronized (DBHelder.LOCK) {
			for (Alarm alarm : alarms) {
				ContentValues cv = new ContentValues();
				cv.put("alarmStatus", alarm.getAlarmStatus());
				update("alarm", cv, "gatewayId=? and alarmNo=?", args(alarm.getAlarmNo()));
			}
		}
	}

	public void delAlarmByAlarmNo(int alarmNo) {
		exec("delete from alarm where gatewayId=? and alarmNo=?", gatewayId(), alarmNo);
	}

	public void delAlarmByDeviceInfoNo(int deviceInfoNo) {
		exec("delete from alarm where gatewayId=? and deviceInfoNo=?", gatewayId(), deviceInfoNo);
	}

	/** 同一设备的报警并到一项，按各设备最新报警的先后 */
	private List<AlarmList> group(List<AlarmList> rows) {
		// Insertion order is kept, and rows come newest first, so each device sits at its newest
		// alarm. Example: A(t3), B(t2), A(t1) gives [A: t3, t1], [B: t2].
		Map<Integer, AlarmList> groups = new LinkedHashMap<Integer, AlarmList>();
		for (AlarmList row : rows) {
			AlarmList group = groups.get(row.getDeviceInfoNo());
			if (group == null) {
				// The first row seen for a device becomes the group itself; later rows add their
				// alarm to it.
				groups.put(row.getDeviceInfoNo(), row);
			} else {
				group.getAlarms().addAll(row.getAlarms());
			}
		}
		return new ArrayList<AlarmList>(groups.values());
	}

	@Override
	protected Alarm read(Cursor c) {
		Alarm a = new Alarm();
		a.setAlarmNo(i(c, "alarmNo"));
		a.setDeviceInfoNo(i(c, "deviceInfoNo"));
		a.setAlarmStatus(i(c, "alarmStatus"));
		a.setZoneStaues(i(c, "zoneStaues"));
		a.setTime(l(c, "time"));
		a.setDisarmFlag(i(c, "disarmFlag"));
		return a;
	}
}
