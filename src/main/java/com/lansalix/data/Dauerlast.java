/*
 * Two parallel seven-entry integer tables, indexed alike; the second holds millisecond values.
 */
package com.lansalix.data;

public class Dauerlast
{
	public final static int[] DL_STATE = {12, 9, 12, 9, 14, 10, 9};
	
	public final static int[] DL_STATE_MSEC = {2000, 50, 200, 50, 700, 1000, 500};
}
