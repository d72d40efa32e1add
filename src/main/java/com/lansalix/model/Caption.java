/*
 * Holds one caption entry, which Practice.parseCaptionList fills from a JSON array element.
 */
package com.lansalix.model;

public class Caption {
	public int index;
	public float time;
	public float start;
	public String text;
	public String pinyin;
}
