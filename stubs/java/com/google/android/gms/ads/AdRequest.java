// Stand-in for Google Play services' AdRequest (see the class comment).
package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdRequest: a request for a stand-in ad. The stand-in serves
 * no real ads, so a test device changes nothing.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
