// Stand-in for Google Play services' AdListener (see the class comment).
package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdListener: the ad events that AdView and InterstitialAd
 * report. Every event does nothing unless a subclass overrides it.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
