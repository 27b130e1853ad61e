/*
 * Holds one remote-control binding: it ties key keyNo and key action keyAction on device
 * deviceIndex to a command, order with value, for the bound device bindDeviceIndex.
 */
package cn.by88990.smarthome.bo;

/**
 * 遥控器绑定表remoteBind的一行（表7）
 */
public class RemoteBind {

	private int remoteBindNo;
	private int deviceIndex;
	/**
	 * A second device index beside deviceIndex; one row links two devices, so both must be set and
	 * kept in the right fields.
	 */
	private int bindDeviceIndex;
	private int keyNo;
	private int keyAction;
	/** 对应列controlCommand */
	private String order;
	/**
	 * The number sent with order; stored unchecked.
	 */
	private int value;

	public int getRemoteBindNo() {
		return remoteBindNo;
	}

	public void setRemoteBindNo(int remoteBindNo) {
		this.remoteBindNo = remoteBindNo;
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}

	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}

	public int getBindDeviceIndex() {
		return bindDeviceIndex;
	}

	public void setBindDeviceIndex(int bindDeviceIndex) {
		this.bindDeviceIndex = bindDeviceIndex;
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
	/**
	 * These accessors come after value while their fields come before order; member order has no
	 * effect on behaviour.
	 */
	public int getKeyNo() {
		return keyNo;
	}

	public void setKeyNo(int keyNo) {
		this.keyNo = keyNo;
	}

	public int getKeyAction() {
		return keyAction;
	}

	public void setKeyAction(int keyAction) {
		this.keyAction = keyAction;
	}
}
