/*
 * Drives the worlds screen through the Play and AppRun helpers. One test pages through the worlds,
 * taps a locked and a time-mode level, and checks that the time-mode hint is shown only once. The
 * other stores stars for levels 1 to 14 of world A, wins level 15, and checks that world A is
 * finished and world B opened. Play.pass advances time after each action so that the delayed UI
 * work runs before the asserts.
 */
package com.dorsario.moviequiz.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.level.LevelActivity;
import com.dorsario.moviequiz.level.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WorldsTest {

	@Test
	public void pagesLettersTilesAndModeHintOnce() {
		Init init = AppRun.start(true);
		// Stars are stored for world 1 before the worlds screen opens, so its tiles show them.
		Play.stars(1, 2, 2);
		WorldsActivity worlds = Play.worlds(init).get();
		ViewPager pager = (ViewPager) worlds.findViewById(R.id.pgrWorlds);
		TextView letter = (TextView) worlds.findViewById(R.id.txtWorldLetter);
		// worlds A and B plus the promotion page
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("A", letter.getText().toString());
		// Jumps without smooth scrolling. The pass then lets the letter update.
		pager.setCurrentItem(1, false);
		Play.pass(500);
		assertEquals("B", letter.getText().toString());
		pager.setCurrentItem(2, false);
		Play.pass(500);
		assertNotNull(worlds.findViewById(R.id.lytAdPlaceholder));
		pager.setCurrentItem(0, false);
		Play.pass(500);
		assertEquals("A", letter.getText().toString());

		assertEquals(2, AppRun.app().getWorld(1).getLevel(1).stars);
		// level 4 is locked: it only shakes
		Play.tile(worlds.getWindow().getDecorView(), 1, 4).performClick();
		Play.pass(600);
		assertNull(AppRun.dialog());
		assertNull(shadowOf(worlds).getNextStartedActivity());

		// level 3 (time mode) shows its hint once, then opens
		Play.tile(worlds.getWindow().getDecorView(), 1, 3).performClick();
		Play.pass(600);
		assertEquals(worlds.getString(R.string.hint_message_gametype_time),
				shadowOf(AppRun.dialog()).getMessage().toString());
		AppRun.dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Play.pass(100);
		Intent level = shadowOf(worlds).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
		assertEquals(1, level.getIntExtra("worldName", 0));
		// Tile 3 starts levelNum 2, and stars stored for level 2 show up at getLevel(1), so these
		// helpers number levels one apart.
		assertEquals(2, level.getIntExtra("levelNum", 0));

		worlds.onBackPressed();
		// A new worlds screen on the same Init. The hint isn't shown again, and the level starts
		// at once.
		ActivityController<WorldsActivity> again = Play.worlds(init);
		Play.tile(again.get().getWindow().getDecorView(), 1, 3).performClick();
		Play.pass(600);
		assertNull(AppRun.dialog());
		assertEquals(LevelActivity.class.getName(),
				shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void finishingA15FinishesTheWorldAndOpensWorldB() {
		Init init = AppRun.start(true);
		// Levels 1 to 14 get one star each, which opens level 15.
		for (int number = 1; number <= 14; number++)
			Play.stars(1, number, 1);
		ActivityController<WorldsActivity> worlds = Play.worlds(init);
		LevelActivity level = Play.<LevelActivity>open(worlds, 1, 15).get();
		// Robolectric holds frame callbacks while the ten rounds are answered and released, then
		// frames run again before going back.
		ShadowChoreographer.setPaused(true);
		Play.begin(level);
		for (int round = 1; round <= 10; round++) {
			Play.answer(level, true);
			Play.next(level);
		}
		Play.pass(2000);
		assertEquals(level.getString(R.string.level_won), Play.text(level, R.id.txtResult));
		ShadowChoreographer.setPaused(false);
		level.onBackPressed();
		Play.back(worlds, level, level.getIntent());

		assertEquals(1, Settings.getInstance(init).getFinishedWorlds());
		assertEquals(1, AppRun.app().getWorld(2).getLevel(0).activated);
		// Achievement 7 reads -1 after world A is finished.
		assertEquals(-1, Achievements.getInstance(init).getProgress(7));
		// the worlds screen starts anew and moves on to world B
		WorldsActivity next = AppRun.<WorldsActivity>next(worlds.get()).get();
		assertTrue(worlds.get().isFinishing());
		Play.pass(2000);
		assertEquals(1, ((ViewPager) next.findViewById(R.id.pgrWorlds)).getCurrentItem());
		assertEquals("B", Play.text(next, R.id.txtWorldLetter));
	}
}
