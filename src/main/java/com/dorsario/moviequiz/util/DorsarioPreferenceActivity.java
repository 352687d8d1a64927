package com.dorsario.moviequiz.util;

import android.content.res.Configuration;
import android.os.Bundle;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.PreferencesActivity;
import com.dorsario.moviequiz.Settings;

import java.util.Locale;

/**
 * Abstract class which is extended by PreferenceActivities in order to make
 * code changes easier.
 */

abstract public class DorsarioPreferenceActivity extends PreferencesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes while init progress is below 6; this check runs after the superclass onCreate,
        // so that setup has already happened.
        if (((App) getApplication()).getInitProgress() < App.INIT_PROGRESS_MAX) {
            DorsarioPreferenceActivity.this.finish();
        } else {
            // Load preferences
            // get criteria from shared preferences
            String language = Settings.getInstance(this).getLanguage();

            // Apply language settings
            if (language.length() > 0) {
                // Set locale
                // Check which language is set and set appropriately
                Locale locale = Locale.ENGLISH;
                if (language.equals("de")) {
                    locale = Locale.GERMAN;
                }

                // Setting the default also changes locale-dependent formatting for the whole
                // process, not just this screen.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
                getBaseContext().getResources().updateConfiguration(config, null);
            }
        }
    }
}
