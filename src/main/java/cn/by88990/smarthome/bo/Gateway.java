/*
 * Holds one gateway row: its id, password and user name, its UDP address, name and model, four
 * version numbers, two ways to reach a server, local network settings, a last-login flag with
 * time, and time zone settings. It is Serializable and converted to and from JSON by accessor
 * name, so renaming a getter or setter changes the key used.
 */
package cn.by88990.smarthome.bo;

import java.io.Serializable;

/**
 * 网关表gateway的一行（fastjson按JavaBean转换）
 */
public class Gateway implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Text id of the gateway; SoftwareSettings keys its one row per gateway with the same kind of
	 * id.
	 */
	private String udpGatewayId;
	private String udpPassword;
	private String userName;
	private String udpIp;
	/**
	 * UDP port of the gateway, an int with no check that it lies within 0-65535.
	 */
	private int udpPort;
	private String myName;
	private String model;
	/**
	 * Four version numbers kept as separate ints, so they compare numerically one by one, not as
	 * strings.
	 */
	private int versionID;
	private int hardwVersion;
	private int softwareVersion;
	private int cc2530Version;
	/**
	 * Two routes to a server are stored side by side: a static IP with its port, and a domain name
	 * with its own port.
	 */
	private String staticServerIP;
	private int staticServerPort;
	private String domainName;
	private int domainServerPort;
	/**
	 * Local network settings are kept as strings and are not parsed or checked here.
	 */
	private String localStaticIP;
	private String localGateway;
	private String localNetMask;
	/**
	 * The capitalised name gives the accessors getDHCPmode and setDHCPmode; since conversion goes
	 * by accessor name, renaming them changes the JSON key.
	 */
	private int DHCPmode;
	/** 1 最后登录的网关 */
	private int lastLoginFlag;
	/** 登录时间 */
	private long time;
	/** 时区城市编号 */
	private int areaId;
	/** 以15分钟为单位的时区偏移 */
	private int timeZone;
	/** 2 已设置 */
	private int timeZoneSet;

	public String getUdpGatewayId() {
		return udpGatewayId;
	}

	public void setUdpGatewayId(String udpGatewayId) {
		this.udpGatewayId = udpGatewayId;
	}

	public String getUdpPassword() {
		return udpPassword;
	}

	public void setUdpPassword(String udpPassword) {
		this.udpPassword = udpPassword;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUdpIp() {
		return udpIp;
	}

	public void setUdpIp(String udpIp) {
		this.udpIp = udpIp;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getVersionID() {
		return versionID;
	}

	public void setVersionID(int versionID) {
		this.versionID = versionID;
	}

	public int getHardwVersion() {
		return hardwVersion;
	}

	public void setHardwVersion(int hardwVersion) {
		this.hardwVersion = hardwVersion;
	}

	public int getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(int softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public int getCc2530Version() {
		return cc2530Version;
	}

	public void setCc2530Version(int cc2530Version) {
		this.cc2530Version = cc2530Version;
	}

	public String getStaticServerIP() {
		return staticServerIP;
	}

	public void setStaticServerIP(String staticServerIP) {
		this.staticServerIP = staticServerIP;
	}

	public int getStaticServerPort() {
		return staticServerPort;
	}

	public void setStaticServerPort(int staticServerPort) {
		this.staticServerPort = staticServerPort;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public int getDomainServerPort() {
		return domainServerPort;
	}

	public void setDomainServerPort(int domainServerPort) {
		this.domainServerPort = domainServerPort;
	}

	public String getLocalStaticIP() {
		return localStaticIP;
	}

	public void setLocalStaticIP(String localStaticIP) {
		this.localStaticIP = localStaticIP;
	}

	public String getLocalGateway() {
		return localGateway;
	}

	public void setLocalGateway(String localGateway) {
		this.localGateway = localGateway;
	}

	public String getLocalNetMask() {
		return localNetMask;
	}

	public void setLocalNetMask(String localNetMask) {
		this.localNetMask = localNetMask;
	}

	public int getDHCPmode() {
		return DHCPmode;
	}

	public void setDHCPmode(int DHCPmode) {
		this.DHCPmode = DHCPmode;
	}

	public int getLastLoginFlag() {
		return lastLoginFlag;
	}

	/**
	 * Setting 1 here does not clear the flag on any other Gateway object; keeping only one
	 * last-login gateway is left to the code that saves rows.
	 */
	public void setLastLoginFlag(int lastLoginFlag) {
		this.lastLoginFlag = lastLoginFlag;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getAreaId() {
		return areaId;
	}

	/**
	 * Takes a city number, matching TimeZoneCity.cityNo by value; no lookup or check is made here.
	 */
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getTimeZone() {
		return timeZone;
	}

	/**
	 * Takes a count of 15-minute steps: +08:00 is 8 × 4 = 32 and -03:30 is -14; no range check is
	 * made.
	 */
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public int getTimeZoneSet() {
		return timeZoneSet;
	}

	/**
	 * Only 2 is described as meaning set; any other value, including the default 0, is stored as
	 * is.
	 */
	public void setTimeZoneSet(int timeZoneSet) {
		this.timeZoneSet = timeZoneSet;
	}
}
