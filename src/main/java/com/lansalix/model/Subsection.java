/*
 * One timed segment with a pause, filled by Practice.parseSubsectionList.
 */
package com.lansalix.model;

public class Subsection{
	public int index;
	public float time;
	public float pause;
	
}
