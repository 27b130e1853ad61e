/*
 * Marker for SIP status receivers: a listener implements whichever nested interface matches the
 * events it wants, and the dispatcher checks that type before each call.
 */
package com.syronor.sdk;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * 界面接收 SIP 状态的接口：通过 SipCoreManager.addListener 注册，实现哪个子接口就收到哪种状态。
 */
public interface ISimpleListener {

	interface onCallStateChangedListener extends ISimpleListener {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}

	interface onRegistrationStateChangedListener extends ISimpleListener {
		void onRegistrationStateChanged(LinphoneCore.RegistrationState state);
	}
}
