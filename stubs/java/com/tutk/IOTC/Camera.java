package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the TUTK IOTC library's camera client (com.tutk.IOTC.Camera). An IP camera is a
 * device: the cameras on this LAN are the ones a test or the start gives with {@link #addDevice}.
 * A camera connects to one by UID, checks the view password when its channel starts, reports
 * session and channel states to its listeners on the library's own thread, and answers the
 * IO-control requests (device info, Wi-Fi list, set Wi-Fi) from the device's state. Before
 * {@link #init()} or after {@link #uninit()} every connect fails.
 */
public class Camera {

	public static final int DEFAULT_AV_CHANNEL = 0;

	/** A stand-in camera on the LAN: UID, view password, and the Wi-Fi networks in its reach. */
	public static class Device {
		public final String uid;
		public final String password;
		/** SSID to password of each network the camera sees. */
		private final Map<String, String> networks = new LinkedHashMap<String, String>();
		/** The network the camera joined, and the last one it failed to join. */
		public volatile String wifi, failedWifi;

		private Device(String uid, String password) {
			this.uid = uid;
			this.password = password;
		}

		public synchronized Device addNetwork(String ssid, String password) {
			networks.put(ssid, password);
			return this;
		}

		/**
		 * The camera reports an event (motion and so on) of this type on every channel watching it:
		 * the time (8 bytes), the UTC seconds, the channel, the type and 4 reserved bytes.
		 */
		public void event(final int type) {
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			final ByteBuffer b = le(24).putShort((short) now.get(Calendar.YEAR))
					.put((byte) (now.get(Calendar.MONTH) + 1)).put((byte) now.get(Calendar.DAY_OF_MONTH))
					.put((byte) (now.get(Calendar.DAY_OF_WEEK) - 1)).put((byte) now.get(Calendar.HOUR_OF_DAY))
					.put((byte) now.get(Calendar.MINUTE)).put((byte) now.get(Calendar.SECOND))
					.putInt((int) (now.getTimeInMillis() / 1000)).putInt(DEFAULT_AV_CHANNEL).putInt(type);
			for (final Camera c : OPEN) {
				c.post(new Runnable() {
					public void run() {
						if (c.device == Device.this && c.channelOn) {
							c.ioCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT, b.array());
						}
					}
				});
			}
		}

		private synchronized byte[] wifiList() {
			ByteBuffer b = le(4 + 36 * networks.size()).putInt(networks.size());
			for (Map.Entry<String, String> n : networks.entrySet()) {
				byte[] ssid = new byte[32];
				byte[] name = n.getKey().getBytes();
				System.arraycopy(name, 0, ssid, 0, Math.min(name.length, 32));
				// mode 1 infrastructure; enctype 1 open, 6 WPA2; status 1 joined, 2 join failed
				b.put(ssid).put((byte) 1).put((byte) (n.getValue().isEmpty() ? 1 : 6)).put((byte) 100)
						.put((byte) (n.getKey().equals(wifi) ? 1 : n.getKey().equals(failedWifi) ? 2 : 0));
			}
			return b.array();
		}

		private synchronized byte[] setWifi(byte[] req) {
			String ssid = text(req, 0, 32);
			boolean ok = text(req, 32, 32).equals(networks.get(ssid));
			wifi = ok ? ssid : wifi;
			failedWifi = ok ? null : ssid;
			return le(8).putInt(ok ? 0 : 1).array();
		}
	}

	private static final Map<String, Device> DEVICES = new LinkedHashMap<String, Device>();
	/** Cameras with an open session. */
	private static final List<Camera> OPEN = new CopyOnWriteArrayList<Camera>();
	private static final ExecutorService IOTC = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IOTC");
			t.setDaemon(true);
			return t;
		}
	});
	private static volatile boolean initialized;

	public int LastAudioMode;
	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private volatile Device device;
	private volatile boolean channelOn;

	/** Puts a stand-in camera on the LAN (a test or the start does this). */
	public static Device addDevice(String uid, String password) {
		synchronized (DEVICES) {
			Device d = new Device(uid, password);
			DEVICES.put(uid, d);
			return d;
		}
	}

	/** Takes every stand-in camera off the LAN. */
	public static void clearDevices() {
		synchronized (DEVICES) {
			DEVICES.clear();
		}
	}

	public static void init() {
		initialized = true;
	}

	public static void uninit() {
		initialized = false;
	}

	/** The cameras on the LAN. */
	public static st_LanSearchInfo[] SearchLAN() {
		synchronized (DEVICES) {
			List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
			for (String uid : DEVICES.keySet()) {
				st_LanSearchInfo info = new st_LanSearchInfo();
				byte[] b = uid.getBytes();
				System.arraycopy(b, 0, info.UID, 0, Math.min(b.length, info.UID.length));
				found.add(info);
			}
			return found.toArray(new st_LanSearchInfo[found.size()]);
		}
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	/** Session: 1 connecting, then 2, or 4 for a UID not on the LAN, or 8 when the library is not initialised. */
	public void connect(final String uid) {
		post(new Runnable() {
			public void run() {
				for (IRegisterIOTCListener l : listeners) {
					l.receiveSessionInfo(Camera.this, 1);
				}
				Device d;
				synchronized (DEVICES) {
					d = DEVICES.get(uid);
				}
				int result = !initialized ? 8 : d == null ? 4 : 2;
				if (result == 2) {
					device = d;
					OPEN.add(Camera.this);
				}
				for (IRegisterIOTCListener l : listeners) {
					l.receiveSessionInfo(Camera.this, result);
				}
			}
		});
	}

	/** Channel: 2 when the password is the device's, else 5; nothing without a session. */
	public void start(final int avChannel, String viewAcc, final String viewPwd) {
		post(new Runnable() {
			public void run() {
				if (device == null) {
					return;
				}
				channelOn = device.password.equals(viewPwd);
				for (IRegisterIOTCListener l : listeners) {
					l.receiveChannelInfo(Camera.this, avChannel, channelOn ? 2 : 5);
				}
			}
		});
	}

	public void stop(int avChannel) {
		post(new Runnable() {
			public void run() {
				channelOn = false;
			}
		});
	}

	public void disconnect() {
		post(new Runnable() {
			public void run() {
				channelOn = false;
				device = null;
				OPEN.remove(Camera.this);
			}
		});
	}

	/** Answered on an open channel; a request the stand-in does not model gets no answer. */
	public void sendIOCtrl(int avChannel, final int type, final byte[] data) {
		post(new Runnable() {
			public void run() {
				Device d = device;
				if (d == null || !channelOn) {
					return;
				}
				switch (type) {
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
					// model (16 bytes), vendor (16), version, channels, total and free storage, 8 reserved
					byte[] model = "IPCAM".getBytes();
					ioCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP,
							le(60).put(model).putInt(32, 1).putInt(36, 1).array());
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
					ioCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, d.wifiList());
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ:
					ioCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, d.setWifi(data));
					break;
				default:
					break;
				}
			}
		});
	}

	public boolean isSessionConnected() {
		return device != null;
	}

	public boolean isChannelConnected(int avChannel) {
		return channelOn;
	}

	/** 2 (LAN) with a session, else -1. */
	public int getSessionMode() {
		return device != null ? 2 : -1;
	}

	private void ioCtrl(int type, byte[] data) {
		for (IRegisterIOTCListener l : listeners) {
			l.receiveIOCtrlData(this, DEFAULT_AV_CHANNEL, type, data);
		}
	}

	private void post(Runnable r) {
		IOTC.execute(r);
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The text up to the first NUL in b[off, off + len). */
	private static String text(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off);
	}
}
