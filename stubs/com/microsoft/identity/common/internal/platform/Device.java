// Stand-in for the sign-in library's com.microsoft.identity.common.internal.platform.Device (not served).
// The app only constructs PlatformIdParameters.
package com.microsoft.identity.common.internal.platform;

public final class Device {

	public static final class PlatformIdParameters {
	}
}
