package com.lansalix;

/**
 * Stores some permission-classes required for this application
 *  
 */
public final class Manifest {
	/**
	 * The nested class lets callers write Manifest.permission.C2D_MESSAGE.
	 */
	public static final class permission {
		public static final String C2D_MESSAGE="com.lansalix.permission.C2D_MESSAGE";
	}	
}
