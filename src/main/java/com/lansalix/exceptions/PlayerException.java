/*
 * Playback error raised with a message string ID and the underlying cause.
 */
package com.lansalix.exceptions;

public class PlayerException extends DisplayableException {

	private static final long serialVersionUID = -5689627829189792443L;

	public PlayerException(int stringid, Throwable original) {
		super(stringid, original);
	}

}
