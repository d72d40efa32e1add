/*
 * Holds three package-visible string fields and has no behavior of its own.
 */
package com.lansalix.communication.speechdrive;

public class SDBlobReference {
	
	String AccessSignature;
	String StorageAccount;
	String TransferId;
	
}
