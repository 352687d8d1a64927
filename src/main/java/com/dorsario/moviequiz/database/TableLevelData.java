/*
 * Defines the SQLite schema of the leveldata table. Each row is one level: world and number, mode
 * flags, question and answer type, round count, genre, one question with a correct and three wrong
 * answers, and some usage counters. LevelDownload fills rows using these column names. The private
 * CREATE statement is run only through onCreate, and onUpgrade rebuilds the table from that same
 * statement, so a change to it reaches both new installs and old databases.
 */
package com.dorsario.moviequiz.database;

import android.database.sqlite.SQLiteDatabase;

public class TableLevelData 
{
	// Database table
	public static final String TABLE = "leveldata";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WORLD = "world";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_MODE_ADDMOVIES = "modeAddmovies";
	public static final String COLUMN_MODE_TIME = "modeTime";
	public static final String COLUMN_MODE_HARDCORE = "modeHardcore";
	public static final String COLUMN_TYPE_QUESTION = "typeQuestion";
	public static final String COLUMN_TYPE_ANSWER = "typeAnswer";
	public static final String COLUMN_ROUNDS = "rounds";
	public static final String COLUMN_GENRE = "genre";
	/**
	 * These text columns have a '' default but allow NULL, so an insert that puts a null value
	 * stores NULL rather than ''.
	 */
	public static final String COLUMN_QUESTION = "question";
	public static final String COLUMN_ANSWER_CORRECT = "answerCorrect";
	public static final String COLUMN_IMDBID = "imdbId";
	public static final String COLUMN_MOVIE_YEAR = "movieYear";
	public static final String COLUMN_MOVIE_PICTURE_URL = "moviePictureURL";
	public static final String COLUMN_ANSWER_WRONG1 = "answerWrong1";
	public static final String COLUMN_ANSWER_WRONG2 = "answerWrong2";
	public static final String COLUMN_ANSWER_WRONG3 = "answerWrong3";
	
	
	/**
	 * LevelDownload's inserts never set these four columns, so each imported row starts at their 0
	 * defaults.
	 */
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_COUNTUSED = "countUsed";
	public static final String COLUMN_COUNTCORRECT = "countCorrect";
	public static final String COLUMN_RATING = "rating";
	
	// Database creation SQL statement
	private static final String TABLE_LEVELDATA_CREATE = 
			"CREATE TABLE " + TABLE
			+ "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_WORLD + " integer not null, "
			+ COLUMN_NUMBER + " integer not null, "
			+ COLUMN_MODE_ADDMOVIES + " integer not null, "
			+ COLUMN_MODE_TIME + " integer not null, "
			+ COLUMN_MODE_HARDCORE + " integer not null, "
			+ COLUMN_TYPE_QUESTION + " integer not null, "
			+ COLUMN_TYPE_ANSWER + " integer not null, "
			+ COLUMN_ROUNDS + " integer not null, "
			+ COLUMN_GENRE + " integer not null, "
			+ COLUMN_QUESTION + " text default '', "
			+ COLUMN_ANSWER_CORRECT + " text default '', "
			+ COLUMN_IMDBID + " text default '', "
			+ COLUMN_MOVIE_YEAR + " integer default 0, "
			+ COLUMN_MOVIE_PICTURE_URL + " text default '', "
			+ COLUMN_ANSWER_WRONG1 + " text default '', "
			+ COLUMN_ANSWER_WRONG2 + " text default '', "
			+ COLUMN_ANSWER_WRONG3 + " text default '', "
			+ COLUMN_TIME + " integer not null default 0, "
			+ COLUMN_COUNTUSED + " integer not null default 0, "
			+ COLUMN_COUNTCORRECT + " integer not null default 0, "
			+ COLUMN_RATING + " integer not null default 0"
			+ ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_LEVELDATA_CREATE);
	}

	/**
	 * Only databases at version 28 or lower are affected: their table is dropped, all level rows
	 * are lost and the table is recreated empty. Newer databases are left untouched, and
	 * newVersion is never read.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion <= 28) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(database);
		}
	}

}
