/*
 * Carries one level's settings and question as a Serializable object, with fields matching the
 * leveldata columns plus stars, highscore and activated. It also holds the mode, genre and default
 * constants, and turns a world number into the letter used in level names.
 */
package com.dorsario.moviequiz.level;

import java.io.Serializable;

public class LevelDataobject implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	public int world;
	public int number;
	public int modeAddmovies;
	public int modeTime;
	public int modeHardcore;
	public int typeQuestion;
	public int typeAnswer;
	public int rounds;
	public int genre;
	public String question = null;
	public String answerCorrect = null;
	public String imdbId = null;
	public int movieYear = 0;
	public String moviePictureURL = null;
	public String answerWrong1 = null;
	public String answerWrong2 = null;
	public String answerWrong3 = null;
	
	public int stars = 0;
	/**
	 * Starts at -1, which is distinct from a stored score of 0.
	 */
	public int highscore = -1;

	public int activated;
	
	public static final int CUSTOM_GAME = -1;
	
	public static final int MODE_ADDMOVIES = 0;
	public static final int MODE_STANDARD = 1;
	public static final int MODE_TIME = 2;
	public static final int MODE_HARDCORE = 3;
	public static final int MODE_CUTTEDCOVER = 4;
	public static final int MODE_POSTER = 5;
	public static final int MODE_YEAR = 6;
	public static final int MODE_SCENE = 7;
	
	public static final int GENRE_ALL = 0;
	public static final int GENRE_ACTION = 1;
	public static final int GENRE_ADVENTURE = 2;
	public static final int GENRE_HISTORY = 3;
	public static final int GENRE_CRIME = 4;
	public static final int GENRE_FANTASY = 5;
	public static final int GENRE_COMEDY = 6;
	public static final int GENRE_DRAMA = 7;
	public static final int GENRE_HORROR = 8;
	
	public static final int ROUNDS_DEFAULT = 5;
	
	public static final int TYPE_QUESTION_DEFAULT = 1;
	public static final int TYPE_ANSWER_DEFAULT = 1;
	
	@Override
	public String toString() 
	{
		return String.valueOf(world) + "-" + String.valueOf(number) + ": " + answerCorrect + " - " + question;
	}
	
	/**
	 * Custom games get a fixed name. Other levels join the world letter and the number, so world
	 * 2, number 7 gives "Level B7".
	 */
	public String getUniqueName()
	{
		if(world == CUSTOM_GAME)
			return "Custom Game";
		else
			return "Level " + getWorldName(world) + String.valueOf(number);
	}

	/**
	 * Maps 1..26 to 'A'..'Z' by adding to 64. For 27..52 it adds 6 more to jump the six characters
	 * between 'Z' and 'a', so 27 gives 64+6+27=97, 'a'. Values above 52 return '-', while 0 or
	 * negative values fall into the first branch and give '@' or lower characters.
	 */
	public static char getWorldName(int world)
	{
		int c = 64;
		if(world<=26)
			c += world;
		else if(world<=52)
			c += 6 + world;
		else 
			return '-';
		
		return (char)c;
	}
}
