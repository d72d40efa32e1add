/*
 * Unchecked exception with no message, string ID or cause attached.
 */
package com.lansalix.exceptions;

public class NoDefaultValueException extends RuntimeException {

	private static final long serialVersionUID = 327267300635711310L;

}
