// Stand-in for the sign-in library's token cache (part of com.microsoft.aad.adal, not served in the needed
// form): the tokens AuthenticationContext has issued in this process, by authority, resource, client and user.
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.Map;

class MemoryTokenCacheStore implements ITokenCacheStore {

	static final MemoryTokenCacheStore INSTANCE = new MemoryTokenCacheStore();

	private final Map<String, String> tokens = new HashMap<String, String>();

	static String key(String authority, String resource, String clientId, String userId) {
		return authority + "|" + resource + "|" + clientId + "|" + userId;
	}

	synchronized String get(String key) {
		return tokens.get(key);
	}

	synchronized void put(String key, String token) {
		tokens.put(key, token);
	}

	@Override
	public synchronized void removeAll() {
		tokens.clear();
	}
}
