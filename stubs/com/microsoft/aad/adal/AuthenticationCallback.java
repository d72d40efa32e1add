// Stand-in for the sign-in library's com.microsoft.aad.adal.AuthenticationCallback (not served in the needed form).
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {

	void onSuccess(T result);

	void onError(Exception exc);
}
