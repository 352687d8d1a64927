/*
 * Deletes a stored movie, or logs deletions for all stored movies, on a background task. delete()
 * hands the row id and a reason string to DeleteTask. For a single movie, the task reads the name,
 * IMDb id and file names, records a delete event and an analytics hit, then removes the subtitle
 * and poster files, the movie row and its quotations. For the locale-change reason, it walks every
 * stored movie and only records an event and a hit for each; the id is not used in that branch and
 * nothing is removed there.
 */
package com.dorsario.moviequiz.movie;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Event;
import com.dorsario.moviequiz.database.MoviequizContentProvider;

public class MovieDelete {

	/**
	 * Used for the content resolver, private file deletion, settings and the application tracker.
	 */
	Context mContext;

	/**
	 * Each reason is stored as deleteReason in the event and appended to the tracker label
	 * "Deletereason: ".
	 */
	public final static String REASON_USER = "user";
	public final static String REASON_CORRUPT = "corrupt";
	public final static String REASON_FILE_NOT_FOUND = "fileAway";
	public final static String REASON_LOCALE_CHANGE = "localeChange";
	public final static String REASON_DATABASE_ERROR = "dbError";

	public MovieDelete(Context context) {
		mContext = context;
	}

	/**
	 * Returns at once; there is no callback, so callers cannot tell when or whether the deletion
	 * finished.
	 */
	public void delete(String movieId, String deleteReason) {
		new DeleteTask().execute(movieId, deleteReason);
	}

	private class DeleteTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String movieId = params[0];
			String deleteReason = params[1];
			// equals is called on the constant, so a null reason goes to the single-movie branch.
			if ( REASON_LOCALE_CHANGE.equals(deleteReason) ) {
				Cursor cursor = mContext.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES, new String[]{
						"moviename" ,		//0
						"imdbId" ,		//1
						"subtitleFilename" ,		//2
						"moviePictureFilename"} 		  //3
				, null, null, null);
				while ( cursor.moveToNext() ) {
					//Get all movies from database and loop through them
					String movieName = cursor.getString(cursor.getColumnIndexOrThrow("moviename"));
					String imdbId = cursor.getString(cursor.getColumnIndexOrThrow("imdbId"));
					//Event
					String[][] insertValues = {{"language", Settings.getInstance(mContext).getLanguage()}
					, {"imdbId", imdbId}
					, {"deleteReason", deleteReason}};
					new Event().insert(mContext, Event.TYPE_MOVIE_DELETE, insertValues, Event.ACCOUNT_YES);
					//Tracker
					App application = (App) mContext.getApplicationContext();
					Tracker tracker = application.getTracker();
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MovieDataobject Delete")
						.setAction(movieName)
						.setLabel("Deletereason: " + deleteReason)
						.setValue(1)
						.build());
				}
				cursor.close();
			} else {	//Delete only 1 movie
				//Collect filenames of subtitle and picture
				Cursor cursor = mContext.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES, new String[]{
						"moviename" ,		//0
						"imdbId" ,		//1
						"subtitleFilename" ,		//2
						"moviePictureFilename"} 		  //3
				, "_id=" + movieId, null, null);
				// An unknown id ends the task without an event, a hit or any deletion.
				if ( cursor.getCount() == 0 ) {
					//Movie not found
					cursor.close();
					return null;
				}
				//Delete selected movie
				cursor.moveToFirst();
				String movieName = cursor.getString(cursor.getColumnIndexOrThrow("moviename"));
				String imdbId = cursor.getString(cursor.getColumnIndexOrThrow("imdbId"));
				String subtitleFilename = cursor.getString(cursor.getColumnIndexOrThrow("subtitleFilename"));
				String movieImageFilename = cursor.getString(cursor.getColumnIndexOrThrow("moviePictureFilename"));
				// All four values are read before anything is deleted, since the event, the
				// tracker and the file removal each need them.
				cursor.close();
				//Event
				String[][] insertValues = {{"language", Settings.getInstance(mContext).getLanguage()}
				, {"imdbId", imdbId}
				, {"deleteReason", deleteReason}};
				// The event is written before the row is removed, while the name and IMDb id are
				// still at hand.
				new Event().insert(mContext, Event.TYPE_MOVIE_DELETE, insertValues, Event.ACCOUNT_YES);
				//Tracker
				App application = (App) mContext.getApplicationContext();
				Tracker tracker = application.getTracker();
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("MovieDataobject Delete")
					.setAction(movieName)
					.setLabel("Deletereason: " + deleteReason)
					.setValue(1)
					.build());
				//Delete subtitle and picture
				mContext.deleteFile(subtitleFilename);
				mContext.deleteFile(movieImageFilename);
				//Delete movie
				Uri deleteUri = Uri.parse(MoviequizContentProvider.CONTENT_URI_MOVIES + "/" + movieId);
				// Quotations are then removed separately by their movieId column, so they are gone
				// even when the movie row delete leaves them in place.
				mContext.getContentResolver().delete(deleteUri, null, null);
				//Delete quotations
				mContext.getContentResolver().delete(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, "movieId=" + movieId, null);
			}
			return null;
		}
	}

}
