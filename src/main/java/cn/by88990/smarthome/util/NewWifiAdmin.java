package cn.by88990.smarthome.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 手机的wifi：扫描热点，判断是否连着某个热点，连接不加密的热点（摄像头的配置热点）
 */
public class NewWifiAdmin {
	private static final String TAG = "NewWifiAdmin";
	private WifiManager wifiManager;

	public NewWifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return wifiManager.getScanResults();
	}

	/** 手机当前是否连着这个热点 */
	public boolean isConnect(ScanResult result) {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null && ("\"" + result.SSID + "\"").equals(info.getSSID());
	}

	/** 连接不加密的热点，返回是否已交给系统去连 */
	public boolean connectSpecificAP(ScanResult result) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + result.SSID + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int networkId = wifiManager.addNetwork(config);
		LogUtil.d(TAG, "connectSpecificAP()-" + result.SSID + ",networkId[" + networkId + "]");
		return networkId != -1 && wifiManager.enableNetwork(networkId, true);
	}
}
