/*
 * Checks how quotations are pulled from subtitle files. Each test inserts a movie row through the
 * content provider, writes the subtitle and picture files, and opens the movie screen, which runs
 * the extraction. It then reads back the quotation rows in _id order and the movie's enabled flag.
 * One SRT case and one SUB case are kept. Another movie has too few valid lines and must be
 * deleted along with its files.
 */
package com.dorsario.moviequiz.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.movie.MoviesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Movies whose extraction had not ended (enabled 0) get it when "my movies" is shown; these
 * subtitles hold one line for each rule of isValidQuotationLine and the parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotationExtractTest {

	/** Writes the subtitle and picture of a movie whose quotations are not extracted yet. */
	private static int store(String imdbId, String format, String subtitle) throws Exception {
		// Files go in the app's files dir, named imdbId-en.format for the subtitle and imdbId.jpg
		// for the picture. The picture holds three arbitrary bytes.
		File dir = AppRun.app().getFilesDir();
		try (FileOutputStream out = new FileOutputStream(new File(dir, imdbId + "-en." + format))) {
			out.write(subtitle.getBytes(StandardCharsets.UTF_8));
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, imdbId + ".jpg"))) {
			out.write(new byte[] { 1, 2, 3 });
		}
		ContentValues values = new ContentValues();
		values.put("imdbId", imdbId);
		values.put("moviename", "Movie " + imdbId);
		values.put("year", 1990);
		values.put("subtitleFilename", imdbId + "-en." + format);
		// The column name is spelled as the provider expects it.
		values.put("subtitleFileEnconding", "UTF-8");
		values.put("moviePictureFilename", imdbId + ".jpg");
		Uri uri = AppRun.app().getContentResolver().insert(MoviequizContentProvider.CONTENT_URI_MOVIES, values);
		// The new row's _id is the last segment of the URI that insert returns.
		return Integer.parseInt(uri.getLastPathSegment());
	}

	private static String srt(String... entries) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < entries.length; i++)
			text.append(i + 1).append(String.format("\n00:01:%02d,000 --> 00:01:%02d,900\n", i, i)).append(entries[i]).append("\n\n");
		return text.toString();
	}

	private static List<String> quotations(int movieId) {
		List<String> list = new ArrayList<>();
		Cursor c = AppRun.app().getContentResolver().query(MoviequizContentProvider.CONTENT_URI_QUOTATIONS,
				new String[] { "quotation" }, "movieId=?", new String[] { String.valueOf(movieId) }, "_id");
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		return list;
	}

	private static int enabled(int movieId) {
		Cursor c = AppRun.app().getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES,
				new String[] { "enabled" }, "_id=?", new String[] { String.valueOf(movieId) }, null);
		// -1 means no row, which is how the tests see that a movie was deleted.
		int enabled = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return enabled;
	}

	@Before
	public void setUp() throws Exception {
		MoviesTest.freshInstall();
	}

	@Test
	public void srtKeepsTheFirstTenValidLinesAndEnablesTheMovie() throws Exception {
		Init init = AppRun.start(true);
		// A quotation that movie 1 already has after start. It is placed in the subtitle below and
		// must not be kept again.
		String known = quotations(1).get(0);
		// 26 entries, of which only the ten expected lines are kept. A two-line entry becomes one
		// line joined by a space, a leading lowercase letter is capitalised, and the final line
		// falls after the tenth kept line.
		int id = store("9800001", "srt", srt(
				"The river keeps its secrets until spring.",
				"We go to a bar.",
				"When the bells ring across the valley,\nwe will already be far away.",
				"[thunder] Close every window in the house.",
				"and then we ran all the way home again.",
				"The <i>storm</i> is coming our way tonight.",
				"The HOUSE on the hill is empty again.",
				"Anna, Ben, Carl, Dora, Emil and Finn wait here.",
				"Ask Tom, Ida, Max or Lea for some help.",
				"Meet me at 10:30 near the old mill.",
				"Room 42 is on the left side of the hall.",
				"Translated by a very tired old person.",
				"Visit www.example.org for the whole story.",
				"Download the rest of this strange story.",
				"That was a really good joke :-) my friend.",
				"The media people were asking about you.",
				"Absolutely unbelievable nonsense, honestly!",
				"We should leave before the sun comes up",
				"I saw it all, too.",
				"This sentence goes on and on about the fields, the rivers, the hills and the sea.",
				known,
				"Did you really think I would not notice?",
				"Put the kettle on and sit down with me.",
				"Nobody ever comes back from the old quarry.",
				"Keep the lantern lit until I come home!",
				"One more line that would be the eleventh one."));
		// The asserts follow open directly, with no settle call.
		MoviesTest.open(init);
		assertEquals(Arrays.asList(
				"The river keeps its secrets until spring.",
				"When the bells ring across the valley, we will already be far away.",
				"And then we ran all the way home again.",
				"Ask Tom, Ida, Max or Lea for some help.",
				"Room 42 is on the left side of the hall.",
				"I saw it all, too.",
				"Did you really think I would not notice?",
				"Put the kettle on and sit down with me.",
				"Nobody ever comes back from the old quarry.",
				"Keep the lantern lit until I come home!"), quotations(id));
		assertEquals(1, enabled(id));
		// The subtitle file stays after a successful extraction.
		assertTrue(new File(AppRun.app().getFilesDir(), "9800001-en.srt").exists());
	}

	@Test
	public void subJoinsRowsAndTooFewLinesDeleteTheMovieAsCorrupt() throws Exception {
		Init init = AppRun.start(true);
		// SUB rows are {start}{end}text. A "|" splits a row into lines, which are joined with a
		// space, and "{y:i}" tags are dropped.
		int sub = store("9800002", "sub", "{100}{150}The ferry leaves when the fog is gone.\n"
				+ "{160}{200}{y:i}Nobody told me about the second key.\n"
				+ "{210}{260}Where did you hide the old map?|{y:i}It is not under the stairs.\n"
				+ "{270}{300}Go away.|Now.\n"
				+ "{310}{350}we painted the fence green last summer.\n"
				+ "{360}{400}Subtitles fixed for the late show crowd.\n"
				+ "{410}{450}The CAT sleeps on the warm stove.\n"
				+ "{460}{500}Your grandmother baked this bread for you.\n"
				+ "{510}{550}It was 1987 when the bridge fell down.\n"
				+ "{560}{600}Tell me a story about the lighthouse.\n"
				+ "{610}{650}Hold the rope and do not look down!\n"
				+ "{660}{700}Why is the garden gate open again?\n"
				+ "{710}{750}We will plant apples where the barn stood.\n"
				+ "{760}{800}The last train has already left the station.\n");
		// Only five entries, too few to give ten quotations.
		int corrupt = store("9800003", "srt", srt("Only three lines here are worth keeping.", "Hm.",
				"The rest is noise and nothing more.", "What?", "We tried our very best with this one."));
		MoviesTest.open(init);
		assertEquals(Arrays.asList(
				"The ferry leaves when the fog is gone.",
				"Nobody told me about the second key.",
				"Where did you hide the old map? It is not under the stairs.",
				"We painted the fence green last summer.",
				"Your grandmother baked this bread for you.",
				"Tell me a story about the lighthouse.",
				"Hold the rope and do not look down!",
				"Why is the garden gate open again?",
				"We will plant apples where the barn stood.",
				"The last train has already left the station."), quotations(sub));
		assertEquals(1, enabled(sub));

		// The corrupt movie's row, quotations and both files are gone. One type-4 event records
		// deleteReason=corrupt in its data.
		assertEquals(-1, enabled(corrupt));
		assertEquals(0, quotations(corrupt).size());
		assertFalse(new File(AppRun.app().getFilesDir(), "9800003-en.srt").exists());
		assertFalse(new File(AppRun.app().getFilesDir(), "9800003.jpg").exists());
		assertEquals(1, AppRun.count(MoviequizContentProvider.CONTENT_URI_EVENTS, "type=4 and data like ?", "%deleteReason=corrupt%"));
	}
}
