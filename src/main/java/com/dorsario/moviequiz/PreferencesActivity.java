/*
 * Lets the user edit app preferences stored in the shared "preferences" file, and on a language
 * change wipes downloaded content and resets setup. onCreate binds the preference screen to that
 * file and attaches listeners to the language list and the cache-clear entry. onResume and onPause
 * register and unregister this activity as change listener, so the mail summary follows edits. A
 * confirmed language change runs changeLocale, which logs an analytics event, switches the process
 * locale, deletes movie, quotation and level data plus private files and cache, rewrites settings,
 * and finishes with RESULT_LANGUAGE_CHANGED for the caller.
 */
package com.dorsario.moviequiz;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.movie.MovieDelete;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.Util;

import java.io.File;
import java.util.Locale;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Name of the shared-preferences file; Settings opens the same file, so values edited here are
	 * the ones Settings reads.
	 */
	public static final String PREFERENCES = "preferences";
	/**
	 * Result code 1 passed to setResult after a language change, so the starting activity can
	 * react once this one finishes.
	 */
	public static final int RESULT_LANGUAGE_CHANGED = 1;
	App app;
	/**
	 * Confirmation dialog kept in a field so onDestroy can cancel it if it is still open.
	 */
	protected AlertDialog dialog;
	private EditTextPreference prefMail;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App) getApplication();

		// Init not finished yet => close the preferences
		if (app.getInitProgress() < App.INIT_PROGRESS_MAX) {
			// The screen is only usable after App reports full init progress; changeLocale sets
			// progress to -1, so after a language change this check closes the screen until init
			// completes again.
			finish();
			return;
		}

		// Set name of preferences file
		getPreferenceManager().setSharedPreferencesName(PREFERENCES);
		// The file name must be set before inflating, so the inflated preferences read and write
		// the shared file and not the default one.
		addPreferencesFromResource(R.xml.preferences);

		prefMail = (EditTextPreference) findPreference("Mail");

		ListPreference langPref = (ListPreference) findPreference("Language");
		// The summary shows the readable entry of the stored value, not the raw language code.
		langPref.setSummary(langPref.getEntry());
		langPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Every path of this listener returns false, which stops the ListPreference from
				// saving the value itself; the new language is only written by changeLocale, after
				// confirmation when one is asked.
				final String newLanguage = (String) newValue;

				// Do nothing if language didn't change
				if (newLanguage.equals(Settings.getInstance(PreferencesActivity.this).getLanguage()))
					return false;

				// Confirmation is requested only when the addmovies hint flag is set; otherwise
				// the change happens at once. The negative button has no listener, so declining
				// leaves everything unchanged.
				if (Settings.getInstance(PreferencesActivity.this).getHintGameTypeAddmovies()) {
					// Ask for confirmation before changing the language
					AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesActivity.this);
					builder.setTitle(R.string.init_localechange_title);
					builder.setMessage(R.string.init_localechange_message);
					builder.setIcon(android.R.drawable.stat_sys_warning);
					builder.setNegativeButton(R.string.init_localechange_no, null);
					builder.setPositiveButton(R.string.init_localechange_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeLocale(newLanguage);
						}
					});
					try {
						dialog = builder.show();
					} catch (WindowManager.BadTokenException e) {
						Errorhandling.handleException(PreferencesActivity.this, e, "Init", "BadTokenException");
					}
				}
				else {
					changeLocale(newLanguage);
				}
				return false;
			}
		});

		Preference clearCachePref = findPreference("ClearCache");
		clearCachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Clear image cache
				Util.clearCache(PreferencesActivity.this);
				Toast.makeText(PreferencesActivity.this, R.string.preferences_cache_cleared, Toast.LENGTH_SHORT).show();

				// Signal successful method execution by returning true
				return true;
			}
		});

		// Show the Up button in the action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupActionBar();
		}
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed here because mail changes made while paused are not delivered; the listener is
		// only registered between onResume and onPause.
		prefMail.setSummary(Settings.getInstance(this).getMail());
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Closes a still-open confirmation dialog before the activity is torn down.
		BackCompatible.cancelDialog(dialog);
		super.onDestroy();
	}

	/**
	 * Set action bar up icon action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent upIntent = new Intent(this, Init.class);
				// CLEAR_TOP brings an existing Init instance in the task to the front and drops
				// the activities above it, instead of stacking a new one.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the mail entry has a summary tied to its value; other keys are ignored. An absent
		// mail value gives an empty summary.
		if (key.equals("Mail")) {
			prefMail.setSummary(sharedPreferences.getString("Mail", ""));
		}
	}

	/**
	 * Handle the language change
	 */
	@SuppressWarnings("deprecation")
	private void changeLocale(String language) {

		// Only "en" and "de" map to a locale, the same two codes held in Settings.languageMap.
		Locale locale = null;
		if (language.equals("en"))
			locale = Locale.ENGLISH;
		else if (language.equals("de"))
			locale = Locale.GERMAN;

		// Log in analytics
		app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Locale Change")
				.setAction(Settings.getInstance(PreferencesActivity.this).getLanguage() + " -> " + language)
				.setLabel(String.valueOf(Settings.getInstance(PreferencesActivity.this).getAppstartCount() + 1) + ". Appstart").setValue(1).build());

		// The analytics event above reads the stored language before it is overwritten, giving an
		// action such as "en -> de"; its label adds one to the appstart count, so a count of 4
		// yields "5. Appstart".
		Locale.setDefault(locale);

		// A fresh Configuration carrying only the locale is applied to the application resources,
		// so strings loaded afterwards use the new language.
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);
		Log.d("Init", "New locale: " + locale.getLanguage());

		// Delete obsolete data
		new MovieDelete(this).delete("", "localeChange");
		// A null selection matches every row, so the movies, quotations and level-data tables are
		// emptied completely.
		getContentResolver().delete(MoviequizContentProvider.CONTENT_URI_MOVIES, null, null);
		getContentResolver().delete(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, null, null);
		getContentResolver().delete(MoviequizContentProvider.CONTENT_URI_LEVELDATA, null, null);
		// Delete the app's private files and clear caches
		String[] files = fileList();
		// Each name returned by fileList is deleted as a file inside getFilesDir.
		if(files != null) {
			for (String file : files) {
				new File(getFilesDir(), file).delete();
			}
		}
		Util.clearCache(this);

		// Marks init as not done, so setup runs again and fetches data for the new language.
		app.setInitProgress(-1);
		SharedPreferences.Editor editor = Settings.getInstance(this).edit();
		editor.remove(Settings.SETTINGS_LANGUAGE);
		editor.remove(Settings.SETTINGS_LAST_LEVEL_DATA_UPDATE); // Level data gets downloaded again
		editor.putBoolean(Settings.SETTINGS_ONE_TIME_DOWNLOADS, false); // Redo the one-time downloads
		// Written after the remove on the same editor; both changes are applied together by
		// BackCompatible.applyEditor.
		editor.putString(Settings.SETTINGS_LANGUAGE, language);
		BackCompatible.applyEditor(editor);

		// The caller receives RESULT_LANGUAGE_CHANGED once finish completes.
		setResult(RESULT_LANGUAGE_CHANGED);
		finish();
	}
}
