/*
 * Holds the live state of one device, keyed by deviceInfoNo: status, saturation and hue values
 * plus an online flag.
 */
package cn.by88990.smarthome.bo;

/**
 * 设备状态表deviceStatus的一行
 */
public class DeviceStatus {

	private int deviceInfoNo;
	private int status;
	/**
	 * status, saturation and hue are raw ints with no range check.
	 */
	private int saturation;
	private int hue;
	/** 1 在线 */
	private int offline;

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public int getHue() {
		return hue;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	/**
	 * The name reads offline, but per the field's rule 1 means online; test the value, not the
	 * name.
	 */
	public int getOffline() {
		return offline;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}
}
