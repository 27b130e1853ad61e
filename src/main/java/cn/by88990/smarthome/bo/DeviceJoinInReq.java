/*
 * Carries one join request reported by the gateway: the node's extAddr, whether it is new or
 * rejoining, its two type codes and how many endpoints it has.
 */
package cn.by88990.smarthome.bo;

/**
 * 网关上报的设备入网请求
 */
public class DeviceJoinInReq {

	private String extAddr;
	/** 0 新入网，1 重新入网 */
	private int operateType;
	private int appDeviceId;
	private int deviceType;
	/**
	 * Number of endpoints reported for the node, while appDeviceId and deviceType here are single
	 * values rather than one per endpoint.
	 */
	private int endpointNum;

	public String getExtAddr() {
		return extAddr;
	}

	public void setExtAddr(String extAddr) {
		this.extAddr = extAddr;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public int getAppDeviceId() {
		return appDeviceId;
	}

	public void setAppDeviceId(int appDeviceId) {
		this.appDeviceId = appDeviceId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getEndpointNum() {
		return endpointNum;
	}

	public void setEndpointNum(int endpointNum) {
		this.endpointNum = endpointNum;
	}
}
