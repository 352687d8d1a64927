/*
 * Checks what the app does when it starts over data left by an older install. For each version it
 * checks which update dialogs appear, which achievements are rebuilt from stored scores and
 * settings, and that the old level data and cached picture are replaced. olderInstall writes the
 * old state through Settings and the content provider before AppRun.launch starts the app.
 * dialogs() then reads the titles of the shown dialogs, leaving out the terms dialog. After each
 * update the stored app version is 48; a fresh install stores it without dialogs and without the
 * update achievement.
 */
package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;

import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final Uri SCORES = MoviequizContentProvider.CONTENT_URI_LEVELSCORE;
	private static final Uri LEVELS = MoviequizContentProvider.CONTENT_URI_LEVELDATA;

	@Test
	public void updateFromVersion20MigratesWithReferalAndNewLevelsDialogs() throws IOException {
		// Scores give 3+2+1+2+0 = 8 stars in total, two levels with exactly 2 stars (world 2 and
		// world 3 level 4), and level 15 starred in worlds 1 to 3 but not 4.
		File cached = olderInstall(20);
		Settings.getInstance(AppRun.app()).edit().putInt("unlockedLevels", 4).putBoolean("hintJoker", true).commit();
		AppRun.insert(SCORES, "world", 1, "number", 15, "stars", 3);
		AppRun.insert(SCORES, "world", 2, "number", 15, "stars", 2);
		AppRun.insert(SCORES, "world", 3, "number", 15, "stars", 1);
		AppRun.insert(SCORES, "world", 3, "number", 4, "stars", 2);
		AppRun.insert(SCORES, "world", 4, "number", 15, "stars", 0);
		// Launched with 80 as its second argument, the value the event tests use for a start that
		// sends.
		Init init = AppRun.launch(true, 80);

		// Version 20 gets the referral dialog first, then the new-levels dialog, in this order.
		assertEquals(List.of(title(R.string.update_dialog_referal_title), title(R.string.update_dialog_new_levels_title)), dialogs());
		Settings settings = Settings.getInstance(init);
		assertEquals(48, settings.getLastAppversion());
		// The three worlds whose level 15 has at least one star; world 4 has 0 stars there.
		assertEquals(3, settings.getFinishedWorlds());
		// The cached picture is deleted and cacheHot goes from 7 back to 0.
		assertFalse(cached.exists());
		assertEquals(0, settings.getCacheHot());
		// The old row with number 99 is gone and world 1 is reloaded with 88 questions.
		assertEquals(0, AppRun.count(LEVELS, "number=99"));
		assertEquals(88, AppRun.count(LEVELS, "world=1"));
		assertTrue(AppRun.count(LEVELS, "world=2") > 0);
		Achievements achievements = Achievements.getInstance(init);
		// Both star achievements take the 8 stars counted from the scores above.
		assertEquals(8, achievements.getProgress(Achievements.ACHIEVEMENT_STARS_100));
		assertEquals(8, achievements.getProgress(Achievements.ACHIEVEMENT_STARS_300));
		// The two levels with exactly 2 stars; the ones with 1 or 3 stars don't count.
		assertEquals(2, achievements.getProgress(Achievements.ACHIEVEMENT_2_STARS_20));
		assertEquals(2, achievements.getProgress(Achievements.ACHIEVEMENT_UNLOCK_STAGES));
		assertEquals(Achievements.STATE_UNLOCKED, achievements.getProgress(Achievements.ACHIEVEMENT_UNLOCK_HINT));
		assertEquals(Achievements.STATE_UNLOCKED, achievements.getProgress(Achievements.ACHIEVEMENT_STAGE_B));
		assertEquals(0, achievements.getProgress(Achievements.ACHIEVEMENT_STAGE_E));
		assertEquals(Achievements.STATE_UNLOCKED, achievements.getProgress(Achievements.ACHIEVEMENT_APP_UPDATE));

		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button of the first dialog, the referral one, opens CoinsActivity.
		assertEquals(CoinsActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateFromVersion30RebuildsStageAchievementsWithNewLevelsDialogOnly() throws IOException {
		olderInstall(30);
		// Only finishedWorlds is stored; the stage achievements A, B, E and F must be rebuilt from
		// it, while M stays at 0.
		Settings.getInstance(AppRun.app()).edit().putInt("finishedWorlds", 6).commit();
		Init init = AppRun.launch(true, 80);
		assertEquals(List.of(title(R.string.update_dialog_new_levels_title)), dialogs());
		Achievements achievements = Achievements.getInstance(init);
		for (int stage : new int[] {Achievements.ACHIEVEMENT_STAGE_A, Achievements.ACHIEVEMENT_STAGE_B,
				Achievements.ACHIEVEMENT_STAGE_E, Achievements.ACHIEVEMENT_STAGE_F}) {
			assertEquals(Achievements.STATE_UNLOCKED, achievements.getProgress(stage));
		}
		assertEquals(0, achievements.getProgress(Achievements.ACHIEVEMENT_STAGE_M));
	}

	@Test
	public void updateFromVersion31CountsTheTwoStarLevels() throws IOException {
		olderInstall(31);
		// Two 2-star levels and one 3-star level give a progress of 2, so only exact 2-star levels
		// count.
		AppRun.insert(SCORES, "world", 1, "number", 1, "stars", 2);
		AppRun.insert(SCORES, "world", 1, "number", 2, "stars", 2);
		AppRun.insert(SCORES, "world", 1, "number", 3, "stars", 3);
		Init init = AppRun.launch(true, 80);
		assertEquals(2, Achievements.getInstance(init).getProgress(Achievements.ACHIEVEMENT_2_STARS_20));
	}

	@Test
	public void updateFromVersion45HasNoDialogsButReloadsLevels() throws IOException {
		olderInstall(45);
		Init init = AppRun.launch(true, 80);
		// Version 45 shows no update dialog but still replaces the level data.
		assertEquals(List.of(), dialogs());
		assertEquals(0, AppRun.count(LEVELS, "number=99"));
		assertEquals(88, AppRun.count(LEVELS, "world=1"));
		assertEquals(48, Settings.getInstance(init).getLastAppversion());
	}

	@Test
	public void freshInstallOnlyStoresItsVersion() {
		Init init = AppRun.start(true);
		assertEquals(List.of(), dialogs());
		assertEquals(48, Settings.getInstance(init).getLastAppversion());
		// The update achievement stays at 0 when there was no earlier version.
		assertEquals(0, Achievements.getInstance(init).getProgress(Achievements.ACHIEVEMENT_APP_UPDATE));
	}

	/** Stored state of an older install: its version, accepted terms, world A loaded, a cached picture. */
	private static File olderInstall(int version) throws IOException {
		App app = AppRun.app();
		Settings.getInstance(app).edit().putInt("lastAppversion", version).putBoolean("tosAccepted", true)
				.putBoolean("oneTimeDownlaods", true).putLong("cacheHot", 7).commit();
		// Row number 99 marks the old level data, which the update must remove.
		AppRun.insert(LEVELS, "world", 1, "number", 99, "modeAddmovies", 0, "modeTime", 0, "modeHardcore", 0,
				"typeQuestion", 1, "typeAnswer", 1, "rounds", 5, "genre", 0, "question", "old");
		// The returned file lets the caller check that the update deleted it.
		File cached = new File(app.getCacheDir(), "4711");
		assertTrue(cached.createNewFile());
		return cached;
	}

	private static String title(int id) {
		return AppRun.app().getString(id);
	}

	/** Titles of the update dialogs shown so far. */
	private static List<String> dialogs() {
		List<String> titles = new ArrayList<>();
		// Every dialog shown so far is cast to AlertDialog for its title; the terms dialog is left
		// out because it is not an update dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			String title = String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
			if (!title.equals(title(R.string.tos_title))) {
				titles.add(title);
			}
		}
		return titles;
	}
}
