package com.syronor.sdk;

/**
 * 服务管理类
 */
public final class ServiceManager {
	/**
	 *  SIP账号注册状态： 在线
	 */
	public static final int RegistrationOk = 2;

	/**
	 *  SIP账号注册状态： 离线
	 */
	public static final int RegistrationCleared = 3;

	/**
	 *  SIP账号注册状态： 无
	 */
	public static final int RegistrationNone = 0;

	/**
	 *  SIP账号注册状态： 正在注册
	 */
	public static final int RegistrationProgress = 1;

	/**
	 *  SIP账号注册状态： 注册失败（超时、鉴权不通过等）
	 */
	public static final int RegistrationFailed = 4;

	/**
	 *  SIP应用账号改变时的广播Action
	 */
	public static final String ACTION_ACCOUNT_CHANGED = "com.syronor.service.ACTION_ACCOUNT_CHANGED";
	/** 
	 * 启动器Activity的包名
	 * @see android.content.Intent#putExtra(String name, String value)
	 */
	public static final String LAUNCHER_ACTIVITY = "launcher_activity";
}
