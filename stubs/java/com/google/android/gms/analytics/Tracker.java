// Stand-in for Google Play services' analytics Tracker (see the class comment).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker: each hit is written to the log, nothing
 * is sent.
 */
public class Tracker {

	private final GoogleAnalytics analytics;
	private final String name;

	Tracker(GoogleAnalytics analytics, String name) {
		this.analytics = analytics;
		this.name = name;
	}

	public void send(Map<String, String> hit) {
		if (analytics.getAppOptOut()) {
			return;
		}
		Log.i("Tracker", name + " " + hit);
	}
}
