/*
 * Checks what init does at the first start and at later ones. The checks cover levels imported
 * from the bundled world asset, pictures saved in the files folder, Adhelper's delays, enabled
 * popular movies, a failed picture download retried at the next start, and an offline start making
 * no server request.
 */
package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.util.Adhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {

	@Test
	public void firstStartOnlineImportsDownloadsAndAddsPopularMovies() throws Exception {
		Init init = AppRun.start(true);
		String asset = new String(init.getAssets().open("world1-en.xml").readAllBytes(), "UTF-8");
		// split gives one more piece than there are level tags, hence the minus one; e.g. 3 levels
		// give 4 pieces.
		assertEquals(asset.split("<level>").length - 1, AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=1"));
		assertTrue(AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=2") > 0);
		assertTrue(AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, "world=3") > 0);
		Matcher iid = Pattern.compile("<iid>(\\d+)</iid>").matcher(asset);
		// Every iid in the asset must have a non-empty picture named after it, e.g. 9100027.jpg.
		while (iid.find())
			assertTrue(iid.group(1), new File(init.getFilesDir(), iid.group(1) + ".jpg").length() > 0);
		// Reads private int fields of the Adhelper singleton through field.
		assertEquals(12, field("ads_delay_clicked"));
		assertEquals(3, field("ads_delay_closed"));
		assertEquals(5, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, "enabled=1"));
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, "enabled=1 AND moviename=?", "Midnight at the Hotel Varga"));
	}

	@Test
	public void aFailedPictureDownloadIsDoneAgainAtTheNextStart() throws Exception {
		App app = AppRun.app();
		// A directory with the picture's name blocks that file from being written, so the download
		// fails and OneTimeDownloads stays false.
		File inTheWay = new File(app.getFilesDir(), "9100027.jpg");
		assertTrue(inTheWay.mkdirs());
		AppRun.start(true);
		int levels = AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, null);
		assertFalse(Settings.getInstance(app).getOneTimeDownloads());

		// With the blocker gone, the next launch must fetch the picture. An unchanged level count
		// shows the levels were not imported twice.
		assertTrue(inTheWay.delete());
		AppRun.launch(true, 80);
		assertTrue(inTheWay.length() > 0);
		assertTrue(Settings.getInstance(app).getOneTimeDownloads());
		assertEquals(levels, AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, null));
	}

	@Test
	public void offlineStartCallsNoServerAndShowsMainMenu() {
		AppRun.start(true);
		long calls = AppRun.requests("");
		Init init = AppRun.launch(false, 80);
		// An unchanged total request count proves the offline launch called no server.
		assertEquals(calls, AppRun.requests(""));
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("category=Offline")));
		assertEquals(View.VISIBLE, init.findViewById(R.id.btnStartGame).getVisibility());
	}



	private static int field(String name) throws Exception {
		Field field = Adhelper.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(Adhelper.getInstance());
	}

}
