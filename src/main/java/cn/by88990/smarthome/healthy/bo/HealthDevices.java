/*
 * Plain holder for one health-device row: its number, name, UID (kept as extAddr) and type.
 * HealthDeviceDao.read fills it column by column, and nothing here validates the values.
 */
package cn.by88990.smarthome.healthy.bo;

/**
 * 健康设备表healthDevices的一行（表21）
 */
public class HealthDevices {

	private int deviceNo;
	private String deviceName;
	/** 设备UID */
	private String extAddr;
	private int deviceType;

	public int getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(int deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getExtAddr() {
		return extAddr;
	}

	public void setExtAddr(String extAddr) {
		this.extAddr = extAddr;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
