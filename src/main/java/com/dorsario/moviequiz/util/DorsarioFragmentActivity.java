package com.dorsario.moviequiz.util;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Settings;

import java.util.Locale;

/**
 * Abstract class which is extended by fragmentactivities in order to make
 * code changes easier.
 */

abstract public class DorsarioFragmentActivity extends FragmentActivity {

    // Override the "onCreate" method to apply the language preference
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike DorsarioActivity there is no Init exemption here: every subclass finishes while
        // init progress is below 6.
        if (((App) getApplication()).getInitProgress() < App.INIT_PROGRESS_MAX) {
            DorsarioFragmentActivity.this.finish();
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

                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Both the activity's resources and its base context's resources get the locale,
                // so strings loaded through either follow the setting.
                getResources().updateConfiguration(config, null);
                getBaseContext().getResources().updateConfiguration(config, null);
            }
        }
    }
}
