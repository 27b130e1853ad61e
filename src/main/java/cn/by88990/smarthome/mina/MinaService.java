/*
 * Keeps one static connection to the gateway, shared by the whole app, and turns incoming frames
 * into local broadcasts. send() goes through session(), which picks UDP to UDP_HOST or TCP to the
 * server by socketType. It reuses the open session while that session still points at the same
 * address; otherwise it connects, waiting up to 3 s. Incoming frames pass through FrameCodec to
 * HANDLER and then dispatch, which also handles heartbeat replies, join requests, IR uploads and
 * delete replies. "pr" reports reach REPORT through the receiver that init registers.
 */
package cn.by88990.smarthome.mina;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.AlarmLogAcitvity;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Alarm;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.SoftwareSettings;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BaseAction;
import cn.by88990.smarthome.core.CmdManage;
import cn.by88990.smarthome.core.DeviceJoinInAction;
import cn.by88990.smarthome.core.IrUploadAction;
import cn.by88990.smarthome.core.ReLoginAction;
import cn.by88990.smarthome.core.SecondLockCallback;
import cn.by88990.smarthome.dao.AlarmDao;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.DeviceStatusDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 与网关的连接(Apache MINA)：局域网用UDP直连网关(UDP_HOST)，外网用TCP连服务器。
 * Every frame received is broadcast (LocalBroadcastManager) as Intent(action = its command code)
 * with flag 255 and receData = the frame. Connections are opened on first use, so send works as
 * soon as the app runs. After Constat.long_connect_action (flag 2) a heartbeat ("hb") keeps the
 * link; when the gateway no longer knows the login or stops answering, ReLoginAction logs in
 * again. Addresses and ports come from Constat.
 */
public class MinaService extends Service {

	/**
	 * Also used as the notification channel id and the notification tag.
	 */
	private static final String TAG = "MinaService";
	/** 网关的局域网IP，由qg回复的发送方得知 */
	public static String UDP_HOST;
	/** 当前连接 */
	public static IoSession session;
	/** 心跳间隔(秒) */
	public static int HEARTBEAT_SECONDS = 30;
	/** 连续几次心跳没有回复算断线 */
	private static final int HEARTBEAT_MISSES = 2;
	/**
	 * Starts as UDP. Changes go through setSocketType, which drops the current session.
	 */
	private static SocketType socketType = SocketType.UDP;
	/**
	 * Both connectors are created on first use and kept. setUp gives each the codec and HANDLER
	 * once.
	 */
	private static NioDatagramConnector udpConnector;
	private static NioSocketConnector tcpConnector;
	/**
	 * Application context set by init. Every DAO, broadcast and notification in this class uses
	 * it.
	 */
	private static Context context;
	/**
	 * Non-null while heartbeats run. startHeartbeat checks it to start only once, and onDestroy
	 * clears it.
	 */
	private static ScheduledExecutorService heartbeat;
	/**
	 * Heartbeats sent since the last "hb" reply: the timer task counts up and dispatch resets it
	 * to 0.
	 */
	private static int missed;
	/**
	 * Time in ms of the last relogin request. It is 0 until the first one, so the first request
	 * always passes the time check.
	 */
	private static long reloginAt;

	private static final IoHandlerAdapter HANDLER = new IoHandlerAdapter() {
		@Override
		public void messageReceived(IoSession s, Object message) {
			// The codec delivers whole frames as byte[], so this cast holds for every message.
			dispatch((byte[]) message);
		}

		@Override
		public void sessionClosed(IoSession s) {
			// Clears the field only when the closed session is the current one, so closing an old
			// session after a reconnect does not drop the new one.
			if (s == session) {
				session = null;
			}
		}

		@Override
		public void exceptionCaught(IoSession s, Throwable cause) {
			LogUtil.e(TAG, "exceptionCaught()-" + cause);
			// Closing fires sessionClosed, which clears the field, so the next send connects
			// again.
			s.closeNow();
		}
	};

