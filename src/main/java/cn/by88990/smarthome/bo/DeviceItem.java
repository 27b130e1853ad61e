/*
 * Flattens what one device list entry shows into a Serializable bean: identity and address from
 * the device row, its room number and copied room name, live status values, link quality, battery
 * and arm state. Each field is set on its own; nothing here keeps roomName in step with roomNo or
 * status in step with onLine.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 设备列表的一项：设备信息、状态、房间名、布防状态
 */
public class DeviceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** deviceInfoNo */
	private int deviceNo;
	private String deviceName;
	private int deviceType;
	private int appDeviceId;
	private String extAddr;
	private int endPoint;
	private int roomNo;
	/**
	 * A copied name, not a link to a Room; renaming the room does not change items already built.
	 */
	private String roomName;
	private int status;
	/**
	 * Second live value beside status, matching the saturation column of DeviceStatus; stored
	 * unchecked.
	 */
	private int saturation;
	/** 1 在线，0 离线 */
	private int onLine;
	/**
	 * linkQuality and batteryValue are raw ints; no range or unit is enforced here, so display
	 * code must decide how to scale them.
	 */
	private int linkQuality;
	private int batteryValue;
	/**
	 * Arm state is held apart from status and onLine, so an offline device can still report an arm
	 * value.
	 */
	private int armStatus;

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

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getAppDeviceId() {
		return appDeviceId;
	}

	public void setAppDeviceId(int appDeviceId) {
		this.appDeviceId = appDeviceId;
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

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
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

	public int getOnLine() {
		return onLine;
	}

	public void setOnLine(int onLine) {
		this.onLine = onLine;
	}

	public int getLinkQuality() {
		return linkQuality;
	}

	public void setLinkQuality(int linkQuality) {
		this.linkQuality = linkQuality;
	}

	public int getBatteryValue() {
		return batteryValue;
	}

	public void setBatteryValue(int batteryValue) {
		this.batteryValue = batteryValue;
	}

	public int getArmStatus() {
		return armStatus;
	}

	public void setArmStatus(int armStatus) {
		this.armStatus = armStatus;
	}
}
