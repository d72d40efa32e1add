/*
 * Unchecked exception holding a string resource ID for a user-facing message. An optional cause is
 * kept in the public original field rather than passed to RuntimeException, so getCause stays
 * null.
 */
package com.lansalix.exceptions;

public class DisplayableException extends RuntimeException {

	private static final long serialVersionUID = -953986896039837819L;
	private int stringid;
	public Throwable original;
	
	public DisplayableException (int stringid, Throwable original){
		this(stringid);
		this.original = original;
	}
	
	public DisplayableException(int stringid){
		this.stringid = stringid;
	}

	public int getStringID(){
		return stringid;
	}

}
