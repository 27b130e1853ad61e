/*
 * Holds one device row: where the device sits on the network (extAddr and endPoint), its display
 * name, two type codes, its room, a value range, an infrared number and the in and out cluster
 * lists as strings. It is Serializable and exposes every field through a getter and setter that
 * store values with no validation.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 设备信息表deviceInfo的一行（表3）
 */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The row number that other beans, such as Alarm, Linkage and DeviceStatus, carry as
	 * deviceInfoNo to point back at this device.
	 */
	private int deviceInfoNo;
	private String extAddr;
	/**
	 * Paired with extAddr to locate the device; both must be set for the address to be complete.
	 */
	private int endPoint;
	private String deviceName;
	private int appDeviceId;
	private int deviceType;
	private int roomNo;
	/**
	 * minRange and maxRange are stored as given; nothing here checks that minRange is not above
	 * maxRange.
	 */
	private int minRange;
	private int maxRange;
	private int standardIrNo;
	/**
	 * Cluster lists are single strings; their format is fixed by whatever code writes them, not by
	 * this class.
	 */
	private String inClusters;
	private String outClusters;

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public String getExtAddr() {
		return extAddr;
	}

	public void setExtAddr(String extAddr) {
		this.extAddr = extAddr;
	}

	public int getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(int endPoint) {
		this.endPoint = endPoint;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getAppDeviceId() {
		return appDeviceId;
	}

	public void setAppDeviceId(int appDeviceId) {
		this.appDeviceId = appDeviceId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public int getMinRange() {
		return minRange;
	}

	public void setMinRange(int minRange) {
		this.minRange = minRange;
	}

	public int getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(int maxRange) {
		this.maxRange = maxRange;
	}

	public int getStandardIrNo() {
		return standardIrNo;
	}

	public void setStandardIrNo(int standardIrNo) {
		this.standardIrNo = standardIrNo;
	}

	public String getInClusters() {
		return inClusters;
	}

	public void setInClusters(String inClusters) {
		this.inClusters = inClusters;
	}

	public String getOutClusters() {
		return outClusters;
	}

	public void setOutClusters(String outClusters) {
		this.outClusters = outClusters;
	}
}
