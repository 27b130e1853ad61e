/*
 * Reads and writes the current gateway's deviceStatus rows. Writes go through upsert, so the first
 * report for a device creates its row. An infrared device's online state is read from the status
 * row of the type-26 device on the same node, not from its own row.
 */
package cn.by88990.smarthome.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.DeviceStatus;

import java.io.IOException;
import java.util.List;

/**
 * deviceStatus表：设备状态；列offline为1表示在线
 */
public class DeviceStatusDao extends BaseDao<DeviceStatus> {

	public DeviceStatusDao(Context context) {
		super(context);
	}

	/** 没有则为null */
	public DeviceStatus selectDeviceInfoByDeviceInfoNo(int deviceInfoNo) {
		return one("select * from deviceStatus where gatewayId=? and deviceInfoNo=?", args(deviceInfoNo));
	}

	/**
	 * 红外设备是否在线：看它所在节点上的红外转发器（类型26）
	 * @return 1 在线，0 离线或找不到
	 */
	public int selectIrDeviceStatus(int deviceInfoNo) {
		// d is the requested device, t is a type-26 row with the same gateway and extAddr, and the
		// status comes from t. If there is no transceiver, or it has no status row, the list is
		// empty and the result is 0. If there are several, the first one returned wins.
		List<Integer> online = ints("select deviceStatus.offline from deviceInfo d"
				+ " join deviceInfo t on t.gatewayId=d.gatewayId and t.extAddr=d.extAddr and t.deviceType=26"
				+ " join deviceStatus on deviceStatus.gatewayId=t.gatewayId and deviceStatus.deviceInfoNo=t.deviceInfoNo"
				+ " where d.gatewayId=? and d.deviceInfoNo=?", args(deviceInfoNo));
		return online.isEmpty() ? 0 : online.get(0);
	}

	/** @param offline 1 在线，0 离线 */
	public void updOffline(int deviceInfoNo, int offline) {
		ContentValues cv = new ContentValues();
		// The key columns are included so that, when no row matches, the insert creates a fully
		// keyed row; on update they are rewritten unchanged.
		cv.put("deviceInfoNo", deviceInfoNo);
		cv.put("gatewayId", gatewayId());
		cv.put("offline", offline);
		upsert("deviceStatus", cv, "gatewayId=? and deviceInfoNo=?", args(deviceInfoNo));
	}

	/** 网关报告的状态，设备在线 */
	public void updStatus(int deviceInfoNo, int status, int saturation, int hue) {
		ContentValues cv = new ContentValues();
		cv.put("deviceInfoNo", deviceInfoNo);
		cv.put("gatewayId", gatewayId());
		cv.put("status", status);
		cv.put("saturation", saturation);
		cv.put("hue", hue);
		// A status report also marks the device online.
		cv.put("offline", 1);
		upsert("deviceStatus", cv, "gatewayId=? and deviceInfoNo=?", args(deviceInfoNo));
	}

	public void delDeviceStatusByDeviceNo(int deviceInfoNo) throws IOException {
		exec("delete from deviceStatus where gatewayId=? and deviceInfoNo=?", gatewayId(), deviceInfoNo);
	}

	@Override
	protected DeviceStatus read(Cursor c) {
		DeviceStatus s = new DeviceStatus();
		s.setDeviceInfoNo(i(c, "deviceInfoNo"));
		s.setStatus(i(c, "status"));
		s.setSaturation(i(c, "saturation"));
		s.setHue(i(c, "hue"));
		s.setOffline(i(c, "offline"));
		return s;
	}
}
