// Stand-in for Google Play services' AdSize (see the class comment).
package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdSize: the size of a banner in dp.
 */
public class AdSize {

	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
