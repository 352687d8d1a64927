/*
 * Plays level A9, a level won by adding movies rather than by guessing. Level A8 is given one
 * star, and A9 is opened from the worlds screen. Five not-yet-installed entries are picked from
 * the "latest" list while the progress bar and the back button are checked. After the result goes
 * back, the test checks A8's stars and A9's activation. It also checks that the main menu's
 * add-movie and custom-game buttons turn enabled on resume.
 */
package com.dorsario.moviequiz.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.level.Play;
import com.dorsario.moviequiz.world.WorldsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class AddMoviesLevelTest {

	@Test
	public void levelA9IsPassedByAddingFiveNewMoviesFromTheLists() {
		Init init = AppRun.start(true);
		Play.stars(1, 8, 1);
		// The add-movie button on the main menu is still disabled before level A9 is passed.
		assertFalse(init.findViewById(R.id.btnAddMovie).isEnabled());
		ActivityController<WorldsActivity> worlds = Play.worlds(init);
		MovieActivity movies = Play.<MovieActivity>open(worlds, 1, 9).get();
		ProgressBar progress = (ProgressBar) movies.findViewById(R.id.prgMovies);
		Button back = (Button) movies.findViewById(R.id.btnBack);
		// The progress bar counts up to five added movies. Until then, back is disabled and its
		// label asks for the five movies.
		assertEquals(5, progress.getMax());
		assertEquals(0, progress.getProgress());
		assertFalse(back.isEnabled());
		assertEquals(String.format(movies.getString(R.string.movie_add_x), 5), back.getText().toString());

		// the player adds five movies that the first start has not added
		GridView latest = MoviesTest.grid(MoviesTest.page(movies, "latest"));
		// Entries already installed at first start are skipped, so each click adds a new movie and
		// raises the progress by one.
		for (int position = 0, added = 0; added < 5; position++) {
			if (((MovieEntry) latest.getAdapter().getItem(position)).getInstalled() == 0) {
				MoviesTest.click(latest, position);
				Device.settle();
				added++;
			}
		}
		assertEquals(5, progress.getProgress());
		assertTrue(back.isEnabled());
		assertEquals(movies.getString(R.string.back), back.getText().toString());
		back.performClick();
		Play.back(worlds, movies, movies.getIntent());
		// Passing A9 raises level 8's stars from the stored 1 to 3.
		assertEquals(3, AppRun.app().getWorld(1).getLevel(8).stars);
		assertEquals(1, AppRun.app().getWorld(1).getLevel(9).activated);

		// back on the main menu, adding movies and the custom game are unlocked
		new Instrumentation().callActivityOnResume(init);
		assertTrue(init.findViewById(R.id.btnAddMovie).isEnabled());
		assertTrue(init.findViewById(R.id.btnStartCustomGame).isEnabled());
	}
}
