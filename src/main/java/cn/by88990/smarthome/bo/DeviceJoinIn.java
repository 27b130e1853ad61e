/*
 * Holds one row recording a device that joined the network: its row number, its extAddr, a
 * capabilities value and an active type.
 */
package cn.by88990.smarthome.bo;

/**
 * 设备入网表deviceJoinIn的一行
 */
public class DeviceJoinIn {

	private int deviceJoinInNo;
	private String extAddr;
	/**
	 * Kept as one int with no decoding here; any bits inside it must be read by the caller.
	 */
	private int capabilities;
	private int activeType;

	public int getDeviceJoinInNo() {
		return deviceJoinInNo;
	}

	public void setDeviceJoinInNo(int deviceJoinInNo) {
		this.deviceJoinInNo = deviceJoinInNo;
	}

	public String getExtAddr() {
		return extAddr;
	}

	public void setExtAddr(String extAddr) {
		this.extAddr = extAddr;
	}

	public int getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(int capabilities) {
		this.capabilities = capabilities;
	}

	public int getActiveType() {
		return activeType;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}
}
