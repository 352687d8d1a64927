/*
 * Plays level screens from the worlds screen through to their results. The tests cover scores,
 * stars, coins and the highscore row, the time bar and pausing in time levels, and hardcore levels
 * ending on one wrong answer. They also cover the quit dialog, the share texts, the IMDb dialog,
 * the offline alert, and a tap that comes before the next round has loaded. Each test opens a
 * level with Play.open, starts it with Play.begin and hands the result back with Play.back. The
 * column helper reads a single value from the level-data or level-score table to check what was
 * stored.
 */
package com.dorsario.moviequiz.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.nineoldandroids.view.ViewHelper;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.world.WorldsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	@Test
	public void playLevelA1ToSummaryThenBeatIt() {
		ActivityController<WorldsActivity> worlds = Play.worlds(AppRun.start(true));
		LevelActivity level = Play.<LevelActivity>open(worlds, 1, 1).get();
		// The description's last part gives the round count, 5 for level A1.
		assertTrue(Play.text(level, R.id.txtDescription).endsWith(
				String.format(level.getString(R.string.level_description_rounds), 5)));
		Play.begin(level);
		for (int round = 1; round <= 5; round++) {
			assertEquals(String.format(level.getString(R.string.game_round_x_of_y), round, 5), Play.text(level, R.id.txtProgress));
			GuessDataobject guess = level.currentGuess;
			// The set holds four entries only if all four button texts differ, and one of them
			// must be the answer's title.
			Set<String> answers = new HashSet<>();
			for (int i = 0; i < 4; i++)
				answers.add(Play.button(guess, i).getText().toString());
			assertEquals(4, answers.size());
			assertTrue(answers.contains(guess.getMovie().name));
			// Only round 3 is answered wrong, which gives 4 of 5 right.
			Play.answer(level, round != 3);
			assertEquals(guess.getMovie().name, Play.text(level, R.id.txtSolutionMovieName));
			assertEquals(String.valueOf(guess.getMovie().year), Play.text(level, R.id.txtSolutionMovieYear));
			if (round == 1) {
				((RatingBar) level.findViewById(R.id.rtbSolutionQuotation)).setRating(4);
				Play.pass(100);
				assertEquals(4, column("rating", "question=?", guess.getQuotation().text));
			}
			Play.next(level);
		}
		// 4 of 5 right: 800 points, two stars (601..800)
		Play.pass(3000);
		assertEquals(level.getString(R.string.level_won), Play.text(level, R.id.txtResult));
		assertEquals(String.format(level.getString(R.string.level_score), 800), Play.text(level, R.id.txtScore));
		assertEquals(2, column("stars", "world=1 AND number=1", null));
		assertEquals(22, AppRun.app().getCoins());
		// The shared summary names the score and the level, followed by the common share suffix.
		assertEquals(String.format(level.getString(R.string.level_share_summary), 800, "Level A1")
				+ level.getString(R.string.share_suffix), Play.share(level));
		level.viewChanger.performClick();
		Play.back(worlds, level, level.getIntent());
		assertEquals(1, AppRun.app().getWorld(1).getLevel(1).activated);
		// The balance is checked again after the worlds screen handles the level's result, and it
		// has grown from 22 to 25.
		assertEquals(25, AppRun.app().getCoins());

		// a better result updates the highscore row
		level = Play.<LevelActivity>open(worlds, 1, 1).get();
		Play.begin(level);
		for (int round = 1; round <= 5; round++) {
			Play.answer(level, true);
			Play.next(level);
		}
		Play.pass(3000);
		// Five right answers score 1000 for three stars. The count below shows that the existing
		// score row was updated rather than a second row added.
		assertEquals(1000, column("highscore", "world=1 AND number=1", null));
		assertEquals(3, column("stars", "world=1 AND number=1", null));
		assertEquals(1, AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELSCORE, "world=1 AND number=1"));
	}

	@Test
	public void timeModeScalesPausesAndRunsOutHardcoreEndsOnWrongAnswer() {
		// Stars for levels 1-2 and 1-3 are stored first, ahead of opening levels 1-3 and 1-4.
		Play.stars(1, 2, 1);
		Play.stars(1, 3, 1);
		ActivityController<WorldsActivity> worlds = Play.worlds(AppRun.start(true));
		ActivityController<LevelActivity> control = Play.open(worlds, 1, 3);
		LevelActivity level = control.get();
		// frames come with the clock only, so the time bar runs in device time
		ShadowChoreographer.setPaused(true);
		Play.begin(level);
		View bar = level.findViewById(R.id.imgTimeLeft);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Play.pass(2000);
		float left = ViewHelper.getScaleY(bar);
		assertTrue(left > 0 && left < 1);
		Play.answer(level, true);
		// Example: if the bar stands at 0.6, the score is (int) (200 * 1.6 / 2) = 160. A score
		// under 200 shows that the elapsed time cost points.
		assertEquals((int) (200 * (1 + ViewHelper.getScaleY(bar)) / 2), level.currentGuess.getQuotation().score);
		assertTrue(level.currentGuess.getQuotation().score < 200);
		Play.next(level);

		// focus lost pauses the round, a tap resumes it
		Play.pass(2000);
		// Losing window focus pauses the round: the pause text shows and the answers hide.
		control.windowFocusChanged(false);
		Play.pass(10);
		assertEquals(View.VISIBLE, level.findViewById(R.id.txtPause).getVisibility());
		assertEquals(View.INVISIBLE, level.findViewById(R.id.linGuess).getVisibility());
		float paused = ViewHelper.getScaleY(bar);
		Play.pass(5000);
		// Five seconds later the bar has not moved beyond a 0.001 tolerance, and it stays below
		// full.
		assertEquals(paused, ViewHelper.getScaleY(bar), 0.001f);
		assertTrue(paused < 1);
		level.viewChanger.performClick();
		assertEquals(View.INVISIBLE, level.findViewById(R.id.txtPause).getVisibility());
		assertEquals(View.VISIBLE, level.findViewById(R.id.linGuess).getVisibility());

		// the time runs out: a wrong answer
		GuessDataobject guess = level.currentGuess;
		// Waits until the guess reports that its time ran out, with 30000 as the limit. The pass
		// then lets the solution view come up.
		Device.settle(guess::didTimeRunOut, 30000);
		Play.pass(1200);
		assertTrue(guess.didTimeRunOut());
		assertEquals(level.currentGuess.getMovie().name, Play.text(level, R.id.txtSolutionMovieName));
		assertFalse(level.currentGuess.getQuotation().correct);

		level.onBackPressed();
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.pass(100);
		Play.back(worlds, level, level.getIntent());

		level = Play.<LevelActivity>open(worlds, 1, 4).get();
		Play.begin(level);
		// In hardcore level 1-4 a single wrong answer ends the level as lost while the progress
		// still reads round 1 of 5.
		Play.answer(level, false);
		Play.next(level);
		assertEquals(level.getString(R.string.level_lost), Play.text(level, R.id.txtResult));
		assertEquals(String.format(level.getString(R.string.game_round_x_of_y), 1, 5), Play.text(level, R.id.txtProgress));
		// a lost level unlocks nothing
		level.viewChanger.performClick();
		Play.back(worlds, level, level.getIntent());
		// Level 4 stays unactivated after the lost result has gone back to the worlds screen.
		assertEquals(0, AppRun.app().getWorld(1).getLevel(4).activated);
	}

	@Test
	public void quitDialogShareTextsImdbDialogAndOfflineAlert() {
		Init init = AppRun.start(false);
		Settings.getInstance(init).edit().putInt("finishedWorlds", 1).commit();
		ActivityController<WorldsActivity> worlds = Play.worlds(init);
		LevelActivity level = Play.<LevelActivity>open(worlds, 1, 1).get();
		String suffix = level.getString(R.string.share_suffix);
		// Before the first round the share text is only the suffix. It gains the quotation during
		// a round, and the movie in parentheses after an answer.
		assertEquals(suffix, Play.share(level));
		Play.begin(level);
		String quotation = level.currentGuess.getQuotation().text;
		assertEquals(quotation + suffix, Play.share(level));
		level.onBackPressed();
		assertEquals(level.getString(R.string.game_quit_message), shadowOf(AppRun.dialog()).getMessage().toString());
		// The negative button of the quit dialog keeps the level running.
		AppRun.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Play.pass(100);
		assertFalse(level.isFinishing());

		Play.answer(level, true);
		assertEquals(quotation + " (" + Play.movie(level) + ")" + suffix, Play.share(level));
		level.findViewById(R.id.imgSolutionMoviePicture).performClick();
		assertEquals(level.getString(R.string.game_showimdb_message), shadowOf(AppRun.dialog()).getMessage().toString());
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.pass(100);
		Intent imdb = shadowOf(level).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, imdb.getAction());
		// The IMDb intent opens the mobile title page built from the guess's IMDb id.
		assertEquals("http://m.imdb.com/title/tt" + level.currentGuess.getImdbId() + "/", imdb.getDataString());

		Play.next(level);
		level.onBackPressed();
		// Confirming quit finishes the level with RESULT_OK.
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.pass(100);
		assertTrue(level.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
		Play.back(worlds, level, level.getIntent());

		// offline, level B1 has no level data and there are no movies
		level = Play.<LevelActivity>open(worlds, 2, 1).get();
		// Level B1 shows the offline message, and its negative button closes the level.
		assertEquals(level.getString(R.string.level_offline_message), shadowOf(AppRun.dialog()).getMessage().toString());
		AppRun.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Play.pass(100);
		assertTrue(level.isFinishing());
	}

	@Test
	public void tapOnSolutionBeforeNextRoundLoadedStillMovesOn() {
		ActivityController<WorldsActivity> worlds = Play.worlds(AppRun.start(true));
		LevelActivity level = Play.<LevelActivity>open(worlds, 1, 1).get();
		Play.begin(level);
		// the next round loads slowly
		CountDownLatch loading = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// The answer is clicked directly, and only the main looper is idled, without Play.pass's
		// settle step.
		Play.button(level.currentGuess, level.currentGuess.getCorrectButton()).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(2, level.currentView);
		// A tap while the next round is still blocked leaves the solution view (2) showing.
		tap(level.viewChanger);
		assertEquals(2, level.currentView);
		loading.countDown();
		Device.settle();
		// Once the queued work has run, the same tap moves on to the question view for round 2 of
		// 5.
		tap(level.viewChanger);
		assertEquals(1, level.currentView);
		assertEquals(String.format(level.getString(R.string.game_round_x_of_y), 2, 5), Play.text(level, R.id.txtProgress));
	}

	/** A finger tap on the edge of a view, as the touch screen delivers it. */
	private static void tap(View view) {
		// The down and up events share one down time and are 50 ms apart at point (2, 2). They go
		// through dispatchTouchEvent, so the view's touch handling runs instead of performClick.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static int column(String column, String where, String arg) {
		// A where clause starting with "question" picks the level-data table. Any other clause
		// picks the level-score table.
		boolean levelRow = where.startsWith("question");
		Cursor c = AppRun.app().getContentResolver().query(levelRow ? MoviequizContentProvider.CONTENT_URI_LEVELDATA
				: MoviequizContentProvider.CONTENT_URI_LEVELSCORE, new String[] {column}, where,
				arg == null ? null : new String[] {arg}, null);
		// The assertion fails the test if no row matches. Only the first matching row's value is
		// returned, and the cursor is closed before returning.
		assertTrue(c.moveToFirst());
		int value = c.getInt(0);
		c.close();
		return value;
	}

}
