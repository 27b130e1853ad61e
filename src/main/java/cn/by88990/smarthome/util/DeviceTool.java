package cn.by88990.smarthome.util;

import android.content.Context;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.core.Order;

/**
 * 设备类型的判断
 */
public class DeviceTool {

	/**
	 * 入网请求里带装置类型的传感器（ZigBee HA装置号：0x0402 IAS防区、0x0302温度、0x0106光照、0x0107人体）
	 */
	public static boolean isSensor(int appDeviceId) {
		return appDeviceId == 0x0402 || appDeviceId == 0x0302 || appDeviceId == 0x0106 || appDeviceId == 0x0107;
	}

	/** 红外设备：空调5、电视6、机顶盒31、自定义遥控555（红外转发器26另算） */
	public static boolean isIrDevice(int deviceType) {
		return deviceType == 5 || deviceType == 6 || deviceType == 31 || deviceType == 555;
	}

	/** 可编辑的名称、房间、类型都相同 */
	public static boolean isDeviceEqual(DeviceInfo a, DeviceInfo b) {
		if (a == null || b == null) {
			return false;
		}
		return a.getRoomNo() == b.getRoomNo() && a.getDeviceType() == b.getDeviceType()
				&& (a.getDeviceName() == null ? b.getDeviceName() == null : a.getDeviceName().equals(b.getDeviceName()));
	}

	/** 类型未定（0xFFFF）时按装置号定类型，对应关系取自各界面的判断 */
	public static void setDeviceType(DeviceInfo deviceInfo) {
		int type;
		switch (deviceInfo.getAppDeviceId()) {
		case 1:
		case 257:
			type = 0;// 调光灯
			break;
		case 6:
			type = 23;// 红外遥控
			break;
		case 10:
			type = 26;// 红外转发器
			break;
		case 12:
			type = 33;// 三键情景面板
			break;
		case 13:
			type = 35;// 可视对讲
			break;
		case 14:
			type = 8;// 门锁
			break;
		case 32:
			type = 91;// 窗帘控制面板
			break;
		case 33:
			type = 92;// 四键情景面板
			break;
		case 35:
		case 264:
			type = 100;// 插座
			break;
		case 254:
			type = 36;
			break;
		case 515:
			type = 34;// 窗帘
			break;
		case 1632:
			type = 272;
			break;
		default:
			type = 1;// 开关
			break;
		}
		deviceInfo.setDeviceType(type);
	}

	/** 需要节能提醒的设备：灯和插座 */
	public static boolean isNeedEnertyNotice(int deviceType, int appDeviceId) {
		return deviceType == 0 || deviceType == 1 || deviceType == 2 || deviceType == 3 || deviceType == 4
				|| deviceType == 32 || deviceType == 100;
	}

	/** 设备列表里没有开关的设备的图标 */
	public static int getSecurityIcon(int deviceType) {
		switch (deviceType) {
		case 8:
		case 34:
			return R.drawable.icon_curtain;
		case 71:
			return R.drawable.icon_window;
		default:
			return R.drawable.icon_device;
		}
	}

	/** 安防传感器(40、41)的图标：按布防状态(0 布防，1 撤防) */
	public static int getSecurityIconandarmstatus(int deviceType, int armStatus, int saturation) {
		return armStatus == 1 ? R.drawable.sensor_disarmed : R.drawable.sensor_armed;
	}

	/** 情景、定时、联动里开或关设备的命令：窗帘为开、关，其他为开、关 */
	public static String getSwitchOrder(int deviceType, boolean on) {
		if (deviceType == 8 || deviceType == 34) {
			return on ? Order.NEW_CURTAIN_OPEN_CMD : Order.NEW_CURTAIN_CLOSE_CMD;
		}
		return on ? Order.ON_CMD : Order.OFF_CMD;
	}

	/** 动作的名称（门锁绑定的设备动作） */
	public static String getOrderName(Context context, String order, int deviceType, int value) {
		int res;
		switch (order) {
		case Order.ON_CMD:
		case Order.LINK_AUTO_MAGIC_HAND_OPEN:
		case Order.AUTO_MAGIC_HAND_OPEN:
			res = R.string.order_on;
			break;
		case Order.OFF_CMD:
		case Order.LINK_AUTO_MAGIC_HAND_CLOSE:
		case Order.AUTO_MAGIC_HAND_CLOSE:
			res = R.string.order_off;
			break;
		case Order.TOGGLE_CMD:
			res = R.string.order_toggle;
			break;
		case Order.MOVE_TO_LEVEL_CMD:
			return context.getString(R.string.order_level, value * 100 / 255);
		case Order.MOVE_TO_HUE_SATURATION_CMD:
			res = R.string.order_colour;
			break;
		case Order.NEW_CURTAIN_OPEN_CMD:
		case Order.WINDOW_CONTROL_OPEN:
		case Order.LINK_WINDOW_CONTROL_OPEN:
			res = R.string.order_open;
			break;
		case Order.NEW_CURTAIN_CLOSE_CMD:
		case Order.WINDOW_CONTROL_CLOSE:
		case Order.LINK_WINDOW_CONTROL_CLOSE:
			res = R.string.order_close;
			break;
		case Order.NEW_CURTAIN_STOP_CMD:
		case Order.WINDOW_CONTROL_STOP:
		case Order.LINK_WINDOW_CONTROL_STOP:
			res = R.string.order_stop;
			break;
		case Order.LOCK_CMD:
			res = R.string.order_lock;
			break;
		case Order.UNLOCK_CMD:
			res = R.string.order_unlock;
			break;
		default:
			return "";
		}
		return context.getString(res);
	}
}
