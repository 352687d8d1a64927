/*
 * Holds app-wide state for a quiz app: tuning constants, a lazily filled cache of world objects, a
 * startup progress counter, the coin balance and analytics trackers. On launch, onCreate fixes the
 * locale from the saved language (or saves the device language, falling back to English) and reads
 * the package version into static fields. The coin balance is loaded from Settings on first read,
 * changed through addCoins, saved on each nonzero change and pushed to at most one registered
 * listener and one text view. The view is animated by a background CoinsIncrement task that counts
 * the shown number toward the real balance.
 */
package com.dorsario.moviequiz;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.util.Adhelper;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.world.WorldDataobject;
import com.dorsario.moviequiz.world.WorldsActivity;

import java.util.HashMap;
import java.util.Locale;

public class App extends Application {

    /**
     * The debug flags are true only in debug builds; MONKEY_RUNNER and CHEATMODE stay false in
     * every build because of the trailing false.
     */
    public static final boolean STRICT_MODE = BuildConfig.DEBUG && true;

    public static final boolean MONKEY_RUNNER = BuildConfig.DEBUG && false;

    public static final boolean CHEATMODE = BuildConfig.DEBUG && false;

    public static final int CACHE_TIME = 86400;

    public static final int JOKER_PRICE = 10;

    public static final int LEVELDOWNLOAD_WAIT_TIME = 1209600;

    public static final String DEFAULT_PICTURE_URL = "http://i.media-imdb.com/images/nopicture/medium/film.png";

    public static final int NETWORK_SKIP_TIME = 30;

    public static final int MIN_SCORE_ONE_STAR = 450;
    public static final int MIN_SCORE_TWO_STARS = 601;
    public static final int MIN_SCORE_THREE_STARS = 801;

    public static final int SETTINGS_DEFAULT_GUESS_TIME = 9;
    public static final int SETTINGS_DEFAULT_COINS = 20;
    public static final int SETTINGS_DEFAULT_ASK_RATING_COUNTDOWN = 3;
    public static final int SETTINGS_DEFAULT_READ_INSTRUCTIONS_COUNTDOWN = 3;
    public static final int SETTINGS_DEFAULT_UNLOCKED_WORLDS = 2;

    /* Display Density */
    public static float DISPLAY_DENSITY = 1;
    public static boolean SMALL_DEVICE = false;

    /* Version */
    public static String appVersionCode = "0";
    public static String appVersionName = "0";

    public static final int INIT_PROGRESS_MAX = 6;
    /**
     * Cache of world objects, one slot per world, filled on demand by getWorld.
     */
    private WorldDataobject[] worlds = new WorldDataobject[WorldsActivity.WORLDS_MAX_COUNT];

    public int nextInterstitial = 1;
    public int activeRoundStars, activeRoundWorld, activeRoundLevel;
    /**
     * A value of -1 means the balance has not yet been read from Settings; getCoins loads it on
     * first use.
     */
    private int coins = -1;

    /**
     * Starts at -1 and is raised one step per addInitProgress call; screens compare it with
     * INIT_PROGRESS_MAX to tell whether startup is done.
     */
    private int initProgress = -1;
    public Init initContext;

    /* Tracker */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    // add more names, when using more trackers
    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    private CoinsListener mCoinsListener;
    private TextView mCoinsTextView;
    private AsyncTask<Void, String, Void> mCoinsIncrementTask;

    public interface CoinsListener {
        void coinsChanged(int coins);
    }

    /**
     * World numbers start at 1, so world N lives in slot N-1; any number above WORLDS_MAX_COUNT
     * returns null, and each world object is built once and reused.
     */
    public WorldDataobject getWorld(int world) {
        if (world <= WorldsActivity.WORLDS_MAX_COUNT) {
            if (worlds[world - 1] == null)
                worlds[world - 1] = new WorldDataobject(world, this);

            return worlds[world - 1];
        } else {
            return null;
        }
    }

    public int getInitProgress() {
        return initProgress;
    }

    public void setInitProgress(int value) {
        initProgress = value;
    }

    /**
     * Each call raises the counter by one and moves the registered Init screen's loading bar;
     * onInitFinished fires only on the call that makes the counter equal INIT_PROGRESS_MAX, and
     * only if an Init screen is registered at that moment.
     */
    public void addInitProgress(int step) {
        //step: DEBUG HELP
        initProgress++;
        Log.d("App", "Init-Progress: " + step + " --> " + initProgress);
        if (initContext != null) {
            initContext.prgLoadingHorizontal.setProgress(initProgress);
            if (initProgress == INIT_PROGRESS_MAX) {
                initContext.onInitFinished();
            }
        }
    }

    /**
     * Replaces the balance without saving it, then reuses addCoins(0) to notify the listener,
     * animate the view and check the achievement.
     */
    public void setCoins(int val) {
        coins = val;
        addCoins(0);
    }

