// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics, not served).
// Nothing leaves the device: trackers hand their hits to the log (tag "GAv4") unless the app has opted out.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private volatile boolean appOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** Tracker for a property id. */
	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/** Tracker configured by an XML resource; the configuration is not read, the resource id names it. */
	public Tracker newTracker(int configResId) {
		return new Tracker(this, "res:" + configResId);
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}

	boolean getAppOptOut() {
		return appOptOut;
	}

	public void reportActivityStart(Activity activity) {
		Log.d(Tracker.TAG, "activity start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d(Tracker.TAG, "activity stop " + activity.getClass().getSimpleName());
	}
}
