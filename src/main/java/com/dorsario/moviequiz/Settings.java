/*
 * Wraps the app's "preferences" shared-preferences file in a process-wide singleton with typed
 * getters that supply defaults for absent keys. Writes go through the editor returned by edit(),
 * as PreferencesActivity.changeLocale does. Key constants are public so other code can write and
 * remove the same entries the getters read. Network, battery and power state live in static fields
 * only, never in the file, so they start over with each new process. A fixed map turns the two
 * supported two-letter language codes into three-letter ones.
 */
package com.dorsario.moviequiz;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for persisting user settings via a singleton.
 * 
 */
public class Settings {

	/**
	 * Created lazily by getInstance and kept for the lifetime of the process.
	 */
	private static Settings instance;
	private SharedPreferences settings;

	// Keys for settings
	public final static String SETTINGS_LANGUAGE = "Language";
	/**
	 * "Mail" and "Language" match the keys looked up on the preference screen, so both sides use
	 * the same entries.
	 */
	public final static String SETTINGS_MAIL = "Mail";
	public final static String SETTINGS_USERNAME = "Username";

	/**
	 * Custom game options; rounds default to 10, and the time and hardcore flags default to false
	 * when unset.
	 */
	public final static String SETTINGS_CUSTOMGAME_ROUNDS = "CustomgameRounds";
	public final static String SETTINGS_CUSTOMGAME_TIME = "CustomgameTime";
	public final static String SETTINGS_CUSTOMGAME_HARDCORE = "CustomgameHardcore";

	public final static String SETTINGS_OSUB_TOKEN = "osubToken";
	public final static String SETTINGS_OSUB_TOKEN_NANO_TIME = "osubTokenNanoTime";
	/**
	 * Removed on language change so level data is downloaded again; the getter then returns 0.
	 */
	public final static String SETTINGS_LAST_LEVEL_DATA_UPDATE = "lastLevelDataUpdate";

	/**
	 * PreferencesActivity logs this count plus one in its language-change event.
	 */
	public final static String SETTINGS_APPSTART_COUNT = "appstartCount";
	public final static String SETTINGS_ASK_RATING_COUNTDOWN = "askRatingCountdown";
	public final static String SETTINGS_READ_INSTRUCTIONS_COUNTDOWN = "readInstructionsCountdown";

	public final static String SETTINGS_COINS = "coins";
	public final static String SETTINGS_EXTRA_NO_AD = "noAd";
	public final static String SETTINGS_EXTRA_HINT_JOKER = "hintJoker";

	public final static String SETTINGS_GUESS_TIME = "guessTime";

	public final static String SETTINGS_FINISHED_WORLDS = "finishedWorlds";
	public final static String SETTINGS_UNLOCKED_WORLDS = "unlockedLevels";

	// Achievement hints
	public final static String SETTINGS_HINT_GAMETYPE_TIME = "hintGametypeTime";
	public final static String SETTINGS_HINT_GAMETYPE_HARDCORE = "hintGametypeHardcore";
	public final static String SETTINGS_HINT_GAMETYPE_ADDMOVIES = "hintGametypeAddmovies";

	/**
	 * Stored under the key "purchaseCount" and read as an int defaulting to 0.
	 */
	public static final String SETTINGS_REVENUE = "purchaseCount";
	public final static String SETTINGS_LAST_APPVERSION = "lastAppversion";

	/**
	 * Connection states
	 */
	private static boolean networkConnected;
	/**
	 * Static, so every Settings reference sees the same connection values; they are never written
	 * to the preferences file.
	 */
	private static boolean networkTypeWifi;
	/**
	 * These constants are plain booleans, so BATTERY_LOW equals POWER_DISCONNECTED (false) and
	 * BATTERY_OKAY equals POWER_CONNECTED (true); callers compare against the named constant of
	 * the matching kind.
	 */
	public static final boolean BATTERY_LOW = false;
	public static final boolean BATTERY_OKAY = true;
	public static final boolean POWER_CONNECTED = true;
	public static final boolean POWER_DISCONNECTED = false;
	/**
	 * Starts false, which equals BATTERY_LOW, until setBatteryState is called; power state starts
	 * as connected.
	 */
	private static boolean batteryState;
	private static boolean powerState = POWER_CONNECTED;

