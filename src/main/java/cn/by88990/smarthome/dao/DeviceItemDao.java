package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.DeviceItem;

import java.util.List;

/**
 * 设备列表：deviceInfo连deviceStatus、房间名、布防状态
 */
public class DeviceItemDao extends BaseDao<DeviceItem> {

	private static final String SELECT = "select deviceInfo.*, deviceStatus.status, deviceStatus.saturation,"
			+ " deviceStatus.offline, deviceStatus.linkQuality, deviceStatus.batteryValue,"
			+ " floorAndRoom.name as roomName, sensorArmStatus.armStatus from deviceInfo"
			+ " left join deviceStatus on deviceStatus.gatewayId=deviceInfo.gatewayId and deviceStatus.deviceInfoNo=deviceInfo.deviceInfoNo"
			+ " left join floorAndRoom on floorAndRoom.gatewayId=deviceInfo.gatewayId and floorAndRoom.floorAndRoomNo=deviceInfo.roomNo"
			+ " left join sensorArmStatus on sensorArmStatus.gatewayId=deviceInfo.gatewayId and sensorArmStatus.extAddr=deviceInfo.extAddr"
			+ " where deviceInfo.gatewayId=?";

	public DeviceItemDao(Context context) {
		super(context);
	}

	public List<DeviceItem> selAllDeviceItems(Context context) {
		return list(SELECT + " order by deviceInfo.deviceInfoNo", gatewayId());
	}

	/** 一个节点的所有端点 */
	public List<DeviceItem> selDeviceItemsByExtAddr(String extAddr) {
		return list(SELECT + " and deviceInfo.extAddr=? order by deviceInfo.endPoint", gatewayId(), extAddr);
	}

	/** 房间里这些类型的设备 */
	public List<DeviceItem> selSensorByRoomNoandtypes(int roomNo, int[] types) {
		int[] values = new int[types.length + 1];
		values[0] = roomNo;
		System.arraycopy(types, 0, values, 1, types.length);
		return list(SELECT + " and deviceInfo.roomNo=? and deviceInfo.deviceType in (" + marks(types.length)
				+ ") order by deviceInfo.deviceInfoNo", args(values));
	}

	@Override
	protected DeviceItem read(Cursor c) {
		DeviceItem d = new DeviceItem();
		d.setDeviceNo(i(c, "deviceInfoNo"));
		d.setDeviceName(s(c, "deviceName"));
		d.setDeviceType(i(c, "deviceType"));
		d.setAppDeviceId(i(c, "appDeviceId"));
		d.setExtAddr(s(c, "extAddr"));
		d.setEndPoint(i(c, "endPoint"));
		d.setRoomNo(i(c, "roomNo"));
		d.setRoomName(s(c, "roomName"));
		d.setStatus(i(c, "status"));
		d.setSaturation(i(c, "saturation"));
		d.setOnLine(i(c, "offline"));
		d.setLinkQuality(i(c, "linkQuality"));
		d.setBatteryValue(i(c, "batteryValue"));
		d.setArmStatus(i(c, "armStatus"));
		return d;
	}
}
