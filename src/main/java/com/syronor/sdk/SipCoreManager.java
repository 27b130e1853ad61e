/*
 * Wraps one process-wide LinphoneCore. The first getInstance builds it, registers every account
 * stored in the accounts provider, and starts a main-looper Handler that calls iterate every 20
 * ms. registrationState and callState hand each event to the static listener list, picking
 * listeners by which nested ISimpleListener interface they implement. initEverySipAccount
 * registers a camera-table row and upserts it keyed by the camera index. newOutgoingCall reads the
 * default account's server, applies the codec switches from SipCoreConfig and invites
 * number@server.
 */
package com.syronor.sdk;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.OCamera;

import com.syronor.sdk.db.SipAccount;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

import java.util.ArrayList;
import java.util.List;

/**
 * SIP 核心管理：持有 linphone 核心，把它的注册和通话状态转给注册的界面（ISimpleListener）。
 * 帐号（摄像头表中类型5的行）存在 DBProvider 的 accounts 表，以摄像头编号为 id；创建时注册已存的每个帐号。
 * 核心的状态只在主线程的 iterate 中送出，每 20 毫秒一次。
 */
public class SipCoreManager implements LinphoneCore.LinphoneCoreListener {
	private static final String TAG = "SipCoreManager";
	private static final int ITERATE = 1;
	private static final long ITERATE_MS = 20;
	/** 音频编码：linphone 的名称与 SipCoreConfig 的键依次对应 */
	private static final String[] AUDIO_CODECS = { "PCMU", "PCMA", "speex/8000", "speex/16000", "SILK/8000",
			"SILK/16000", "iLBC", "G722", "G729", "GSM", "AMR", "AMR-WB" };
	private static SipCoreManager instance;
	/**
	 * The list is static and guarded by its own monitor, so listeners can be added from any thread
	 * and before the manager exists.
	 */
	private static final List<ISimpleListener> listeners = new ArrayList<ISimpleListener>();
	private final LinphoneCore lc = new LinphoneCore(this);
	/**
	 * Each tick removes any queued ITERATE before queueing the next one, so only one stays pending
	 * even if getInstance posted another.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			lc.iterate();
			removeMessages(ITERATE);
			sendEmptyMessageDelayed(ITERATE, ITERATE_MS);
		}
	};

	private SipCoreManager() {
		SipPrefManager.instance(context());
		Cursor cursor = context().getContentResolver().query(SipAccount.ACCOUNT_URI, null, null, null, null);
		try {
			// A failed registration is logged and skipped, so one bad stored account does not stop
			// the others from registering.
			while (cursor.moveToNext()) {
				try {
					lc.register(string(cursor, SipAccount.FIELD_SIP_ACCOUNT), string(cursor, SipAccount.FIELD_PASSWORD),
							string(cursor, SipAccount.FIELD_SIP_SERVER));
				} catch (LinphoneCoreException e) {
					Log.e(TAG, "register: " + e.getMessage());
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * synchronized ensures two threads calling first at the same time still create only one
	 * manager.
	 */
	public static synchronized SipCoreManager getInstance() {
		if (instance == null) {
			instance = new SipCoreManager();
		}
		// 主线程的消息队列被清空后（如测试之间）重新开始 iterate
		if (!instance.handler.hasMessages(ITERATE)) {
			instance.handler.sendEmptyMessage(ITERATE);
		}
		return instance;
	}

	/** linphone 核心：接听、挂断通话 */
	public static LinphoneCore getLc() {
		return getInstance().lc;
	}

