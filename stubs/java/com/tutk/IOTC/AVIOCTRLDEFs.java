package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the TUTK IOTC library's IO-control definitions (com.tutk.IOTC.AVIOCTRLDEFs): the
 * message types the app and the stand-in {@link Camera} exchange, and the little-endian payloads
 * of the requests the app builds.
 */
public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x328;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x32A;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x331;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x343;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x381;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x3A0;
	public static final int IOTYPE_USER_IPCAM_EVENT_REPORT = 0x1FFF;

	/** 4 reserved bytes. */
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 4 reserved bytes. */
	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** channel (int) and 4 reserved bytes. */
	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/** cbSize, supported flag, GMT difference (ints) and a 256-byte zone name; the request sends its size only. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			byte[] b = new byte[268];
			b[0] = (byte) 268;
			b[1] = (byte) (268 >> 8);
			return b;
		}
	}

	/** 4 reserved bytes. */
	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** ssid (32 bytes), password (32 bytes), mode, enctype, 10 reserved bytes. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] b = new byte[76];
			System.arraycopy(ssid, 0, b, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, b, 32, Math.min(password.length, 32));
			b[64] = mode;
			b[65] = enctype;
			return b;
		}
	}

	/** One access point of the list reply: ssid (32 bytes), mode, enctype, signal, status (0 none, 1 joined, 2 join failed). */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, 32));
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** A GMT time of 8 bytes: year (short), month, day, weekday, hour, minute, second. */
	public static class STimeDay {
		private final byte[] data;

		public STimeDay(byte[] data) {
			this.data = data;
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.clear();
			c.set((data[0] & 0xff) | (data[1] & 0xff) << 8, data[2] - 1, data[3], data[5], data[6], data[7]);
			return c.getTimeInMillis();
		}
	}
}
