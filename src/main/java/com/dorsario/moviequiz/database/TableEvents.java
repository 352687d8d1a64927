/*
 * Defines the events table: its name and the column constants the provider and callers use, its
 * CREATE statement and an upgrade that rebuilds it.
 */
package com.dorsario.moviequiz.database;

import android.database.sqlite.SQLiteDatabase;

public class TableEvents {
	
	public static final String TABLE                    = "events";

	public static final String COLUMN_ID                = "_id";
	public static final String COLUMN_TIMESTAMP         = "timestamp";
	public static final String COLUMN_TYPE				= "type";
	public static final String COLUMN_DATA				= "data";
	public static final String COLUMN_ACCOUNT			= "account";

	/**
	 * Each row needs a timestamp, an integer type and text data, while account becomes 0 when an
	 * insert leaves it out; autoincrement keeps ids of deleted rows from being reused.
	 */
	private static final String TABLE_EVENTS_CREATE =
	        "CREATE TABLE " + TABLE + "("
	      		+ COLUMN_ID + " integer primary key autoincrement, "
			    + COLUMN_TIMESTAMP + " integer not null, "
			    + COLUMN_TYPE + " integer not null, "
			    + COLUMN_DATA + " text not null, "
	            + COLUMN_ACCOUNT + " integer not null default 0 "
	            + ");";

	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_EVENTS_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Upgrading drops the table first, so all stored events are lost; IF EXISTS lets this run
		// even when the table is missing.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE);
	    onCreate(database);
	  }

}
