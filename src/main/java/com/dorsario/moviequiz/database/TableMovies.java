/*
 * Defines the movies table, with one row per movie. A row holds the name, year, imdbId, picture
 * and subtitle file details, an enabled flag, and later free-text columns such as plot, cast and
 * trivia. onCreate builds the full current schema in one statement. onUpgrade brings tables from
 * version 29 or earlier to the same shape by adding the later columns one by one. Unlike the other
 * three tables here, this one is altered in place rather than dropped, so existing movie rows
 * survive an upgrade.
 */
package com.dorsario.moviequiz.database;

import android.database.sqlite.SQLiteDatabase;

public class TableMovies 
{
	// Database table
	public static final String TABLE = "movies";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MOVIENAME = "moviename";
	public static final String COLUMN_YEAR = "year";
	public static final String COLUMN_IMDBID = "imdbId";
	public static final String COLUMN_MOVIEPICTUREFILENAME = "moviePictureFilename";
	public static final String COLUMN_SUBTITLEFILENAME = "subtitleFilename";
	public static final String COLUMN_SUBTITLEFILEENCODING = "subtitleFileEnconding";
	public static final String COLUMN_SUBTITLEFILEPARSESTART = "subtitleFileParseStart";
	public static final String COLUMN_MINQUOTATIONCOUNTUSED = "movieMinQuotationcountUsed";
	/**
	 * Defaults to 0, so a row inserted without this value starts disabled.
	 */
	public static final String COLUMN_ENABLED = "enabled";

	// added when upgrading from version 29 or older
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_TAGLINE = "tagline";
	public static final String COLUMN_PLOT = "plot";
	public static final String COLUMN_TOPMOVIE = "topmovie";
	public static final String COLUMN_GENRES = "genres";
	public static final String COLUMN_SPOKENLANGUAGES = "spokenLanguages";
	public static final String COLUMN_SHOOTINGCOUNTRIES = "shootingCountries";
	public static final String COLUMN_CAST = "cast";
	public static final String COLUMN_DIRECTORS = "directors";
	public static final String COLUMN_WRITERS = "writers";
	public static final String COLUMN_GOOF = "goof";
	public static final String COLUMN_TRIVIA = "trivia";
	
	// Database creation SQL statement
	private static final String TABLE_MOVIES_CREATE = 
			"CREATE TABLE " + TABLE
			+ "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_MOVIENAME + " text not null, "
			+ COLUMN_YEAR + " integer not null, "
			+ COLUMN_IMDBID + " text not null, "
			+ COLUMN_MOVIEPICTUREFILENAME + " text not null, "
			+ COLUMN_SUBTITLEFILENAME + " text not null, "
			+ COLUMN_SUBTITLEFILEENCODING + " text not null, "
			+ COLUMN_SUBTITLEFILEPARSESTART + " integer not null default 0, "
			+ COLUMN_MINQUOTATIONCOUNTUSED + " integer not null default 0, "
			+ COLUMN_ENABLED + " integer not null default 0, "
			+ COLUMN_DURATION + " text not null default '', "
			+ COLUMN_TAGLINE + " text not null default '', "
			+ COLUMN_PLOT + " text not null default '', "
			+ COLUMN_TOPMOVIE + " text not null default '', "
			+ COLUMN_GENRES + " text not null default '', "
			+ COLUMN_SPOKENLANGUAGES + " text not null default '', "
			+ COLUMN_SHOOTINGCOUNTRIES + " text not null default '', "
			+ COLUMN_CAST + " text not null default '', "
			+ COLUMN_DIRECTORS + " text not null default '', "
			+ COLUMN_WRITERS + " text not null default '', "
			+ COLUMN_GOOF + " text not null default '', "
			+ COLUMN_TRIVIA + " text not null default ''"
			+ ");";

	/**
	 * Creates the table with every column, including the ones onUpgrade adds, so a fresh install
	 * never needs the ALTER statements.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_MOVIES_CREATE);
	}

	/**
	 * For versions up to and including 29 it adds twelve text columns. Each definition must stay
	 * identical to its counterpart in TABLE_MOVIES_CREATE, so that upgraded and newly created
	 * databases end up with the same schema. Versions above 29 change nothing.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion <= 29) {
			// SQLite accepts adding a NOT NULL column only when it has a non-null default, which
			// is why each ALTER carries default '' and existing rows get an empty string.
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_DURATION + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_TAGLINE + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_PLOT + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_TOPMOVIE + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_GENRES + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_SPOKENLANGUAGES + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_SHOOTINGCOUNTRIES + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_CAST + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_DIRECTORS + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_WRITERS + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_GOOF + " text not null default ''");
			database.execSQL("ALTER TABLE " + TABLE + " ADD " + COLUMN_TRIVIA + " text not null default ''");
		}
	}

}
