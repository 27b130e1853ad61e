package org.linphone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for linphone's SIP core (org.linphone.core.LinphoneCore). The SIP engine cannot be had,
 * so this core has no network: it registers an account, places a call to a peer that a test or
 * the start put on the line ({@link #addPeer}), and takes a call that arrives through
 * {@link #incoming}. The states it reaches are queued and handed to its listener by
 * {@link #iterate()}, which the owner calls from its own looper.
 */
public class LinphoneCore {

	/** In the order of the ints com.syronor.sdk.ServiceManager mirrors: 0 to 4. */
	public enum RegistrationState {
		None, Progress, Ok, Cleared, Failed
	}

	public interface LinphoneCoreListener {
		void registrationState(LinphoneCore lc, RegistrationState state, String message);

		void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
	}

	/** Reachable SIP addresses, each with whether it answers. */
	private static final Map<String, Boolean> PEERS = new HashMap<String, Boolean>();

	private final LinphoneCoreListener listener;
	private final List<Object[]> events = new ArrayList<Object[]>();
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();

	public LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
	}

	/** Puts a peer on the line (a test or the start does this). */
	public static void addPeer(String address, boolean answers) {
		synchronized (PEERS) {
			PEERS.put(address, answers);
		}
	}

	/** Registers user@domain: Progress, then Ok. There is no server to refuse the password. */
	public synchronized void register(String user, String password, String domain) throws LinphoneCoreException {
		if (user == null || user.isEmpty() || domain == null || domain.isEmpty()) {
			throw new LinphoneCoreException("Bad identity: " + user + "@" + domain);
		}
		events.add(new Object[] { RegistrationState.Progress, "Registration in progress" });
		events.add(new Object[] { RegistrationState.Ok, "Registration successful" });
	}

	public synchronized void unregister() {
		events.add(new Object[] { RegistrationState.Cleared, "Unregistration done" });
	}

	/** Calls a peer, which rings and answers or declines; any other address is not found. */
	public synchronized LinphoneCall invite(String address, boolean video) {
		LinphoneCall call = add(video, LinphoneCall.State.OutgoingInit);
		queue(call, LinphoneCall.State.OutgoingProgress, null);
		Boolean answers;
		synchronized (PEERS) {
			answers = PEERS.get(address);
		}
		if (answers == null) {
			queue(call, LinphoneCall.State.Error, "User not found.");
			queue(call, LinphoneCall.State.CallReleased, null);
		} else if (answers) {
			queue(call, LinphoneCall.State.OutgoingRinging, null);
			queue(call, LinphoneCall.State.Connected, null);
			queue(call, LinphoneCall.State.StreamsRunning, null);
		} else {
			queue(call, LinphoneCall.State.OutgoingRinging, null);
			queue(call, LinphoneCall.State.Error, "Call declined.");
			queue(call, LinphoneCall.State.CallReleased, null);
		}
		return call;
	}

	/** A call from a peer arrives (a test or the start does this). */
	public synchronized LinphoneCall incoming(boolean video) {
		return add(video, LinphoneCall.State.IncomingReceived);
	}

	public synchronized void acceptCall(LinphoneCall call) {
		queue(call, LinphoneCall.State.Connected, null);
		queue(call, LinphoneCall.State.StreamsRunning, null);
	}

	public synchronized void terminateCall(LinphoneCall call) {
		queue(call, LinphoneCall.State.CallEnd, "Call terminated.");
		queue(call, LinphoneCall.State.CallReleased, null);
	}

	/** The calls not yet released. */
	public synchronized LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[calls.size()]);
	}

	/** Hands the queued states to the listener, in order. */
	public void iterate() {
		List<Object[]> due;
		synchronized (this) {
			due = new ArrayList<Object[]>(events);
			events.clear();
		}
		for (Object[] e : due) {
			if (e[0] instanceof RegistrationState) {
				listener.registrationState(this, (RegistrationState) e[0], (String) e[1]);
				continue;
			}
			LinphoneCall call = (LinphoneCall) e[0];
			call.state = (LinphoneCall.State) e[1];
			if (call.state == LinphoneCall.State.CallReleased) {
				synchronized (this) {
					calls.remove(call);
				}
			}
			listener.callState(this, call, call.state, (String) e[2]);
		}
	}

	private LinphoneCall add(boolean video, LinphoneCall.State state) {
		LinphoneCall call = new LinphoneCall(video, state);
		calls.add(call);
		queue(call, state, null);
		return call;
	}

	private void queue(LinphoneCall call, LinphoneCall.State state, String message) {
		events.add(new Object[] { call, state, message });
	}
}
