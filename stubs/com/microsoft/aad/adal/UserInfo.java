// Stand-in for the sign-in library's com.microsoft.aad.adal.UserInfo (not served in the needed form).
package com.microsoft.aad.adal;

public class UserInfo {

	private final String userId;

	UserInfo(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
