/*
 * Database error carrying a message string ID. The two-argument form prints the cause's stack
 * trace but does not store the cause.
 */
package com.lansalix.exceptions;

public class DataBaseException extends DisplayableException {

	private static final long serialVersionUID = -3233726264527787300L;

	public DataBaseException(int stringid, Throwable original){
		super(stringid);
		original.printStackTrace();
	}
	
	public DataBaseException(int stringid){
		super(stringid);
	}

}
