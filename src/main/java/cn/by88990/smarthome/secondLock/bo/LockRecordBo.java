/*
 * Serializable holder for one lock record: the gateway and device it belongs to, the lock user id,
 * the household member's number, name and icon, the open time, the open way and its own record
 * index. It has no logic, and every accessor reads or writes a single field directly.
 */
package cn.by88990.smarthome.secondLock.bo;

import java.io.Serializable;

/** 
 * 开锁记录 
 */
public class LockRecordBo implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -7560991620336642898L;
	/**
	 * gatewayId and deviceNo are the same pair of fields carried by the other lock beans in this
	 * package.
	 */
	private String gatewayId;
	private int lockRecordIndex;
	private int deviceNo;
	private int lockUserId;
	private long openTime;
	private int homeMemberNo;
	private String homeMemberName;
	private int homeMemberIcon;
	private int openWay;
	
	
	
	public String getGatewayId() {
		return gatewayId;
	}
	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}
	public int getDeviceNo() {
		return deviceNo;
	}
	public void setDeviceNo(int deviceNo) {
		this.deviceNo = deviceNo;
	}
	public int getLockUserId() {
		return lockUserId;
	}
	public void setLockUserId(int lockUserId) {
		this.lockUserId = lockUserId;
	}
	public long getOpenTime() {
		return openTime;
	}
	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}
	public int getHomeMemberNo() {
		return homeMemberNo;
	}
	public void setHomeMemberNo(int homeMemberNo) {
		this.homeMemberNo = homeMemberNo;
	}
	public String getHomeMemberName() {
		return homeMemberName;
	}
	public void setHomeMemberName(String homeMemberName) {
		this.homeMemberName = homeMemberName;
	}
	public int getHomeMemberIcon() {
		return homeMemberIcon;
	}
	public void setHomeMemberIcon(int homeMemberIcon) {
		this.homeMemberIcon = homeMemberIcon;
	}
	public int getOpenWay() {
		return openWay;
	}
	public void setOpenWay(int openWay) {
		this.openWay = openWay;
	}
	public int getLockRecordIndex() {
		return lockRecordIndex;
	}
	public void setLockRecordIndex(int lockRecordIndex) {
		this.lockRecordIndex = lockRecordIndex;
	}
	

	
	
}
