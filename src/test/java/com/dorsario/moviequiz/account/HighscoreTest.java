/*
 * Checks the highscore screen: the list and own rank loaded from the server, and the name dialog.
 * The dialog refuses a short name; an accepted name is stored, posted as an event and unlocks
 * ACHIEVEMENT_HIGHSCORENAME; the unchanged default name is ignored. The name dialog is already
 * open on the first visit and stays closed once a name has been set.
 */
package com.dorsario.moviequiz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.moviequiz.AppRun;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.level.Play;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

	private static HighscoreActivity highscore(Init init) {
		init.findViewById(R.id.btnHighscore).performClick();
		return AppRun.<HighscoreActivity>next(init).get();
	}

	/** Types the name into the open name dialog and saves it; returns the dialog shown then. */
	private static AlertDialog save(HighscoreActivity screen, String name) {
		AlertDialog dialog = AppRun.dialog();
		assertEquals(screen.getString(R.string.highscore_change_name_title), shadowOf(dialog).getTitle().toString());
		screen.txtName.setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		// Gives the dialog showing after saving: a warning for a refused name, null once the
		// dialog closed.
		return AppRun.dialog();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listAndRankFromTheServerAndAGoodNameIsStoredAndPosted() {
		Init init = AppRun.start(true);
		HighscoreActivity screen = highscore(init);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Waits up to 20 seconds for the server rows to fill the list.
		Device.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
		ListAdapter rows = list.getAdapter();
		assertEquals(screen.getString(R.string.highscore_rank1, 1, "PopcornPete"), text(rows.getView(0, null, list), R.id.txtRank1));
		assertEquals(screen.getString(R.string.highscore_rank2, "341"), text(rows.getView(0, null, list), R.id.txtRank2));
		// this player has no stars yet: ranked after all who have some
		int better = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			// Counts the rows whose score text is not 0; the own rank is that count plus one.
			better += text(rows.getView(i, null, list), R.id.txtRank2).equals(screen.getString(R.string.highscore_rank2, "0")) ? 0 : 1;
		}
		assertEquals(screen.getString(R.string.highscore_own_rank, better + 1, 0), text(screen.getWindow().getDecorView(), R.id.txtRank));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.listContainer).getVisibility());

		// "Bo" is refused with the too-short warning, and the name stays Player.
		AlertDialog warning = save(screen, "Bo");
		assertEquals(screen.getString(R.string.highscore_name_too_short_title), shadowOf(warning).getTitle().toString());
		warning.dismiss();
		assertEquals("Player", Settings.getInstance(screen).getUsername());

		Play.button(screen, R.string.highscore_change_name).performClick();
		assertNull(save(screen, "Kinofan"));
		assertEquals("Kinofan", Settings.getInstance(screen).getUsername());
		assertEquals(screen.getString(R.string.highscore_name, "Kinofan"), text(screen.getWindow().getDecorView(), R.id.txtUsername));
		assertEquals(Achievements.STATE_UNLOCKED, Achievements.getInstance(screen).getProgress(Achievements.ACHIEVEMENT_HIGHSCORENAME));
		// The accepted name is also written as a type 11 event with data name=Kinofan, marked with
		// account 2.
		try (Cursor posted = screen.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_EVENTS, new String[] { "data" },
				"type = ? AND account = ?", new String[] { "11", "2" }, null)) {
			assertTrue(posted.moveToFirst());
			assertEquals("name=Kinofan", posted.getString(0));
		}

		screen.finish();
		// Opening the screen again after a name was set shows no name dialog.
		highscore(init);
		assertNull(AppRun.dialog());
	}

	@Test
	public void theUnchangedNameIsNotTaken() {
		HighscoreActivity screen = highscore(AppRun.start(true));
		// Saving the default name unchanged closes the dialog without a warning, and neither the
		// name nor the achievement changes.
		assertNull(save(screen, "Player"));
		assertEquals("Player", Settings.getInstance(screen).getUsername());
		assertEquals(0, Achievements.getInstance(screen).getProgress(Achievements.ACHIEVEMENT_HIGHSCORENAME));
	}
}