    public void addCoins(int val) {
        // Worked example: with 5 coins, addCoins(-10) gives -5, which is clamped to 0 and saved as
        // 0.
        if (val != 0) { //if this is zero, the method is used for updating other stuff
            coins += val;
            if (coins < 0) {
                coins = 0; //just to make sure
            }

            SharedPreferences.Editor editor = Settings.getInstance(this).edit();
            editor.putInt("coins", coins);
            BackCompatible.applyEditor(editor);
        }

        if (mCoinsListener != null) {
            mCoinsListener.coinsChanged(getCoins());
        }

        if (mCoinsTextView != null) {
            mCoinsIncrementTask = new CoinsIncrement().execute();
        }

        // Checked on every call, including zero-change calls from setCoins, so reaching 150 by any
        // route unlocks the achievement.
        if (coins >= 150) {
            Achievements.getInstance(this).unlock(this, Achievements.ACHIEVEMENT_CREDIT_150);
        }
    }

    /**
     * Clears the listener only if it is still the given instance, so a screen leaving late cannot
     * remove a listener another screen has since registered.
     */
    public void removeCoinsListener(CoinsListener listener) {
        if (mCoinsListener == listener)
            mCoinsListener = null;
    }

    /**
     * Only one listener is kept; it is called at once with the current balance, so it must not be
     * null.
     */
    public void setCoinsListener(CoinsListener listener) {
        mCoinsListener = listener;
        listener.coinsChanged(getCoins());
    }

    /**
     * Shows the balance immediately; passing null also cancels a running count animation.
     */
    public void setCoinsTextView(TextView t) {
        mCoinsTextView = t;
        if (mCoinsTextView != null) {
            mCoinsTextView.setText(String.valueOf(getCoins()));
        } else if (mCoinsIncrementTask != null) {
            mCoinsIncrementTask.cancel(true);
        }
    }

    public int getCoins() {
        // First read loads the stored balance, replacing the -1 placeholder.
        if (coins == -1) {
            coins = Settings.getInstance(this).getCoins();
        }
        return coins;
    }

    /**
     * Counts the number in the coins view one step at a time toward the real balance, re-reading
     * getCoins each step so changes made during the animation are followed.
     */
    public class CoinsIncrement extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // A screen may clear the field at any time, so the view is read once.
            TextView coinsTextView = mCoinsTextView;
            if (coinsTextView != null) {

                String currentCoins = coinsTextView.getText().toString();
                // An empty view counts as 0, so the first animation starts from zero.
                if (currentCoins.length() == 0) {
                    currentCoins = "0";
                }
                int current = Integer.valueOf(currentCoins);


                while (current != getCoins() && !isCancelled()) {

                    if (current < getCoins()) {
                        current++;
                    } else {
                        current--;
                    }
                    publishProgress(String.valueOf(current));

                    try {
                        // Steps are fast while more than 20 away, then slow: going from 100 to
                        // 150, the steps to 101 through 129 wait 10 ms and the last 21 steps wait
                        // 100 ms.
                        if (Math.abs(current - getCoins()) > 20) {
                            Thread.sleep(10);
                        } else {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts the sleep; the flag is restored and the loop
                        // ends through the isCancelled check.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread; if the view has been cleared since, the task stops instead of
            // writing to it.
            if (mCoinsTextView == null) {
                this.cancel(true);
            } else {
                mCoinsTextView.setText(values[0]);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

		/*
         * Save default language to settings (if not already set) and set the
		 * application-wide locale
		 */
        String savedLanguage = Settings.getInstance(this).getLanguage();
        // A saved language of "de" selects German and every other saved value selects English.
        if (savedLanguage.length() > 0) {

            /* already set. just use the language */
            Locale locale = Locale.ENGLISH;

            if (savedLanguage.equals("de"))
                locale = Locale.GERMAN;

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);

            Log.d("App", "Locale: " + locale.getLanguage());
        }
        else {
            /* get default language and validate it */
            String defaultLanguage = Locale.getDefault().getLanguage();
            Log.d("App", "Default locale: " + defaultLanguage);

            // A supported device language is saved as it is and the locale is left unchanged; an
            // unsupported one switches to English and "en" is saved instead.
            if (!Settings.languageMap.containsKey(defaultLanguage)) {
                /* no big deal. use english instead (fallback) */
                Locale locale = Locale.ENGLISH;
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);

                defaultLanguage = "en";

                Log.d("App", "Locale: en - fallback");
            }

            /* save language for future app launches */
            SharedPreferences.Editor editor = Settings.getInstance(this).edit();
            editor.putString("Language", defaultLanguage);
            BackCompatible.applyEditor(editor);
        }

        Adhelper.initInstance(this);

        /* init analytics tracker */
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        // Analytics opt-out applies when the device model name contains "sdk".
        if (Build.MODEL.contains("sdk")) {
            // Do not track emulator runs for app analytics tracker
            analytics.setAppOptOut(true);
        }

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = String.valueOf(packageInfo.versionCode);
            appVersionName = String.valueOf(packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Errorhandling.handleException(this, e, "App", "NameNotFoundException");
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        return getTracker(TrackerName.APP_TRACKER);
    }

    /**
     * Gets the {@link Tracker} for this {@link Application}.
     * @param trackerId The name of the tracker
     * @return tracker
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        // Trackers are created once per name and cached; every name is built from the same tracker
        // configuration resource, and synchronized keeps two threads from creating duplicates.
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
