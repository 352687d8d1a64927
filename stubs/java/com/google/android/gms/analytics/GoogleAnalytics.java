// Stand-in for Google Play services' GoogleAnalytics (see the class comment).
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleAnalytics: hands out trackers that write their hits to
 * the log instead of sending them. While the app has opted out, hits are dropped.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Context context;
	private boolean appOptOut = false;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	public void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}

	boolean getAppOptOut() {
		return appOptOut;
	}

	/**
	 * The tracker is named after its configuration resource.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(this, context.getResources().getResourceEntryName(configResId));
	}
}
