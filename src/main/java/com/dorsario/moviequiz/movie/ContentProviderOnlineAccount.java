/*
 * Feeds the system search box with online movie suggestions and keeps recent queries through
 * SearchRecentSuggestionsProvider. query calls Util.loadOnlineSuggestImproved for the typed text
 * and turns each movie not yet installed into a suggestion row. That row's intent data is the
 * movie name, paired with ACTION_VIEW. Insert, update and delete all throw.
 */
package com.dorsario.moviequiz.movie;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.Util;

import java.util.List;

/**
 * Suggestion-ContentProvider for search
 */
public class ContentProviderOnlineAccount extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.dorsario.moviequiz.contentprovider.online";
    /**
     * Recent-suggestion mode that stores queries with a second display line; the constructor
     * registers it under AUTHORITY through setupSuggestions.
     */
    public static final int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    static final String TAG = "ContentProviderOnlineOsub";
    private static final String[] COLUMNS = { "_id", // must include this column
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
    };

    public ContentProviderOnlineAccount() {
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // quick return
        if (!Settings.getInstance(getContext()).hasNetworkConnection()) return null;
        // get input
        String input = selectionArgs[0];
        Log.d("query", input);

        if (input == null || (input != null && input.length() == 0))
            return null;
        // row counts every entry, skipped ones included, so ids follow the position in the loaded
        // list: installed values 0, 2, 0 yield rows with ids 0 and 2.
        int row = 0;
        MatrixCursor c = new MatrixCursor(COLUMNS);
        try {
            List<MovieEntry> entries = loadOnlineSuggestion(input);
            for (MovieEntry entry : entries) {
                if (entry.getInstalled() == 0)
                    c.addRow(createRow(row, entry.getName(), entry.getMovieYear(), entry.getName()));
                row++;
            }
        } catch (Exception ex) {
            // A failed load is reported and the cursor is still returned, holding any rows added
            // before the failure.
            Errorhandling.handleException(getContext(), ex, "CPOA", "query " + input);
        }
        return c;
    }

    /**
     * Values follow the COLUMNS order: id, name, year, the name again as intent data, ACTION_VIEW
     * and the fixed shortcut id.
     */
    private Object[] createRow(Integer id, String text1, String text2, String intentData) {
        return new Object[] { id, text1, text2, intentData,
                Intent.ACTION_VIEW,
                "_-1",
        };
    }

    private List<MovieEntry> loadOnlineSuggestion(String term) {
        return Util.loadOnlineSuggestImproved(term, getContext());
    }

    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        // This delete() is not supported and will throw
        // UnsupportedOperationException if called.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        // This insert() is not supported and will throw
        // UnsupportedOperationException if called.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        // This update() is not supported and will throw
        // UnsupportedOperationException if called.
        throw new UnsupportedOperationException();
    }

}
