/*
 * Holds one device's energy-saving setting: the device number and whether a reminder is shown.
 */
package cn.by88990.smarthome.bo;

/**
 * 节能表energysave的一行
 */
public class EnergySave {

	private int deviceNo;
	/** 0 提醒，1 不提醒 */
	private int notice;

	public int getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(int deviceNo) {
		this.deviceNo = deviceNo;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}
}
