/*
 * Static lookups that load a stored device by its number and sort it into curtain kinds by
 * deviceType or appDeviceId.
 */
package cn.by88990.smarthome.core;

import android.content.Context;

import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.dao.DeviceInfoDao;

public class DeviceAction extends BoYunAction {
	private String TAG = "ZCLAction";
	private Context context;

	public DeviceAction(Context context) {
		this.context = context;
	}

	public static int getDevicePicId(int deviceType, int appDeviceId) {

		return 0;
	}

	/**
	 * Returns 1 for deviceType 0x08 or appDeviceId 0x0E, 2 for deviceType 0x22 or appDeviceId
	 * 0x0203, and 0 otherwise; the first test wins, so type 0x08 with appDeviceId 0x0203 gives 1.
	 * The number must match a stored device, since the result is used without a null check.
	 */
	public static int checkCurtain(Context context, int deviceInfoNo) {
		int flag = 0;
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		DeviceInfo deviceInfo = deviceInfoDao
				.selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
		if (deviceInfo.getDeviceType() == 0x08
				|| deviceInfo.getAppDeviceId() == 0x0E) {
			// 慢速
			flag = 1;
		} else if (deviceInfo.getDeviceType() == 0x22
				|| deviceInfo.getAppDeviceId() == 0x0203) {
			// 快速
			flag = 2;
		}

		return flag;
	}

	/**
	 * Tests run in order, so a device of type 0x46 whose appDeviceId is 0x0203 gets "010017", not
	 * "010021"; anything unmatched falls back to "010007" with value "1".
	 */
	public static String[] getOrderAndValue(Context context, int deviceInfoNo) {
		String[] str = new String[2]; // [0]是指令,[1]是值
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		DeviceInfo deviceInfo = deviceInfoDao
				.selectDeviceInfoByDeviceInfoNo(deviceInfoNo);
		int deviceType = deviceInfo.getDeviceType();

		int appDeviceId = deviceInfo.getAppDeviceId();
		if ((deviceType == 0x22 || appDeviceId == 0x0203)) {
			// 快速窗帘.停
			str[0] = "010017";
			str[1] = "0";
		} else if (deviceType == 0x24 || appDeviceId == 0xFE) {
			// 隐蔽窗帘.开
			str[0] = "020002";
			str[1] = "0";
		} else if (deviceType == 0x46) {
			// 快速窗帘.关
			str[0] = "010021";
			str[1] = "0";
		} else if (deviceType == 0x47) {
			// 隐蔽窗帘.关
			str[0] = "010024";
			str[1] = "0";
		} else {
			// 慢速窗帘.开
			str[0] = "010007";
			str[1] = "1";
		}

		return str;
	}
}
