// Stand-in for the sign-in library's com.microsoft.aad.adal.AuthenticationResult (not served in the needed form).
package com.microsoft.aad.adal;

public class AuthenticationResult {

	private final String accessToken;
	private final UserInfo userInfo;

	AuthenticationResult(String accessToken, UserInfo userInfo) {
		this.accessToken = accessToken;
		this.userInfo = userInfo;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
