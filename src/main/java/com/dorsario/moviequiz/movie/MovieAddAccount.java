/*
 * Adds one movie to the local library in the background. If the entry lacks an IMDb id, subtitle
 * format or subtitle URL, the task first asks the server for the full entry. It then downloads the
 * gzip-compressed subtitle and the poster into app-private files, inserts a movie row through the
 * content provider, starts QuotationExtractService, and records an account event and an analytics
 * hit. doInBackground returns the movie name on success, or an empty string on any failure or when
 * the movie is already stored. onPostExecute uses that result to pick the toast, update
 * achievements and notify the optional listener, and it reads the movieYear field that
 * doInBackground sets.
 */
package com.dorsario.moviequiz.movie;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.account.Event;
import com.dorsario.moviequiz.account.Identification;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.quotation.QuotationExtractService;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.StreamUtils;
import com.dorsario.moviequiz.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Takes the movie as its only parameter, reports no progress, and returns the added movie name or
 * an empty string.
 */
public class MovieAddAccount extends AsyncTask<MovieEntry, Void, String> {

	//Source strings to tracker
	public static final String SOURCE_SEARCH = "Search";
	public static final String SOURCE_SEARCHSUGGESTION = "Searchsuggestion";
	public static final String SOURCE_AUTOMATIC = "Automatic";
	private Context context;
	private String source;
	/**
	 * When true, onPostExecute shows no toast and touches no achievements, the closing server
	 * request is skipped, and the event records "1".
	 */
	private boolean automaticDownload = false;
	/**
	 * Keeps this default unless doInBackground parses a year of at least four characters, so
	 * failed adds and short years never unlock the 1975 achievement.
	 */
	private int movieYear = 2013;		//Year of the added movie, used for the old movie achievement
	/**
	 * Only the second constructor sets this; it receives the same result string as onPostExecute,
	 * empty on failure.
	 */
	private MovieAddListener movieAddListener;
	public interface MovieAddListener {
		public void movieAdded(String movieName);
	}

	public MovieAddAccount(Context context, String source) {
		this.context = context;
		this.source = source;
	}
	public MovieAddAccount(Context context, String source, MovieAddListener movieAddListener) {
		this.context = context;
		this.source = source;
		this.movieAddListener = movieAddListener;
	}
	public MovieAddAccount(Context context, String source, boolean automaticDownload) {
		this.context = context;
		this.source = source;
		this.automaticDownload = automaticDownload;
	}

