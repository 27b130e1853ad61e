/*
 * Holds one stored infrared code for a device: the device index, the command it answers, a device
 * address, a stated length and the raw code bytes.
 */
package cn.by88990.smarthome.bo;

/**
 * 设备红外表deviceInfrared的一行
 */
public class DeviceInfrared {

	private int deviceInfraredNo;
	private int deviceIndex;
	/** 对应列controlCommand */
	private String order;
	private String deviceAddress;
	private int length;
	/**
	 * Held by reference, so changing the array passed to setIr or returned by getIr changes this
	 * object's code; length is a separate field and is never checked against ir.length.
	 */
	private byte[] ir;

	public int getDeviceInfraredNo() {
		return deviceInfraredNo;
	}

	public void setDeviceInfraredNo(int deviceInfraredNo) {
		this.deviceInfraredNo = deviceInfraredNo;
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}

	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getIr() {
		return ir;
	}

	public void setIr(byte[] ir) {
		this.ir = ir;
	}
}
