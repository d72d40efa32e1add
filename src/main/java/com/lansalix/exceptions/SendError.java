/*
 * Failure while sending, reported as a message string ID with an optional cause.
 */
package com.lansalix.exceptions;

public class SendError extends DisplayableException {

	private static final long serialVersionUID = -2044617997573897833L;

	public SendError(int stringid, Throwable original) {
		super(stringid, original);
	}

	public SendError(int stringid) {
		super(stringid);
	}
}
