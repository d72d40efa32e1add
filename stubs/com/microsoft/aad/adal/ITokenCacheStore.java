// Stand-in for the sign-in library's token cache interface com.microsoft.aad.adal.ITokenCacheStore
// (not served in the needed form). Only what the app calls.
package com.microsoft.aad.adal;

public interface ITokenCacheStore {

	void removeAll();
}
