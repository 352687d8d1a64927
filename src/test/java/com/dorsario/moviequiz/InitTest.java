/*
 * Checks the main menu after a first online start with the terms accepted. With no dialog left,
 * play is enabled, adding movies is locked, and 20 coins show. On a 360x640 dp phone, every
 * control must lie inside the content area without overlapping another.
 */
package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void firstStartShowsMainMenuWithTwentyCoins() {
		Init init = AppRun.start(true);
		assertNull(AppRun.dialog());
		assertTrue(Settings.getInstance(init).isTosAccepted());
		Button play = (Button) init.findViewById(R.id.btnStartGame);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertTrue(play.isEnabled());
		assertFalse(init.findViewById(R.id.btnAddMovie).isEnabled());
		assertEquals("20", ((TextView) init.findViewById(R.id.txtCoins)).getText().toString());
	}

	/** Where a view is laid out in its window. */
	static Rect bounds(View view) {
		// Starts at the view's own origin and size, then shifts into root coordinates; e.g. a
		// 100x40 view at (20, 300) gives (20, 300, 120, 340).
		Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
		((ViewGroup) view.getRootView()).offsetDescendantRectToMyCoords(view, rect);
		return rect;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void firstStartMenuShowsEachControlApartOnAPhone() {
		Init init = AppRun.start(true);
		// Each lock overlay must cover exactly the button it locks.
		assertEquals(bounds(init.findViewById(R.id.btnAddMovie)), bounds(init.findViewById(R.id.viwLockedAddMovie)));
		assertEquals(bounds(init.findViewById(R.id.btnStartCustomGame)),
				bounds(init.findViewById(R.id.viwLockedStartCustomGame)));
		View info = init.findViewById(R.id.imgInfo);
		// Child 1 of the info icon's parent is the view laid out beside the icon.
		View[] controls = { init.findViewById(R.id.btnStartGame), init.findViewById(R.id.btnAddMovie),
				init.findViewById(R.id.btnStartCustomGame), init.findViewById(R.id.btnAchievements),
				init.findViewById(R.id.btnHighscore), info, ((ViewGroup) info.getParent()).getChildAt(1),
				init.findViewById(R.id.txtInitHints), init.findViewById(R.id.lytJokerhint) };
		Rect screen = bounds(init.findViewById(android.R.id.content));
		for (int i = 0; i < controls.length; i++) {
			Rect rect = bounds(controls[i]);
			// Each control must be shown, have a height, and lie within the content area.
			assertTrue(rect.toString(), controls[i].isShown() && rect.height() > 0 && screen.contains(rect));
			// Each control is compared with the earlier ones only, so every pair is checked once.
			// Rect.intersects is strict, so controls that only share an edge pass.
			for (int j = 0; j < i; j++) {
				assertFalse(rect + " " + bounds(controls[j]), Rect.intersects(rect, bounds(controls[j])));
			}
		}
	}
}
