package com.syronor.sdk;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.List;

/**
 * SIP 核心管理：持有 linphone 核心，把它的注册和通话状态转给注册的界面（ISimpleListener）。
 */
public class SipCoreManager implements LinphoneCore.LinphoneCoreListener {
	private static SipCoreManager instance;
	private static final List<ISimpleListener> listeners = new ArrayList<ISimpleListener>();
	private final LinphoneCore lc = new LinphoneCore(this);

	public static synchronized SipCoreManager getInstance() {
		if (instance == null) {
			instance = new SipCoreManager();
		}
		return instance;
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
