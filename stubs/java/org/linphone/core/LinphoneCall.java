package org.linphone.core;

/**
 * Stand-in for linphone's call (org.linphone.core.LinphoneCall): a call of the stand-in
 * {@link LinphoneCore}, with the state its listener last heard and whether it has video.
 */
public class LinphoneCall {

	public enum State {
		IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, CallIncomingEarlyMedia, Connected,
		StreamsRunning, Error, CallEnd, CallReleased
	}

	private final boolean video;
	State state;

	LinphoneCall(boolean video, State state) {
		this.video = video;
		this.state = state;
	}

	public State getState() {
		return state;
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return new LinphoneCallParams(video);
	}
}
