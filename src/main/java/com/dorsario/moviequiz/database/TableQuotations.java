/*
 * Defines the quotations table. Each row stores one quotation text tied to a movie by movieId,
 * with a time value, usage and correct-answer counters, a rating and an enabled flag.
 */
package com.dorsario.moviequiz.database;

import android.database.sqlite.SQLiteDatabase;

public class TableQuotations 
{
	// Database table
	public static final String TABLE = "quotations";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MOVIEID = "movieId";
	public static final String COLUMN_QUOTATION = "quotation";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_COUNTUSED = "countUsed";
	public static final String COLUMN_COUNTCORRECT = "countCorrect";
	public static final String COLUMN_RATING = "rating";
	/**
	 * Defaults to 1, unlike the movies table's enabled column, so new quotations start enabled.
	 */
	public static final String COLUMN_ENABLED = "enabled";
	
	// Database creation SQL statement
	private static final String TABLE_QUOTATIONS_CREATE = 
			"CREATE TABLE " + TABLE
			+ "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_MOVIEID + " integer not null, "
			+ COLUMN_QUOTATION + " text not null, "
			+ COLUMN_TIME + " integer not null default 0, "
			+ COLUMN_COUNTUSED + " integer not null default 0, "
			+ COLUMN_COUNTCORRECT + " integer not null default 0, "
			+ COLUMN_RATING + " integer not null default 0, "
			+ COLUMN_ENABLED + " integer not null default 1"
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_QUOTATIONS_CREATE);
	}

	/**
	 * Ignores both versions and drops the table on every call, discarding all quotations and their
	 * counters before recreating it empty.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(database);
	}

}
