/*
 * Storage failure reported through a message string ID, optionally with the underlying cause.
 */
package com.lansalix.exceptions;

public class StorageException extends DisplayableException {

	private static final long serialVersionUID = 6935271001006422701L;

	public StorageException(int stringid, Throwable original) {
		super(stringid, original);

	}

	public StorageException(int stringid) {
		super(stringid);
	}
}
