/*
 * Plain bean for one alarm row: the device that raised it, a new-or-read status, a zone state, a
 * time, a disarm flag and the row number, each read and written through an unchecked getter and
 * setter.
 */
package cn.by88990.smarthome.bo;

/**
 * 报警表alarm的一行
 */
public class Alarm {

	private int alarmNo;
	/**
	 * Points at a device by its row number; AlarmList groups Alarm objects under this same number.
	 */
	private int deviceInfoNo;
	/** 1 新报警，0 已读 */
	private int alarmStatus;
	private int zoneStaues;
	/**
	 * Kept as a long; no unit is fixed here, so code that compares or formats times must agree on
	 * one.
	 */
	private long time;
	private int disarmFlag;

	public int getAlarmNo() {
		return alarmNo;
	}

	public void setAlarmNo(int alarmNo) {
		this.alarmNo = alarmNo;
	}

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public int getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public int getZoneStaues() {
		return zoneStaues;
	}

	public void setZoneStaues(int zoneStaues) {
		this.zoneStaues = zoneStaues;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getDisarmFlag() {
		return disarmFlag;
	}

	public void setDisarmFlag(int disarmFlag) {
		this.disarmFlag = disarmFlag;
	}
}
