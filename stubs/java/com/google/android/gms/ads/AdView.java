// Stand-in for Google Play services' AdView (see the class comment).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Google Play services' AdView: a plain grey box labelled "Ad" in the banner's size.
 * Nothing is fetched. Loading reports onAdLoaded, a tap on the box reports onAdLeftApplication
 * (nothing is opened).
 */
public class AdView extends TextView {

	private AdListener adListener;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdLeftApplication();
				}
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setWidth(Math.round(adSize.getWidth() * density));
		setHeight(Math.round(adSize.getHeight() * density));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The event is posted, so a listener set right after this call still gets it.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.d("AdView", "load " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
