/*
 * Keeps one gateway row per udpGatewayId. These rows are not scoped by gatewayId() like the other
 * DAOs, since each row is a gateway itself. A login clears every lastLoginFlag and then saves the
 * gateway with flag 1 and the current time, which selLastLoginUser later reads back. The setting
 * methods only update columns of an existing row, while values maps every Gateway field for full
 * writes.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.db.DBHelder;

import java.io.IOException;

/**
 * gateway表：每个登录过的网关一行
 */
public class GatewayDao extends BaseDao<Gateway> {

	public GatewayDao(Context context) {
		super(context);
	}

	public Gateway selGatewayByGatewayId(String udpGatewayId) {
		return one("select * from gateway where udpGatewayId=?", udpGatewayId);
	}

	/** 最后登录的网关，没有则为null */
	public Gateway selLastLoginUser() {
		// If more than one row carries the flag, the one with the newest time wins.
		return one("select * from gateway where lastLoginFlag=1 order by time desc");
	}

	/**
	 * 登录成功：保存网关（没有则插入），并把它记为最后登录的网关
	 */
	public void updLoginGateway(Gateway gateway) {
		// The outer lock spans both steps, so no other thread using the lock can see the table
		// with no flagged row between clearing and saving.
		synchronized (DBHelder.LOCK) {
			ContentValues cv = new ContentValues();
			cv.put("lastLoginFlag", 0);
			// No arguments are bound, so every flagged row is cleared, including this gateway's
			// own earlier one.
			update("gateway", cv, "lastLoginFlag=1");
			// Flag and time are set on the caller's object too, so it matches the stored row.
			gateway.setLastLoginFlag(1);
			gateway.setTime(System.currentTimeMillis());
			// upsert matches on udpGatewayId, so a gateway seen for the first time is inserted.
			upsert("gateway", values(gateway), "udpGatewayId=?", gateway.getUdpGatewayId());
		}
	}

	public void updGateway(Gateway gateway) {
		// Update only: an unknown udpGatewayId changes nothing.
		update("gateway", values(gateway), "udpGatewayId=?", gateway.getUdpGatewayId());
	}

	public void updGatewayPwd(String pwd, String udpGatewayId) {
		ContentValues cv = new ContentValues();
		cv.put("udpPassword", pwd);
		update("gateway", cv, "udpGatewayId=?", udpGatewayId);
	}

	/** 以下四个改当前网关(调用方捕获IOException) */
	public void updLocalIP(String ip, String gateway, String mask) throws IOException {
		// These setters target gatewayId(), the current gateway. update logs errors and returns 0,
		// so it does not raise the declared IOException.
		ContentValues cv = new ContentValues();
		cv.put("localStaticIP", ip);
		cv.put("localGateway", gateway);
		cv.put("localNetMask", mask);
		update("gateway", cv, "udpGatewayId=?", gatewayId());
	}

	public void updNetWork(int dhcpMode) throws IOException {
		ContentValues cv = new ContentValues();
		cv.put("DHCPmode", dhcpMode);
		update("gateway", cv, "udpGatewayId=?", gatewayId());
	}

	public void updServerPortAndServerIP(int port, String ip) throws IOException {
		ContentValues cv = new ContentValues();
		cv.put("staticServerPort", port);
		cv.put("staticServerIP", ip);
		update("gateway", cv, "udpGatewayId=?", gatewayId());
	}

	public void updDomainPortAndServerDomain(int port, String domain) throws IOException {
		ContentValues cv = new ContentValues();
		cv.put("domainServerPort", port);
		cv.put("domainName", domain);
		update("gateway", cv, "udpGatewayId=?", gatewayId());
	}

	/**
	 * Shared by updLoginGateway's upsert and by updGateway; the column names must match the ones
	 * read reads back.
	 */
	private ContentValues values(Gateway g) {
		ContentValues cv = new ContentValues();
		cv.put("udpGatewayId", g.getUdpGatewayId());
		cv.put("udpPassword", g.getUdpPassword());
		cv.put("userName", g.getUserName());
		cv.put("udpIp", g.getUdpIp());
		cv.put("udpPort", g.getUdpPort());
		cv.put("myName", g.getMyName());
		cv.put("model", g.getModel());
		cv.put("versionID", g.getVersionID());
		cv.put("hardwVersion", g.getHardwVersion());
		cv.put("softwareVersion", g.getSoftwareVersion());
		cv.put("cc2530Version", g.getCc2530Version());
		cv.put("staticServerIP", g.getStaticServerIP());
		cv.put("staticServerPort", g.getStaticServerPort());
		cv.put("domainName", g.getDomainName());
		cv.put("domainServerPort", g.getDomainServerPort());
		cv.put("localStaticIP", g.getLocalStaticIP());
		cv.put("localGateway", g.getLocalGateway());
		cv.put("localNetMask", g.getLocalNetMask());
		cv.put("DHCPmode", g.getDHCPmode());
		cv.put("lastLoginFlag", g.getLastLoginFlag());
		cv.put("time", g.getTime());
		cv.put("areaId", g.getAreaId());
		cv.put("timeZone", g.getTimeZone());
		cv.put("timeZoneSet", g.getTimeZoneSet());
		return cv;
	}

	@Override
	protected Gateway read(Cursor c) {
		Gateway g = new Gateway();
		g.setUdpGatewayId(s(c, "udpGatewayId"));
		g.setUdpPassword(s(c, "udpPassword"));
		g.setUserName(s(c, "userName"));
		g.setUdpIp(s(c, "udpIp"));
		g.setUdpPort(i(c, "udpPort"));
		g.setMyName(s(c, "myName"));
		g.setModel(s(c, "model"));
		g.setVersionID(i(c, "versionID"));
		g.setHardwVersion(i(c, "hardwVersion"));
		g.setSoftwareVersion(i(c, "softwareVersion"));
		g.setCc2530Version(i(c, "cc2530Version"));
		g.setStaticServerIP(s(c, "staticServerIP"));
		g.setStaticServerPort(i(c, "staticServerPort"));
		g.setDomainName(s(c, "domainName"));
		g.setDomainServerPort(i(c, "domainServerPort"));
		g.setLocalStaticIP(s(c, "localStaticIP"));
		g.setLocalGateway(s(c, "localGateway"));
		g.setLocalNetMask(s(c, "localNetMask"));
		g.setDHCPmode(i(c, "DHCPmode"));
		g.setLastLoginFlag(i(c, "lastLoginFlag"));
		g.setTime(l(c, "time"));
		g.setAreaId(i(c, "areaId"));
		g.setTimeZone(i(c, "timeZone"));
		g.setTimeZoneSet(i(c, "timeZoneSet"));
		return g;
	}
}
