package org.linphone.core;

/** Stand-in for linphone's call parameters (org.linphone.core.LinphoneCallParams): whether the call has video. */
public class LinphoneCallParams {

	private final boolean video;

	LinphoneCallParams(boolean video) {
		this.video = video;
	}

	public boolean getVideoEnabled() {
		return video;
	}
}