	/**
	 * Cache keys hold long values and read as 0 when missing.
	 */
	public final static String SETTINGS_CACHE_POPULAR = "cachePopular";
	public final static String SETTINGS_CACHE_LATEST = "cacheLatest";
	public final static String SETTINGS_CACHE_FEATURED = "cacheFeatured";
	public final static String SETTINGS_CACHE_HOT = "cacheHot";
	public final static String SETTINGS_CACHE_LEVELDOWNLOAD = "cacheLeveldownload";
	public final static String SETTINGS_SKIP_NETWORKCHANGETASK = "skipNetworkchangetask";

	/**
	 * Set to false on language change so the one-time downloads run again; the key string must
	 * stay exactly as written or stored values are no longer found.
	 */
	public final static String SETTINGS_ONE_TIME_DOWNLOADS = "oneTimeDownlaods";

	public final static String SETTINGS_CURRENT_AD_NETWORK = "currentAdNetwork";
	public final static String SETTINGS_USED_REFERAL_CODE = "usedReferalCode";
	public final static String SETTINGS_TOS_ACCEPTED = "tosAccepted";

	// Map to convert language from ISO 639-1 to ISO 639-2
	public static final Map<String, String> languageMap;
	static {
		// Wrapped as unmodifiable after the static block, so entries can't be added or removed at
		// runtime.
		Map<String, String> aMap = new HashMap<>(5);
		aMap.put("en", "eng");
		aMap.put("de", "ger");
		languageMap = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Constructor. Reference to the preferences.
	 * 
	 * @param context
	 */
	private Settings(Context context) {
		// Opens the file in private mode under the same name PreferencesActivity gives its
		// preference manager.
		settings = context.getSharedPreferences(PreferencesActivity.PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Return the instance of this Singleton.
	 * 
	 * @param context
	 * @return The instance
	 */
	public static synchronized Settings getInstance(Context context) {
		// Synchronized so two threads can't both create an instance; only the first call's context
		// is used, and later contexts are ignored.
		if (instance == null) {
			instance = new Settings(context);
		}
		return instance;
	}

	/**
	 * Return the editor for the settings
	 * 
	 * @return The editor
	 */
	public SharedPreferences.Editor edit() {
		// Each call returns a new editor; its changes take effect only once applied or committed.
		return settings.edit();
	}

	// Get methods
	public String getLanguage() {
		// Empty string when no language has been chosen; PreferencesActivity compares against this
		// to skip an unchanged selection.
		return settings.getString(SETTINGS_LANGUAGE, "");
	}

	public String getLanguageThreeLetters() {
		// Example: "de" gives "ger"; an unset value ("") or any code not in the map gives null.
		String locale = settings.getString(SETTINGS_LANGUAGE, "");
		return languageMap.get(locale);
	}

	public String getUsername() {
		// Falls back to "Player" when no name is stored.
		return settings.getString(SETTINGS_USERNAME, "Player");
	}

	public String getMail() {
		return settings.getString(SETTINGS_MAIL, "");
	}

	public int getCustomGameRounds() {
		return settings.getInt(SETTINGS_CUSTOMGAME_ROUNDS, 10);
	}

	public boolean getCustomGameTime() {
		return settings.getBoolean(SETTINGS_CUSTOMGAME_TIME, false);
	}

	public boolean getCustomGameHardcore() {
		return settings.getBoolean(SETTINGS_CUSTOMGAME_HARDCORE, false);
	}

	public String getOsubToken() {
		return settings.getString(SETTINGS_OSUB_TOKEN, "");
	}

	public long getOsubTokenNanoTime() {
		// Returns 0 when the time was never stored.
		return settings.getLong(SETTINGS_OSUB_TOKEN_NANO_TIME, 0);
	}

	public long getLastLevelDataUpdate() {
		return settings.getLong(SETTINGS_LAST_LEVEL_DATA_UPDATE, 0);
	}

	public int getAskRatingCountdown() {
		// Defaults for this and several getters below come from App constants rather than
		// literals, so changing them there changes the value for fresh installs.
		return settings.getInt(SETTINGS_ASK_RATING_COUNTDOWN, App.SETTINGS_DEFAULT_ASK_RATING_COUNTDOWN);
	}

	public int getReadInstructionsCountdown() {
		return settings.getInt(SETTINGS_READ_INSTRUCTIONS_COUNTDOWN, App.SETTINGS_DEFAULT_READ_INSTRUCTIONS_COUNTDOWN);
	}

	public int getCoins() {
		return settings.getInt(SETTINGS_COINS, App.SETTINGS_DEFAULT_COINS);
	}

	public boolean getExtraNoAd() {
		return settings.getBoolean(SETTINGS_EXTRA_NO_AD, false);
	}

	public boolean getExtraHintJoker() {
		return settings.getBoolean(SETTINGS_EXTRA_HINT_JOKER, false);
	}

	public int getGuessTime() {
		return settings.getInt(SETTINGS_GUESS_TIME, App.SETTINGS_DEFAULT_GUESS_TIME);
	}

	public int getUnlockedWorlds() {
		// Unlocked worlds default to App's constant, while finished worlds default to 0.
		return settings.getInt(SETTINGS_UNLOCKED_WORLDS, App.SETTINGS_DEFAULT_UNLOCKED_WORLDS);
	}

	public int getFinishedWorlds() {
		return settings.getInt(SETTINGS_FINISHED_WORLDS, 0);
	}

	public boolean getHintGameTypeTime() {
		return settings.getBoolean(SETTINGS_HINT_GAMETYPE_TIME, false);
	}

	public boolean getHintGameTypeHardcore() {
		return settings.getBoolean(SETTINGS_HINT_GAMETYPE_HARDCORE, false);
	}

	public boolean getHintGameTypeAddmovies() {
		return settings.getBoolean(SETTINGS_HINT_GAMETYPE_ADDMOVIES, false);
	}

	public int getAppstartCount() {
		return settings.getInt(SETTINGS_APPSTART_COUNT, 0);
	}

	public int getRevenue() {
		return settings.getInt(SETTINGS_REVENUE, 0);
	}

	public int getLastAppversion() {
		return settings.getInt(SETTINGS_LAST_APPVERSION, 0);
	}

	// Connection state (connected, power, ...)
	public boolean hasNetworkConnection() {
		// Returns false until setNetworkConnected has been called in this process.
		return networkConnected;
	}

	public void setNetworkConnected(boolean aNetworkConnected) {
		// Writes the static flag, so the value is shared process-wide rather than per instance.
		networkConnected = aNetworkConnected;
	}

	public boolean isNetworkTypeWifi() {
		return networkTypeWifi;
	}

	public void setNetworkTypeWifi(boolean aNetworkTypeWifi) {
		networkTypeWifi = aNetworkTypeWifi;
	}

	public boolean getBatteryState() {
		return batteryState;
	}

	public void setBatteryState(boolean aBatteryState) {
		batteryState = aBatteryState;
	}

	public boolean getPowerState() {
		return powerState;
	}

	public void setPowerState(boolean aPowerState) {
		powerState = aPowerState;
	}

	public long getCachePopular() {
		return settings.getLong(SETTINGS_CACHE_POPULAR, 0);
	}

	public long getCacheLatest() {
		return settings.getLong(SETTINGS_CACHE_LATEST, 0);
	}

	public long getCacheFeatured() {
		return settings.getLong(SETTINGS_CACHE_FEATURED, 0);
	}

	public long getCacheHot() {
		return settings.getLong(SETTINGS_CACHE_HOT, 0);
	}

	public long getCacheLeveldownload() {
		return settings.getLong(SETTINGS_CACHE_LEVELDOWNLOAD, 0);
	}

	public long getSkipNetworkChangeTask() {
		return settings.getLong(SETTINGS_SKIP_NETWORKCHANGETASK, 0);
	}

	public boolean getOneTimeDownloads() {
		// False when never set; PreferencesActivity writes false here on a language change.
		return settings.getBoolean(Settings.SETTINGS_ONE_TIME_DOWNLOADS, false);
	}

	public String getCurrentAdNetwork() {
		return settings.getString(Settings.SETTINGS_CURRENT_AD_NETWORK, "");
	}

	public String getUsedReferalCode() {
		return settings.getString(Settings.SETTINGS_USED_REFERAL_CODE, "");
	}

	public Boolean isTosAccepted() {
		// Returns a boxed Boolean from the primitive getBoolean; an absent key gives false.
		return settings.getBoolean(Settings.SETTINGS_TOS_ACCEPTED, false);
	}
}
