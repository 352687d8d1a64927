/*
 * A ViewPager whose page-change animation speed can be scaled and whose drag handling ignores ad
 * views. Both constructors use reflection to swap the pager's private scroller for a
 * ScrollerCustomDuration built with the pager's own static interpolator. setScrollDurationFactor
 * then forwards the factor to that scroller.
 */
package com.dorsario.moviequiz.world;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {

	private ScrollerCustomDuration mScroller = null;
	public ViewPagerCustomDuration(Context context) {

		super(context);
		postInitViewPager();

	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	/**
	 * Override the Scroller instance with our own class so we can change the
	 * duration
	 */
	private void postInitViewPager() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
				scroller.set(this, mScroller);
			}
		} 
		catch (Exception e) {}
	}

	/**
	 * Set the factor by which the duration will change
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mScroller.setScrollDurationFactor(scrollFactor);
		}
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
	    // Reporting an AdView as not scrollable lets the pager itself take horizontal drags that
	    // start over an ad.
	    if (v instanceof AdView) {
	      return false;
	    }
	    return super.canScroll(v, checkV, dx, x, y);
	}
	
}