	/**
	 * 网关的报告"pr"，前25个字节的布局同"dc"请求(见core.ZCLAction)：[9-16] 设备的IEEE地址，[17] 端点，
	 * [20-21] 群集，[22] 帧控制；0x18的报告[23]是类型：1 状态报告，[26] 状态，[27] 饱和度，[28] 色调，存入deviceStatus(在线)后以
	 * flag 255、event 257、param {设备编号, 群集, 状态, 饱和度, 色调}广播给当前界面(群集0x0500的另是传感器的报警，见alarm)；9 通知，[26] 通知类型，
	 * 以flag 255、event 265、type广播给当前界面。与读表在同一个工作线程上依次处理，所以先到的设备表已经存好。
	 */
	private static final BaseAction REPORT = new BaseAction() {
		@Override
		public void receive(byte[] buf, int flag, int event) {
			// Lock replies are handed on before the 0x18 check below, so they never reach the
			// screen broadcast.
			if (buf != null && buf.length >= 27 && buf[22] == 0x19) {
				// 群集命令(帧控制0x19)：二代门锁对命令的回复，[25] 长度，[26..] 锁的数据
				SecondLockCallback.dealLockBuf(context, StringUtil.bytesToHexString(buf, 9, 8),
						Arrays.copyOfRange(buf, 26, Math.min(buf.length, 26 + (buf[25] & 0xff))));
			}
			// Anything other than a report with frame control 0x18 and at least 27 bytes stops
			// here.
			if (buf == null || buf.length < 27 || buf[22] != 0x18) {
				return;
			}
			// Addressed to the screen currently in front, using the action Constat derives from
			// the application's activity flag.
			Intent intent = new Intent(Constat.getFlag(BoYunApplication.getInstance().getActivityFlag()));
			intent.putExtra("flag", 255);
			// 0x100 OR the report type: type 1 gives 257 and type 9 gives 265.
			intent.putExtra("event", 0x100 | buf[23]);
			// Types other than 1, and type-1 reports shorter than 29 bytes, take the else branch
			// and carry only a type extra.
			if (buf[23] == 1 && buf.length >= 29) {
				DeviceInfo deviceInfo = new DeviceInfoDao(context).selDeviceByAddressAndEndPoint(StringUtil.bytesToHexString(buf, 9, 8), buf[17] & 0xff);
				// A report for a device missing from the local table is dropped, with no status
				// update and no broadcast.
				if (deviceInfo == null) {
					return;
				}
				long[] param = { deviceInfo.getDeviceInfoNo(), StringUtil.byte2Int2(buf, 20), buf[26] & 0xff, buf[27] & 0xff, buf[28] & 0xff };
				// The status is stored before the broadcast, so a screen that reloads from the
				// table sees the new values.
				new DeviceStatusDao(context).updStatus(deviceInfo.getDeviceInfoNo(), (int) param[2], (int) param[3], (int) param[4]);
				// The alarm reads bytes up to index 31, hence the 32-byte minimum.
				if (param[1] == 0x0500 && buf.length >= 32) {
					alarm(deviceInfo, buf);
				}
				intent.putExtra("param", param);
			} else {
				intent.putExtra("type", buf[26] & 0xff);
			}
			BroadcastUtil.sendBroadcast(context, intent);
		}

		@Override
		public void handleMsg(byte[] cmd, int what) {
		}

		@Override
		public void mFinish() {
		}
	};

