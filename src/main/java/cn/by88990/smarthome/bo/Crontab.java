package cn.by88990.smarthome.bo;

/**
 * 定时表crontab的一行
 */
public class Crontab {

	private int deviceIndex;
	/** 对应列controlCommand */
	private String order;
	private int value;
	private int direction;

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

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
