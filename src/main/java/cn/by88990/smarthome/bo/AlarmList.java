/*
 * Bundles one device's number, name and room with the list of its Alarm rows, so a device and its
 * alarms travel as one object.
 */
package cn.by88990.smarthome.bo;

import java.util.List;

/**
 * 一个设备的报警：设备和它的报警记录
 */
public class AlarmList {

	private int deviceInfoNo;
	private String deviceName;
	private int roomNo;
	/**
	 * Starts null until setAlarms is called, and the list is stored and returned by reference, so
	 * edits made through the caller's list show here too.
	 */
	private List<Alarm> alarms;

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public List<Alarm> getAlarms() {
		return alarms;
	}

	public void setAlarms(List<Alarm> alarms) {
		this.alarms = alarms;
	}
}