	/**
	 * 传感器报警(IAS防区群集0x0500的报告)：[26-27] 防区状态，[29-30] 网关报警表(17)里的编号，[31] 1 为撤防时的报警。
	 * 存为新报警(alarmStatus 1)；不是撤防时的报警则按软件设置(0为开)响铃、震动、通知，通知打开新报警界面。
	 */
	private static void alarm(DeviceInfo deviceInfo, byte[] buf) {
		Alarm alarm = new Alarm();
		alarm.setAlarmNo(StringUtil.byte2Int2(buf, 29));
		alarm.setDeviceInfoNo(deviceInfo.getDeviceInfoNo());
		alarm.setAlarmStatus(1);
		alarm.setZoneStaues(StringUtil.byte2Int2(buf, 26));
		alarm.setTime(System.currentTimeMillis());
		alarm.setDisarmFlag(buf[31]);
		new AlarmDao(context).insAlarm(alarm);
		if (alarm.getDisarmFlag() != 0) {
			return;
		}
		SoftwareSettings settings = BoYunApplication.getInstance().getSoftwareSettings();
		// With no settings loaded, the sound plays as if it were turned on.
		if (settings == null || settings.getIsAlarmVoice() == 0) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		// Vibration does not depend on any setting.
		VibratorUtil.setVirbrator(context);
		if (settings == null || settings.getIsnotification() == 0) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Opens the alarm log screen; NEW_TASK lets it start from outside an activity.
			Intent intent = new Intent(context, AlarmLogAcitvity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
			Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.bylogo)
					.setContentTitle(context.getString(R.string.new_alarm)).setContentText(deviceInfo.getDeviceName())
					.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true);
			// Channels exist from API 26. Creating an existing channel again only updates it, so
			// doing this on every alarm is harmless.
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(TAG, context.getString(R.string.new_alarm), NotificationManager.IMPORTANCE_HIGH));
				builder.setChannelId(TAG);
			}
			// Uses the tag plus the device number as id, so a new alarm from the same device
			// replaces that device's notification, while alarms from different devices stack.
			nm.notify(TAG, deviceInfo.getDeviceInfoNo(), builder.build());
		}
	}

	/** 长连接开始(flag 2)：启动心跳 */
	private static final BroadcastReceiver LONG_CONNECT = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Only flag 2 starts the heartbeat; other flags on this action are ignored.
			if (intent.getIntExtra("flag", -1) == 2) {
				startHeartbeat();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Only registers receivers with the application context; connections still open on first
		// send.
		init(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the class lock that the static synchronized methods share, so no session or
		// heartbeat can start halfway through teardown.
		synchronized (MinaService.class) {
			if (heartbeat != null) {
				heartbeat.shutdownNow();
				heartbeat = null;
			}
			closeSession();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static SocketType getSocketType() {
		return socketType;
	}

	/** 切换UDP/TCP，切换时关闭当前连接 */
	public static synchronized void setSocketType(SocketType type, Context c) {
		// Runs init first, so a switch made before any send still has a context and receivers.
		init(c);
		if (type != socketType) {
			LogUtil.d(TAG, "setSocketType()-" + type);
			// Closes before the type changes, so the next session() call connects with the new
			// transport.
			closeSession();
			socketType = type;
		}
	}

	/**
	 * 发送一帧
	 * @return 0 已发送，-1 没有连接
	 */
	public static int send(byte[] frame) {
		// Can block for up to about 3 s when it has to connect first.
		IoSession s = session();
		if (s == null || frame == null) {
			return -1;
		}
		// A return of 0 only means the write was queued: MINA writes asynchronously and delivery
		// is not confirmed.
		s.write(frame);
		return 0;
	}

	/**
	 * 在局域网广播一帧(查询网关"qg")，在3秒内收回复；回复的发送方即网关(UDP_HOST)。
	 * @return 0 已发送，-1 失败
	 */
	public static int sendBroadcast(byte[] frame) {
		// init(null) falls back to the application instance for the context.
		init(null);
		final DatagramSocket socket;
		try {
			// If send fails, the socket is closed right here. On success, the reply thread below
			// owns the socket and closes it.
			socket = new DatagramSocket();
			try {
				socket.setBroadcast(true);
				// The timeout applies to each receive, so every reply restarts the wait; the
				// reader ends 3 s after the last reply.
				socket.setSoTimeout(3000);
				socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(Constat.UDP_BROADCAST_HOST), Constat.UDP_PORT));
			} catch (IOException e) {
				socket.close();
				throw e;
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "sendBroadcast()-" + e);
			return -1;
		}
		new Thread("udp-broadcast-reply") {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						socket.receive(p);
						// Packets shorter than a 6-byte head are skipped, since dispatch reads the
						// command at bytes 4–5.
						if (p.getLength() < 6) {
							continue;
						}
						// When several gateways answer, the last one to reply wins.
						UDP_HOST = p.getAddress().getHostAddress();
						// Copies only the received length, so buf can be reused for the next
						// packet.
						dispatch(Arrays.copyOf(buf, p.getLength()));
					}
				} catch (IOException e) {
					// 3秒内没有更多回复
				} finally {
					socket.close();
				}
			}
		}.start();
		return 0;
	}

	/** 当前类型的连接，没有则连上 */
	private static synchronized IoSession session() {
		init(null);
		InetSocketAddress remote;
		if (socketType == SocketType.UDP) {
			// With no LAN gateway known yet, UDP has nowhere to connect, and send returns -1.
			if (UDP_HOST == null || UDP_HOST.length() == 0) {
				return null;
			}
			remote = new InetSocketAddress(UDP_HOST, Constat.UDP_PORT);
		} else {
			remote = new InetSocketAddress(Constat.TCP_SERVER_HOST, Constat.TCP_SERVER_PORT);
		}
		// Reused only while still connected and aimed at the current address, so a new UDP_HOST or
		// a type switch forces a reconnect.
		if (session != null && session.isConnected() && remote.equals(session.getRemoteAddress())) {
			return session;
		}
		closeSession();
		IoConnector connector;
		if (socketType == SocketType.UDP) {
			if (udpConnector == null) {
				udpConnector = new NioDatagramConnector();
				setUp(udpConnector);
			}
			connector = udpConnector;
		} else {
			if (tcpConnector == null) {
				tcpConnector = new NioSocketConnector();
				setUp(tcpConnector);
			}
			connector = tcpConnector;
		}
		ConnectFuture future = connector.connect(remote);
		// Waits at most 3 s. On a timeout the future is not connected, null is returned, and the
		// next send tries again.
		future.awaitUninterruptibly(3000);
		if (!future.isConnected()) {
			LogUtil.e(TAG, "session()-连接失败 " + remote);
			return null;
		}
		session = future.getSession();
		return session;
	}

	private static void setUp(IoConnector connector) {
		// Every connector gets the frame codec, so HANDLER receives whole byte[] frames and send
		// can pass raw byte[].
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new FrameCodec()));
		connector.setHandler(HANDLER);
		connector.setConnectTimeoutMillis(3000);
	}

	/**
	 * Not synchronized itself: every caller already holds the class lock.
	 */
	private static void closeSession() {
		if (session != null) {
			session.closeNow();
			session = null;
		}
	}

	/** 广播收到的帧 */
	private static void dispatch(byte[] frame) {
		// Bytes 4–5 hold the two-letter command, which becomes the Intent action. Both paths into
		// dispatch deliver at least 6 bytes.
		String cmd = new String(frame, 4, 2);
		LogUtil.d(TAG, "dispatch()-" + cmd + " len " + frame.length);
		// Any "hb" reply resets the miss count, and a nonzero byte 6 also triggers relogin.
		if ("hb".equals(cmd)) {
			missed = 0;
			if (frame.length > 6 && frame[6] != 0) {
				relogin();
			}
		}
		// A join request is answered before the broadcast goes out.
		if ("dj".equals(cmd)) {
			joinIn(frame);
		}
		Intent intent = new Intent(cmd);
		intent.putExtra("flag", 255);
		intent.putExtra("receData", frame);
		// The IR upload is stored synchronously, so receivers find its result in event.
		if ("ls".equals(cmd)) {
			// 学到的红外码上传：先存好，event为IrUploadAction的结果
			intent.putExtra("event", new IrUploadAction(context).irUpload(frame));
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		if ("rd".equals(cmd)) {
			// 删除设备的回复也给当前界面(设备管理界面等它)
			Intent screen = new Intent(intent).setAction(Constat.getFlag(BoYunApplication.getInstance().getActivityFlag()));
			LocalBroadcastManager.getInstance(context).sendBroadcast(screen);
		}
	}

	/**
	 * 设备申请入网("dj"，布局见core.DeviceJoinInAction)：允许时回复"ae"
	 */
	private static void joinIn(byte[] frame) {
		// Starts small and grows as DeviceJoinInAction writes into it; position marks how many
		// bytes were written.
		IoBuffer ae = IoBuffer.allocate(16).setAutoExpand(true);
		try {
			// Sends only when the action returns 0 and has written something. flip then get copies
			// exactly the written bytes.
			if (new DeviceJoinInAction(context).deviceJoinIn(frame, ae, new StringBuffer()) == 0 && ae.position() > 0) {
				byte[] out = new byte[ae.position()];
				ae.flip();
				ae.get(out);
				send(out);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "joinIn()-" + e);
		}
	}

	/** 记下应用上下文，注册长连接广播 */
	private static synchronized void init(Context c) {
		// Always keeps the application context, so an activity passed in is never held.
		Context app = (c != null ? c : BoYunApplication.getInstance()).getApplicationContext();
		// Registers again only when the context changes, so repeated calls leave one registration
		// of each receiver.
		if (app != context) {
			if (context != null) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(LONG_CONNECT);
				REPORT.unRegisterReceiver(context);
			}
			context = app;
			LocalBroadcastManager.getInstance(app).registerReceiver(LONG_CONNECT, new IntentFilter(Constat.long_connect_action));
			// REPORT listens for the "pr" broadcasts that dispatch sends.
			REPORT.registerReceiver(app, "pr");
		}
	}

	private static synchronized void startHeartbeat() {
		if (heartbeat != null) {
			return;
		}
		missed = 0;
		// A single thread, so heartbeat ticks never overlap.
		heartbeat = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes after 30 s. With 2 allowed misses: at 30 s missed becomes 1 and a
		// heartbeat is sent; at 60 s it becomes 2 and another is sent; at 90 s, with no reply yet,
		// it resets to 0 and relogin runs instead of a send.
		heartbeat.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				if (missed >= HEARTBEAT_MISSES) {
					missed = 0;
					relogin();
				} else {
					missed++;
					send(CmdManage.getHeartbeatCmd());
				}
			}
		}, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
	}

	/** 断线：在主线程重新登录(10秒内不重复) */
	private static void relogin() {
		// Also skipped when the application has no gateway set.
		if (System.currentTimeMillis() - reloginAt < 10000 || BoYunApplication.getInstance().getGateway() == null) {
			return;
		}
		// Stamped before posting, so a heartbeat tick and an "hb" reply in the same window post
		// only once.
		reloginAt = System.currentTimeMillis();
		LogUtil.w(TAG, "relogin()-连接断开，重新登录");
		// Moves the login onto the main looper, whether the drop was found on the heartbeat, I/O
		// or broadcast-reply thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new ReLoginAction(context).reLogin(Constat.reLoginAction, 1);
			}
		});
	}
}
