/*
 * Serializable holder pairing a member index with a locker index under a bindNo, together with the
 * device number, gateway id and a name. It carries the same bindNo, deviceNo and gatewayId fields
 * as LockUserBo, and its accessors only read or write one field each.
 */
package cn.by88990.smarthome.secondLock.bo;

import java.io.Serializable;

public class LockUserMemberBindBo implements Serializable {


	/**
	 * Fixed serialization id; changing it stops older serialized copies from being read back.
	 */
	private static final long serialVersionUID = 1788049616797399450L;
	private int memberIndex;
	private int lockerIndex;
	private int bindNo;
	private int deviceNo;
	private String gatewayId;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBindNo() {
		return bindNo;
	}

	public void setBindNo(int bindNo) {
		this.bindNo = bindNo;
	}

	public int getMemberIndex() {
		return memberIndex;
	}

	public void setMemberIndex(int memberIndex) {
		this.memberIndex = memberIndex;
	}

	public int getLockerIndex() {
		return lockerIndex;
	}

	public void setLockerIndex(int lockerIndex) {
		this.lockerIndex = lockerIndex;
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

	

	
}
