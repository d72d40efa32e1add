/*
 * Recording error carrying a message string ID, with or without the underlying cause.
 */
package com.lansalix.exceptions;

public class RecorderException extends DisplayableException {

	private static final long serialVersionUID = -5689627829189792443L;

	public RecorderException(int stringid, Throwable original) {
		super(stringid, original);
	}
	
	public RecorderException(int stringid) {
		super(stringid);
	}

}
