/*
 * Pairs a scene binding number with the device it drives, plus the device name, so a list can show
 * it without another lookup.
 */
package cn.by88990.smarthome.bo;

/**
 * 情景绑定的设备：绑定编号和设备
 */
public class SceneBindInfo {

	private int sceneBindNo;
	private int deviceInfoNo;
	/**
	 * Copied name; it does not follow later renames.
	 */
	private String deviceName;

	public int getSceneBindNo() {
		return sceneBindNo;
	}

	public void setSceneBindNo(int sceneBindNo) {
		this.sceneBindNo = sceneBindNo;
	}

	public int getDeviceInfoNo() {
		return deviceInfoNo;
	}

	public void setDeviceInfoNo(int deviceInfoNo) {
		this.deviceInfoNo = deviceInfoNo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
