package org.linphone.core;

/** Stand-in for linphone's checked core error (org.linphone.core.LinphoneCoreException). */
public class LinphoneCoreException extends Exception {

	public LinphoneCoreException(String message) {
		super(message);
	}
}
