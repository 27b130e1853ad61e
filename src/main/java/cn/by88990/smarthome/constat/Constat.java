/*
 * Gathers app-wide values: network host and port settings, a preferences file name, an
 * online-check switch, broadcast action strings, a map from a screen flag to the action that
 * screen listens on, and two screen helpers. The host, port and check fields are public static and
 * not final, so any code can reassign them at run time and later reads get the new value. Each
 * action string is unique, so a receiver gets only the broadcasts sent with its exact action.
 */
package cn.by88990.smarthome.constat;

import android.app.Activity;
import android.content.Context;

import cn.by88990.smarthome.util.PhoneUtil;

/**
 * 常量：广播action、网络设置、界面标志
 */
public class Constat {

	/**
	 * 网络设置。代码里没有给出地址，这里取普通的默认值：局域网广播地址、网关UDP端口、服务器地址和TCP端口。
	 * 测试和启动时指向127.0.0.1。
	 */
	public static String UDP_BROADCAST_HOST = "255.255.255.255";
	/**
	 * An int with no range check; a reassigned value must stay within 0-65535 for a socket to
	 * accept it.
	 */
	public static int UDP_PORT = 10000;
	public static String TCP_SERVER_HOST = "server.vendor.example";
	/**
	 * TCP_SERVER_HOST and TCP_SERVER_PORT are used as a pair; changing one without the other
	 * points at a different endpoint.
	 */
	public static int TCP_SERVER_PORT = 10001;
	/** 网关固件版本文件所在的升级服务器(主机[:端口])，GatewayVersionCheck用 */
	public static String UPDATE_SERVER = "update.vendor.example";

	/** SharedPreferences文件名 */
	public static final String SaveWeather = "saveweather";

	/** 发送命令前是否检查设备在线 */
	public static boolean checkOffline = true;

	// 广播action（彼此不同，也不同于两字母的命令码）
	public static final String alarmInfoActivity = "cn.by88990.smarthome.alarmInfoActivity";
	/**
	 * Every action shares the package prefix and differs only in its tail; a receiver matches the
	 * whole string, so a typo stops delivery with no error.
	 */
	public static final String bgmusic_action = "cn.by88990.smarthome.bgmusic_action";
	public static final String crontab_action = "cn.by88990.smarthome.crontab_action";
	public static final String customControlActivity = "cn.by88990.smarthome.customControlActivity";
	public static final String customControlAddItemActivity = "cn.by88990.smarthome.customControlAddItemActivity";
	public static final String deviceAddActivity = "cn.by88990.smarthome.deviceAddActivity";
	public static final String deviceManage_delete_action = "cn.by88990.smarthome.deviceManage_delete_action";
	public static final String deviceModify_action = "cn.by88990.smarthome.deviceModify_action";
	public static final String devicemanage_action = "cn.by88990.smarthome.devicemanage_action";
	public static final String deviceControl_action = "cn.by88990.smarthome.deviceControl_action";
	public static final String gateway_timezone_set_action = "cn.by88990.smarthome.gateway_timezone_set_action";
	public static final String gateway_update_action = "cn.by88990.smarthome.gateway_update_action";
	public static final String historyRecord_action = "cn.by88990.smarthome.historyRecord_action";
	public static final String linkage_edit_action = "cn.by88990.smarthome.linkage_edit_action";
	public static final String long_connect_action = "cn.by88990.smarthome.long_connect_action";
	public static final String memberEditActivity = "cn.by88990.smarthome.memberEditActivity";
	public static final String newSceneFragment_action = "cn.by88990.smarthome.newSceneFragment_action";
	/**
	 * Differs from reLogin_action on the next line; they are two distinct actions, so sender and
	 * receiver must use the same constant.
	 */
	public static final String reLoginAction = "cn.by88990.smarthome.reLoginAction";
	public static final String reLogin_action = "cn.by88990.smarthome.reLogin_action";
	public static final String roommanage_action = "cn.by88990.smarthome.roommanage_action";
	public static final String sceneBindInfo_action = "cn.by88990.smarthome.sceneBindInfo_action";
	public static final String sceneEdit_action = "cn.by88990.smarthome.sceneEdit_action";
	public static final String scenemanage_action = "cn.by88990.smarthome.scenemanage_action";
	public static final String second_lock_bind_set_action = "cn.by88990.smarthome.second_lock_bind_set_action";
	public static final String second_lock_bind_show_action = "cn.by88990.smarthome.second_lock_bind_show_action";
	public static final String second_lock_model_setting_action = "cn.by88990.smarthome.second_lock_model_setting_action";
	public static final String second_lock_oper_action = "cn.by88990.smarthome.second_lock_oper_action";
	public static final String second_lock_provisional_user_list_action = "cn.by88990.smarthome.second_lock_provisional_user_list_action";
	public static final String second_lock_provisional_user_set_action = "cn.by88990.smarthome.second_lock_provisional_user_set_action";
	public static final String second_lock_record_show_action = "cn.by88990.smarthome.second_lock_record_show_action";
	public static final String second_lock_user_list_action = "cn.by88990.smarthome.second_lock_user_list_action";
	public static final String second_lock_user_set_action = "cn.by88990.smarthome.second_lock_user_set_action";
	public static final String selectdeviceaction_action = "cn.by88990.smarthome.selectdeviceaction_action";
	public static final String selecttvaction_action = "cn.by88990.smarthome.selecttvaction_action";
	public static final String sipAccountEdit_action = "cn.by88990.smarthome.sipAccountEdit_action";
	public static final String doorDeviceEdit_action = "cn.by88990.smarthome.doorDeviceEdit_action";
	public static final String tv_action = "cn.by88990.smarthome.tv_action";

	/**
	 * 界面标志（BoYunApplication.setActivityFlag）对应该界面接收广播的action
	 */
	public static String getFlag(int activityFlag) {
		// Example: flag 110 returns devicemanage_action; an unlisted flag such as 100 falls to
		// default and returns deviceControl_action, so every flag maps to a non-null action.
		switch (activityFlag) {
		case 108:
			return roommanage_action;
		case 110:
			return devicemanage_action;
		case 116:
			return selecttvaction_action;
		case 127:
			return deviceModify_action;
		case 145:
			return sceneBindInfo_action;
		case 154:
			return alarmInfoActivity;
		// 171 returns a short literal without the package prefix, so the screen using that flag
		// must register exactly this string.
		case 171:
			return "editgatewayname";
		case 172:
			return second_lock_record_show_action;
		case 173:
			return second_lock_oper_action;
		case 174:
			return second_lock_model_setting_action;
		case 175:
			return second_lock_user_list_action;
		case 176:
			return second_lock_user_set_action;
		case 177:
			return second_lock_provisional_user_list_action;
		case 178:
			return second_lock_provisional_user_set_action;
		case 179:
			return second_lock_bind_show_action;
		default:
			return deviceControl_action;
		}
	}

	/** 屏幕分辨率{宽,高} */
	public static int[] getScreenPixels(Activity activity) {
		// Passes straight to PhoneUtil.getScreenPixels with nothing cached, so each call asks
		// again.
		return PhoneUtil.getScreenPixels(activity);
	}

	/**
	 * Converts dip to pixels by screen density, rounding half up: at density 1.5, 10 dip gives 15
	 * + 0.5 = 15.5, cast to 15, and 11 dip gives 16.5 + 0.5 = 17. For negative dip the cast
	 * truncates toward zero, so -10 gives -14.5, which becomes -14.
	 */
	public static int dip2px(Context context, int dip) {
		// Density is read on each call, not stored, so a density change between calls is picked
		// up.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
