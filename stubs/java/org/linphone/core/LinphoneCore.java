package org.linphone.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for linphone's SIP core (org.linphone.core.LinphoneCore). The SIP engine cannot be had,
 * so this core has no network: it registers an account, places a call to a peer that a test or
 * the start put on the line ({@link #addPeer}), and takes a call that arrives through
 * {@link #incoming}. The states it reaches are queued, each due a moment after the one before (a
 * peer rings for a second before it answers or declines), and handed to its listener by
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

	/** Audio codecs a peer put on the line without a list speaks (G.711, which every SIP phone has). */
	private static final String[] G711 = { "PCMU", "PCMA" };
	private static final long STEP_MS = 200, RING_MS = 1000;

	/** Reachable SIP addresses, each with whether it answers and the audio codecs it speaks. */
	private static final Map<String, Object[]> PEERS = new HashMap<String, Object[]>();

	private final LinphoneCoreListener listener;
	private final List<Object[]> events = new ArrayList<Object[]>();
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final Set<String> codecs = new HashSet<String>();
	private long due;

	public LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
	}

	/** Puts a peer on the line (a test or the start does this); without codecs it speaks G.711. */
	public static void addPeer(String address, boolean answers, String... codecs) {
		synchronized (PEERS) {
			PEERS.put(address, new Object[] { answers, codecs.length == 0 ? G711 : codecs });
		}
	}

	/** Offers an audio codec (its MIME name, e.g. "PCMU") in calls, or stops offering it. */
	public synchronized void enablePayloadType(String mime, boolean enable) {
		if (enable) {
			codecs.add(mime);
		} else {
			codecs.remove(mime);
		}
	}

	/** Registers user@domain: Progress, then Ok. There is no server to refuse the password. */
	public synchronized void register(String user, String password, String domain) throws LinphoneCoreException {
		if (user == null || user.isEmpty() || domain == null || domain.isEmpty()) {
			throw new LinphoneCoreException("Bad identity: " + user + "@" + domain);
		}
		queue(RegistrationState.Progress, "Registration in progress", 0);
		queue(RegistrationState.Ok, "Registration successful", STEP_MS);
	}

	public synchronized void unregister() {
		queue(RegistrationState.Cleared, "Unregistration done", 0);
	}

	/**
	 * Calls a peer, which rings and answers or declines; any other address is not found, and a
	 * peer that speaks none of the offered codecs refuses the media.
	 */
	public synchronized LinphoneCall invite(String address, boolean video) {
		LinphoneCall call = add(video, LinphoneCall.State.OutgoingInit);
		queue(call, LinphoneCall.State.OutgoingProgress, null, STEP_MS);
		Object[] peer;
		synchronized (PEERS) {
			peer = PEERS.get(address);
		}
		if (peer == null) {
			end(call, LinphoneCall.State.Error, "User not found.", STEP_MS);
		} else if (!speaks((String[]) peer[1])) {
			end(call, LinphoneCall.State.Error, "Incompatible media parameters.", STEP_MS);
		} else if ((Boolean) peer[0]) {
			queue(call, LinphoneCall.State.OutgoingRinging, null, STEP_MS);
			queue(call, LinphoneCall.State.Connected, null, RING_MS);
			queue(call, LinphoneCall.State.StreamsRunning, null, STEP_MS);
		} else {
			queue(call, LinphoneCall.State.OutgoingRinging, null, STEP_MS);
			end(call, LinphoneCall.State.Error, "Call declined.", RING_MS);
		}
		return call;
	}

	/** A call from a peer arrives (a test or the start does this). */
	public synchronized LinphoneCall incoming(boolean video) {
		return add(video, LinphoneCall.State.IncomingReceived);
	}

	public synchronized void acceptCall(LinphoneCall call) {
		queue(call, LinphoneCall.State.Connected, null, 0);
		queue(call, LinphoneCall.State.StreamsRunning, null, STEP_MS);
	}

	public synchronized void terminateCall(LinphoneCall call) {
		end(call, LinphoneCall.State.CallEnd, "Call terminated.", 0);
	}

	/** The calls not yet released. */
	public synchronized LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[calls.size()]);
	}

	/** Hands the states that are due to the listener, in order. */
	public void iterate() {
		List<Object[]> ready = new ArrayList<Object[]>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			while (!events.isEmpty() && (Long) events.get(0)[3] <= now) {
				ready.add(events.remove(0));
			}
		}
		for (Object[] e : ready) {
			if (e[0] instanceof RegistrationState) {
				listener.registrationState(this, (RegistrationState) e[0], (String) e[2]);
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

	private boolean speaks(String[] peerCodecs) {
		return !Collections.disjoint(codecs, Arrays.asList(peerCodecs));
	}

	private LinphoneCall add(boolean video, LinphoneCall.State state) {
		LinphoneCall call = new LinphoneCall(video, state);
		calls.add(call);
		queue(call, state, null, 0);
		return call;
	}

	private void end(LinphoneCall call, LinphoneCall.State state, String message, long after) {
		queue(call, state, message, after);
		queue(call, LinphoneCall.State.CallReleased, null, 0);
	}

	/** Queues a state due `after` ms after the state queued before it (or now, if that one is past). */
	private void queue(Object subject, Object state, String message, long after) {
		due = Math.max(due, System.currentTimeMillis()) + after;
		events.add(new Object[] { subject, state, message, due });
	}

	private void queue(RegistrationState state, String message, long after) {
		queue(state, null, message, after);
	}
}
