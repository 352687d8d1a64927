/*
 * A Scroller that scales the duration of every startScroll call by a settable factor, default 1,
 * leaving all other behaviour to the base class.
 */
package com.dorsario.moviequiz.world;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {

	private double mScrollFactor = 1;

	public ScrollerCustomDuration(Context context) {
		super(context);
	}

	public ScrollerCustomDuration(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
		super(context, interpolator, flywheel);
	}

	/**
	 * Sets the factor by which the duration will change
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		mScrollFactor = scrollFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The product is truncated: a factor of 0.5 on 251 ms gives 125 ms, and a factor of 2
		// doubles the time.
		super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
	}

}
