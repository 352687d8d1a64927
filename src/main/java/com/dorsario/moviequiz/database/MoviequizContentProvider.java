/*
 * Exposes the five quiz tables through content URIs, one collection URI and one numeric-ID URI per
 * table, plus a distinct read of level data. Each of query, insert, delete and update maps the
 * incoming URI to a code with dbUriMatcher, picks the table and, for ID URIs, adds an _id
 * condition. All four share the one DatabaseHelper. The three write methods report the change on
 * the URI they received, which reaches cursors that query registered on the matching collection.
 */
package com.dorsario.moviequiz.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class MoviequizContentProvider extends ContentProvider {
	/**
	 * Created in onCreate; the database file itself is opened only when a method first asks for
	 * it.
	 */
	private DatabaseHelper databaseHelper;

	private static final String AUTHORITY = "com.dorsario.moviequiz.contentprovider.database";
	private static final String BASE_PATH_MOVIES = "movies";
	private static final String BASE_PATH_QUOTATIONS = "quotations";
	private static final String BASE_PATH_EVENTS = "events";
	private static final String BASE_PATH_LEVELSCORE = "levelscore";
	private static final String BASE_PATH_LEVELDATA = "leveldata";
	/**
	 * Resolves to "leveldata_DISTINCT"; only query matches it, so the write methods reject it.
	 */
	private static final String BASE_PATH_LEVELDATA_DISTINCT = BASE_PATH_LEVELDATA+"_DISTINCT";
	
	/**
	 * ID URIs are these collection URIs with a number appended, such as ".../movies/7".
	 */
	public static final Uri CONTENT_URI_MOVIES = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_MOVIES);
	public static final Uri CONTENT_URI_QUOTATIONS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_QUOTATIONS);
	public static final Uri CONTENT_URI_EVENTS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_EVENTS);
	public static final Uri CONTENT_URI_LEVELSCORE = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LEVELSCORE);
	public static final Uri CONTENT_URI_LEVELDATA = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LEVELDATA);
	public static final Uri CONTENT_URI_LEVELDATA_DISTINCT = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LEVELDATA_DISTINCT);

	/**
	 * UriMatcher returns NO_MATCH for unknown URIs, and every method turns that into an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher dbUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static{
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_MOVIES, MoviequizContentProvider.MOVIES);
		// "#" matches exactly one numeric segment, so ".../movies/12" gives MOVIE_ID while
		// ".../movies/abc" gives no match.
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_MOVIES+"/#", MoviequizContentProvider.MOVIE_ID);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_QUOTATIONS, MoviequizContentProvider.QUOTATIONS);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_QUOTATIONS+"/#", MoviequizContentProvider.QUOTATION_ID);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_EVENTS, MoviequizContentProvider.EVENTS);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_EVENTS+"/#", MoviequizContentProvider.EVENT_ID);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_LEVELSCORE, MoviequizContentProvider.LEVELSCORE);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_LEVELSCORE+"/#", MoviequizContentProvider.LEVELSCORE_ID);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_LEVELDATA, MoviequizContentProvider.LEVELDATA);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_LEVELDATA+"/#", MoviequizContentProvider.LEVELDATA_ID);
		dbUriMatcher.addURI(AUTHORITY, BASE_PATH_LEVELDATA_DISTINCT, MoviequizContentProvider.LEVELDATA_DISTINCT);
	}

	/**
	 * These codes are compile-time constants, so the static block above can use them before their
	 * declaration; each must stay unique for the switches to work.
	 */
	private static final int MOVIES = 1;
	private static final int MOVIE_ID = 2;
	private static final int QUOTATIONS = 3;
	private static final int QUOTATION_ID = 4;
	private static final int EVENTS = 5;
	private static final int EVENT_ID = 6;
	private static final int LEVELSCORE = 7;
	private static final int LEVELSCORE_ID = 8;
	private static final int LEVELDATA = 9;
	private static final int LEVELDATA_ID = 10;
	private static final int LEVELDATA_DISTINCT = 11;
	  
	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the database; the first getWritableDatabase call
		// opens it and runs onCreate or onUpgrade when needed.
		databaseHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// ID cases restrict the table with appendWhere, which is ANDed with the caller's
		// selection; for ".../levelscore/3" only the row with _id=3 can be returned.
		switch(dbUriMatcher.match(uri)){
		case MOVIES:
			queryBuilder.setTables("movies");
			break;
		case MOVIE_ID:
			queryBuilder.setTables("movies");
			// The last segment is numeric, because the matcher's "#" accepted it.
			queryBuilder.appendWhere("_id=" +uri.getLastPathSegment());
			break;
		case QUOTATIONS:
			queryBuilder.setTables("quotations");
			break;
		case QUOTATION_ID:
			queryBuilder.setTables("quotations");
			queryBuilder.appendWhere("_id=" +uri.getLastPathSegment());
			break;
		case EVENTS:
			queryBuilder.setTables(TableEvents.TABLE);
			break;
		case EVENT_ID:
			queryBuilder.setTables(TableEvents.TABLE);
			// The events table uses the TableEvents constants instead of literal names.
			queryBuilder.appendWhere(TableEvents.COLUMN_ID + "=" +uri.getLastPathSegment());
			break;
		case LEVELSCORE:
			queryBuilder.setTables("levelscore");
			break;
		case LEVELSCORE_ID:
			queryBuilder.setTables("levelscore");
			queryBuilder.appendWhere("_id=" +uri.getLastPathSegment());
			break;
		case LEVELDATA:
			queryBuilder.setTables("leveldata");
			break;
		case LEVELDATA_ID:
			queryBuilder.setTables("leveldata");
			queryBuilder.appendWhere("_id=" +uri.getLastPathSegment());
			break;
		case LEVELDATA_DISTINCT:
			queryBuilder.setTables("leveldata");
			// DISTINCT applies to the projected columns, so a query for one column returns each
			// value of it once.
			queryBuilder.setDistinct(true);
			// Changes are announced on the level-data URI, so the cursor watches that one.
			uri = CONTENT_URI_LEVELDATA;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: "+uri);
		}

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// No grouping or having clause is applied.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches this URI, so later notifyChange calls from this provider reach it,
		// including changes reported on its child ID URIs.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only collection URIs are accepted; an ID URI or the distinct URI falls to the default
		// case and throws.
		int uriType = dbUriMatcher.match(uri);
	    SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
	    long id = 0;
	    // Defaults to the events path, which the EVENTS case relies on because it sets no path of
	    // its own.
	    String path = BASE_PATH_EVENTS;
	    switch (uriType) {
	    case MOVIES:
	      id = sqlDB.insert("movies", null, values);
	      path = BASE_PATH_MOVIES;
	      break;
	    case QUOTATIONS:
		      id = sqlDB.insert("quotations", null, values);
		      path = BASE_PATH_QUOTATIONS;
		      break;
	    case EVENTS:
		      id = sqlDB.insert(TableEvents.TABLE, null, values);
		      break;
	    case LEVELSCORE:
		      id = sqlDB.insert("levelscore", null, values);
		      path = BASE_PATH_LEVELSCORE;
		      break;
	    case LEVELDATA:
		      id = sqlDB.insert("leveldata", null, values);
		      path = BASE_PATH_LEVELDATA;
		      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    // The change is reported on the collection URI that was passed in.
	    getContext().getContentResolver().notifyChange(uri, null);
	    // The row URI joins the chosen path and the id returned by SQLiteDatabase.insert, for
	    // example ".../levelscore/42".
	    return Uri.parse("content://" + AUTHORITY + "/" + path + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = dbUriMatcher.match(uri);
	    SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
	    int rowsDeleted = 0;
	    String id;
	    // Collection cases pass the caller's selection straight through, and a null selection
	    // removes every row of the table; ID cases also require _id to match the last path
	    // segment.
	    switch (uriType) {
	    case MOVIES:
	      rowsDeleted = sqlDB.delete("movies", selection,
	          selectionArgs);
	      break;
	    case MOVIE_ID:
	      id = uri.getLastPathSegment();
	      // With no selection only the id condition is used and the arguments are dropped;
	      // otherwise the caller's selection is wrapped in parentheses so an OR inside it cannot
	      // widen the match, e.g. "_id=5 and (a=1 or b=2)".
	      if (TextUtils.isEmpty(selection)) {
	        rowsDeleted = sqlDB.delete("movies",
	          "_id=" + id,
	          null);
	      } else {
	        rowsDeleted = sqlDB.delete("movies",
	          "_id=" + id + " and (" + selection + ")",
	    	  selectionArgs);
	      }
	      break;
	    case QUOTATIONS:
		      rowsDeleted = sqlDB.delete("quotations", selection,
		          selectionArgs);
		      break;
	    case QUOTATION_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsDeleted = sqlDB.delete("quotations",
		          "_id=" + id,
		          null);
		      } else {
		        rowsDeleted = sqlDB.delete("quotations",
		          "_id=" + id + " and (" + selection + ")",
		    	  selectionArgs);
		      }
		      break;
	    case EVENTS:
	      rowsDeleted = sqlDB.delete(TableEvents.TABLE, selection,
	          selectionArgs);
	      break;
	    case EVENT_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsDeleted = sqlDB.delete(TableEvents.TABLE,
		          TableEvents.COLUMN_ID + "=" + id,
		          null);
		      } else {
		        rowsDeleted = sqlDB.delete(TableEvents.TABLE,
		          TableEvents.COLUMN_ID + "=" + id + " and (" + selection + ")",
		    	  selectionArgs);
		      }
		      break;
	    case LEVELSCORE:
		      rowsDeleted = sqlDB.delete("levelscore", selection,
	          selectionArgs);
	      break;
	    case LEVELSCORE_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsDeleted = sqlDB.delete("levelscore",
		          "_id=" + id,
		          null);
		      } else {
		        rowsDeleted = sqlDB.delete("levelscore",
		          "_id=" + id + " and (" + selection + ")",
		    	  selectionArgs);
		      }
		      break;
	    case LEVELDATA:
		      rowsDeleted = sqlDB.delete("leveldata", selection,
	          selectionArgs);
	      break;
	    case LEVELDATA_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsDeleted = sqlDB.delete("leveldata",
		          "_id=" + id,
		          null);
		      } else {
		        rowsDeleted = sqlDB.delete("leveldata",
		          "_id=" + id + " and (" + selection + ")",
		    	  selectionArgs);
		      }
		      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    // Observers are notified even when no row was deleted.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// URIs map to tables as in delete: ID URIs add the _id condition, and the distinct URI is
		// rejected.
		int uriType = dbUriMatcher.match(uri);
	    SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
	    int rowsUpdated = 0;
	    String id;
	    switch (uriType) {
	    case MOVIES:
	      rowsUpdated = sqlDB.update("movies", values,
	          selection,
	          selectionArgs);
	      break;
	    case MOVIE_ID:
	      id = uri.getLastPathSegment();
	      // As in delete, the parenthesised selection keeps the id condition binding for every row
	      // updated.
	      if (TextUtils.isEmpty(selection)) {
	        rowsUpdated = sqlDB.update("movies",
	          values,
	          "_id=" + id,
	          null);
	      } else {
	        rowsUpdated = sqlDB.update("movies",
	          values,
	          "_id=" + id + " and (" + selection + ")",
	 	      selectionArgs);
	      }
	      break;
	    case QUOTATIONS:
		      rowsUpdated = sqlDB.update("quotations", values,
		          selection,
		          selectionArgs);
		      break;
	    case QUOTATION_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsUpdated = sqlDB.update("quotations",
		          values,
		          "_id=" + id,
		          null);
		      } else {
		        rowsUpdated = sqlDB.update("quotations",
		          values,
		          "_id=" + id + " and (" + selection + ")",
		 	      selectionArgs);
		      }
		      break;
	    case EVENTS:
	      rowsUpdated = sqlDB.update(TableEvents.TABLE, values,
	          selection,
	          selectionArgs);
	      break;
	    case EVENT_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsUpdated = sqlDB.update(TableEvents.TABLE,
		          values,
		          TableEvents.COLUMN_ID + "=" + id,
		          null);
		      } else {
		        rowsUpdated = sqlDB.update(TableEvents.TABLE,
		          values,
		          TableEvents.COLUMN_ID + "=" + id + " and (" + selection + ")",
		 	      selectionArgs);
		      }
		      break;
	    case LEVELSCORE:
		      rowsUpdated = sqlDB.update("levelscore", values,
	          selection,
	          selectionArgs);
	      break;
	    case LEVELSCORE_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsUpdated = sqlDB.update("levelscore",
		          values,
		          "_id=" + id,
		          null);
		      } else {
		        rowsUpdated = sqlDB.update("levelscore",
		          values,
		          "_id=" + id + " and (" + selection + ")",
		 	      selectionArgs);
		      }
		      break;
	    case LEVELDATA:
		      rowsUpdated = sqlDB.update("leveldata", values,
	          selection,
	          selectionArgs);
	      break;
	    case LEVELDATA_ID:
		      id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsUpdated = sqlDB.update("leveldata",
		          values,
		          "_id=" + id,
		          null);
		      } else {
		        rowsUpdated = sqlDB.update("leveldata",
		          values,
		          "_id=" + id + " and (" + selection + ")",
		 	      selectionArgs);
		      }
		      break;
	    default:
	      throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    // Observers are notified even when zero rows changed.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsUpdated;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

}
