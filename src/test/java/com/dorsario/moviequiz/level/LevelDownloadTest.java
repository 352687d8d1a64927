/*
 * Checks when the app asks the level-data server again and what it asks for. The checks count
 * requests to the level-data path across launches and backdate the stored time of the last
 * download check. They then compare the recorded query with the stored last update. A second test
 * feeds the parser two broken answers whose servertime is ahead of the stored one. It checks that
 * neither answer yields levels or moves the stored last update.
 */
package com.dorsario.moviequiz.level;

import static com.dorsario.moviequiz.AppRun.count;
import static com.dorsario.moviequiz.AppRun.requests;
import static org.junit.Assert.assertEquals;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class LevelDownloadTest {

	private static final String LEVELS = "/moviequiz-server/get_leveldata2.php";

	@Test
	public void secondDownloadWaitsFourteenDaysThenAsksOnlyForNewLevels() {
		AppRun.start(true);
		Settings settings = Settings.getInstance(AppRun.app());
		int rows = count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, null);
		long calls = requests(LEVELS);
		AppRun.launch(true, 80);
		// A launch right after the first start makes no new request, because the last check is
		// still recent.
		assertEquals(calls, requests(LEVELS));

		// Backdating the check by 15 days puts it past the fourteen-day wait. The L suffix keeps
		// the product in long arithmetic.
		settings.edit().putLong("cacheLeveldownload", System.currentTimeMillis() - 15 * 86400000L).commit();
		long lastUpdate = settings.getLastLevelDataUpdate();
		AppRun.launch(true, 80);
		assertEquals(calls + 1, requests(LEVELS));
		// The query sends the last update stored before this launch, so the server is asked only
		// for levels newer than that. The row count below stays the same.
		assertEquals("language=en&lastUpdate=" + lastUpdate + "&appVersion=" + App.appVersionCode, System.getProperty("standin.query." + LEVELS));
		assertEquals(rows, count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, null));
	}

	@Test
	public void anAnswerThatBreaksOffOrHoldsBadDataKeepsTheLastUpdate() {
		AppRun.start(true);
		Settings settings = Settings.getInstance(AppRun.app());
		long lastUpdate = settings.getLastLevelDataUpdate();
		// The servertime lies 99 ahead of the stored value, so a parse that got through would have
		// moved the last update.
		String root = "<leveldata servertime=\"" + (lastUpdate + 99) + "\"><level><wld>";
		LevelDownload.AccountParser parser = new LevelDownload(AppRun.app(), false).new AccountParser(AppRun.app());
		// The first answer breaks off inside an element, and the second holds a letter where the
		// world number goes. Each must parse to an empty list.
		for (String answer : new String[] { root + "2</wld><nbr>1", root + "B</wld></level></leveldata>" })
			assertEquals(0, parser.parse(new ByteArrayInputStream(answer.getBytes()), "LevelDownloadTest").size());
		assertEquals(lastUpdate, settings.getLastLevelDataUpdate());
	}
}
