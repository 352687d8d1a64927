/*
 * Checks achievements from the player's side. Buying extras on the coins screen unlocks or
 * advances them with a toast, and the achievements screen shows the unlocked count, the percent
 * bar and each cell's progress. Stepped achievements must unlock exactly once. The helpers read
 * the UI directly: toastTitle takes the name from the custom toast view, name looks it up by id in
 * AchievementsName, and progress renders one grid cell through the adapter.
 */
package com.dorsario.moviequiz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.billing.CoinsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	/** The achievement name on the latest toast, or null. */
	private static String toastTitle() {
		// Gives null when no toast was shown, when it has no custom view, or when that view has no
		// txtTitle, so a plain text toast counts as no achievement toast.
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		return view == null || view.findViewById(R.id.txtTitle) == null ? null
				: ((TextView) view.findViewById(R.id.txtTitle)).getText().toString();
	}

	private static String name(Activity activity, int id) {
		// Achievement ids double as indexes into the AchievementsName array.
		return activity.getResources().getStringArray(R.array.AchievementsName)[id];
	}

	/** The progress text of one cell of the achievements grid. */
	private static String progress(AchievementsActivity screen, int id) {
		GridView grid = (GridView) screen.findViewById(R.id.grdAchievements);
		// The cell is built fresh by the adapter instead of read from a laid-out child, so cells
		// outside the visible grid can be checked too.
		View cell = grid.getAdapter().getView(id, null, grid);
		return ((TextView) cell.findViewById(R.id.txtProgress)).getText().toString();
	}

	/**
	 * The fixed 360 by 640 dp screen keeps the grid layout checked at the end repeatable.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void purchasesUnlockAndIncrementAndTheScreenShowsThem() {
		Init init = AppRun.start(true);
		init.findViewById(R.id.lytJokerhint).performClick();
		CoinsActivity coins = AppRun.<CoinsActivity>next(init).get();
		AppRun.app().addCoins(130);
		coins.findViewById(R.id.btnHintJoker).performClick();
		// Buying the hint joker unlocks its achievement at once, with its name on the toast.
		assertEquals(name(coins, Achievements.ACHIEVEMENT_UNLOCK_HINT), toastTitle());
		// Buying a world unlock advances ACHIEVEMENT_UNLOCK_STAGES, which shows 5% below.
		coins.findViewById(R.id.btnUnlockWorld).performClick();
		coins.finish();

		init.findViewById(R.id.btnAchievements).performClick();
		AchievementsActivity screen = AppRun.<AchievementsActivity>next(init).get();
		// hint joker and 150 coins of 27: 7 %, one dp each
		assertEquals(screen.getString(R.string.achievements_unlocked_count, 2, 27),
				((TextView) screen.findViewById(R.id.txtUnlockedCount)).getText().toString());
		assertEquals("7%", ((TextView) screen.findViewById(R.id.txtUnlockedPercent)).getText().toString());
		assertEquals((int) (7 * App.DISPLAY_DENSITY), screen.findViewById(R.id.viwUnlockedPercent).getLayoutParams().width);
		// Achievements that unlock in one go show no progress text; stepped ones show a
		// percentage, and ACHIEVEMENT_STARS_100 is still at 0%.
		assertEquals("", progress(screen, Achievements.ACHIEVEMENT_UNLOCK_HINT));
		assertEquals("", progress(screen, Achievements.ACHIEVEMENT_REFERAL));
		assertEquals("5%", progress(screen, Achievements.ACHIEVEMENT_UNLOCK_STAGES));
		assertEquals("0%", progress(screen, Achievements.ACHIEVEMENT_STARS_100));
		// a grid row is as high as its last cell: one cell a row, so a longer description pushes the next ones down
		GridView grid = (GridView) screen.findViewById(R.id.grdAchievements);
		for (int i = 1; i < grid.getChildCount(); i++) {
			assertTrue(grid.getChildAt(i).getTop() >= grid.getChildAt(i - 1).getBottom());
		}
	}

	@Test
	public void stepsAddUpAndUnlockOnceWithOneToast() {
		Init init = AppRun.start(true);
		Achievements achievements = Achievements.getInstance(init);
		// Five steps show 71%, so the goal is 7 steps: 5 * 100 / 7 = 71, and no toast yet.
		achievements.increment(init, Achievements.ACHIEVEMENT_JAMES_BOND, 5);
		assertNull(toastTitle());
		init.findViewById(R.id.btnAchievements).performClick();
		assertEquals("71%", progress(AppRun.<AchievementsActivity>next(init).get(), Achievements.ACHIEVEMENT_JAMES_BOND));

		// 5 + 3 = 8 steps reach the goal of 7, so the achievement unlocks with its toast.
		achievements.increment(init, Achievements.ACHIEVEMENT_JAMES_BOND, 3);
		assertEquals(name(init, Achievements.ACHIEVEMENT_JAMES_BOND), toastTitle());
		assertEquals(Achievements.STATE_UNLOCKED, achievements.getProgress(Achievements.ACHIEVEMENT_JAMES_BOND));
		// Clears the toasts so any further unlock toast would be seen.
		ShadowToast.reset();
		// A further step and a direct unlock after the unlock must show no toast and keep
		// STATE_UNLOCKED.
		achievements.increment(init, Achievements.ACHIEVEMENT_JAMES_BOND, 1);
		achievements.unlock(init, Achievements.ACHIEVEMENT_JAMES_BOND);
		assertNull(toastTitle());
		assertEquals(Achievements.STATE_UNLOCKED, achievements.getProgress(Achievements.ACHIEVEMENT_JAMES_BOND));
	}
}
