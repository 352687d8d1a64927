/*
 * Drives the app's response to system broadcasts for connectivity, power and battery. connect
 * switches the network, sends CONNECTIVITY_ACTION and advances the main looper 6 s, past the 5 s
 * delay. broadcast sends a single intent. Request counts per server path show whether levels were
 * fetched or a user name was sent.
 */
package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.dorsario.moviequiz.account.HighscoreActivity;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MonitorReceiverTest {

	/**
	 * Server paths whose answered requests are counted through AppRun.requests.
	 */
	private static final String LEVELS = "/moviequiz-server/get_leveldata2.php";
	private static final String SET_NAME = "/quiz-server/set_username2.php";

	@Test
	public void goingOnlineLoadsLevelsAndPopularMovies() {
		Init init = AppRun.start(false);
		// After an offline first start, there are no movies and no levels for world 2 yet.
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, null));
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=2"));
		connect(true);
		assertTrue(AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, "enabled=1") >= 4);
		assertTrue(AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=2") > 0);
		assertTrue(Settings.getInstance(init).getCacheLeveldownload() > 0);
	}

	@Test
	public void refreshOnlyOnOfflineToOnlineAtMostOncePer30sAndAfter14Days() {
		Init init = AppRun.start(true);
		Settings settings = Settings.getInstance(init);
		long levels = AppRun.requests(LEVELS);
		connect(true);
		assertEquals(0, settings.getSkipNetworkChangeTask());

		connect(false);
		assertFalse(settings.hasNetworkConnection());
		connect(true);
		long stamp = settings.getSkipNetworkChangeTask();
		assertTrue(stamp > 0);
		assertEquals("levels are fresh", levels, AppRun.requests(LEVELS));

		// 15 days is 15 × 86400000 ms, past the 14-day limit.
		settings.edit().putLong("cacheLeveldownload", System.currentTimeMillis() - 15 * 86400000L).commit();
		connect(false);
		connect(true);
		assertEquals("within 30 s", stamp, settings.getSkipNetworkChangeTask());
		assertEquals(levels, AppRun.requests(LEVELS));

		// 31000 ms puts the stamp just outside the 30 s window.
		settings.edit().putLong("skipNetworkchangetask", stamp - 31000).commit();
		connect(false);
		connect(true);
		assertTrue(settings.getSkipNetworkChangeTask() >= stamp);
		assertEquals(levels + 1, AppRun.requests(LEVELS));
	}

	@Test
	public void batteryAndPowerStatesAndLowBatteryHoldsBackEvents() {
		Init init = AppRun.start(true);
		Settings settings = Settings.getInstance(init);
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertTrue(settings.getPowerState());
		broadcast(Intent.ACTION_POWER_DISCONNECTED);
		assertFalse(settings.getPowerState());
		// After a low-battery broadcast, setting a user name sends no request. Instead one event
		// of type 11 for account 1 is stored.
		broadcast(Intent.ACTION_BATTERY_LOW);
		assertFalse(settings.getBatteryState());

		long sent = AppRun.requests(SET_NAME);
		init.findViewById(R.id.btnHighscore).performClick();
		AppRun.<HighscoreActivity>next(init);
		AlertDialog name = AppRun.dialog();
		((EditText) shadowOf(name).getView()).setText("Filmfreund");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals(sent, AppRun.requests(SET_NAME));
		assertEquals(1, AppRun.count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=11 AND account=1"));

		broadcast(Intent.ACTION_BATTERY_OKAY);
		assertTrue(settings.getBatteryState());
	}

	/** Sets the network and sends the connectivity broadcast, then lets the 5 s delay pass. */
	private static void connect(boolean online) {
		Device.network(online);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		// 6 s covers the 5 s delay the receiver waits before acting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Device.settle();
	}

	private static void broadcast(String action) {
		AppRun.app().sendBroadcast(new Intent(action));
		Device.settle();
	}
}
