/*
 * Reports whether a device's status row marks it online. It returns 2 when the device has no info
 * row.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.DeviceStatus;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;

/**
 * 设备相关action的公共部分
 */
public class BoYunAction {

	/**
	 * 设备是否在线（deviceStatus的offline为1）
	 * 
	 * @return 0 在线，1 离线，2 找不到设备
	 */
	public int isDeviceOnline(int deviceInfoNo, Context context) {
		if (new DeviceInfoDao(context).selectDeviceInfoByDeviceInfoNo(deviceInfoNo) == null) {
			return 2;
		}
		DeviceStatus deviceStatus = new DeviceStatusDao(context).selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
		// Returns 0 only when a status row exists and its offline field equals 1. A missing status
		// row returns 1.
		return deviceStatus != null && deviceStatus.getOffline() == 1 ? 0 : 1;
	}
}
