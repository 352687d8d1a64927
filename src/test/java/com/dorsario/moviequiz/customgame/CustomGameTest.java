/*
 * Checks the custom game. GamePreferences works out the reachable stars from the rounds and modes.
 * A 30-round game must use only enabled movies, put the right answer on each of the four buttons
 * and pay the stars as coins. The hint flag for adding movies is stored as given before each test.
 */
package com.dorsario.moviequiz.customgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.SeekBar;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.level.LevelActivity;
import com.dorsario.moviequiz.level.Play;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CustomGameTest {

	@Before
	public void addMoviesHintGiven() {
		Settings.getInstance(AppRun.app()).edit().putBoolean("hintGametypeAddmovies", true).commit();
	}

	@Test
	public void customGamePlaysThePlayersMoviesAndPaysAStarACoin() {
		Init init = AppRun.start(true);
		init.findViewById(R.id.btnStartCustomGame).performClick();
		GamePreferences prefs = AppRun.<GamePreferences>next(init).get();
		((SeekBar) prefs.findViewById(R.id.skbGamerounds)).setProgress(25);
		// Seek bar progress 25 shows 30 rounds and 6 reachable stars; time mode raises that to 12,
		// and time with hardcore to 18.
		assertEquals("30", Play.text(prefs, R.id.txtGamerounds));
		assertEquals(stars(prefs, 6), Play.text(prefs, R.id.txtMaxStars));
		prefs.findViewById(R.id.chkTime).performClick();
		assertEquals(stars(prefs, 12), Play.text(prefs, R.id.txtMaxStars));
		prefs.findViewById(R.id.chkHardcore).performClick();
		assertEquals(stars(prefs, 18), Play.text(prefs, R.id.txtMaxStars));
		// Clicking both boxes again turns both modes off, so the game starts plain.
		prefs.findViewById(R.id.chkTime).performClick();
		prefs.findViewById(R.id.chkHardcore).performClick();
		Play.button(prefs, R.string.customgame_preferences_start).performClick();
		assertTrue(prefs.isFinishing());
		LevelActivity level = AppRun.<LevelActivity>next(prefs).get();

		Set<String> movies = new HashSet<>();
		// The names of all enabled movies; every round must show one of them.
		Cursor c = prefs.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES,
				new String[] {"moviename"}, "enabled=1", null, null);
		while (c.moveToNext())
			movies.add(c.getString(0));
		c.close();
		Play.begin(level);
		Set<Integer> rightButtons = new HashSet<>();
		// Answers all 30 rounds correctly and notes which button held the right answer each time.
		for (int round = 1; round <= 30; round++) {
			assertTrue(movies.contains(Play.movie(level)));
			rightButtons.add(Play.guess(level).getCorrectButton());
			Play.answer(level, true);
			Play.next(level);
		}
		// the right answer lands on each of the four buttons
		assertEquals(4, rightButtons.size());
		// Lets 2000 ms pass so the result is shown.
		Play.pass(2000);
		assertEquals("x6", Play.text(level, R.id.txtStar));
		assertEquals(level.getString(R.string.level_customgame_won), Play.text(level, R.id.txtResult));
		// The 6 stars are paid as 6 coins on top of the 20 starting coins.
		assertEquals(26, AppRun.app().getCoins());
	}

	@Test
	public void customGameNeedsFourEnabledMovies() {
		// After start(false), tapping the custom game shows the failure toast and starts no
		// activity.
		Init init = AppRun.start(false);
		init.findViewById(R.id.btnStartCustomGame).performClick();
		assertTrue(ShadowToast.showedToast(init.getString(R.string.init_start_cutomgame_fail)));
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	private static String stars(GamePreferences prefs, int stars) {
		// Fills the star count into the format string of customgame_preferences_reachablestars.
		return String.format(prefs.getString(R.string.customgame_preferences_reachablestars), stars);
	}
}
