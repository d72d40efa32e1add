// Stand-in for the sign-in library's com.microsoft.aad.adal.AuthenticationSettings (the served ADAL 1.1.11
// has no useBroker property). Holds the broker switch; the getter lets Kotlin set it as a property.
// The stand-in context always signs in like a broker (with the account on the device).
package com.microsoft.aad.adal;

public enum AuthenticationSettings {
	INSTANCE;

	private volatile boolean useBroker;

	public boolean getUseBroker() {
		return useBroker;
	}

	public void setUseBroker(boolean useBroker) {
		this.useBroker = useBroker;
	}
}
