/*
 * Fetches a JSON version descriptor for the given device model from the update server and decides
 * which parts need upgrading. The gateway and CC2530 fields go both into GatewayVersion's static
 * fields and into a static map. checkVersion resets the need-update flags, downloads the
 * descriptor and passes the stream to parseInput. It then compares the map's server versions with
 * the local versions from the constructor and notifies every registered GatewayVersion listener
 * with the resulting type. The map is static, so all instances share it and overwrite it.
 */
package cn.by88990.smarthome.core;

import cn.by88990.smarthome.bo.GatewayVersion;
import cn.by88990.smarthome.constat.Constat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 检测网管版本
 * 
 * @see GatewayVersion
 */
public class GatewayVersionCheck {
	private final String TAG = "GatewayVersionCheck";
	/**
	 * Server versions stay -1 until the map supplies them, and -1 never counts as newer than a
	 * local version of -1 or above.
	 */
	private int localGatewayVersion = -1;
	private int serverGatewayVersion = -1;
	private int localCc2530Version = -1;
	private int serverCc2530Version = -1;
	/**
	 * Shared across instances, and getHardWareVersion hands out this same map, so its contents
	 * change on every later parse.
	 */
	static HashMap<String, String> mHashMap = new HashMap<String, String>();
	private String deviceModel;

	public GatewayVersionCheck(int gatewayVersion, int cc2530Version,
			String deviceModel) {
		localGatewayVersion = gatewayVersion;
		localCc2530Version = cc2530Version;
		this.deviceModel = deviceModel;
	}

