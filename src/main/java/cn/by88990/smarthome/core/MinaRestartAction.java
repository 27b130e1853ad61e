/*
 * Starts, stops and restarts MinaService through intents, and checks whether the application's
 * global gateway has been lost. isNeedRestartMina returns true whenever that gateway is null.
 * Before returning, it tries to restore the gateway from the last login record in the database and
 * fills MinaService.UDP_HOST if that is empty.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.content.Intent;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.mina.MinaService;
import cn.by88990.smarthome.util.LogUtil;

/**
 * 
 * 类说明：Mina重启服务
 */
public class MinaRestartAction {

	private static final String TAG = "MinaRestartAction";

	/** 重启服务 */
	public void restart(Context context) {
		// Stopping first makes the service go through a fresh start even if it is already running.
		Intent intent = new Intent(context, MinaService.class);
		// 先停止在启动服务，保证服务重新启动
		context.stopService(intent);
		context.startService(intent);
	}

	/**
	 * 停止服务
	 * 
	 * @param context
	 */
	public static void stopService(Context context) {
		Intent intent = new Intent(context, MinaService.class);
		context.stopService(intent);
	}

	/**
	 * 启动服务
	 * 
	 * @param context
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, MinaService.class);
		context.startService(intent);
	}

	/**
	 * 判断app登录用户user为空,重启 MINA
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNeedRestartMina(Context context) {
		boolean ret = false;
		if (BoYunApplication.getInstance().getGateway() == null) {
			LogUtil.e(TAG, "isNeedRestartMina()-全局网关对象被回收，重启mina");
			Gateway gateway = new GatewayDao(context).selLastLoginUser();
			LogUtil.d(TAG, "isNeedRestartMina()-gateway=" + gateway);
			// The method still returns true when the database has no record, so the caller
			// restarts MINA either way.
			if (gateway == null) {
				LogUtil.e(TAG, "isNeedRestartMina()-数据库获取网关失败，重启mina");
			} else {
				// 设置全局网关
				BoYunApplication.getInstance().setGateway(gateway);
				// An existing host is kept; the stored UDP IP is used only when the host is null
				// or empty.
				if (MinaService.UDP_HOST == null
						|| MinaService.UDP_HOST.length() <= 0) {
					MinaService.UDP_HOST = gateway.getUdpIp();
				}
				LogUtil.i(TAG, "isNeedRestartMina()-数据库获取网关成功gateway=" + gateway);
			}
			ret = true;
		} else {
			LogUtil.i(TAG, "isNeedRestartMina()-本地网关没有被回收");
		}
		return ret;
	}

}
