/*
 * Plain holder of string fields such as token, device, versions, platform and sign, with no
 * behaviour.
 */
package com.lansalix.model;

public class CommonArgumentModel {

	public String uaid;
	public String token;
	public String uuid;
	public String imei;
	public String device;
	public String appver;
	public String sysver;
	public String platform;
	public String sign;
	public String ticket;
}
