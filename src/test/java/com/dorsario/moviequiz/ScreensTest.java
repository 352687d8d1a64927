package com.dorsario.moviequiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

import com.dorsario.moviequiz.account.AchievementsActivity;
import com.dorsario.moviequiz.account.HighscoreActivity;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.billing.ReferaluseActivity;
import com.dorsario.moviequiz.customgame.GamePreferences;
import com.dorsario.moviequiz.level.LevelActivity;
import com.dorsario.moviequiz.movie.MovieActivity;
import com.dorsario.moviequiz.movie.MovieSearch;
import com.dorsario.moviequiz.world.WorldsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenInflatesAfterInit() {
		AppRun.start(true);
		Class<?>[] screens = { WorldsActivity.class, MovieActivity.class, GamePreferences.class,
				AchievementsActivity.class, HighscoreActivity.class, PreferencesActivity.class,
				InstructionsActivity.class, Credits.class, CoinsActivity.class, ReferaluseActivity.class };
		for (Class<?> screen : screens) {
			show(new Intent(AppRun.app(), screen));
		}
		show(new Intent(AppRun.app(), LevelActivity.class).putExtra("worldName", 1).putExtra("levelNum", 0));
		show(new Intent(AppRun.app(), MovieActivity.class).putExtra("levelmode", true)
				.putExtra("worldName", 1).putExtra("levelNum", 8));
		show(new Intent(AppRun.app(), MovieSearch.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "night"));
	}

	private static void show(Intent intent) {
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		Device.settle();
		assertNotNull(intent.getComponent().getClassName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
		assertFalse(intent.getComponent().getClassName(), activity.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) {
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
