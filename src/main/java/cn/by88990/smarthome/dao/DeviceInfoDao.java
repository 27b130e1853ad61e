/*
 * Queries the current gateway's deviceInfo rows by number, node address and endpoint, type, or
 * room, and deletes them by number or by node. Type filters build an in (...) list with marks and
 * args, so the placeholder count always equals the number of types. read maps each row to a
 * DeviceInfo.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.DeviceInfo;

import java.util.List;

/**
 * deviceInfo表（表3）：当前网关的设备
 */
public class DeviceInfoDao extends BaseDao<DeviceInfo> {

	/** 门锁、遥控可以绑定的设备：灯、调光灯、彩灯、窗帘、门锁、开窗器、开关、插座 */
	private static final int[] BINDABLE_TYPES = { 0, 1, 2, 3, 32, 8, 34, 70, 71, 4, 100 };

	public DeviceInfoDao(Context context) {
		super(context);
	}

	/** 没有则为null */
	public DeviceInfo selectDeviceInfoByDeviceInfoNo(int deviceInfoNo) {
		return one("select * from deviceInfo where gatewayId=? and deviceInfoNo=?", args(deviceInfoNo));
	}

	/** 一个节点（扩展地址）的所有端点 */
	public List<DeviceInfo> selDeviceByAddress(String extAddr) {
		return list("select * from deviceInfo where gatewayId=? and extAddr=? order by endPoint", gatewayId(), extAddr);
	}

	public DeviceInfo selDeviceByAddressAndEndPoint(String extAddr, int endPoint) {
		// endPoint is converted to text because BaseDao's query helpers take String arguments.
		return one("select * from deviceInfo where gatewayId=? and extAddr=? and endPoint=?", gatewayId(), extAddr,
				String.valueOf(endPoint));
	}

	public List<DeviceInfo> selAllDevicesByDeviceType(int deviceType) {
		return selAllDevicesByDeviceTypes(new int[] { deviceType });
	}

	public List<DeviceInfo> selAllDevicesByDeviceTypes(int[] deviceTypes) {
		// For example, types {1, 3} give "deviceType in (?,?)" with arguments {gateway, "1", "3"}.
		return list("select * from deviceInfo where gatewayId=? and deviceType in (" + marks(deviceTypes.length)
				+ ") order by deviceInfoNo", args(deviceTypes));
	}

	/** 遥控可绑定的所有设备 */
	public List<DeviceInfo> selAllDeviceInfoForRemote() {
		return selAllDevicesByDeviceTypes(BINDABLE_TYPES);
	}

	/** 门锁可绑定的所有设备 */
	public List<DeviceInfo> selAllDeviceInfoForLockBind() {
		return selAllDevicesByDeviceTypes(BINDABLE_TYPES);
	}

	public List<DeviceInfo> selAllDevicesByRoomNo(int roomNo) {
		return list("select * from deviceInfo where gatewayId=? and roomNo=? order by deviceInfoNo", args(roomNo));
	}

	public List<Integer> selAllDeviceInfoNos() {
		return ints("select deviceInfoNo from deviceInfo where gatewayId=?", gatewayId());
	}

	/** 该节点上的红外转发器（类型26）的编号，没有为-1 */
	public int selectNoBytypeadd(String extAddr) {
		// There is no order by, so if several rows matched, the one returned is whichever SQLite
		// yields first.
		List<Integer> nos = ints("select deviceInfoNo from deviceInfo where gatewayId=? and extAddr=? and deviceType=26",
				gatewayId(), extAddr);
		return nos.isEmpty() ? -1 : nos.get(0);
	}

	public void delDeviceByDeviceNo(int deviceInfoNo) {
		exec("delete from deviceInfo where gatewayId=? and deviceInfoNo=?", gatewayId(), deviceInfoNo);
	}

	public void delDeviceByExtAddr(String extAddr) {
		// Removes every endpoint of the node from deviceInfo only. Unlike
		// DeleteDeviceDao.deleteDeviceInfo, it leaves the related tables as they are.
		exec("delete from deviceInfo where gatewayId=? and extAddr=?", gatewayId(), extAddr);
	}

	@Override
	protected DeviceInfo read(Cursor c) {
		DeviceInfo d = new DeviceInfo();
		d.setDeviceInfoNo(i(c, "deviceInfoNo"));
		d.setExtAddr(s(c, "extAddr"));
		d.setEndPoint(i(c, "endPoint"));
		d.setDeviceName(s(c, "deviceName"));
		d.setAppDeviceId(i(c, "appDeviceId"));
		d.setDeviceType(i(c, "deviceType"));
		d.setRoomNo(i(c, "roomNo"));
		d.setMinRange(i(c, "minRange"));
		d.setMaxRange(i(c, "maxRange"));
		d.setStandardIrNo(i(c, "standardIrNo"));
		d.setInClusters(s(c, "inClusters"));
		d.setOutClusters(s(c, "outClusters"));
		return d;
	}
}
