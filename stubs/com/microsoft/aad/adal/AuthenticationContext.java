// Stand-in for the sign-in library's com.microsoft.aad.adal.AuthenticationContext (the served ADAL 1.1.11
// lacks the broker switch the app sets, and its sign-in needs the identity provider on the network).
// There is no identity provider here: acquireToken signs in the first account on the device (the work
// account a broker would use; none means an error), issues it a fresh random token, keeps that in the
// cache and answers the callback on the main thread. acquireTokenSilentSync answers from that cache.
package com.microsoft.aad.adal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AuthenticationContext {

	private final Context context;
	private final String authority;

	public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
		this.context = context;
		this.authority = authority;
	}

	public void acquireToken(Activity activity, final String resource, final String clientId, String redirectUri,
			PromptBehavior prompt, final AuthenticationCallback<AuthenticationResult> callback) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		final String userId = accounts.length > 0 ? accounts[0].name : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId == null) {
					callback.onError(new IllegalStateException("No account to sign in with"));
					return;
				}
				String token = UUID.randomUUID().toString();
				MemoryTokenCacheStore.INSTANCE.put(MemoryTokenCacheStore.key(authority, resource, clientId, userId),
						token);
				callback.onSuccess(new AuthenticationResult(token, new UserInfo(userId)));
			}
		});
	}

	public AuthenticationResult acquireTokenSilentSync(String resource, String clientId, String userId) {
		String token = MemoryTokenCacheStore.INSTANCE.get(MemoryTokenCacheStore.key(authority, resource, clientId,
				userId));
		if (token == null)
			throw new IllegalStateException("No token cached for " + userId);
		return new AuthenticationResult(token, new UserInfo(userId));
	}

	/** Sign-in here finishes without an activity of its own, so there is no result to take over. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public ITokenCacheStore getCache() {
		return MemoryTokenCacheStore.INSTANCE;
	}
}
