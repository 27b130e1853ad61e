/*
 * Holds one linkage rule tied to the sensor deviceInfoNo, with two independent actions: an arm
 * side of device index, command, value and direction, and a disarm side with the same four parts.
 * The two sides may target different devices, and nothing here checks that either one is filled
 * in. It is Serializable, with a plain getter and setter for each field.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 联动表linkage的一行（表15）：传感器deviceInfoNo报警时armDeviceIndex执行armOrder，
 * 报警解除时disarmDeviceIndex执行disarmOrder
 */
public class Linkage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int linkageNo;
	private String linkageName;
	private int deviceInfoNo;
	/**
	 * The four arm fields form one command in the same shape Crontab uses for a single timed
	 * command: target device, command code, value and direction.
	 */
	private int armDeviceIndex;
	private String armOrder;
	private int armValue;
	private int armDirection;
	/**
	 * Mirror of the arm group for the disarm event; if left unset it holds zeros and a null
	 * disarmOrder, the Java defaults.
	 */
	private int disarmDeviceIndex;
	private String disarmOrder;
	private int disarmValue;
	private int disarmDirection;

	public int getLinkageNo() {
		return linkageNo;
	}

	public void setLinkageNo(int linkageNo) {
		this.linkageNo = linkageNo;
	}

	public String getLinkageName() {
		return linkageName;
	}

	public void setLinkageName(String linkageName) {
		this.linkageName = linkageName;
	}

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public int getArmDeviceIndex() {
		return armDeviceIndex;
	}

	public void setArmDeviceIndex(int armDeviceIndex) {
		this.armDeviceIndex = armDeviceIndex;
	}

	public String getArmOrder() {
		return armOrder;
	}

	public void setArmOrder(String armOrder) {
		this.armOrder = armOrder;
	}

	public int getArmValue() {
		return armValue;
	}

	public void setArmValue(int armValue) {
		this.armValue = armValue;
	}

	public int getArmDirection() {
		return armDirection;
	}

	public void setArmDirection(int armDirection) {
		this.armDirection = armDirection;
	}

	public int getDisarmDeviceIndex() {
		return disarmDeviceIndex;
	}

	public void setDisarmDeviceIndex(int disarmDeviceIndex) {
		this.disarmDeviceIndex = disarmDeviceIndex;
	}

	public String getDisarmOrder() {
		return disarmOrder;
	}

	public void setDisarmOrder(String disarmOrder) {
		this.disarmOrder = disarmOrder;
	}

	public int getDisarmValue() {
		return disarmValue;
	}

	public void setDisarmValue(int disarmValue) {
		this.disarmValue = disarmValue;
	}

	public int getDisarmDirection() {
		return disarmDirection;
	}

	public void setDisarmDirection(int disarmDirection) {
		this.disarmDirection = disarmDirection;
	}
}