	/** 检测版本 */
	public int checkVersion() {
		URL myurl;
		HttpURLConnection conn;
		InputStream inStream;
		try {
			// Cleared before the request, so a failed download leaves both flags false.
			GatewayVersion.gatewayNeedUpdate = false;
			GatewayVersion.cc2530NeedUpdate = false;
			// 获取服务器上网关 与cc2530版本信息
			String versionxmlUrl = "http://" + Constat.UPDATE_SERVER + "/software/embed/client/"
					+ deviceModel.toLowerCase() + ".html";
			// If deviceModel was null, building the string above already threw. That, like any
			// network or stream error, lands in the catch, which returns 0 without notifying
			// listeners.
			myurl = new URL(versionxmlUrl);
			conn = (HttpURLConnection) myurl.openConnection();
			// Only the connect timeout is set; reads use the connection's default.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestProperty("contentType", "utf-8");
			conn.setDoInput(true);
			conn.connect();
			inStream = conn.getInputStream();
			parseInput(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// 对比版本（如果本地版本比服务器版本低，则需要更新）
		if (mHashMap != null) {
			if (mHashMap.get("gatewayVersion") != null) {
				serverGatewayVersion = Integer.parseInt(mHashMap
						.get("gatewayVersion"));
			}
			if (mHashMap.get("cc2530Version") != null) {
				serverCc2530Version = Integer.parseInt(mHashMap
						.get("cc2530Version"));
			}
			// An update is needed only when the server version is strictly greater. For example,
			// local gateway 5 against server 7 gives true, and local CC2530 3 against server 3
			// gives false, which selects type 2 below.
			boolean gatewayNeedUpdate = checkeVersion(localGatewayVersion,
					serverGatewayVersion);
			boolean cc2530NeedUpdate = checkeVersion(localCc2530Version,
					serverCc2530Version);
			// When neither side is newer, no branch runs: both flags stay false from the reset
			// above, and type keeps its earlier value.
			if (gatewayNeedUpdate && cc2530NeedUpdate) {
				GatewayVersion.type = 4;
				GatewayVersion.gatewayNeedUpdate = true;
				GatewayVersion.cc2530NeedUpdate = true;
			} else if (gatewayNeedUpdate && !cc2530NeedUpdate) {
				GatewayVersion.type = 2;
				GatewayVersion.gatewayNeedUpdate = true;
				GatewayVersion.cc2530NeedUpdate = false;
			} else if (!gatewayNeedUpdate && cc2530NeedUpdate) {
				GatewayVersion.type = 3;
				GatewayVersion.gatewayNeedUpdate = false;
				GatewayVersion.cc2530NeedUpdate = true;
			}

			List<GatewayVersion.gatewayUpdateListener> gatewayUpdateListeners = GatewayVersion
					.getGatewayUpdateLister();
			// Listeners are called even when nothing needs updating, and each receives the current
			// type. The method returns 0 on every path.
			if (gatewayUpdateListeners != null
					&& gatewayUpdateListeners.size() > 0) {
				for (GatewayVersion.gatewayUpdateListener l : gatewayUpdateListeners) {
					l.onGatewayUpdate(GatewayVersion.type);
				}
				return 0;
			}
		}
		return 0;
	}

	/**
	 * The comparison is strict, so equal versions never trigger an update.
	 */
	private boolean checkeVersion(int version, int severVersion) {
		boolean needUpdate = false;
		if (severVersion > version) {
			needUpdate = true;
		}
		return needUpdate;
	}

	/** 从输入流解析json */
	private void parseInput(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			// Stale keys from an earlier parse are removed first, so a response lacking a field
			// leaves no old value in the map. The static GatewayVersion fields are not cleared and
			// keep older values.
			mHashMap.remove("gatewayVersion");
			mHashMap.remove("gatewayIp");
			mHashMap.remove("gatewayPort");
			mHashMap.remove("gatewayType");
			mHashMap.remove("gatewayPath");
			mHashMap.remove("gatewayTimeout");
			mHashMap.remove("cc2530Version");
			mHashMap.remove("cc2530Ip");
			mHashMap.remove("cc2530Port");
			mHashMap.remove("cc2530Type");
			mHashMap.remove("cc2530Path");
			mHashMap.remove("cc2530Timeout");
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			line = sb.toString();
			JSONObject mJSONObject = new JSONObject(line);
			// Without a "soft" object the method returns before it looks at "zigbee", so the
			// CC2530 data is skipped as well.
			if (mJSONObject == null || !mJSONObject.has("soft")) {
				return;
			}
			if (mJSONObject.get("soft") != null) {
				JSONObject mGatewayVersion = mJSONObject.getJSONObject("soft");
				if (mGatewayVersion.has("softwareVersion")) {
					// Each field is written to GatewayVersion and to the map together. A
					// non-numeric value here throws, is caught at the end, and leaves every later
					// field of this response unset.
					GatewayVersion.gatewayVersion = Integer
							.parseInt(mGatewayVersion.get("softwareVersion")
									.toString());
					mHashMap.put("gatewayVersion",
							mGatewayVersion.get("softwareVersion").toString());
				}
				if (mGatewayVersion.has("ip")) {
					GatewayVersion.gatewayIp = mGatewayVersion.get("ip")
							.toString();
					mHashMap.put("gatewayIp", mGatewayVersion
							.get("ip").toString());
				}
				if (mGatewayVersion.has("port")) {
					GatewayVersion.gatewayPort = Integer.valueOf(mGatewayVersion
							.get("port").toString());
					mHashMap.put("gatewayPort",
							mGatewayVersion.get("port").toString());
				}
				if (mGatewayVersion.has("firmwareType")) {
					GatewayVersion.gatewayType = Integer
							.valueOf(mGatewayVersion.get("firmwareType")
									.toString());
					mHashMap.put("gatewayType",
							mGatewayVersion.get("firmwareType").toString());
				}
				if (mGatewayVersion.has("path")) {
					GatewayVersion.gatewayPath = mGatewayVersion.get("path")
							.toString();
					mHashMap.put("gatewayPath",
							mGatewayVersion.get("path").toString());
				}

				if (mGatewayVersion.has("timeout")) {
					GatewayVersion.gatewayTimeout = Integer
							.valueOf(mGatewayVersion.get("timeout").toString());
					mHashMap.put("gatewayTimeout",
							mGatewayVersion.get("timeout").toString());
				}
			}

			if (mJSONObject.has("zigbee")) {
				JSONObject mCc2530Version = mJSONObject.getJSONObject("zigbee");
				if (mCc2530Version.has("softwareVersion")) {
					GatewayVersion.cc2530Version = Integer
							.parseInt(mCc2530Version.get("softwareVersion")
									.toString());
					mHashMap.put("cc2530Version",
							mCc2530Version.get("softwareVersion").toString());
				}
				if (mCc2530Version.has("ip")) {
					GatewayVersion.cc2530Ip = mCc2530Version.get("ip")
							.toString();
					mHashMap.put("cc2530Ip", mCc2530Version
							.get("ip").toString());
				}
				if (mCc2530Version.has("port")) {
					GatewayVersion.cc2530Port = Integer.valueOf(mCc2530Version
							.get("port").toString());
					mHashMap.put("cc2530Port",
							mCc2530Version.get("port").toString());
				}
				if (mCc2530Version.has("firmwareType")) {
					GatewayVersion.cc2530Type = Integer
							.valueOf(mCc2530Version.get("firmwareType")
									.toString());
					mHashMap.put("cc2530Type",
							mCc2530Version.get("firmwareType").toString());
				}
				if (mCc2530Version.has("path")) {
					GatewayVersion.cc2530Path = mCc2530Version.get("path")
							.toString();
					mHashMap.put("cc2530Path",
							mCc2530Version.get("path").toString());
				}

				if (mCc2530Version.has("timeout")) {
					GatewayVersion.cc2530Timeout = Integer
							.valueOf(mCc2530Version.get("timeout").toString());
					mHashMap.put("cc2530Timeout",
							mCc2530Version.get("timeout").toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 获取HardWareVersion */
	public HashMap<String, String> getHardWareVersion() {
		// Returns the shared static map itself, not a copy.
		return mHashMap;
	}
}
