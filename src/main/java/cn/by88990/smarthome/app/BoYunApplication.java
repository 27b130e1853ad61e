/*
 * Holds app-wide state on the Application object, reachable statically through getInstance once
 * onCreate has run. onCreate stores the instance and applies the saved language before any
 * activity starts. The fields are plain holders with no synchronization.
 */
package cn.by88990.smarthome.app;

import android.app.Activity;
import android.app.Application;

import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.SoftwareSettings;
import cn.by88990.smarthome.util.LanguageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局状态：当前网关、软件设置、当前界面标志、摄像头状态、当前门锁
 */
public class BoYunApplication extends Application {

	private static BoYunApplication instance;

	/** 当前登录的网关 */
	private Gateway gateway;
	private SoftwareSettings softwareSettings;
	/** 当前界面标志，Constat.getFlag把它换成该界面的广播action */
	private int activityFlag;
	/** 摄像头uid → 连接状态 */
	private Map<String, Integer> statemap = new HashMap<String, Integer>();
	/** 正在操作的门锁 */
	private DeviceItem currentLock;
	/** 当前门锁用户编号，-1 未验证 */
	private int lockIndex = -1;
	/** 当前门锁用户的权限 */
	private int isLockAuth;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		LanguageUtil.initLanguage(this);
	}

	public static BoYunApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		AppManager.getAppManager().addActivity(activity);
	}

	public Gateway getGateway() {
		return gateway;
	}

	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
	}

	public SoftwareSettings getSoftwareSettings() {
		return softwareSettings;
	}

	public void setSoftwareSettings(SoftwareSettings softwareSettings) {
		this.softwareSettings = softwareSettings;
	}

	public int getActivityFlag() {
		return activityFlag;
	}

	public void setActivityFlag(int activityFlag) {
		this.activityFlag = activityFlag;
	}

	/**
	 * Returns the live map, not a copy, so every caller sees the others' edits.
	 */
	public Map<String, Integer> getStatemap() {
		return statemap;
	}

	public void setCurrentLock(DeviceItem currentLock) {
		this.currentLock = currentLock;
	}

	public int getLockIndex() {
		return lockIndex;
	}

	public void setLockIndex(int lockIndex) {
		this.lockIndex = lockIndex;
	}

	public void setIsLockAuth(int isLockAuth) {
		this.isLockAuth = isLockAuth;
	}
}
