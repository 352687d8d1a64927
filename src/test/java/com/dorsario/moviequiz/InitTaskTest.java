package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.util.Adhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {

	@Test
	public void firstStartOnlineImportsDownloadsAndAddsPopularMovies() throws Exception {
		Init init = AppRun.start(true);
		String asset = new String(init.getAssets().open("world1-en.xml").readAllBytes(), "UTF-8");
		assertEquals(asset.split("<level>").length - 1, count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=1"));
		assertTrue(count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=2") > 0);
		assertTrue(count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=3") > 0);
		Matcher iid = Pattern.compile("<iid>(\\d+)</iid>").matcher(asset);
		while (iid.find())
			assertTrue(iid.group(1), new File(init.getFilesDir(), iid.group(1) + ".jpg").length() > 0);
		assertEquals(12, field("ads_delay_clicked"));
		assertEquals(3, field("ads_delay_closed"));
		assertEquals(5, count(MoviequizContentProvider.CONTENT_URI_MOVIES, "enabled=1"));
		assertEquals(0, count(MoviequizContentProvider.CONTENT_URI_MOVIES, "enabled=1 AND moviename='Midnight at the Hotel Varga'"));
	}

	@Test
	public void offlineStartCallsNoServerAndShowsMainMenu() {
		AppRun.start(true);
		long calls = requests("");
		Init init = restart(false, 80);
		assertEquals(calls, requests(""));
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("category=Offline")));
		assertEquals(View.VISIBLE, init.findViewById(R.id.btnStartGame).getVisibility());
	}

	/** Starts the app again, init running anew as in a new process, with the given network and battery. */
	public static Init restart(boolean online, int battery) {
		AppRun.app().setInitProgress(-1);
		Device.network(online);
		Device.battery(battery, false);
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		Device.settle(() -> AppRun.app().getInitProgress() >= App.INIT_PROGRESS_MAX, 60000);
		Device.settle();
		return init;
	}

	/** Requests the server stand-in has answered, all ("") or those of one path. */
	public static long requests(String path) {
		return Long.getLong("standin.requests" + (path.isEmpty() ? "" : "." + path), 0);
	}

	private static int field(String name) throws Exception {
		Field field = Adhelper.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(Adhelper.getInstance());
	}

	public static int count(Uri uri, String selection) {
		Cursor c = AppRun.app().getContentResolver().query(uri, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
