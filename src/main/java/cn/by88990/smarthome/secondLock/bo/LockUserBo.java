/*
 * Serializable holder for one lock user, combining lock-side data with the linked family member's
 * details. The lock-side data covers gateway, device, lock user id and index, password, user type,
 * phone id, add and set authorities, and time fields. The family member details are name, number,
 * sex, birthday, height and image number, plus a bindNo. Every accessor reads or writes one field
 * without validation. Times appear in two forms: invalidDate, usertime and familyMemberBirthday
 * are strings, while createTime and endTime are longs and remainTime is an int, so callers convert
 * between them themselves.
 */
package cn.by88990.smarthome.secondLock.bo;

import java.io.Serializable;

/** 
 * 智能锁用户信息 
 */
public class LockUserBo implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -8988504815206121148L;
	private String gatewayId;
	private int bindNo;
	private int lockUserIndex;
	private int deviceNo;
	/**
	 * pwd is an ordinary field, so it is written out with the rest of the object whenever the
	 * object is serialized.
	 */
	private String pwd;
	private String invalidDate;
	private String usertime;
	private String familyMemberName;
	/**
	 * familyMemberNo is a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int familyMemberNo;
	private int familyMemberSex;
	private String familyMemberBirthday;
	private int familyMemberHeight;
	private int familyMemberImgNo;
	private int lockUserId;
	private long createTime;
	private int userType;
	private String phoneId;
	/**
	 * Both authority fields are plain ints, and what each value means is decided by the code that
	 * reads them.
	 */
	private int userAddAuth;
	private int userSetAuth;
	private long endTime;
	private int remainTime;
	
	
	
	public int getBindNo() {
		return bindNo;
	}
	public void setBindNo(int bindNo) {
		this.bindNo = bindNo;
	}
	public int getFamilyMemberSex() {
		return familyMemberSex;
	}
	public void setFamilyMemberSex(int familyMemberSex) {
		this.familyMemberSex = familyMemberSex;
	}
	public String getFamilyMemberBirthday() {
		return familyMemberBirthday;
	}
	public void setFamilyMemberBirthday(String familyMemberBirthday) {
		this.familyMemberBirthday = familyMemberBirthday;
	}
	public int getFamilyMemberHeight() {
		return familyMemberHeight;
	}
	public void setFamilyMemberHeight(int familyMemberHeight) {
		this.familyMemberHeight = familyMemberHeight;
	}
	public int getFamilyMemberImgNo() {
		return familyMemberImgNo;
	}
	public void setFamilyMemberImgNo(int familyMemberImgNo) {
		this.familyMemberImgNo = familyMemberImgNo;
	}
	public int getFamilyMemberNo() {
		return familyMemberNo;
	}
	public void setFamilyMemberNo(int familyMemberNo) {
		this.familyMemberNo = familyMemberNo;
	}
	public String getFamilyMemberName() {
		return familyMemberName;
	}
	public void setFamilyMemberName(String familyMemberName) {
		this.familyMemberName = familyMemberName;
	}
	public int getLockUserId() {
		return lockUserId;
	}
	public void setLockUserId(int lockUserId) {
		this.lockUserId = lockUserId;
	}
	public int getDeviceNo() {
		return deviceNo;
	}
	public void setDeviceNo(int deviceNo) {
		this.deviceNo = deviceNo;
	}
	public String getGatewayId() {
		return gatewayId;
	}
	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getUsertime() {
		return usertime;
	}
	public void setUsertime(String usertime) {
		this.usertime = usertime;
	}
	public String getInvalidDate() {
		return invalidDate;
	}
	public void setInvalidDate(String invalidDate) {
		this.invalidDate = invalidDate;
	}
	public int getLockUserIndex() {
		return lockUserIndex;
	}
	/**
	 * The parameter is named index but it sets lockUserIndex.
	 */
	public void setLockUserIndex(int index) {
		this.lockUserIndex = index;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public String getPhoneId() {
		return phoneId;
	}
	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}
	public int getUserAddAuth() {
		return userAddAuth;
	}
	public void setUserAddAuth(int userAddAuth) {
		this.userAddAuth = userAddAuth;
	}
	public int getUserSetAuth() {
		return userSetAuth;
	}
	public void setUserSetAuth(int userSetAuth) {
		this.userSetAuth = userSetAuth;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public int getRemainTime() {
		return remainTime;
	}
	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}
	
}
