/*
 * Holds one gateway's app settings as int switches, keyed by gatewayId: isStartRoot,
 * isRunningExit, isAlarmVoice, isVibrate, isnotification and isspread. It is converted to and from
 * JSON by accessor name, so renaming an accessor changes the key.
 */
package cn.by88990.smarthome.bo;

/**
 * 软件设置表settings的一行（每个网关一行；fastjson按JavaBean转换）
 */
public class SoftwareSettings {

	/**
	 * Identifies the gateway this row belongs to; the table keeps one row per gateway.
	 */
	private String gatewayId;
	private int isStartRoot;
	private int isRunningExit;
	private int isAlarmVoice;
	/** 0 震动 */
	private int isVibrate;
	/**
	 * The lower-case names give getIsnotification and getIsspread; those exact spellings are the
	 * keys used in conversion.
	 */
	private int isnotification;
	private int isspread;

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public int getIsStartRoot() {
		return isStartRoot;
	}

	public void setIsStartRoot(int isStartRoot) {
		this.isStartRoot = isStartRoot;
	}

	public int getIsRunningExit() {
		return isRunningExit;
	}

	public void setIsRunningExit(int isRunningExit) {
		this.isRunningExit = isRunningExit;
	}

	public int getIsAlarmVoice() {
		return isAlarmVoice;
	}

	public void setIsAlarmVoice(int isAlarmVoice) {
		this.isAlarmVoice = isAlarmVoice;
	}

	public int getIsVibrate() {
		return isVibrate;
	}

	/**
	 * Note the sense: 0 means vibrate, so a newly built object, whose ints start at 0, asks for
	 * vibration.
	 */
	public void setIsVibrate(int isVibrate) {
		this.isVibrate = isVibrate;
	}

	public int getIsnotification() {
		return isnotification;
	}

	public void setIsnotification(int isnotification) {
		this.isnotification = isnotification;
	}

	public int getIsspread() {
		return isspread;
	}

	public void setIsspread(int isspread) {
		this.isspread = isspread;
	}
}