	@Override
	protected String doInBackground(MovieEntry... theMovie) {
		// Only the first argument is used; theMovie[0] stays the caller's object even if movie is
		// later replaced by the server's entry.
		MovieEntry movie = theMovie[0];
		boolean searchedOnServer = false;
		// Any one missing field triggers the server lookup, and searchedOnServer then suppresses
		// the second request near the end.
		if ( movie.getImdbId() == null || movie.getSubtitleFileFormat() == null || movie.getSubtitleURL() == null ) {
			//Request movie from server
			searchedOnServer = true;
			try {
				// Sends device id, language, URL-encoded name and year; the first parsed entry
				// replaces the local one.
				URL url = new URL("https://dorsario.com/moviequiz-server/get_movie2.php?deviceId=" + Identification.getId(context) 
						+ "&language=" + Settings.getInstance(context).getLanguage()
						+ "&name=" + URLEncoder.encode(movie.getName(), "UTF-8")
						+ "&year=" + movie.getMovieYear());
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();							
				MovieAccountListFragment.AccountParser accountParser = new MovieAccountListFragment.AccountParser(context);
				List<MovieEntry> parseMovies = accountParser.parse(connection.getInputStream(), "MovieAccountListFragment-parse-search");
				// No match on the server means the add fails with an empty result.
				if ( parseMovies.isEmpty() ) {
					return "";
				}
				movie = parseMovies.get(0);
			} catch (IOException e) {
				Errorhandling.handleNetworkException(context, e, "MovieAddAccount get_movie2", "IOException");
				return "";
			}
		}
		// All of these must hold: a subtitle URL of at least 7 characters, a non-empty picture
		// URL, an IMDb id, and no stored movie with that id; otherwise the else branch returns an
		// empty result.
		if ( movie.getSubtitleURL() != null && movie.getSubtitleURL().length() >= 7
				&& movie.getMoviePictureURL() != null && movie.getMoviePictureURL().length() >= 1
				&& movie.getImdbId() != null && !Util.movieIsInDatabase(context, movie.getImdbId()) ) {
			//Filenames
			String subtitleFilename = movie.getImdbId() + "-" + Settings.getInstance(context).getLanguage() + "." + movie.getSubtitleFileFormat();
			// The subtitle name above is keyed on IMDb id plus language
			// ("<imdbId>-<language>.<format>"), while the poster name uses only the id
			// ("<imdbId>.jpg").
			String picturefilename = movie.getImdbId() + ".jpg";
			//Download Subtitle
			URL urlSubtitle = null;
			try {
				urlSubtitle = new URL(movie.getSubtitleURL());
				HttpURLConnection urlConnection = (HttpURLConnection)urlSubtitle.openConnection();
				urlConnection.setInstanceFollowRedirects(true);
				InputStream is = urlConnection.getInputStream();
				// The subtitle is read as gzip; a stream without a gzip header throws an
				// IOException here, which the catch below turns into a failed add.
				GZIPInputStream gzin = new GZIPInputStream(is);
				FileOutputStream fos = context.openFileOutput(subtitleFilename, Context.MODE_PRIVATE);
				StreamUtils.CopyStreamAndClose(context, gzin, fos, "MovieAddAccount");
			} catch (IOException e) {
				// urlSubtitle stays null when the URL itself cannot be built, so only a parsed URL
				// is logged.
				if ( urlSubtitle != null ) {
					Log.e("MovieAddAccount", "subtitle: " + subtitleFilename + " - urlSubtitle: " + urlSubtitle.toString());					
				}
				Errorhandling.handleNetworkException(context, e, "MovieAddAccount subtitle", "Network exception");
				return "";
			}
			//Download pictures
			try {
				URL urlPicture = new URL(Util.imdbPictureUrlScaler(movie.getMoviePictureURL()));
				HttpURLConnection urlConnection = (HttpURLConnection)urlPicture.openConnection();
				urlConnection.setInstanceFollowRedirects(true);
				InputStream inputStream = urlConnection.getInputStream();
				FileOutputStream fos = context.openFileOutput(picturefilename, Context.MODE_PRIVATE);
				StreamUtils.CopyStreamAndClose(context, inputStream, fos, "MovieAddAccount");
			} catch (IOException e) {
				Errorhandling.handleNetworkException(context, e, "MovieAddAccount picture", "Network exception");
				// A poster failure returns before the insert, so no movie row exists even though
				// the subtitle file was already written.
				return "";
			}
			//Write data to content provider
			ContentValues values = new ContentValues();
			values.put("imdbId", movie.getImdbId());
			values.put("moviename", movie.getName());
			values.put("year", movie.getMovieYear());
			values.put("subtitleFilename", subtitleFilename);
			values.put("subtitleFileEnconding", movie.getSubtitleFileEncoding());
			values.put("moviePictureFilename", picturefilename);
			values.put("duration", movie.getDuration());
			values.put("tagline", movie.getTagline());
			values.put("plot", movie.getPlot());
			values.put("topmovie", movie.getTopmovie());
			values.put("genres", movie.getGenres());
			values.put("spokenLanguages", movie.getSpokenLanguages());
			values.put("shootingCountries", movie.getShootingCountries());
			values.put("cast", movie.getCast());
			values.put("directors", movie.getDirectors());
			values.put("writers", movie.getWriters());
			values.put("goof", movie.getGoof());
			values.put("trivia", movie.getTrivia());
			// The returned URI ends in the new row id, which is parsed below for the quotation
			// service.
			Uri uri = context.getContentResolver().insert(MoviequizContentProvider.CONTENT_URI_MOVIES, values);
			// Both objects are marked installed (2, the state the grid adapter shows as
			// installed), so a caller holding theMovie[0] sees the change when the server entry
			// replaced it.
			theMovie[0].setInstalled(2);
			movie.setInstalled(2);
			int movieId = Integer.valueOf(uri.getLastPathSegment());			
			//Initial import of 10 quotations
			Intent intent = new Intent(context, QuotationExtractService.class);
			intent.putExtra("movieId", movieId);
			intent.putExtra("quotationCount", QuotationExtractService.EXTRACT_COUNT_INIT);
			context.startService(intent);
			//Event
			String[][] eventValues = {{"moviename", movie.getName()}
			, {"imdbId", movie.getImdbId()}
			, {"movieYear", movie.getMovieYear()}
			, {"moviePictureURL", movie.getMoviePictureURL()}
			, {"subtitleURL", movie.getSubtitleURL()}
			, {"subtitleFileEncoding", movie.getSubtitleFileEncoding()}
			, {"subtitleFileFormat", movie.getSubtitleFileFormat()}
			, {"movieNameAlternatives", movie.getName()}
			, {"source", "account"}
			, {"automaticDownload", automaticDownload?"1":"0"}};
			// movieNameAlternatives carries the same name as moviename.
			new Event().insert(context, Event.TYPE_MOVIE_NEW, eventValues, Event.ACCOUNT_NO);
			//Tracker
			App application = (App) context.getApplicationContext();
			Tracker tracker = application.getTracker();
			// The label joins "Account " with the source, e.g. "Account Search" when SOURCE_SEARCH
			// was passed.
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("MovieDataobject Add")
				.setAction(movie.getName())
				.setLabel("Account " + source)
				.setValue(1)
				.build());
		} else {
			// Reached when the data is incomplete or the movie is already stored.
			return "";
		}
		//Request movie from server
		if ( !automaticDownload ) {
			// Only an entry that arrived complete from the caller still has to be reported to the
			// server; this request sends returnNothing=1 and no year.
			if ( searchedOnServer == false ) {
				//When movie was not requested on server yet, do it now
				try {
					URL url = new URL("https://dorsario.com/moviequiz-server/get_movie2.php?deviceId=" + Identification.getId(context) 
							+ "&language=" + Settings.getInstance(context).getLanguage()
							+ "&name=" + URLEncoder.encode(movie.getName(), "UTF-8")
							+ "&returnNothing=1");
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					InputStream inputStream = connection.getInputStream();
					// Reading one byte makes the request go through; the response is ignored, and
					// a failure is only reported and does not change the result.
					inputStream.read();
					inputStream.close();
				} catch ( IOException e ) {
					Errorhandling.handleNetworkException(context, e, "MovieAddAccount get_movie2", "Network exception");
				}
			}
		}
		String strMovieYear = movie.getMovieYear();
		// A year such as "1972" becomes 1972 and later unlocks the 1975 achievement; a shorter
		// string keeps the default.
		if ( strMovieYear.length() > 3 ) {
			movieYear = Integer.valueOf(strMovieYear);
		}
		return movie.getName();
	}
	@Override
	protected void onPostExecute(String movieName) {
		if ( !automaticDownload ) {
			String message = context.getResources().getString(R.string.movie_add_fail);
			// A non-empty name is the only success signal doInBackground gives.
			if ( movieName.length() > 0 ) {
				message = String.format(context.getResources().getString(R.string.movie_add_success), movieName);
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			//Increment number of added movies by one, unlock achievement for old movies
			if ( movieName.length() > 0 ) {
				Achievements.getInstance(context).increment(context, Achievements.ACHIEVEMENT_ADD_20, 1);
			}
			// This check also runs after a failed add, but movieYear then still holds its default
			// and stays above 1975.
			if ( movieYear <= 1975 ) {
				Achievements.getInstance(context).unlock(context, Achievements.ACHIEVEMENT_1975);
			}
		}
		// Called in both modes, including automatic downloads, with the name or an empty string.
		if ( movieAddListener != null ) {
			movieAddListener.movieAdded(movieName);
		}
	}
}