	public static void addListener(ISimpleListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static void removeListener(ISimpleListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** 还没结束的通话 */
	public static LinphoneCall[] getCalls() {
		return getInstance().lc.getCalls();
	}

	/**
	 * 注册一个 SIP 帐号（摄像头表类型5的行：user 帐号，password 密码，ip 服务器，port 1 为默认帐号，name 显示名），
	 * 并把它存入帐号表；设为默认时其他帐号不再默认。帐号或服务器为空时抛出异常，不保存。
	 */
	public void initEverySipAccount(OCamera camera) throws LinphoneCoreException {
		lc.register(camera.getUser(), camera.getPassword(), camera.getIp());
		ContentResolver resolver = context().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(SipAccount.FIELD_DISPLAY_NAME, camera.getName());
		values.put(SipAccount.FIELD_SIP_ACCOUNT, camera.getUser());
		values.put(SipAccount.FIELD_PASSWORD, camera.getPassword());
		values.put(SipAccount.FIELD_SIP_SERVER, camera.getIp());
		// A port value of 1 marks the default account; any other value stores it as not default.
		values.put(SipAccount.FIELD_USE_AS_DEFAULT, camera.getPort() == 1);
		if (camera.getPort() == 1) {
			ContentValues notDefault = new ContentValues();
			notDefault.put(SipAccount.FIELD_USE_AS_DEFAULT, false);
			// Clears the flag on every row first, this one included, and the write below sets it
			// again, leaving one default.
			resolver.update(SipAccount.ACCOUNT_URI, notDefault, null, null);
		}
		// Update, then insert: the row id is the camera index, so saving the same camera again
		// replaces its row. Only when no row matched is the id added and a new row inserted.
		if (resolver.update(ContentUris.withAppendedId(SipAccount.ACCOUNT_ID_URI_BASE, camera.getIndex()), values, null, null) == 0) {
			values.put(SipAccount.FIELD_ID, camera.getIndex());
			resolver.insert(SipAccount.ACCOUNT_URI, values);
		}
	}

	/**
	 * 用默认帐号呼叫号码（号码@默认帐号的服务器），按设置带视频；没有默认帐号时抛出异常。
	 */
	public LinphoneCall newOutgoingCall(String number) throws LinphoneCoreException {
		// Matches the boolean flag in its stored form, "1".
		Cursor cursor = context().getContentResolver().query(SipAccount.ACCOUNT_URI, null,
				SipAccount.FIELD_USE_AS_DEFAULT + "=?", new String[] { "1" }, null);
		String server;
		try {
			if (!cursor.moveToFirst()) {
				throw new LinphoneCoreException("No default SIP account");
			}
			server = string(cursor, SipAccount.FIELD_SIP_SERVER);
		} finally {
			cursor.close();
		}
		// The order must match AUDIO_CODECS index by index; a codec added to only one of the two
		// arrays pairs the wrong switch or runs past this array.
		boolean[] enabled = { SipCoreConfig.getPcmuEnable(), SipCoreConfig.getPcmaEnable(),
				SipCoreConfig.getSpeedx8Enable(), SipCoreConfig.getSpeedx16Enable(), SipCoreConfig.getSilk8Enable(),
				SipCoreConfig.getSilk16Enable(), SipCoreConfig.getiLbcEnable(), SipCoreConfig.getG722Enable(),
				SipCoreConfig.getG729Enable(), SipCoreConfig.getGsmEnable(), SipCoreConfig.getAmrEnable(),
				SipCoreConfig.getAmrWbEnable() };
		for (int i = 0; i < AUDIO_CODECS.length; i++) {
			lc.enablePayloadType(AUDIO_CODECS[i], enabled[i]);
		}
		// Video is used only when video is enabled and calls are set to start with video.
		boolean video = SipCoreConfig.getVideoEnable() && SipCoreConfig.getInitCallWithVideoEnable();
		// For example, number 101 gives "sip:101@" followed by the default account's server.
		return lc.invite("sip:" + number + "@" + server, video);
	}

	private static Context context() {
		return BoYunApplication.getInstance();
	}

	private static String string(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/**
	 * Callbacks loop over this copy, so a listener that removes itself while being notified does
	 * not disturb the loop and the lock is not held during callbacks.
	 */
	private static List<ISimpleListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<ISimpleListener>(listeners);
		}
	}

	@Override
	public void registrationState(LinphoneCore lc, LinphoneCore.RegistrationState state, String message) {
		for (ISimpleListener listener : copyListeners()) {
			if (listener instanceof ISimpleListener.onRegistrationStateChangedListener) {
				((ISimpleListener.onRegistrationStateChangedListener) listener).onRegistrationStateChanged(state);
			}
		}
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
		for (ISimpleListener listener : copyListeners()) {
			if (listener instanceof ISimpleListener.onCallStateChangedListener) {
				((ISimpleListener.onCallStateChangedListener) listener).onCallStateChanged(call, state, message);
			}
		}
	}
}
