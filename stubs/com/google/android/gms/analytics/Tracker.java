// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker, not served).
// A sent hit is completed with the tracking id and screen name and written to the log (tag "GAv4");
// when the app has opted out it is dropped.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	static final String TAG = "GAv4";

	private final GoogleAnalytics analytics;
	private final String trackingId;
	private String screenName;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		if (analytics.getAppOptOut())
			return;
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		if (screenName != null)
			hit.put("&cd", screenName);
		Log.i(TAG, "hit " + hit);
	}
}
