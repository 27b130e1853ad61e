package cn.by88990.smarthome.update;

/***
 * 版本更新辅助属性类
 */
public class Global {

	/**
	 * 本地版本号
	 */
	public static int localVersion = 0;
	/**
	 * 服务器上的版本号
	 */
	public static int serverVersion = 0;
	/**
	 * 下载路径
	 */
	public static String downloadDir = "/BYHome/download/";

}
