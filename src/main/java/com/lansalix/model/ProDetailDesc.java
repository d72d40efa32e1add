/*
 * One name, type and content entry parsed from PrncPointDetail.detailDesc.
 */
package com.lansalix.model;

public class ProDetailDesc {

	public String name;
	public String type;
	public String content;
}
