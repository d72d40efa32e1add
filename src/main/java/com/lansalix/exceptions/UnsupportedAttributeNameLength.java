/*
 * Error for an attribute name of unsupported length. Every instance shows the
 * error_attribute_name_length message, optionally with a cause.
 */
package com.lansalix.exceptions;

import com.lansalix.R;

public class UnsupportedAttributeNameLength extends DisplayableException {

	private static final long serialVersionUID = 4415266831254845684L;

	public UnsupportedAttributeNameLength() {
		super(R.string.error_attribute_name_length);
	}
	
	public UnsupportedAttributeNameLength(Throwable original) {
		super(R.string.error_attribute_name_length, original);
	}
}
