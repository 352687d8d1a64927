/*
 * Defines the levelscore table, which holds a best score and a star count per world and level
 * number, and the SQL to create it and to rebuild it.
 */
package com.dorsario.moviequiz.database;

import android.database.sqlite.SQLiteDatabase;

public class TableLevelScore 
{
	// Database table
	public static final String TABLE = "levelscore";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WORLD = "world";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_HIGHSCORE = "highscore";
	public static final String COLUMN_STARS = "stars";
	
	// Database creation SQL statement
	private static final String TABLE_LEVELSCORE_CREATE = 
			"CREATE TABLE " + TABLE
			+ "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_WORLD + " integer not null, "
			+ COLUMN_NUMBER + " integer not null, "
			+ COLUMN_HIGHSCORE + " integer not null default 0, "
			+ COLUMN_STARS + " integer not null default 0 "
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_LEVELSCORE_CREATE);
	}

	/**
	 * Runs on every call whatever the versions, so each upgrade drops all saved highscores and
	 * stars and recreates the table empty.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(database);
	}

}
