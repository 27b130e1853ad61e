/*
 * Builds the display list of devices by mapping three differently shaped queries onto one
 * DeviceItem form. ZigBee devices come from deviceInfo with status, room name and arm state
 * left-joined; cameras and intercoms come from camera; health devices come from healthDevices. The
 * camera and health queries alias their columns to the names read looks up and fill the missing
 * ones with constants. read asks DeviceStatusDao for the online state of infrared devices.
 */
package cn.by88990.smarthome.dao;

import android.content.Context;
import android.database.Cursor;

import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.util.DeviceTool;

import java.util.List;

/**
 * 设备列表：deviceInfo连deviceStatus、房间名、布防状态
 */
public class DeviceItemDao extends BaseDao<DeviceItem> {

	/**
	 * Left joins keep devices that lack a status, room or arm row. sensorArmStatus is joined by
	 * extAddr, so every endpoint of a node shows that node's arm state.
	 */
	private static final String SELECT = "select deviceInfo.*, deviceStatus.status, deviceStatus.saturation,"
			+ " deviceStatus.offline, deviceStatus.linkQuality, deviceStatus.batteryValue,"
			+ " floorAndRoom.name as roomName, sensorArmStatus.armStatus from deviceInfo"
			+ " left join deviceStatus on deviceStatus.gatewayId=deviceInfo.gatewayId and deviceStatus.deviceInfoNo=deviceInfo.deviceInfoNo"
			+ " left join floorAndRoom on floorAndRoom.gatewayId=deviceInfo.gatewayId and floorAndRoom.floorAndRoomNo=deviceInfo.roomNo"
			+ " left join sensorArmStatus on sensorArmStatus.gatewayId=deviceInfo.gatewayId and sensorArmStatus.extAddr=deviceInfo.extAddr"
			+ " where deviceInfo.gatewayId=?";

	/**
	 * Used from read to look up the online state of infrared devices.
	 */
	private final DeviceStatusDao deviceStatusDao;

	public DeviceItemDao(Context context) {
		super(context);
		deviceStatusDao = new DeviceStatusDao(context);
	}

	/** 摄像头和对讲：编号加10000，类型按摄像头类型（3室内机16，4门口机17，5 SIP帐号19，其他摄像头14） */
	private static final String CAMERAS = "select cameraNo+10000 as deviceInfoNo, camera.name as deviceName,"
			+ " case camera.type when 3 then 16 when 4 then 17 when 5 then 19 else 14 end as deviceType, 0 as appDeviceId,"
			+ " uid as extAddr, 0 as endPoint, roomNo, floorAndRoom.name as roomName, 0 as status, 0 as saturation,"
			+ " 1 as offline, 0 as linkQuality, 0 as batteryValue, 0 as armStatus from camera left join floorAndRoom"
			+ " on floorAndRoom.gatewayId=camera.gatewayId and floorAndRoom.floorAndRoomNo=camera.roomNo"
			+ " where camera.gatewayId=? order by roomNo, deviceType, cameraNo";

	/** 健康设备：编号加20000，UID在extAddr */
	private static final String HEALTH_DEVICES = "select deviceNo+20000 as deviceInfoNo, deviceName, deviceType,"
			+ " 0 as appDeviceId, extAddr, 0 as endPoint, 0 as roomNo, null as roomName, 0 as status, 0 as saturation,"
			+ " 1 as offline, 0 as linkQuality, 0 as batteryValue, 0 as armStatus from healthDevices where gatewayId=?"
			+ " order by deviceType, deviceNo";

	/** 设备管理的列表：按房间和类型排的设备，然后是摄像头和对讲、健康设备 */
	public List<DeviceItem> selAllDeviceItems(Context context) {
		// Three separate locked queries are concatenated, and each part keeps its own order, so
		// cameras come after all ZigBee devices. For example, a camera with cameraNo 5 and type 4
		// appears as device 10005 of type 17. The constant 1 in offline shows cameras and health
		// devices as online under the deviceStatus convention.
		List<DeviceItem> items = list(SELECT + " order by deviceInfo.roomNo, deviceInfo.deviceType, deviceInfo.deviceInfoNo",
				gatewayId());
		items.addAll(list(CAMERAS, gatewayId()));
		items.addAll(list(HEALTH_DEVICES, gatewayId()));
		return items;
	}

	/** 一个节点的所有端点 */
	public List<DeviceItem> selDeviceItemsByExtAddr(String extAddr) {
		return list(SELECT + " and deviceInfo.extAddr=? order by deviceInfo.endPoint", gatewayId(), extAddr);
	}

	/** 房间里这些类型的设备 */
	public List<DeviceItem> selSensorByRoomNoandtypes(int roomNo, int[] types) {
		// values holds roomNo followed by the types, so args yields {gateway, roomNo, types...} in
		// the query's placeholder order.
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
		// 红外设备和它的红外转发器一样在线
		d.setOnLine(DeviceTool.isIrDevice(d.getDeviceType()) ? deviceStatusDao.selectIrDeviceStatus(d.getDeviceNo()) : i(c, "offline"));
		d.setLinkQuality(i(c, "linkQuality"));
		d.setBatteryValue(i(c, "batteryValue"));
		d.setArmStatus(i(c, "armStatus"));
		return d;
	}
}
