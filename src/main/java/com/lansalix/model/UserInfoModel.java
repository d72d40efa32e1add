/*
 * Profile data: phone, nickname, two image fields and three learning or play counters.
 */
package com.lansalix.model;

public class UserInfoModel {
	public String phone;
	public String nickname;
	public String headImg;
	public String headBgImg;
	public int learnTotalTime;
	public int learnTotalCount;
	public int playTotalCount;
}
