/*
 * Records one infrared learning event: which device learned, the command id learned and when it
 * happened, with the time kept as a formatted string.
 */
package cn.by88990.smarthome.bo;

/**
 * 红外学习记录deviceLearning的一行
 */
public class DeviceLearning {

	private int deviceIndex;
	/**
	 * Held as a String, so two ids must be compared with equals, not ==.
	 */
	private String orderId;
	/** yyyy-MM-dd HH:mm:ss */
	private String createTime;

	public int getDeviceIndex() {
		return deviceIndex;
	}

	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
