/*
 * Manages ads through one shared instance. initActivity loads an interstitial for the current
 * activity, and showInterstitial displays it. The inner AdmobListener reloads the ad after closing
 * and reports loads, opens, dismissals and clicks to the analytics tracker under the current tag.
 * Banners come from a static method that needs no instance. Every click is also booked through
 * trackClicked as a small transaction and added to a stored total. After a show or a click,
 * app.nextInterstitial receives one of two delays, which downloadValues can replace with values
 * fetched in the background.
 */
package com.dorsario.moviequiz.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Identification;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Adhelper {

    private static final String ADMOB_EVENT = "AdMob Interstitial 3"; // fetch failed, presented and clicked
    private static final String BANNER_ADMOB_EVENT = "AdMob 3"; // fetch failed, presented and clicked
    private static final String ADMOB_SKU = "AdMob Interstitial 3";
    private static final String BANNER_ADMOB_SKU = "AdMob Ad 3";
    private static final String ADMOB_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_ID";
    private static final String ADMOB_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_ID";
    private static final String EVENT_FAILED = "Failed: ";
    private static final String EVENT_PRESENT = "Present";
    private static final String EVENT_CLICKED = "Clicked";
    private static final String EVENT_DISMISSED = "Dismissed";
    /**
     * Set by initInstance and returned as is by getInstance, which yields null until initInstance
     * has run.
     */
    private static Adhelper instance;
    /**
     * Kept so that onAdClosed can reload with the same request; destroyActivity clears it.
     */
    AdRequest adRequest;
    /**
     * True once the shown interstitial led the user out of the app. onAdLoaded and onAdOpened
     * reset it, so each ad counts at most one click, and a clicked ad is not also reported as
     * dismissed.
     */
    boolean admobClicked = false;
    private App app;
    private Context context;
    private InterstitialAd admobInterstitial;
    private Activity activity;
    private String tag = "none";
    /**
     * Delays written to app.nextInterstitial: the closed value on every show, replaced by the
     * clicked value when the ad is clicked. setValues, and through it downloadValues, overwrite
     * both.
     */
    private int ads_delay_clicked = 20;
    private int ads_delay_closed = 4;

    private Adhelper(Context context) {
        this.context = context;
        app = (App) context.getApplicationContext();
    }

    public static Adhelper getInstance() {
        return instance;
    }

    public static Adhelper initInstance(Context context) {
        if (instance == null) {
            // Only the first context is kept; later calls with another context return the existing
            // instance unchanged.
            instance = new Adhelper(context);
        }
        return instance;
    }

    public void initActivity(Activity activity) {
        // With the no-ad extra set, nothing is created, and showInterstitial likewise returns
        // early.
        if (Settings.getInstance(context).getExtraNoAd()) {
            return;
        }
        this.activity = activity;
        admobInterstitial = new InterstitialAd(activity);
        admobInterstitial.setAdUnitId(ADMOB_ID_INTERSTITIAL);
        // The request marks the emulator as a test device, and the same request object is reused
        // for each reload.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdmobListener());
    }

    /**
     * Clearing these references stops AdmobListener.onAdClosed from reloading after the activity
     * is gone. A screen that replaced it, created before it is destroyed, keeps its own ad.
     */
    public void destroyActivity(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        admobInterstitial = null;
        adRequest = null;
    }

    /**
     * Returns null when the no-ad extra is set, so callers must handle a missing banner; otherwise
     * the view is already attached to vAds when returned.
     */
    public static AdView displayBannerAd(final Activity activity, ViewGroup vAds, AdSize adSize, final String tag) {
        if (Settings.getInstance(activity).getExtraNoAd()) {
            return null;
        }

        AdView admobBanner = new AdView(activity);
        admobBanner.setAdUnitId(ADMOB_ID_BANNER);
        admobBanner.setAdSize(adSize);
        vAds.addView(admobBanner);

        AdRequest admobRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        admobBanner.loadAd(admobRequest);
        admobBanner.setTag(tag);

        admobBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {
                // Every banner click that leaves the app is booked at price 2, that is 0.02
                // revenue, under the banner's own tag.
                trackClicked(activity, tag, BANNER_ADMOB_EVENT, BANNER_ADMOB_SKU, 2);
            }

        });

        return admobBanner;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setValues(int delayClicked, int delayClosed) {
        ads_delay_clicked = delayClicked;
        ads_delay_closed = delayClosed;
    }

    public void showInterstitial(Activity activity) {
        if (Settings.getInstance(context).getExtraNoAd()) {
            return;
        }
        // Requires a prior initActivity for a live activity, since the interstitial is used
        // without a null check. The closed delay is set right away, and a later click replaces it
        // with the clicked delay, for example 4 then 20 with the defaults.
        admobInterstitial.show();
        app.nextInterstitial = ads_delay_closed;
    }

    public boolean handleBackButton(Activity activity) {
        return false;
    }

    private static void trackClicked(Context context, String tag, String event, String sku, int price) {
        Tracker tracker = ((App) context.getApplicationContext()).getTracker();

        tracker.send(new HitBuilders.EventBuilder().setCategory(event).setAction(tag).setLabel(EVENT_CLICKED).setValue(1).build());

        // Price is passed in hundredths, so 5 becomes a revenue of 0.05.
        Double priceDouble = price / 100d;
        long transactionId = System.currentTimeMillis();
        // Transaction and item share one id built from the device id and the current milliseconds,
        // which links the item hit to its transaction.
        Map<String, String> trans = new HitBuilders.TransactionBuilder().setTransactionId(Identification.getId(context) + "_" + transactionId)
                .setAffiliation("Advertisement").setRevenue(priceDouble).setTax(0).setShipping(0).build();
        tracker.send(trans);
        tracker.send(new HitBuilders.ItemBuilder().setTransactionId(Identification.getId(context) + "_" + transactionId)
                .setName(tag).setSku(sku).setCategory("Ad").setPrice(priceDouble).setQuantity(1).build());

        SharedPreferences.Editor editor = Settings.getInstance(context).edit();
        // Adds the raw price in hundredths to the value from getRevenue and stores the sum under
        // "purchaseCount".
        editor.putInt("purchaseCount", Settings.getInstance(context).getRevenue() + price);
        BackCompatible.applyEditor(editor);
    }

    public void downloadValues() {
        new DownloadValues().execute();
    }

    private class DownloadValues extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            InputStream conStream;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL("https://server.example/moviequiz-server/adProvider.php").openConnection();
                conStream = urlConnection.getInputStream();
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(conStream, "UTF-8"));

                String row;
                try {
                    // The response holds two lines, the clicked delay then the closed delay; an
                    // empty or missing first line keeps the current values.
                    row = reader.readLine();
                    if (row == null || row.isEmpty()) {
                        return null;
                    }
                    int ads_delay_clicked = Integer.valueOf(row);

                    row = reader.readLine();

                    // A missing second line reaches Integer.valueOf as null and throws
                    // NumberFormatException, so the delays change only when both lines parse.
                    int ads_delay_closed = Integer.valueOf(row);

                    setValues(ads_delay_clicked, ads_delay_closed);
                } catch (NumberFormatException e) {
                    Errorhandling.handleException(app, e, "Adhelper", "NumberFormat exception");
                }
            } catch (IOException e) {
                // Connection and read failures go through the network classifier, which only logs
                // common network errors.
                Errorhandling.handleNetworkException(app, e, "Adhelper", "Network exception");
            }
            return null;
        }

    }

    private class AdmobListener extends AdListener {

        @Override
        public void onAdClosed() {
            if (admobInterstitial == null) {
                return;
            }
            // Loading the next interstitial as soon as one closes keeps one ready for the
            // following showInterstitial, reusing the stored request.
            admobInterstitial.loadAd(adRequest);
            if (!admobClicked) {
                app.getTracker().send(new HitBuilders.EventBuilder().setCategory(ADMOB_EVENT).setAction(tag).setLabel(EVENT_DISMISSED).setValue(1).build());
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Failures are reported with the error code appended to the label, for example
            // "Failed: 3".
            app.getTracker().send(new HitBuilders.EventBuilder().setCategory(ADMOB_EVENT).setAction(tag).setLabel(EVENT_FAILED + errorCode).setValue(1).build());
        }

        @Override
        public void onAdLeftApplication() {
            // Only the first departure per shown ad books the price-5 click and switches the wait
            // to the clicked delay.
            if (!admobClicked) {
                trackClicked(context, tag, ADMOB_EVENT, ADMOB_SKU, 5);
                app.nextInterstitial = ads_delay_clicked;
            }
            admobClicked = true;
        }

        @Override
        public void onAdLoaded() {
            admobClicked = false;
        }

        @Override
        public void onAdOpened() {
            app.getTracker().send(new HitBuilders.EventBuilder().setCategory(ADMOB_EVENT).setAction(tag).setLabel(EVENT_PRESENT).setValue(1).build());
            admobClicked = false;
        }
    }
}
