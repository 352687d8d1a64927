/*
 * Builds the fifteen level descriptions of one world from built-in defaults, stored scores and
 * stored level settings. The constructor's order matters. It fills in defaults, then applies
 * scores and unlocks, then overlays a fixed mode table for worlds other than 1. Rows from the
 * level-data table then override those modes. Last of all, it forces world 1's first level open
 * and its ninth level into add-movies mode.
 */
package com.dorsario.moviequiz.world;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.level.LevelDataobject;

public class WorldDataobject {

	private App app;
	private LevelDataobject[] levelData;
	private final int worldNum;

	public WorldDataobject(int worldNumber, App pApp) {
		// Levels are kept by zero-based index, so level n sits at index n - 1; getLevel takes that
		// index.
		levelData = new LevelDataobject[15];
		worldNum = worldNumber;
		app = pApp;
		for (int i = 0; i < 15; i++) {
			levelData[i] = new LevelDataobject();
			
			levelData[i].world = worldNumber;
			levelData[i].number = i + 1;

			levelData[i].modeAddmovies = 0;
			levelData[i].modeTime = 0;
			levelData[i].modeHardcore = 0;
			levelData[i].typeQuestion = 1;
			levelData[i].typeAnswer = 1;
			levelData[i].rounds = 5;
			levelData[i].genre = 0;

		}

		loadScore();
		
		if (worldNumber != 1) {

			levelData[1].rounds = 3;
			levelData[2].modeTime = 1;
			levelData[3].modeHardcore = 1;
			levelData[4].modeTime = 1;
			levelData[5].rounds = 10;
			levelData[6].modeTime = 1;
			levelData[7].modeHardcore = 1;
			levelData[8].modeAddmovies = 1;
			levelData[9].rounds = 10;
			levelData[10].modeTime = 1;
			levelData[11].rounds = 3;
			levelData[11].modeHardcore = 1;
			levelData[12].modeTime = 1;
			levelData[13].rounds = 10;
			levelData[13].modeTime = 1;
			levelData[14].rounds = 10;
			levelData[14].modeTime = 1;
			levelData[14].modeHardcore = 1;
			
		}
		
		// Runs after the fixed table so that database rows for a level replace its hard-coded
		// modes.
		loadLevelConfig();

		if (worldNum == 1) {
			levelData[0].activated = 1;
			levelData[8].modeAddmovies = 1;
		}
	}
	
	private void loadScore() {
		// collect data from database
		ContentResolver cr = app.getContentResolver();
		String[] projection = { "number", "stars", "highscore" };
		String where = "world=" + getWorldNumber();

		Cursor c = cr.query(MoviequizContentProvider.CONTENT_URI_LEVELSCORE,
				projection, where, null, null);
		while (c.moveToNext()) {
			int number = c.getInt(c.getColumnIndexOrThrow("number"));
			int stars = c.getInt(c.getColumnIndexOrThrow("stars"));
			int highscore = c.getInt(c.getColumnIndexOrThrow("highscore"));

			// A row with number 3 and 2 stars sets the stars at index 2 and activates index 3,
			// which is level 4.
			this.levelData[number - 1].stars = stars;
			// a level with stars unlocks the next one
			if (stars > 0 && number != 15)
				this.levelData[number].activated = 1;
			this.levelData[number - 1].highscore = highscore;
		}
		c.close();
		
	    int worldUnlocked = Settings.getInstance(app).getFinishedWorlds();
		// If this is not world 1 - unlock first level
		if (worldNum != 1 && worldNum <= worldUnlocked + 1) {
			this.levelData[0].activated = 1;
		}				
	}
	
	private void loadLevelConfig() {
		ContentResolver cr = app.getContentResolver();
		String[] projection = new String[] {"number",
				"modeAddmovies", "modeTime", "modeHardcore",
				"typeQuestion", "typeAnswer", 
				"rounds", "genre" };
		// The condition closes a parenthesis and appends GROUP BY number, so it relies on the
		// receiving query wrapping the selection in parentheses, and yields one row per level
		// number.
		String where = "world=" + getWorldNumber() + " ) GROUP BY ( " + "number";
		Cursor c = cr.query(MoviequizContentProvider.CONTENT_URI_LEVELDATA,
				projection, where, null, null);
		
		while (c.moveToNext()) {
			int number = c.getInt(c.getColumnIndexOrThrow("number"));
			int modeAddmovies = c.getInt(c.getColumnIndexOrThrow("modeAddmovies"));
			int modeTime = c.getInt(c.getColumnIndexOrThrow("modeTime"));
			int modeHardcore = c.getInt(c.getColumnIndexOrThrow("modeHardcore"));
			int typeQuestion = c.getInt(c.getColumnIndexOrThrow("typeQuestion"));
			int typeAnswer = c.getInt(c.getColumnIndexOrThrow("typeAnswer"));
			int rounds = c.getInt(c.getColumnIndexOrThrow("rounds"));
			int genre = c.getInt(c.getColumnIndexOrThrow("genre"));
			
			levelData[number-1].modeAddmovies = modeAddmovies;
			levelData[number-1].modeTime = modeTime;
			levelData[number-1].modeHardcore = modeHardcore;
			levelData[number-1].typeQuestion = typeQuestion;
			levelData[number-1].typeAnswer = typeAnswer;
			levelData[number-1].rounds = rounds;
			levelData[number-1].genre = genre;

		}
		
		c.close();
	}
	
	public String getWorldName() {
		// Maps world numbers to capital letters: 1 gives 'A' (code 65), 2 gives 'B'.
		return String.valueOf((char) (64 + worldNum));
	}

	public int getWorldNumber() {
		return worldNum;
	}
	
	public LevelDataobject getLevel(int level) {
		return levelData[level];
	}
	
}
