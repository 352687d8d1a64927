/*
 * Drives the preferences screen of a running app under Robolectric, covering the mail entry and
 * its summary, clearing the cache, and switching the quiz language. Each test starts the app
 * through AppRun and opens the preferences from the main menu. It taps entries by key through the
 * list adapter, answers the dialogs that appear, then checks Settings, the content provider tables
 * and the cache directory. The language tests depend on the stored hintGametypeAddmovies flag:
 * when it is set, a confirmation dialog comes first; when it is cleared, the switch happens at
 * once.
 */
package com.dorsario.moviequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorsario.moviequiz.database.MoviequizContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@After
	public void englishAgain() {
		// Resets the JVM default locale after every test, so later tests start from US English
		// whatever locale a language switch left behind.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void mailSummaryFollowsStoredMailAndClearCacheEmptiesCache() throws IOException {
		Init init = AppRun.start(true);
		// The address is stored before the screen opens, so the first summary can only have come
		// from Settings.
		Settings.getInstance(init).edit().putString("Mail", "old@mail.example").commit();
		PreferencesActivity prefs = openPreferences(init).get();
		EditTextPreference mail = (EditTextPreference) prefs.findPreference("Mail");
		assertEquals("old@mail.example", mail.getSummary());
		// Opening the EditTextPreference shows its dialog; the text goes into its edit field and
		// the positive button commits it, after which both the stored mail and the summary must
		// follow.
		click(prefs, "Mail");
		mail.getEditText().setText("new@mail.example");
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals("new@mail.example", Settings.getInstance(init).getMail());
		assertEquals("new@mail.example", mail.getSummary());

		// A file in the cache directory and nonzero cache values set up a filled cache; ClearCache
		// must delete the file, reset the values and show the cleared toast.
		assertTrue(new File(init.getCacheDir(), "12345").createNewFile());
		Settings.getInstance(init).edit().putLong("cachePopular", 7).putLong("cacheHot", 7).commit();
		click(prefs, "ClearCache");
		assertEquals(prefs.getString(R.string.preferences_cache_cleared), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(init.getCacheDir(), "12345").exists());
		Settings settings = Settings.getInstance(init);
		// The six cache values are summed into one assertion; with nonnegative values, a sum of 0
		// means each was reset.
		assertEquals(0, settings.getCachePopular() + settings.getCacheHot() + settings.getCacheLatest()
				+ settings.getCacheFeatured() + settings.getCacheLeveldownload() + settings.getLastLevelDataUpdate());
	}

	@Test
	public void languageSwitchAsksWipesAndRestartsInTheNewLanguage() throws IOException {
		Init init = AppRun.start(true);
		// With the add-movies hint flag set, picking a new language first asks for confirmation.
		Settings.getInstance(init).edit().putBoolean("hintGametypeAddmovies", true).commit();
		assertTrue(AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, null) > 0);
		ActivityController<PreferencesActivity> prefs = openPreferences(init);
		chooseLanguage(prefs.get(), "de");
		AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so that what the confirmation set off has finished
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming removes every private file and empties the movies, quotations and level data
		// tables, and the preferences screen finishes.
		assertEquals(0, init.fileList().length);
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, null));
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, null));
		assertEquals(0, AppRun.count(MoviequizContentProvider.CONTENT_URI_LEVELDATA, null));
		assertTrue(prefs.get().isFinishing());
		Device.settle();

		// Hands the preferences result back to Init as if the screen had returned; Init must then
		// finish and a new Init take its place.
		shadowOf(init).receiveResult(prefs.getIntent(), shadowOf(prefs.get()).getResultCode(), null);
		assertTrue(init.isFinishing());
		Init restarted = AppRun.<Init>next(init).get();
		// Waits up to 60 seconds for the new start's init progress to reach App.INIT_PROGRESS_MAX.
		Device.settle(() -> AppRun.app().getInitProgress() >= App.INIT_PROGRESS_MAX, 60000);
		Device.settle();
		assertEquals("de", Settings.getInstance(init).getLanguage());
		assertEquals("de", restarted.getResources().getConfiguration().locale.getLanguage());
		// World 1 must hold 88 questions, each found as a qst element in the German asset, so the
		// level data came from world1-de.xml.
		String asset = asset("world1-de.xml");
		android.database.Cursor world = init.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_LEVELDATA,
				new String[] {"question"}, "world=1", null, null);
		assertEquals(88, world.getCount());
		while (world.moveToNext()) {
			// The question text is the failure message, so a mismatch names the question.
			assertTrue(world.getString(0), asset.contains("<qst>" + world.getString(0) + "</qst>"));
		}
		world.close();
	}

	@Test
	public void declinedSwitchKeepsAllAndWithoutHintTheSwitchIsAtOnce() {
		Init init = AppRun.start(true);
		Settings.getInstance(init).edit().putBoolean("hintGametypeAddmovies", true).commit();
		PreferencesActivity prefs = openPreferences(init).get();
		// Movie count before the switch; declining must leave it unchanged.
		int movies = AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, null);
		chooseLanguage(prefs, "de");
		AppRun.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.settle();
		// Picking the language that is already stored needs no confirmation: no dialog, and the
		// screen stays open.
		chooseLanguage(prefs, "en");
		assertNull(AppRun.dialog());
		assertFalse(prefs.isFinishing());
		assertEquals("en", Settings.getInstance(init).getLanguage());
		assertEquals(movies, AppRun.count(MoviequizContentProvider.CONTENT_URI_MOVIES, null));

		Settings.getInstance(init).edit().putBoolean("hintGametypeAddmovies", false).commit();
		// With the hint flag cleared, the switch is immediate: no dialog, and the screen finishes
		// with RESULT_LANGUAGE_CHANGED.
		chooseLanguage(prefs, "de");
		assertNull(AppRun.dialog());
		assertTrue(prefs.isFinishing());
		assertEquals(PreferencesActivity.RESULT_LANGUAGE_CHANGED, shadowOf(prefs).getResultCode());
		assertEquals("de", Settings.getInstance(init).getLanguage());
	}

	private static ActivityController<PreferencesActivity> openPreferences(Init init) {
		// The preferences button is taken as the second child of the view group that holds
		// imgInfo, so this depends on the order of the main menu layout.
		ViewGroup menu = (ViewGroup) init.findViewById(R.id.imgInfo).getParent();
		menu.getChildAt(1).performClick();
		return AppRun.next(init);
	}

	/** Taps the preference with this key in the list. */
	private static void click(PreferencesActivity prefs, String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		// Clicks every row whose item is a Preference with this key; non-Preference rows are
		// skipped, and rows sharing a key would each be clicked.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		// Idles the main looper so any dialog or screen change from the click is in place when the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps Language and picks the entry with this value. */
	private static void chooseLanguage(PreferencesActivity prefs, String value) {
		click(prefs, "Language");
		// The entry is picked by its index in LanguageValues, which assumes the dialog lists
		// entries in that order; an unknown value gives index -1.
		int index = java.util.Arrays.asList(prefs.getResources().getStringArray(R.array.LanguageValues)).indexOf(value);
		AppRun.dialog().getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String asset(String name) throws IOException {
		try (InputStream in = AppRun.app().getAssets().open(name)) {
			// Reads the whole asset as UTF-8 so that German characters compare equal with the
			// stored questions.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
