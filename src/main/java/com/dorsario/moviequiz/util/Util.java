package com.dorsario.moviequiz.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.WindowManager;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.movie.ImageLoader;
import com.dorsario.moviequiz.movie.MovieAccountListFragment;
import com.dorsario.moviequiz.movie.MovieAddAccount;
import com.dorsario.moviequiz.movie.MovieEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * This class contains useful methods which all activities can make use of. Has to be static to use it easily.
 */

public class Util {

    /**
     * True only when the query yields exactly four enabled movies; the sort-order argument carries
     * a LIMIT of 4, so larger collections never return more rows.
     */
    public static boolean checkDatabaseMovies(Context context) {
        final Cursor c = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES,
                new String[] {"_id"},
                "enabled=1", null, "NULL LIMIT 4");
        if (c.getCount() == 4) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    public static int databaseMovies(Context context) {
        final Cursor c = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES,
                new String[] {"_id"},
                "enabled=1", null, null);
        int tempCount = c.getCount();
        c.close();
        return tempCount;
    }

    // helper method to provide an easy way of giving alerts when offline.
    public static AlertDialog offlineAlert(Context context, int message, final DialogInterface.OnClickListener event) {
        AlertDialog redirectDialog = null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.offline_title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        builder.setNegativeButton(R.string.offline_ok, event);
        // With a listener the dialog cannot be dismissed by back or an outside tap, so the user
        // must press the button that runs it.
        if (event != null) {
            // don't cancel dialog when tapping outside the dialog
            builder.setCancelable(false);
        }
        // Returns null when the window token is invalid, for example after the activity has gone;
        // callers must allow for that.
        try {
            redirectDialog = builder.show();
        } catch (WindowManager.BadTokenException e) {
            Errorhandling.handleException(context, e, "Util", "BadTokenException");
        }
        return redirectDialog;
    }

    /**
     * Gets the most popular movies online
     * Then downloads the first five movies to the local phone
     */
    public static void downloadPopularMovies(Context context) {

        MovieAccountListFragment.MovieListLoader popularMoviesLoader =
                new MovieAccountListFragment.MovieListLoader(context, "popular");

        List<MovieEntry> downloadList = popularMoviesLoader.loadInBackground();

        // Takes at most the first five entries; a null entry is skipped and not replaced by a
        // later one. Each movie gets its own MovieAddAccount task.
        for (int i = 0; i < 5 && downloadList.size() > i; i++) {
            MovieEntry tmpMovie = downloadList.get(i);
            if (tmpMovie != null) {
                new MovieAddAccount(context, "Automatic", true).execute(tmpMovie);
            }
        }
    }

    /**
     * Scales the IMDB url to make a better use of the screensize before downloading.<br>
     * Has no effect on non IMDB urls.
     *
     * @param picurl the IMDB picture url to scale
     * @return the new IMDB picture url, already scaled.
     */
    public static String imdbPictureUrlScaler(String picurl) {
        if (picurl.contains("imdb.com") && !picurl.equals("http://i.media-imdb.com/images/nopicture/medium/film.png")) {
            // Keeps everything up to and including "._V1" (index + 4) and replaces the rest with a
            // size suffix. At density 2.0 the suffix is "._SY176_CR0,0,118,176_.jpg"; at 1.5 it is
            // "._SY132_CR0,0,88,132_.jpg".
            final int index = picurl.lastIndexOf("._V1");
            // scale image to the correct size
            final int scaleSX = (int) (59 * App.DISPLAY_DENSITY);
            final int scaleSY = (int) (88 * App.DISPLAY_DENSITY);
            final String scaleX = String.valueOf(scaleSX);
            final String scaleY = String.valueOf(scaleSY);
            picurl = picurl.substring(0, index + 4) + "._SY" + scaleY + "_CR0,0," + scaleX + "," + scaleY + "_.jpg";
        }
        return picurl;

    }

    /**
     * @return the app version code as an HTTP parameter.
     */
    public static String getAppVersionCodeHttpPair() {
        // Starts with "&", so it must be appended after a URL that already has a query parameter.
        return "&appVersion=" + App.appVersionCode;
    }

    /**
     * Converts string to NameValuePairs. Done by creating a URI object from the string
     * and extracting the parameters.
     *
     * @param string the string to get NameValuePairs from
     * @return the NameValuePair list.
     */
    public static List<NameValuePair> StringToList(String string) {
        // The "?" prefix makes the whole string the URI query, e.g. "a=1&b=2" gives two pairs.
        // Characters illegal in a URI make URI.create throw IllegalArgumentException.
        return URLEncodedUtils.parse(URI.create("?" + string), "UTF-8");
    }

    /**
     * Returns the maximum stars achievable in a level.
     *
     * @param initialCount the amount of questions the level has
     * @param doubleStars if double stars should be taken into account
     * @param boost if boosted stars should be taken into account
     * @return the maximum achievable stars in a level
     */
    public static int getCustomgameMaxStars(int initialCount, boolean doubleStars, boolean boost) {
        // One star per five questions, doubled, then times 1.5, truncated at the end. Example: 12
        // questions with both options gives 2.4 * 2 * 1.5 = 7.2, returned as 7.
        float maxStars = initialCount / 5.0f;
        if (doubleStars) {
            maxStars *= 2;
        }
        if (boost) {
            maxStars *= 1.5;
        }

        return (int) maxStars;
    }

    /**
     * Imdb id is unique, so it is fine to just use it as criteria for
     * checking if a movie is already in the database
     *
     * @param imdbId the id to check
     * @return true if the id is in the database, false otherwise.
     */
    public static Boolean movieIsInDatabase(Context context, String imdbId) {
        // String.valueOf turns a null id into the text "null", which is then matched like any
        // other id.
        final Cursor movieEntry = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES,
                new String[] {"imdbId"},
                "imdbId=?", new String[] {String.valueOf(imdbId)}, null);

        if (movieEntry.getCount() > 0) {
            movieEntry.close();
            return true;
        }
        movieEntry.close();
        return false;
    }

    // helper method to delete a movie with a 're-sure?' alert
    public static AlertDialog deleteMovie(Context context, String name, final DialogInterface.OnClickListener event) {
        AlertDialog redirectDialog = null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.movie_delete);
        // The movie name fills the format placeholder of the message string; "no" only dismisses,
        // and the listener runs only on "yes".
        builder.setMessage(String.format(context.getResources().getString(R.string.movie_delete_message), name));
        builder.setNegativeButton(R.string.movie_delete_no, null);
        builder.setPositiveButton(R.string.movie_delete_yes, event);
        try {
            redirectDialog = builder.show();
        } catch (WindowManager.BadTokenException e) {
            Errorhandling.handleException(context, e, "Util", "BadTokenException");
        }
        return redirectDialog;
    }

    // check and set if the device has internet recourses
    public static void onConnectivityChange(Context context) {
        final ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected;
        boolean wifiConnected;
        try {
            // No active network means both flags are stored as false; wifi counts only when the
            // active network itself is of type wifi.
            final NetworkInfo connectivityInfo = connManager.getActiveNetworkInfo();
            if (connectivityInfo != null) {
                connected = connectivityInfo.isConnected();
                wifiConnected = connectivityInfo.getType() == ConnectivityManager.TYPE_WIFI;
            } else {
                connected = false;
                wifiConnected = false;
            }
            Settings.getInstance(context).setNetworkConnected(connected);
            Settings.getInstance(context).setNetworkTypeWifi(wifiConnected);
        } catch (Exception e) {
            // failures are ignored, the stored network state stays unchanged
        }
    }

    /**
     * Removes the image cache and resets the cache timestamps.
     */
    public static void clearCache(Context context) {
        ImageLoader imgLoader = new ImageLoader(context);
        imgLoader.clearCache();

        // The cache timestamps are written in one editor after the image files are cleared, so all
        // six keys change together.
        final SharedPreferences.Editor editor = Settings.getInstance(context).edit();
        editor.putLong("cacheLeveldownload", 0);
        editor.putLong("lastLevelDataUpdate", 0);
        editor.putLong("cachePopular", 0);
        editor.putLong("cacheLatest", 0);
        editor.putLong("cacheFeatured", 0);
        editor.putLong("cacheHot", 0);
        BackCompatible.applyEditor(editor);

    }

    /**
     * Copies a listing of the app data directory and the database to the sdcard
     *
     * @param context the context of the caller
     */
    public static void copyLogsToSdcard(Context context) {

        try {
            final File appDataDir = new File("/data/data/com.dorsario.moviequiz");
            // The listing runs with the app data directory as its working directory; the database
            // is copied the same way below.
            final Process listing = Runtime.getRuntime().exec("ls -R -l", null, appDataDir);

            File parent = new File(Environment.getExternalStorageDirectory().getPath() + "/quizdev/");
            parent.mkdirs();

            final File logFile =
                    new File(Environment.getExternalStorageDirectory().getPath() + "/quizdev/moviequiz-log.txt");

            // An existing file is deleted and recreated so each run replaces the previous output
            // instead of appending to it.
            if (logFile.exists()) {
                logFile.delete();

            }
            logFile.createNewFile();

            StreamUtils.CopyStreamAndClose(context, listing.getInputStream(), new FileOutputStream(logFile),
                    "copyLogdata1");

            final File databasesDir = new File("/data/data/com.dorsario.moviequiz/databases");
            final Process databaseCopy = Runtime.getRuntime().exec("cat moviequiz.db", null, databasesDir);

            final File logFile2 =
                    new File(Environment.getExternalStorageDirectory().getPath() + "/quizdev/moviequiz-db.db");

            if (logFile2.exists()) {
                logFile2.delete();

            }
            logFile2.createNewFile();

            StreamUtils.CopyStreamAndClose(context, databaseCopy.getInputStream(), new FileOutputStream(logFile2),
                    "copyLogdata2");
        } catch (IOException e) {
            // "Permission denied" failures are dropped silently; any other IOException is only
            // printed.
            if (!e.toString().contains("Permission denied")) {
                e.printStackTrace();
            }
        }
    }

    public static List<MovieEntry> loadOnlineSuggestImproved(String QueryString, Context context) {
        URL url;
        InputStream is;
        try {
            url = new URL("https://quizserver.example/moviequiz-server/search_movie2.php?search="
                    + URLEncoder.encode(QueryString, "UTF-8")
                    + "&language=" + Settings.getInstance(context).getLanguage());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            is = urlConnection.getInputStream();
        } catch (IOException e) {
            // If the connection cannot be opened, an empty list is returned; a read error later
            // returns the movies parsed so far.
            Errorhandling.handleNetworkException(context, e, "MovieSearch", "Network exception");
            // If network is dead, return empty list!
            return new ArrayList<MovieEntry>(0);
        }

        List<MovieEntry> onlineSearchList = new ArrayList<MovieEntry>();
        try {
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                // input example: The Incredible Hulk (2008)
                int li = line.lastIndexOf("(");
                String year;      // extract year of this specific movie
                if (li != -1 && line.length() >= li + 5) {
                    year = line.substring(li + 1, li + 5);
                } else {
                    year = "0";
                }
                MovieEntry tempMovie = new MovieEntry();
                if (li != -1) {
                    tempMovie.setName(line.substring(0, li - 1));
                } else {
                    tempMovie.setName(line);
                }
                tempMovie.setMovieYear(year);
                // Check if the online movienames occur in the local database, if so, mark as installed.
                Cursor curs = context.getContentResolver()
                        .query(MoviequizContentProvider.CONTENT_URI_MOVIES,
                                new String[] {"moviename"},
                                "moviename=?", new String[] { tempMovie
                                        .getName() },
                                null);
                // A movie counts as installed only on an exact name match with a local movie,
                // enabled or not.
                if (curs.getCount() > 0) {
                    tempMovie.setInstalled(2);
                } else {
                    tempMovie.setInstalled(0);
                }
                curs.close();
                onlineSearchList.add(tempMovie);
                line = reader.readLine();
            }
        } catch (IOException e) {
            Errorhandling.handleNetworkException(context, e, "Util lOASI", "IOException");
        }
        return onlineSearchList;
    }

    public static int getUserStars(Context context) {
        // An aggregate without grouping returns a single row, so moveToFirst lands on the total of
        // stars over all level scores.
        final Cursor c =  context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_LEVELSCORE,
                new String[] {"sum(stars)"},
                null, null, null);
        c.moveToFirst();
        final int stars = c.getInt(0);
        c.close();
        return stars;
    }

    public static void setupStrictMode() {
    }
}
