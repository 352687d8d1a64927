// Stand-in for Google Play services' InterstitialAd (see the class comment).
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Play services' InterstitialAd: a plain dialog labelled "Ad", nothing is
 * fetched. loadAd reports onAdLoaded; show opens the dialog and reports onAdOpened, closing it
 * reports onAdClosed. The "Visit" button reports onAdLeftApplication (nothing is opened) and
 * closes the dialog. show does nothing while no ad is loaded.
 */
public class InterstitialAd {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The event is posted, so a listener set right after this call still gets it.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.d("InterstitialAd", "load " + adUnitId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			Log.d("InterstitialAd", "show called before an ad was loaded");
			return;
		}
		loaded = false;
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage("Ad")
				.setPositiveButton("Visit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (adListener != null) {
							adListener.onAdLeftApplication();
						}
					}
				})
				.setNegativeButton("Close", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
		dialog.show();
		if (adListener != null) {
			adListener.onAdOpened();
		}
	}
}
