package cn.by88990.smarthome.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * 以表单POST参数
	 * @return 1 服务器已接收(HTTP 200)，0 失败
	 */
	public static int HttpClientDoPost(Map<String, String> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 1 : 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "HttpClientDoPost()-" + e);
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
