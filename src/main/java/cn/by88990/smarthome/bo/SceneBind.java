/*
 * Holds one action in a scene: the scene it belongs to, the device to drive and the command with
 * its value; several rows may share one sceneIndex.
 */
package cn.by88990.smarthome.bo;

/**
 * 情景绑定表sceneBind的一行（表6）
 */
public class SceneBind {

	private int sceneBindNo;
	/**
	 * Points at a Scene by number; nothing here checks that the scene exists.
	 */
	private int sceneIndex;
	private int deviceIndex;
	/** 对应列controlCommand */
	private String order;
	/**
	 * The number sent with order, stored unchecked.
	 */
	private int value;

	public int getSceneBindNo() {
		return sceneBindNo;
	}

	public void setSceneBindNo(int sceneBindNo) {
		this.sceneBindNo = sceneBindNo;
	}

	public int getSceneIndex() {
		return sceneIndex;
	}

	public void setSceneIndex(int sceneIndex) {
		this.sceneIndex = sceneIndex;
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

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
