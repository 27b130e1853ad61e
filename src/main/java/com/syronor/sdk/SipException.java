/*
 * Checked exception for SDK errors; each constructor only passes its message and cause on to
 * Exception.
 */
package com.syronor.sdk;

public class SipException extends Exception {

	public SipException() {
		super();
	}

	public SipException(String detailMessage) {
		super(detailMessage);
	}

	public SipException(Throwable throwable) {
		super(throwable);
	}

	public SipException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
