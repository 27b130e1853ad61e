/*
 * Holds one device action chosen while binding a door lock: the target device, a position, a
 * command string and the value that goes with it.
 */
package cn.by88990.smarthome.bo;

/**
 * 门锁绑定时选中的设备动作
 */
public class BindObject {

	private int deviceInfoNo;
	private int position;
	/**
	 * Command code kept as text, with its number in value.
	 */
	private String order;
	private int value;

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
