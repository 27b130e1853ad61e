/*
 * Downloads an update APK on its own thread into a folder on external storage. Progress shows in a
 * status-bar notification, and the state goes into the "setting" preferences under downloadFlag: 1
 * started, 2 in progress, 3 done, 4 failed. run prepares a Looper and a Handler, runs the download
 * synchronously through downloadUpdateFile, then posts one success or failure message that the
 * loop delivers. The handler updates the notification, writes the final flag and quits the loop,
 * which ends the thread. downloadUpdateFile relies on the notification and the preference editor
 * that run sets up first.
 */
package cn.by88990.smarthome.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ThreadDownLoad extends Thread {
	private static final int DOWNLOAD_COMPLETE = 0;// 0 成功 1失败
	private static final int DOWNLOAD_FAIL = 1;
	private Context context;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private Message message;
	private String date;
	private Resources resources;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private Handler updateHandler;

	// 下载文件大小
	private long fileSize = -1;

	public ThreadDownLoad(Context context) {
		// 把当前的上下问环境传递过来
		this.context = context;
		resources = context.getResources();
		// 程序奔溃的时候进行捕获
		setUncaughtExceptionHandler(new DownLoadUncatchedExceptionHander());
	}

    //捕获程序奔溃的情况,并且记录
	class DownLoadUncatchedExceptionHander implements UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			editor.putInt("downloadFlag", 4);
			editor.commit();
			Log.d("DownLoadUncatchedExceptionHander", "下载线程未抛出异常退出");
		}

	}
	
	//线程销毁之前处理
	public void destroy() {
		Log.d("downloadThread", "下载线程被进程强行销毁");
		super.destroy();
		if(shared.getLong("downloadFlag", -1) == 0){
			
		}
		editor.putInt("downloadFlag", 4);
		editor.commit();
	}
	

	@Override
	public void run() {
		try {
			// 创建当前线程的Looper
			Looper.prepare(); 
			// Created after Looper.prepare so it binds to this thread's queue; messages sent to it
			// before Looper.loop wait in the queue until the loop starts.
			updateHandler = new Handler() {
				// 子类必须重写此方法，接受数据
				@Override
				public void handleMessage(Message msg) {
					System.out.println("message------------------------"+message);
					// 判断消息是成功还是失败
					switch (msg.what) {
					case DOWNLOAD_COMPLETE:
						// Tapping the success notification opens the downloaded file with the APK
						// MIME type, which hands it to the package installer.
						Uri uri = Uri.fromFile(updateFile);
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						updatePendingIntent = PendingIntent.getActivity(
								context, 0, installIntent, 0);
						updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
						updateNotification.setLatestEventInfo(context,
								resources
										.getString(R.string.viHome_download_success),
								resources
										.getString(R.string.viHome_download_success_tip),
								updatePendingIntent);
						// Id 0 is used for every notify call in this class, so each update
						// replaces the same status-bar entry rather than adding a new one.
						updateNotificationManager.notify(0, updateNotification);
						// 下载完成，下载标记置为3
						editor.putInt("downloadFlag", 3);
						editor.commit();
						break;
					case DOWNLOAD_FAIL:
						// 出错时点击返回首页
						updateIntent = new Intent(context, MainActivity.class);
						updatePendingIntent = PendingIntent.getActivity(
								context, 0, updateIntent, 0);
						updateNotification.contentIntent = updatePendingIntent;
						updateNotification.setLatestEventInfo(context,
								resources.getString(R.string.viHome_download_fail),
								resources.getString(R.string.viHome_download_fail),
								updatePendingIntent);
						updateNotificationManager.notify(0, updateNotification);
						// 下载失败，下载标记置为4
						editor.putInt("downloadFlag", 4);
						editor.commit();
						break;
					default:
						break;
					}
					// Only one result message is expected, so the loop stops after handling it and
					// run returns, ending the thread.
					getLooper().quit();
				}
			};
			// 获取当前日期
			Date now = new Date();
			date = DateUtil.YYYY_MM_DD(now);
			// 判断sd卡是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Both paths are built only once per thread object; the file name is the "name"
				// entry of the update info plus ".apk".
				if (updateDir == null) {
					// 获取sd卡的物理路径
					updateDir = new File(
							Environment.getExternalStorageDirectory(),
							Global.downloadDir);
					Log.e("sd卡物理位置", Environment
							.getExternalStorageDirectory().toString());
				}
				if (updateFile == null) {
					//下载后的apk名字可以自定义
					updateFile = new File(updateDir.getPath(),
							UpdateApkManager.mHashMap.get(
									"name") + ".apk");
				}
				// 在通知栏中显示开始下载的通知
				updateNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				updateNotification = new Notification();
				updateNotification.flags = Notification.FLAG_NO_CLEAR;
				updateNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_update);
				updateIntent = new Intent(context, MainActivity.class);
				updatePendingIntent = PendingIntent.getActivity(context, 0,  updateIntent, 0);
				updateNotification.icon = R.drawable.bylogo;
				updateNotification.tickerText = resources
						.getString(R.string.viHome_start_download);
				updateNotification.contentView.setTextViewText(R.id.title, resources.getString(R.string.viHome_start_download));
				updateNotification.contentView.setTextViewText(R.id.time, date);
				updateNotification.contentView.setTextViewText(R.id.progress, "0%");
				updateNotification.contentView.setProgressBar(R.id.progressBar, 100,0,false);
				updateNotification.contentIntent = updatePendingIntent;

				try {
					// 下载操作
					message = updateHandler.obtainMessage();
					// 定义下载成功信息
					message.what = DOWNLOAD_COMPLETE;
					if (!updateDir.exists()) {
						//创建文件夹
						updateDir.mkdirs();
					}
					if (!updateFile.exists()) {
						//创建APK文件
						updateFile.createNewFile();
					}
					// The editor has to exist before downloadUpdateFile runs, since that method
					// writes progress and failure flags through it.
					shared = context.getSharedPreferences("setting",
							Context.MODE_PRIVATE);
					editor = shared.edit();
					// 开始下载，下载标记置为1
					editor.putInt("downloadFlag", 1);
					editor.putLong("downloadtime", System.currentTimeMillis());
					editor.commit();
					// 在这个地方开始真正的下载
					long downloadSize = downloadUpdateFile(
							UpdateApkManager.mHashMap.get("url"), updateFile);
					// Success requires the returned byte count to equal fileSize; a partial read
					// cut short by a caught error returns fewer bytes and is reported as failure.
					if (downloadSize == fileSize) {
						updateHandler.sendMessage(message);
					} else {
						message.what = DOWNLOAD_FAIL;
						updateHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWNLOAD_FAIL;
					// 发送消息
					updateHandler.sendMessage(message);
				}
			} else {
				updateNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				updateNotification = new Notification();
				updateNotification.flags = Notification.FLAG_NO_CLEAR;
				updateNotification.icon = R.drawable.bylogo;
				updateNotification.tickerText = resources
						.getString(R.string.sd_unmount_ticket);
				updatePendingIntent = PendingIntent.getActivity(context, 0,new Intent(), 0);
				updateNotification.setLatestEventInfo(context, resources
						.getString(R.string.sd_unmount_title), resources
						.getString(R.string.sd_unmount_tip), updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// Quitting before Looper.loop makes the loop return at once, so the thread ends
				// right after posting the SD-card notification.
				Looper.myLooper().quit();
			}
			Looper.loop();//必不可少，否则Handler收不到消息
		} catch (Exception e) {
			message.what = DOWNLOAD_FAIL;
			updateHandler.sendMessage(message);
		}
	}

	/***
	 * 下载文件Util
	 * 
	 * @param downloadUrl
	 * @param saveFile
	 * @return 已下载的字节数
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) {
		InputStream is = null;
		FileOutputStream fos = null;
		long totalSize = 0;
		int downloadCount = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			//设置请求超时时间为10秒钟
			httpConnection.setConnectTimeout(10000);
			//读取数据时间为20秒钟
			httpConnection.setReadTimeout(20000);
			// Content length is -1 when the server sends none; both the progress arithmetic and
			// the completion check depend on this value.
			updateTotalSize = httpConnection.getContentLength();
			fileSize = updateTotalSize;

			// A 404 is turned into an exception, so the catch below marks the download failed and
			// the method returns 0.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			httpConnection.connect();
			is = httpConnection.getInputStream();

			// Opening with append false truncates any file left by an earlier attempt.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比有增加时才通知一次
				if ((downloadCount == 0)
						|| (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
					// Notifies on the first chunk, then whenever the percentage exceeds
					// downloadCount + 1, raising the count by one each time; with 4096-byte reads
					// of a 409600-byte file, 12288 bytes is 3% and 3 - 1 > 1 fires the second
					// update. With an unknown length the percentage is negative, so only the first
					// chunk notifies.
					downloadCount++;
					updateNotification.contentView.setTextViewText(R.id.title, resources
							.getString(R.string.viHome_on_downloading));
					updateNotification.contentView.setTextViewText(R.id.time, date);
					updateNotification.contentView.setTextViewText(R.id.progress, (int)(totalSize * 100/ updateTotalSize)+"%");
					// The bar's maximum is the byte total, so progress is passed in bytes rather
					// than percent.
					updateNotification.contentView.setProgressBar(R.id.progressBar, updateTotalSize, (int)totalSize,false);
					updatePendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
					updateNotification.contentIntent = updatePendingIntent;
					updateNotification.flags = Notification.FLAG_NO_CLEAR;
					// 正在下载，下载标记置为2
					editor.putInt("downloadFlag", 2);
					editor.putLong("downloadtime", System.currentTimeMillis());
					editor.commit();
					updateNotificationManager.notify(0, updateNotification);
				}
			}
			// 服务器没有给出长度时，读到结尾即是下载完成
			if (updateTotalSize < 0) {
				// Without a declared length, reaching the end of the stream counts as complete,
				// which makes fileSize equal the returned count.
				fileSize = totalSize;
			}
		} catch (Exception e) {
			// 下载失败，下载标记置为4
			editor.putInt("downloadFlag", 4);
			editor.commit();
		} finally {
			// Cleanup runs after both success and failure; each close error is only logged, so the
			// remaining closes still run.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return totalSize;
	}
}
