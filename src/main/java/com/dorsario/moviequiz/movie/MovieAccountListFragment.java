/*
 * Shows one of the server's movie lists (popular, latest, featured or hot) and lets the user add
 * or delete movies by tapping them. MovieListLoader downloads the list XML into a file per list
 * and reuses it until its timestamp in Settings is older than App.CACHE_TIME. AccountParser then
 * reads the file into MovieEntry objects, marking each as installed when the movie table holds its
 * name. Taps use that installed state: 0 starts MovieAddAccount, 2 offers deletion through
 * MovieDelete, and the adapter is refreshed after each change.
 */
package com.dorsario.moviequiz.movie;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import androidx.loader.content.Loader;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.StreamUtils;
import com.dorsario.moviequiz.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MovieAccountListFragment extends MovieFragment implements MovieAddAccount.MovieAddListener {
    public static final String EXTRA_ACCOUNT_LIST = "accountList";
    /**
     * Set in onCreateLoader and reused by taps, so clicks rely on the loader having been created
     * first.
     */
    private String accountList;

    @Override
    public Loader<List<MovieEntry>> onCreateLoader(int id, Bundle args) {
        accountList = getArguments().getString(EXTRA_ACCOUNT_LIST); // get param from fragment arguments
        return new MovieListLoader(getActivity(), accountList);
    }

    @Override
    public void onListItemClick(GridView l, View v, final int position, long id) {
        final MovieEntry entry = getAdapter().getItem(position);
        // State 0 means no movie of that name is in the database and 2 means one exists, as
        // AccountParser sets them. State 1 is set below once adding starts and matches no branch,
        // so further taps on that entry do nothing.
        if (entry.getInstalled() == 0) {
            new MovieAddAccount(getActivity(), accountList, this).execute(entry);
            // The entry is set to 1 as soon as the add task is started, without waiting for its
            // result.
            entry.setInstalled(1);
            mAdapter.notifyDataSetChanged();
        } else if (entry.getInstalled() == 2) {
            final String entryName = entry.getName();
            // The delete call needs the database _id, which is looked up by movie name; when no
            // row matches, the tap is ignored.
            Cursor cur = getActivity().getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES, new String[]{ "_id" }, "moviename=?", new String[]{ entry.getName() }, null);
            if (cur.getCount() < 1) {
                cur.close();
                return;
            }
            cur.moveToFirst();
            final int movieId = cur.getInt(cur.getColumnIndex("_id"));
            cur.close();

            MovieActivity act = ((MovieActivity)getActivity());
            // The dialog is kept on MovieActivity. Deletion, the reset to state 0 and the
            // increment of the activity's deleted-movie counter happen only when the user
            // confirms.
            act.dialog = Util.deleteMovie(v.getContext(), entryName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new MovieDelete(getActivity()).delete(String.valueOf(movieId), "user");
                    entry.setInstalled(0);
                    mAdapter.notifyDataSetChanged();
                    ((MovieActivity)getActivity()).movieCountDeleted++;
                }
            });
        }
    }

    public void movieAdded(String movie) {
        // An empty name means nothing was added, so the grid is not refreshed.
        if (movie.length() > 0) {
            getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * XML-Parser
     */
    public static class AccountParser extends XmlParser<MovieEntry> {
        public AccountParser(Context ctx) {
            super(ctx);
        }

        public List<MovieEntry> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            List<MovieEntry> entries = new ArrayList<MovieEntry>();
            // The root element must be movies or require throws. Only movie children of the root
            // become entries, and other elements are skipped whole.
            parser.require(XmlPullParser.START_TAG, ns, "movies");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("movie")) {
                    entries.add(readMovie(parser));
                } else {
                    skip(parser);
                }
            }
            return entries;
        }

        private MovieEntry readMovie(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "movie");
            MovieEntry entry = new MovieEntry();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Each three-letter tag maps to one field and its value is stored as text; tags
                // not listed are skipped with their content.
                if (name.equals("nme")) entry.setName(readText(parser));
                else if (name.equals("iid")) entry.setImdbId(readText(parser));
                else if (name.equals("yer")) entry.setMovieYear(readText(parser));
                else if (name.equals("pic")) entry.setMoviePictureURL(readText(parser));
                else if (name.equals("sub")) entry.setSubtitleURL(readText(parser));
                else if (name.equals("enc")) entry.setSubtitleFileEncoding(readText(parser));
                else if (name.equals("fmt")) entry.setSubtitleFileFormat(readText(parser));
                else if (name.equals("dur")) entry.setDuration(readText(parser));
                else if (name.equals("tgl")) entry.setTagline(readText(parser));
                else if (name.equals("plt")) entry.setPlot(readText(parser));
                else if (name.equals("tpm")) entry.setTopmovie(readText(parser));
                else if (name.equals("gnr")) entry.setGenres(readText(parser));
                else if (name.equals("spl")) entry.setSpokenLanguages(readText(parser));
                else if (name.equals("sct")) entry.setShootingCountries(readText(parser));
                else if (name.equals("cst")) entry.setCast(readText(parser));
                else if (name.equals("drt")) entry.setDirectors(readText(parser));
                else if (name.equals("wrt")) entry.setWriters(readText(parser));
                else if (name.equals("gof")) entry.setGoof(readText(parser));
                else if (name.equals("trv")) entry.setTrivia(readText(parser));
                else skip(parser);
            }

            // set installed-information
            Cursor cursor = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES, new String[]{ "moviename" }, "moviename=?", new String[]{ entry.getName() }, null);
            if (cursor.getCount() > 0) entry.setInstalled(2);
            else entry.setInstalled(0);
            cursor.close();
            return entry;
        }
    }

    /**
     * The movielist-loader keeps the downloaded list in an internal file cache for one day
     */
    public static class MovieListLoader extends MovieFragment.MovieListLoader {
        private final String accountList;

        public MovieListLoader(Context context, String accountList) {
            super(context);
            this.accountList = accountList;
        }

        @Override
        public List<MovieEntry> loadInBackground() {
            // get cache age in seconds
            long cacheSeconds = 0;
            // Age in seconds since the list's last download time stored in Settings; a download
            // 7,200,000 ms ago gives 7200. An unknown list name keeps 0, so that list is only
            // fetched when its file is missing.
            if (accountList.equals("popular")) cacheSeconds = (System.currentTimeMillis() - Settings.getInstance(context).getCachePopular()) / 1000;
            else if (accountList.equals("latest")) cacheSeconds = (System.currentTimeMillis() - Settings.getInstance(context).getCacheLatest()) / 1000;
            else if (accountList.equals("featured")) cacheSeconds = (System.currentTimeMillis() - Settings.getInstance(context).getCacheFeatured()) / 1000;
            else if (accountList.equals("hot")) cacheSeconds = (System.currentTimeMillis() - Settings.getInstance(context).getCacheHot()) / 1000;
            // download file and save to cache
            Log.d("MovieAccountListFragment-" + accountList, "cache expires in " + (App.CACHE_TIME - cacheSeconds) + " seconds");
            // Each list has its own file in app storage; popular, for example, uses
            // MoviepopularCache.xml.
            String cacheFile = "Movie" + accountList + "Cache.xml";
            File cache = new File(context.getFilesDir(), cacheFile);
            // Downloads when the cache is older than App.CACHE_TIME seconds or the file is
            // missing.
            if (cacheSeconds > App.CACHE_TIME || !cache.exists()) {
                Log.d("MovieAccountListFragment-" + accountList, "load data from internet");
                try {
                    // The file name on the server combines the list name and the language setting.
                    URL url = new URL("https://moviequiz-server.example/moviequiz-server-generated/" + accountList + "-" + Settings.getInstance(context).getLanguage() + ".xml");
                    InputStream stream = ((HttpURLConnection)url.openConnection()).getInputStream();
                    OutputStream os = new FileOutputStream(cache);
                    StreamUtils.CopyStreamAndClose(context, stream, os, "MovieAccountListFragment-" + accountList);
                    // The list's timestamp is recorded only after the copy call returns, and only
                    // the four known list names get one.
                    SharedPreferences.Editor editor = Settings.getInstance(context).edit();
                    if (accountList.equals("popular"))          editor.putLong("cachePopular", System.currentTimeMillis());
                    else if (accountList.equals("latest"))      editor.putLong("cacheLatest", System.currentTimeMillis());
                    else if (accountList.equals("featured"))    editor.putLong("cacheFeatured", System.currentTimeMillis());
                    else if (accountList.equals("hot"))         editor.putLong("cacheHot", System.currentTimeMillis());
                    BackCompatible.applyEditor(editor);
                } catch (IOException e) {
                    Errorhandling.handleNetworkException(context, e, "MALF", "IOException");
                    // On a download failure the existing cache file is not read, and the loader
                    // returns an empty list.
                    return new ArrayList<>(0);
                }
            }
            // parse file
            List<MovieEntry> movies = null;
            AccountParser parser = new AccountParser(context);
            try {
                // Parses the cache file, whether freshly downloaded or reused; if it cannot be
                // opened, movies stays null.
                movies = parser.parse(context.openFileInput(cacheFile), "MovieAccountListFragment-parse-" + accountList);
            } catch (FileNotFoundException e) {
                Log.d("MovieAccountListFragment-" + accountList, "file open unsuccessful, nothing yet downloaded?");
            }
            // delete file on error
            if (movies == null || movies.isEmpty()) cache.delete();
            return movies;
        }
    }
}
