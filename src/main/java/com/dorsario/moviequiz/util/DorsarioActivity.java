package com.dorsario.moviequiz.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Init;
import com.dorsario.moviequiz.Settings;

import java.util.Locale;

/**
 * Abstract class which is extended by activities in order to make
 * code changes easier.
 */

abstract public class DorsarioActivity extends Activity {

    // Override the "onCreate" method to apply the language preference
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // only Init may run before initialisation has finished
        if (!(this instanceof Init) && ((App) getApplication()).getInitProgress() < App.INIT_PROGRESS_MAX) {
            DorsarioActivity.this.finish();
        } else {
            // Load preferences
            // get criteria from shared preferences
            String language = Settings.getInstance(this).getLanguage();

            // Apply language settings
            if (language.length() > 0) {
                // Set locale
                // Check which language is set and set appropriately
                Locale locale = Locale.ENGLISH;
                // An empty setting keeps the device locale; any non-empty value other than "de"
                // selects English.
                if (language.equals("de")) {
                    locale = Locale.GERMAN;
                }

                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
                getBaseContext().getResources().updateConfiguration(config, null);
            }
        }
    }
}
