/*
 * Signals an unsupported workflow name length. Both constructors use the
 * error_attribute_name_length message string, optionally with a cause.
 */
package com.lansalix.exceptions;

import com.lansalix.R;

public class UnsupportedWorkflowNameLength extends DisplayableException {

	private static final long serialVersionUID = 4415266831254845684L;

	public UnsupportedWorkflowNameLength() {
		super(R.string.error_attribute_name_length);
	}
	
	public UnsupportedWorkflowNameLength(Throwable original) {
		super(R.string.error_attribute_name_length, original);
	}
}
