/*
 * Serializable holder for one lock's settings and state. It stores the set index and device
 * number, separate version numbers for settings and user info, and open and close door models. It
 * also holds lock and bolt status, battery level, the gateway id, and a bind status with a bind
 * info string. Each accessor only reads or writes one field with no checks, so any range on these
 * ints must be kept by the code that fills them.
 */
package cn.by88990.smarthome.secondLock.bo;

import java.io.Serializable;

/** 
 * 智能锁设置
 */
public class LockSetBo implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 2297531383108986619L;
	private int lockSetIndex;
	private int deviceNo;
	/**
	 * The two version numbers are independent fields, and setting one never changes the other.
	 */
	private int lockSettingVersion;
	private int lockUserinfoVersion;
	private int openDoorModel;
	private int closeDoorModel;
	
	private int doorLockStatus;
	private int doorBoltStatus;
	private int batteryPer;
	private String gatewayId;
	private int bindStatus;
	private String bindInfo;
	
	public int getLockSetIndex() {
		return lockSetIndex;
	}
	public void setLockSetIndex(int lockSetIndex) {
		this.lockSetIndex = lockSetIndex;
	}
	public int getDeviceNo() {
		return deviceNo;
	}
	public void setDeviceNo(int deviceNo) {
		this.deviceNo = deviceNo;
	}
	public int getLockSettingVersion() {
		return lockSettingVersion;
	}
	public void setLockSettingVersion(int lockSettingVersion) {
		this.lockSettingVersion = lockSettingVersion;
	}
	public int getLockUserinfoVersion() {
		return lockUserinfoVersion;
	}
	public void setLockUserinfoVersion(int lockUserinfoVersion) {
		this.lockUserinfoVersion = lockUserinfoVersion;
	}
	public int getOpenDoorModel() {
		return openDoorModel;
	}
	public void setOpenDoorModel(int openDoorModel) {
		this.openDoorModel = openDoorModel;
	}
	public int getCloseDoorModel() {
		return closeDoorModel;
	}
	public void setCloseDoorModel(int closeDoorModel) {
		this.closeDoorModel = closeDoorModel;
	}
	public int getDoorLockStatus() {
		return doorLockStatus;
	}
	public void setDoorLockStatus(int doorLockStatus) {
		this.doorLockStatus = doorLockStatus;
	}
	public int getDoorBoltStatus() {
		return doorBoltStatus;
	}
	public void setDoorBoltStatus(int doorBoltStatus) {
		this.doorBoltStatus = doorBoltStatus;
	}
	public int getBatteryPer() {
		return batteryPer;
	}
	public void setBatteryPer(int batteryPer) {
		this.batteryPer = batteryPer;
	}
	public String getGatewayId() {
		return gatewayId;
	}
	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}
	public int getBindStatus() {
		return bindStatus;
	}
	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
	}
	public String getBindInfo() {
		return bindInfo;
	}
	public void setBindInfo(String bindInfo) {
		this.bindInfo = bindInfo;
	}
	

	
}
