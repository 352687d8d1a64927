/*
 * Opens the app's SQLite database, creating its five tables on first use and running table
 * migrations when the stored version is older than 30.
 */
package com.dorsario.moviequiz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "moviequiz.db";
	  /**
	   * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new version the
	   * next time the database is opened.
	   */
	  private static final int DATABASE_VERSION = 30;
	  public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  // Method is called during creation of the database
	  @Override
	  public void onCreate(SQLiteDatabase database) {
		TableMovies.onCreate(database);
	 	TableQuotations.onCreate(database);
	    TableEvents.onCreate(database);
	    TableLevelScore.onCreate(database);
	    TableLevelData.onCreate(database);
	  }


	  // Method is called during an upgrade of the database,
	  // e.g. if you increase the database version
	  @Override
	  public void onUpgrade(SQLiteDatabase database, int oldVersion,
	      int newVersion) {
		  // The checks are independent rather than else-if, so an older database gets every later
		  // step: from version 28 both the level-data and movie migrations run, from 29 only the
		  // movie one. Events, quotations and level scores are not touched here.
		  if (oldVersion <= 28) {
		      Log.w(getClass().getName(),
		          "Upgrading database from version " + oldVersion + " to "
		              + newVersion + ", which will create new LevelData structure");
		      TableLevelData.onUpgrade(database, oldVersion, newVersion);
		  }
		 if (oldVersion <= 29) {
			 Log.w(getClass().getName(),
				          "Upgrading database from version " + oldVersion + " to "
				              + newVersion + ", which will create new Movies structure");
				 TableMovies.onUpgrade(database, oldVersion, newVersion);
		 }
	  }

}
