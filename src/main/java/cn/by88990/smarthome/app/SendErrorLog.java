/*
 * Reports saved crash logs: building the object starts a background thread that lists the files
 * ending in ".cr" in the error folder on external storage. It reads each file in name order and
 * posts its text together with the phone model, manufacturer, SDK level and app version to
 * errReportUrl. A file is deleted only when the post returns status 1; otherwise it stays to be
 * sent by a later instance.
 */
package cn.by88990.smarthome.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.by88990.smarthome.util.HttpUtil;
import cn.by88990.smarthome.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class SendErrorLog {
	
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	private String errReportUrl = "http://errorlog.example:8888/appErrorLog/errorUpLoad";
	private Context mContext;
	public SendErrorLog(Context context) {
		mContext = context;
		sendFileToServer sts = new sendFileToServer();
		sts.start();
	}
	/**
	 * Field initializers run before the constructor body, so dir is already set when the thread
	 * started in the constructor reads it.
	 */
	private String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/bysmarthome" + "/error";

	private String[] getCrashReportFiles() {
		File filesDir = new File(dir);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		};
		// list returns null when the folder is missing or not a directory, which the thread checks
		// before looping.
		return filesDir.list(filter);
	}

	/**
	 * 上传到后台
	 */
	private class sendFileToServer extends Thread {

		@Override
		public void run() {
			try {
				// 获取手机的错误信息
				String[] crFiles = getCrashReportFiles();
				if (crFiles != null && crFiles.length > 0) {
					// The TreeSet sorts names lexicographically, so files go out in name order.
					TreeSet<String> sortedFiles = new TreeSet<String>();
					sortedFiles.addAll(Arrays.asList(crFiles));
					if (sortedFiles.size() > 0) {
						for (String fileName : sortedFiles) {
							File cr = new File(dir, fileName);
							// The single catch sits outside the loop, so one failing file or post
							// stops all files after it.
							FileInputStream trace = new FileInputStream(cr);
							String text = "";
							if (trace != null) {
								InputStreamReader inputreader = new InputStreamReader(
										trace);

								BufferedReader buffreader = new BufferedReader(
										inputreader);
								String line = "";
								while ((line = buffreader.readLine()) != null) {
									text += line + "\n";
								}
								trace.close();
								/**
								 * 上传手机信息和错误内容，返回状态为 1 时删除文件
								 */
								Map<String, String> map = new HashMap<String, String>();
								String phoneModel = "" + android.os.Build.MODEL; // 手机型号
								String phoneCompany = "" + android.os.Build.MANUFACTURER; // 厂商
								String SDK = "" + android.os.Build.VERSION.SDK_INT; // SDK
								String appVersion = PhoneUtil.getVersionName(mContext);
								map.put("phoneModel", phoneModel);
								map.put("phoneCompany", phoneCompany);
								map.put("sdk", SDK);
								map.put("type", "1");
								map.put("appVersion", appVersion);
								map.put("error", text);

								int status = HttpUtil.HttpClientDoPost(map, errReportUrl);
								System.out.println(status);
								if (status == 1) {
									cr.delete();
								}

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
