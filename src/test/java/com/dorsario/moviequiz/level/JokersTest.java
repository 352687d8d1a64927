/*
 * Drives the level screen's jokers and checks what each one does and what it costs in coins. The
 * coin balance carries through the whole first test. It starts from 80 added coins and a hint
 * joker bought in CoinsActivity, then drops by ten for each joker used. It ends at zero in a
 * custom game, where the coin jokers turn disabled. The second test checks that second chance lets
 * a hardcore level go on after one wrong answer. Both tests build on Play's helpers: stars,
 * worlds, open, begin, answer, pass and back.
 */
package com.dorsario.moviequiz.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.customgame.GamePreferences;
import com.dorsario.moviequiz.world.WorldsActivity;
import com.nineoldandroids.view.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class JokersTest {

	@Test
	public void jokersCostTenCoinsAndAreOffBelowTen() {
		Settings.getInstance(AppRun.app()).edit().putBoolean("hintGametypeAddmovies", true).commit();
		Init init = AppRun.start(true);
		AppRun.app().addCoins(80);
		init.findViewById(R.id.lytJokerhint).performClick();
		CoinsActivity coins = AppRun.<CoinsActivity>next(init).get();
		coins.findViewById(R.id.btnHintJoker).performClick();
		// The hint joker bought here leaves 50 coins, and that is the balance the level jokers
		// below spend from.
		assertEquals(50, AppRun.app().getCoins());
		coins.finish();

		// a time level with level data: no skip
		Play.stars(1, 2, 1);
		ActivityController<WorldsActivity> worlds = Play.worlds(init);
		LevelActivity level = Play.<LevelActivity>open(worlds, 1, 3).get();
		// With frames paused, the time bar and the fade animations move only when Play.pass idles
		// the main looper's clock.
		ShadowChoreographer.setPaused(true);
		Play.begin(level);
		assertEquals(View.GONE, level.imgJokerSkip.getVisibility());
		assertEquals(View.VISIBLE, level.imgJokerMoretime.getVisibility());
		assertEquals(View.VISIBLE, level.imgJokerHint.getVisibility());
		GuessDataobject guess = level.currentGuess;
		// The right index is read before any joker runs, so the checks below can tell it apart
		// from the faded buttons.
		int right = guess.getCorrectButton();

		level.imgJokerFiftyfifty.performClick();
		Play.pass(500);
		// Fifty-fifty fades buttons to alpha 0 rather than removing them, so the count is taken
		// over all four buttons.
		int hidden = 0;
		for (int i = 0; i < 4; i++)
			if (ViewHelper.getAlpha(Play.button(guess, i)) == 0)
				hidden++;
		assertEquals(2, hidden);
		assertEquals(1f, ViewHelper.getAlpha(Play.button(guess, right)), 0f);
		assertFalse(level.imgJokerFiftyfifty.isEnabled());
		// 50 minus ten for fifty-fifty leaves 40.
		assertEquals(40, AppRun.app().getCoins());

		// The bar is caught mid-run, strictly between empty and full, so a frozen value can be
		// told apart from either end.
		float bar = ViewHelper.getScaleY(level.imgTimeLeft);
		assertTrue(bar > 0 && bar < 1);
		level.imgJokerMoretime.performClick();
		Play.pass(3000);
		// After more time, three seconds pass and the bar's scale is exactly unchanged, with zero
		// tolerance.
		assertEquals(bar, ViewHelper.getScaleY(level.imgTimeLeft), 0f);

		level.imgJokerHint.performClick();
		Play.pass(100);
		assertEquals(View.VISIBLE, level.lytGuessPicture.getVisibility());
		assertNotNull(((ImageView) level.findViewById(R.id.imgHint)).getDrawable());

		level.imgJokerSecondchance.performClick();
		// More time, hint and second chance cost ten each, so 40 falls to 10.
		assertEquals(10, AppRun.app().getCoins());
		Button wrong = null;
		// After fifty-fifty, exactly one wrong button stays at alpha 1, so this loop finds it and
		// wrong is not null when clicked.
		for (int i = 0; i < 4; i++)
			if (i != right && ViewHelper.getAlpha(Play.button(guess, i)) == 1)
				wrong = Play.button(guess, i);
		wrong.performClick();
		Play.pass(1200);
		// Because second chance was armed, the wrong answer keeps the question view (1) instead of
		// moving on to the solution view (2).
		assertEquals(1, level.currentView);
		Play.answer(level, true);
		assertTrue(guess.getQuotation().correct);
		// a right answer scores from the time left: 1000 / 5 rounds, scaled by (1 + bar) / 2
		assertEquals((int) (200 * ((1 + bar) / 2)), guess.getQuotation().score);
		assertEquals(2, level.currentView);
		level.onBackPressed();
		AppRun.dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The choreographer is resumed before Play.back, whose three-second pass needs normal
		// frames on the worlds screen.
		ShadowChoreographer.setPaused(false);
		Play.back(worlds, level, level.getIntent());

		// a custom game: skip, but no hint
		init.findViewById(R.id.btnStartCustomGame).performClick();
		GamePreferences prefs = AppRun.<GamePreferences>next(init).get();
		Play.button(prefs, R.string.customgame_preferences_start).performClick();
		level = AppRun.<LevelActivity>next(prefs).get();
		Play.begin(level);
		assertEquals(View.GONE, level.lytJokerhint.getVisibility());
		assertEquals(View.GONE, level.imgJokerMoretime.getVisibility());
		guess = level.currentGuess;
		level.imgJokerSkip.performClick();
		Play.pass(500);
		// Skip swaps in a new guess but leaves the progress at round 1 of 10, so a skipped
		// question does not count as a round.
		assertNotEquals(guess, level.currentGuess);
		assertEquals(String.format(level.getString(R.string.game_round_x_of_y), 1, 10), Play.text(level, R.id.txtProgress));
		// Skip takes the last ten coins. With a zero balance, the two coin jokers below are
		// disabled.
		assertEquals(0, AppRun.app().getCoins());
		assertFalse(level.imgJokerFiftyfifty.isEnabled());
		assertFalse(level.imgJokerSecondchance.isEnabled());
	}

	@Test
	public void secondChanceForgivesAWrongAnswerInAHardcoreLevel() {
		// Stars for levels 1-2 and 1-3 are stored before the worlds screen loads, ahead of opening
		// hardcore level 1-4.
		Play.stars(1, 2, 1);
		Play.stars(1, 3, 1);
		ActivityController<WorldsActivity> worlds = Play.worlds(AppRun.start(true));
		LevelActivity level = Play.<LevelActivity>open(worlds, 1, 4).get();
		Play.begin(level);
		level.imgJokerSecondchance.performClick();
		Play.answer(level, false);
		assertEquals(1, level.currentView);
		Play.answer(level, true);
		Play.next(level);
		// Back on the question view for round 2 of 5 shows that the wrong answer did not end the
		// hardcore level.
		assertEquals(1, level.currentView);
		assertEquals(String.format(level.getString(R.string.game_round_x_of_y), 2, 5), Play.text(level, R.id.txtProgress));
	}
}
