package com.dorsario.moviequiz.level;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.quotation.QuotationExtractService;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.StreamUtils;
import com.dorsario.moviequiz.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

/**
 * This class contains all the data of a guess to be displayed and methods to preload the data.
 * 
 * Rating methods and clicks on the answerbuttons are also implemented here.
 */
public class GuessDataobject implements RatingBar.OnRatingBarChangeListener, Animator.AnimatorListener {
	/**
	 * The number the guess is in the gameround. Starts with 1!
	 */
	private int gameRound = 1;
	
	/**
	 * Keeps the an instance of the level activity.
	 */
	private LevelActivity level;
	
	/**
	 * The application context of the level activity.
	 */
	private Context context;
	
	private Activity activity;

	/**
	 * Holds all details about the current level.
	 */
	private LevelDataobject levelDetails;

	/**
	 * True if the quotation is a level data item, false if it is a standard data item.
	 */
	private boolean levelData = false;

	/**
	 * Contains all information to be displayed about a movie.
	 */
	private MovieDataobject movie;

	/**
	 * Contains all information to be displayed about a quotation.
	 */
	private QuotationDataobject quotation;
	
	/**
	 * The incorrect movies of the guess.
	 */
	private String[] wrongMovies = { "", "", "" };
	
	/**
	 * Screensize of the device.
	 */
	Point screensize;
	
	/**
	 * Array to hold the answerbuttons as Button instances.
	 */
	private Button[] btnArray = new Button[4];

	/**
	 * Contains the position of the correct answer button.
	 */
	private int correctButton;

	/**
	 * Animator for the timeleft bar.
	 */
	private ObjectAnimator animTime;
	
	/**
	 * Animator for the result of a guess.
	 */
	private ObjectAnimator animImgCorrect;
	
	/**
	 * Animator for the result of a guess.
	 */
	private ObjectAnimator animImgWrong;

	/**
	 * ImageView instance of the bar that shows the timeleft.
	 */
	private ImageView imgTimeLeft = null;
	
	/**
	 * Bitmap of the current moviepicture.
	 */
	private Bitmap bmpMoviePicture = null;

	/**
	 * ImageView wherein the Bitmap is shown on the display.
	 */
	private ImageView imgMoviePicture = null;

	/**
	 * Determines if the timerun ran out or not.
	 */
	private boolean timeRunOut;
	
	/**
	 * The quotation textview instance.
	 */
	private TextView txtQuotation;
	
	/**
	 * The TextView that shows the gained points during the score animation.
	 */
	private TextView txtAnimScore;
	
	/**
	 * Animation that "travels" the points collected to the gained score field.
	 */
	private AnimatorSet animScore;

	/**
	 * Creates a new instance of the GuessDataobject class.
	 * 
	 * @param level
	 *            Holds a reference to the current level.
	 */
	GuessDataobject(LevelActivity level) {
		this.level = level;
		this.context = level.getApplicationContext();
		this.activity = level;
	}

	/**
	 * Sets the current round of the current level.
	 * 
	 * @param gameRound
	 *            The value of the current round.
	 */
	public void setGameRound(int gameRound) {
		this.gameRound = gameRound;
	}

	/**
	 * Sets the current level information.
	 * 
	 * @param levelDetails
	 *            The levels data.
	 */
	public void setLevelDetails(LevelDataobject levelDetails) {
		this.levelDetails = levelDetails;
	}

	/**
	 * Sets the current movie information.
	 * 
	 * @param movie
	 *            The movies data.
	 */
	public void setMovie(MovieDataobject movie) {
		this.movie = movie;
	}

	/**
	 * Sets the current quotation data of the level.
	 * 
	 * @param quotation
	 *            The quotations data.
	 */
	public void setQuotation(QuotationDataobject quotation) {
		this.quotation = quotation;
	}

	/**
	 * Sets the array wrong movies of the current level.
	 * 
	 * @param wrongMovies
	 *            The wrong movies.
	 */
	public void setWrongMovies(String[] wrongMovies) {
		this.wrongMovies = wrongMovies;
	}
	
	/**
	 * Sets the current screensize of the display.
	 * 
	 * @param screensize
	 *            The screensize.
	 */
	public void setScreensize(Point screensize) {
		this.screensize = screensize;
	}

	/**
	 * Sets the preloaded Bitmap of the moviepicture.
	 * 
	 * @param bmpMoviePicture
	 *            The Bitmap of the moviepicture.
	 */
	public void setBmpMoviePicture(Bitmap bmpMoviePicture) {
		this.bmpMoviePicture = bmpMoviePicture;
	}

	/**
	 * Sets the ImageView where the moviepicture should be shown.
	 * 
	 * @param imgMoviePicture
	 *            The ImageView of the moviepicture.
	 */
	public void setMoviePictureImageView(ImageView imgMoviePicture) {
		this.imgMoviePicture = imgMoviePicture;
	}

	/**
	 * Starts the preloading of the data of the guess.
	 */
	public void preloadGuess() {
		// The level tables take precedence; only when they yield no row with a question is a
		// random movie used. The movie must be loaded before the wrong answers and quotation,
		// which both filter on movie.id.
		if (queryLevelDataMovie("") == false) {
			queryRandomMovie("");
			queryWrongMovies();
			queryRandomQuotation("");
		}
		
		// The increment is written back below to whichever table queryLevelDataMovie selected.
		quotation.countUsed++;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			strictModePermitDiskWrites();

		ContentValues values = new ContentValues();

		if (levelData == true) {
			values.put("countUsed", quotation.countUsed);
			context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_LEVELDATA, values, "_id=" + quotation.id, null);
		} else {
			values.put("countUsed", quotation.countUsed);
			context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, values, "_id=" + quotation.id, null);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			Util.setupStrictMode();
	}

	/**
	 * Handles the short pause of the level timer.
	 */
	public void pause() {
		if (animTime == null) {
			return;
		}
		
		//End the animation without triggering the animation.onAnimationEnd event. end() snaps the
		//bar to 0, so the fraction read before is written back.
		float timeLeftFraction = ViewHelper.getScaleY(imgTimeLeft);
	    animTime.removeAllListeners();
	    animTime.end();
	    ViewHelper.setScaleY(imgTimeLeft, timeLeftFraction);
	}

	/**
	 * Continues the timerun after the onPause of the application.
	 */
	public void resumeAfterPause() {
		if (animTime == null) {
			return;
		}
		
		//Register the listener once again and restart the timer.
	    animTime.removeAllListeners();
	    animTime.addListener(this);
	    animTime.start();
	}

	/**
	 * Prepares the current guess for display.
	 * 
	 * Sets different texts, animation timers and such before display.
	 * 
	 * @param timeFraction		The remaining fraction of the timer; 1 starts a fresh timer, 0 resets it without starting.
	 */
	public void setupGuessUI(float timeFraction) {
		txtQuotation = (TextView) activity.findViewById(R.id.txtQuotation);

		btnArray[0] = (Button) activity.findViewById(R.id.btnMovie1);
		btnArray[1] = (Button) activity.findViewById(R.id.btnMovie2);
		btnArray[2] = (Button) activity.findViewById(R.id.btnMovie3);
		btnArray[3] = (Button) activity.findViewById(R.id.btnMovie4);

		if (levelDetails.modeTime == 1) {
			imgTimeLeft = (ImageView) activity.findViewById(R.id.imgTimeLeft);
			
			// With a single target value the start value is read from the view's current scaleY
			// when the animator starts, so the setScaleY calls below decide where the bar begins.
			animTime = ObjectAnimator.ofFloat(imgTimeLeft, "scaleY", 0.0f);
			animTime.addListener(this);
			
			// 1 starts a full bar after a 500 ms delay, 0 prepares a full bar without starting it,
			// and any other fraction resumes from that height with a proportional duration, e.g.
			// 10 s guess time and 0.4 give 4000 ms.
			if (timeFraction == 1) {
				imgTimeLeft.setVisibility(View.VISIBLE);
				ViewHelper.setScaleY(imgTimeLeft, 1.0f);
				// The guess time is in seconds and the animator takes milliseconds.
				animTime.setDuration(Settings.getInstance(context).getGuessTime() * 1000);
				animTime.setStartDelay(500);
				animTime.start();
			} else if (timeFraction == 0) {
				ViewHelper.setScaleY(imgTimeLeft, 1.0f);
				animTime.setDuration(Settings.getInstance(context).getGuessTime() * 1000);
			} else {
				ViewHelper.setScaleY(imgTimeLeft, timeFraction);
				animTime.setDuration((long) (timeFraction * Settings.getInstance(context).getGuessTime() * 1000));
			}
		}

		// nextInt(4) yields 0 to 3, so the correct title can go to any of the four buttons.
		correctButton = new Random().nextInt(4);

		btnArray[correctButton].setText(movie.name);

		// count walks wrongMovies in button order, so the three other buttons take entries 0 to 2
		// and the array needs at least three entries.
		int count = 0;

		for (int i = 0; i <= btnArray.length - 1; i++) {
			btnArray[i].setEnabled(true);
			ViewHelper.setAlpha(btnArray[i], 1.0f);

			if (i != correctButton) {
				btnArray[i].setText(wrongMovies[count]);
				count++;
			}
		}

		animImgCorrect = this.preloadResultAnimation((ImageView) activity.findViewById(R.id.imgFrameCorrect));
		animImgWrong = this.preloadResultAnimation((ImageView) activity.findViewById(R.id.imgFrameWrong));		
		
		txtQuotation.setText(quotation.text);

		// Level data brings its own quotations, so the extraction service runs only for standard
		// movies.
		if (levelData == false) { //We don't load quotations for level files.
			Intent serviceIntent = new Intent(context, QuotationExtractService.class);
			serviceIntent.putExtra("movieId", movie.id);		//Movie id
			serviceIntent.putExtra("quotationCount", QuotationExtractService.EXTRACT_COUNT_NEXT);		//Number of quotations to extract
			context.startService(serviceIntent);
		}

		// 0 means not started; keeping an existing start time means a repeated setup does not
		// restart the answer clock.
		if (quotation.startTime == 0L)
			quotation.startTime = System.nanoTime();
	}

	/**
	 * Loads the animation to be played when a guess is completed.
	 * 
	 * @param img		Load the animation for an image.
	 * 
	 * @return			The animator for the AnimationFrame.
	 */
	private ObjectAnimator preloadResultAnimation(ImageView img) {
		// Centers a 100 dp frame horizontally and parks it just below the screen, e.g. width 480
		// px at density 1.5 gives (480 - 150) / 2 = 165 px.
		ViewHelper.setTranslationX(img, ((screensize.x - (100.0f * App.DISPLAY_DENSITY)) / 2.0f));
		ViewHelper.setTranslationY(img, screensize.y);
		img.setVisibility(View.VISIBLE);

		// Slides the frame up to the vertical center, e.g. height 800 px gives (800 - 150) / 2 =
		// 325 px.
		ObjectAnimator in = ObjectAnimator.ofFloat(img, "translationY", (screensize.y - (100.0f * App.DISPLAY_DENSITY)) / 2.0f);
		in.setDuration(200);
		
		return in;
	}

	/**
	 * Zooms the gained points in over the clicked button and moves them to the score field.
	 */
	private void scoreAnimation(View button) {
		int[] buttonPos = new int[2];
		button.getLocationInWindow(buttonPos);
		
		// Centers the score text over the clicked button in window coordinates.
		float scoreX = buttonPos[0] + (button.getWidth() - txtAnimScore.getWidth()) / 2;
		float scoreY = buttonPos[1] + (button.getHeight() - txtAnimScore.getHeight()) / 2;
		
		ViewHelper.setTranslationX(txtAnimScore, scoreX);
		ViewHelper.setTranslationY(txtAnimScore, scoreY);
		ViewHelper.setScaleX(txtAnimScore, 0.0f);
		
		// Starting from scale 0, the text runs 1 to 0 to 1 over 500 ms.
		ObjectAnimator zoomIn = ObjectAnimator.ofFloat(txtAnimScore, "scaleX", 1.0f, 0.0f, 1.0f);
		zoomIn.setDuration(500);
		
		// Moves the text left to where the score field begins on the right edge, and above the top
		// of the window.
		ObjectAnimator moveRight = ObjectAnimator.ofFloat(txtAnimScore, "translationX", ((screensize.x) - level.txtScore.getWidth()));
		ObjectAnimator moveOut = ObjectAnimator.ofFloat(txtAnimScore, "translationY", -txtAnimScore.getHeight());
		
		moveRight.setStartDelay(500);
		moveRight.setDuration(200);
		moveOut.setStartDelay(500);
		moveOut.setDuration(200);
		
		animScore = new AnimatorSet();
		animScore.addListener(this);
		
		// Both moves wait for zoomIn to finish and then run together.
		animScore.play(zoomIn).before(moveRight).before(moveOut);
		animScore.setStartDelay(300);
		animScore.start();
	}
	
	/**
	 * Answers a button click of an user.
	 * 
	 * @param view
	 *            The button clicked by the user.
	 * @param correctOnly
	 *            Flag to indicate that we only need to handle the correct answer click by the user.
	 */
	public void buttonClicked(final View view, Boolean correctOnly) {
		// Correctness is decided by comparing the button text with movie.name, not by
		// correctButton; any non-Button view, such as the quotation passed on timeout, always
		// counts as wrong.
		if (view instanceof Button && ((Button) view).getText().toString().equals(movie.name)) {
			quotation.correct = true;
		} else {
			quotation.correct = false;
		}

		// In this mode a wrong click only fades that button; the other buttons stay enabled and no
		// time, score or database update happens.
		if (correctOnly && !quotation.correct) { //Only the correct answer counts, so just fade out the wrong button.
			ObjectAnimator animBtnDisable = ObjectAnimator.ofFloat(view, "alpha", 0.0f);
			animBtnDisable.start();
			
			return;
		}
		
		for (int i = 0; i <= btnArray.length - 1; i++) {
			btnArray[i].setEnabled(false);
		}

		// Nanoseconds divided by one million give milliseconds; the stored time is capped at 60000
		// ms.
		quotation.time = (System.nanoTime() - quotation.startTime) / 1000000L;

		if (quotation.time > 60000) {
			quotation.time = 60000;
		}

		if (quotation.correct == true) {
			quotation.countCorrect++;
			// Integer division spreads 1000 points over the level's rounds, e.g. 7 rounds give 142
			// per correct answer; rounds must be greater than zero.
			quotation.score = 1000 / levelDetails.rounds;
			animImgCorrect.start();
		} else {
			animImgWrong.start();
		}
		
		if (levelDetails.modeTime == 1) {
			float timeLeftFraction = ViewHelper.getScaleY(imgTimeLeft);
			// Time mode scales the score by a factor from 0.5 (no time left) to 1 (full bar), e.g.
			// 142 with fraction 0.4 gives (int)(142 * 0.7) = 99.
			quotation.score = (int) (quotation.score * ((1 + timeLeftFraction) / 2));
			
			animTime.removeAllListeners();
		    animTime.end();
		    // end() snaps scaleY to the animator's target of 0, so the fraction read just before
		    // is written back to keep the bar where the answer was given.
		    ViewHelper.setScaleY(imgTimeLeft, timeLeftFraction);
		}
		
		level.addScore(quotation.score);
		
		txtAnimScore = (TextView) activity.findViewById(R.id.txtAnimScore);
		txtAnimScore.setText(String.valueOf(quotation.score));
		scoreAnimation(view);

		// The task reads quotation.time and countCorrect from the fields when it runs off the UI
		// thread.
		new QuotationUpdateTimeAndCorrectTask().execute();
	}

	/**
	 * Return the current context of the calling activity.
	 * 
	 * @return The current activities context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Return the current game round.
	 * 
	 * @return The current numeric game round.
	 */
	public int getGameRound() {
		return gameRound;
	}

	/**
	 * Return the current movie details.
	 * 
	 * @return The current movie details.
	 */
	public MovieDataobject getMovie() {
		if (movie == null) {
			return new MovieDataobject();
		} else {
			return movie;
		}
	}

	/**
	 * Return the current quotation details.
	 * 
	 * @return The current quotation details.
	 */
	public QuotationDataobject getQuotation() {
		// A fresh empty object is returned while no movie has been loaded.
		if (movie == null) {
			return new QuotationDataobject();
		} else {
			return quotation;
		}
	}

	/**
	 * Returns the array of wrong movies of the current round.
	 * 
	 * @return The wrong movies as array.
	 */
	public String[] getWrongMovies() {
		return wrongMovies;
	}

	/**
	 * Returns the IMDB movie Id of the current movie shown in the guess.
	 * 
	 * @return The IMDB id.
	 */
	public String getImdbId() {
		return movie.imdbId;
	}

	/**
	 * Returns the time needed for the guess.
	 * 
	 * @return time In milliseconds.
	 */
	public long getTime() {
		return quotation.time;
	}

	/**
	 * Returns the reference to the button array of the current level.
	 * 
	 * @return returns a reference to the buttons.
	 */
	public Button[] getBtnArray() {
		return btnArray;
	}

	/**
	 * Return the correct answer button number.
	 * 
	 * @return The answer button that holds the correct answer.
	 */
	public int getCorrectButton() {
		return correctButton;
	}

	/**
	 * Returns a reference to the bmp of the movie pic.
	 * 
	 * @return reference to the bitmap of the current movie.
	 */
	public Bitmap getBmpMoviePicture() {
		return bmpMoviePicture;
	}
	
	/**
	 * Returns a boolean indicating if the time ran out before the user answered.
	 * 
	 * @return true if yes, false if not.
	 */
	public boolean didTimeRunOut() {
		return timeRunOut;
	}

	/**
	 * Queries for the data of a quotation to be loaded from the level tables.
	 * 
	 * @param random
	 *            Additional selection appended to the query, may be empty.
	 * 
	 * @return False if no data is available from the level data sets.
	 */
	private boolean queryLevelDataMovie(String random) {

		// random is appended as is, so a non-empty value must begin with its own " AND ".
		String query = "world=" + levelDetails.world + " AND number=" + levelDetails.number + random;

		// Query on the level data, least used entry first
		Cursor cursor = context.getContentResolver().query(
				MoviequizContentProvider.CONTENT_URI_LEVELDATA,
				new String[] { "*" },
				query, null,
				"countUsed ASC LIMIT 1");
		if (cursor.moveToFirst()) {
			String quotationText =
					cursor.getString(cursor.getColumnIndexOrThrow("question"));

			// If the quotation is not empty
			if (quotationText.length() != 0) {
				movie = new MovieDataobject();
				movie.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				movie.name = cursor.getString(cursor.getColumnIndexOrThrow("answerCorrect"));
				movie.year = cursor.getInt(cursor.getColumnIndexOrThrow("movieYear"));
				movie.imdbId = cursor.getString(cursor.getColumnIndexOrThrow("imdbId"));

				String moviePictureUrl = cursor.getString(cursor.getColumnIndexOrThrow("moviePictureURL"));
				// For level data the movie's minimum usage is taken from the row's own countUsed.
				movie.minQuotationCountUsed = cursor.getInt(cursor.getColumnIndexOrThrow("countUsed"));
				movie.pictureFilename = movie.imdbId + ".jpg";

				// Schedules a background job to download the pic, if needed.
				new PictureDownloadTask(context, moviePictureUrl, movie.pictureFilename).execute();

				quotation = new QuotationDataobject();
				quotation.text = quotationText;
				// In level data the movie and the quotation share the same row id.
				quotation.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

				quotation.time = 0;
				quotation.countUsed = cursor.getInt(cursor.getColumnIndexOrThrow("countUsed"));
				quotation.countCorrect = cursor.getInt(cursor.getColumnIndexOrThrow("countCorrect"));
				quotation.rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating"));

				wrongMovies[0] = cursor.getString(cursor.getColumnIndexOrThrow("answerWrong1"));
				wrongMovies[1] = cursor.getString(cursor.getColumnIndexOrThrow("answerWrong2"));
				wrongMovies[2] = cursor.getString(cursor.getColumnIndexOrThrow("answerWrong3"));

				cursor.close();

				// Fill empty wrong answers with random correct answers of the same genre
				cursor = context.getContentResolver().query(
						MoviequizContentProvider.CONTENT_URI_LEVELDATA_DISTINCT,
						new String[] { "answerCorrect" },
						"genre=" + levelDetails.genre + " AND modeAddmovies = 0 AND answerCorrect != '' AND answerCorrect != ?" + random,
						new String[] { movie.name }, "Random() LIMIT 3");

				// Each empty slot takes the next row of up to three distinct same-genre answers;
				// there must be at least as many rows as empty slots, and level answer columns
				// must not be NULL.
				for (int i = 0; i <= wrongMovies.length - 1; i++) {
					if (wrongMovies[i].length() == 0) {
						cursor.moveToNext();
						wrongMovies[i] = cursor.getString(cursor.getColumnIndexOrThrow("answerCorrect"));
					}
				}

				cursor.close();

				// This flag decides whether later usage, time, correct and rating updates go to
				// the level table or the quotations table.
				levelData = true;
			} else {
				cursor.close();
				levelData = false;
			}
		} else {
			cursor.close();
			levelData = false;
		}

		return levelData;
	}

	/**
	 * Queries the database for a random enabled movie.
	 * 
	 * @param random
	 *            Additional selection added to the query, may be empty.
	 */
	private void queryRandomMovie(String random) {
		String query = "";

		// Non-empty extra conditions are joined with " AND ".
		if (random.length() != 0)
			query = " AND " + random;

		Cursor cursor = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES,
				new String[] { "*" }, "enabled=1" + query, null, "Random() LIMIT 1");
		cursor.moveToFirst();

		movie = new MovieDataobject();
		movie.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		movie.name = cursor.getString(cursor.getColumnIndexOrThrow("moviename"));
		movie.year = cursor.getInt(cursor.getColumnIndexOrThrow("year"));
		movie.imdbId = cursor.getString(cursor.getColumnIndexOrThrow("imdbId"));
		movie.pictureFilename = cursor.getString(cursor.getColumnIndexOrThrow("moviePictureFilename"));
		movie.minQuotationCountUsed = cursor.getInt(cursor.getColumnIndexOrThrow("movieMinQuotationcountUsed"));
		movie.tagline = cursor.getString(cursor.getColumnIndexOrThrow("tagline"));
		movie.genres = cursor.getString(cursor.getColumnIndexOrThrow("genres"));
		movie.plot = cursor.getString(cursor.getColumnIndexOrThrow("plot"));
		movie.cast = cursor.getString(cursor.getColumnIndexOrThrow("cast"));

		cursor.close();

		// A null URL skips the download; onPostExecute still shows the picture if the file already
		// exists.
		new PictureDownloadTask(context, null, movie.pictureFilename).execute();
	}

	/**
	 * Queries the database for random enabled movies other than the current one as wrong answers.
	 */
	private void queryWrongMovies() {
		// Excludes the current movie; at least three other enabled movies must exist, since each
		// of the three slots reads the next row.
		String query = "_id<>" + String.valueOf(movie.id) + " and enabled=1";

		// Random query on the movie database
		Cursor cursor = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES,
				new String[] { "moviename" }, query, null, "Random() LIMIT 3");

		for (int i = 0; i <= wrongMovies.length - 1; i++) {
			cursor.moveToNext();
			wrongMovies[i] = cursor.getString(cursor.getColumnIndexOrThrow("moviename"));
		}

		cursor.close();
	}

	/**
	 * Queries for a random quotation for the current movie.
	 * 
	 * @param random
	 *            Additional selection added to the query, may be empty.
	 */
	private void queryRandomQuotation(String random) {
		String query = "";

		if (random.length() != 0)
			query = " AND " + random;

		boolean moreMinQuotationCountUsage = true;
		Cursor cursor = null;

		// Raises the movie's usage threshold until some enabled quotation has countUsed at or
		// below it; the movie needs at least one enabled quotation or this loop never ends.
		while (moreMinQuotationCountUsage == true) {
			// Random query on the quotation database
			cursor = context.getContentResolver().query(
					MoviequizContentProvider.CONTENT_URI_QUOTATIONS,
					new String[] { "*" },
					"movieId="
							+ String.valueOf(movie.id) + " AND countUsed<="
							+ movie.minQuotationCountUsed + " AND enabled=1" + query,
					null, "Random() LIMIT 1");

			if (cursor.getCount() > 0) {
				moreMinQuotationCountUsage = false;
			} else {
				cursor.close();
				movie.minQuotationCountUsed++;
				// The task reads movie.minQuotationCountUsed when it runs, so it may write a later
				// value than the one at scheduling time.
				new MovieUpdateTask().execute();
			}
		}

		cursor.moveToFirst();

		quotation = new QuotationDataobject();
		quotation.text = cursor.getString(cursor.getColumnIndexOrThrow("quotation"));
		quotation.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		quotation.time = 0;
		quotation.countUsed = cursor.getInt(cursor.getColumnIndexOrThrow("countUsed"));
		quotation.countCorrect = cursor.getInt(cursor.getColumnIndexOrThrow("countCorrect"));
		quotation.rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating"));

		cursor.close();
	}

	/**
	 * Sets the movie picture to the ImageView object.
	 */
	public void loadMoviePicture() {
		if (imgMoviePicture != null) {
			if (bmpMoviePicture == null) {
				imgMoviePicture.setImageDrawable(null);
			} else {
				
				/*
				 * If we want to set the image to the hintview, zoom in and cut a strip out of the middle
				 * of the poster, with faded top and bottom edges.
				 */
				if (imgMoviePicture.getId() == R.id.imgHint) {
					Matrix m = new Matrix();
					m.postScale(3, 3); //zoom in
					// Cuts a strip 25 dp high starting at the vertical middle and scales it by 3,
					// e.g. a 300 px wide poster at density 2 becomes a 900 x 150 px strip; the
					// poster must be at least half its height plus 25 dp tall.
					Bitmap halfPoster = Bitmap.createBitmap(bmpMoviePicture, 0, bmpMoviePicture.getHeight() / 2, bmpMoviePicture.getWidth(), (int) (25.0f * App.DISPLAY_DENSITY), m, true); //View shows only 25.0f * App.DISPLAY_DENSITY pixels of the hidden poster
					
					try {
						//Overlay gradient
						
						Bitmap halfPosterOverlay = halfPoster.copy(Bitmap.Config.ARGB_8888, true);
						halfPoster = halfPosterOverlay;
						
						// Opaque white at both edges and transparent from 10% to 90% fades the top
						// and bottom tenth of the strip to white.
						int[] colors = new int[] { 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xFFFFFFFF };
						float[] positions = new float[] { 0.0f, 0.1f, 0.9f, 1.0f };
						LinearGradient gradient = new LinearGradient(0, 0, 0, halfPosterOverlay.getHeight(), colors, positions, Shader.TileMode.CLAMP);
						Paint paint = new Paint();
						paint.setDither(true);
						paint.setShader(gradient);
						Canvas canvas = new Canvas(halfPosterOverlay);
						canvas.drawRect(0, 0, halfPosterOverlay.getWidth(), halfPosterOverlay.getHeight(), paint);
					} catch (OutOfMemoryError e) {
						Log.d("GuessDataobject", "loadMoviePicture Bitmap.copy OutOfMemoryError");
					}
					
					imgMoviePicture.setImageBitmap(halfPoster);
				} else {
					imgMoviePicture.setImageBitmap(bmpMoviePicture);
				}
			}
		}
	}

	/**
	 * Handles the rating given for the quotation.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The float rating is truncated, e.g. 3.5 is stored as 3.
		quotation.rating = (int) rating;
		new RatingUpdateTask().execute();

		((App) context.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("Rating")
			.setAction(quotation.text)
			.setLabel(levelDetails.getUniqueName())
			.setValue((long) rating)
			.build());
	}

	/**
	 * AsyncTask to download the movie picture.
	 * 
	 */
	private class PictureDownloadTask extends AsyncTask<Void, Void, Void> {
		private String pictureUrl;
		private String pictureFileName;
		private Context context;

		PictureDownloadTask(Context context, String pictureUrl, String pictureFileName) {
			this.context = context;
			this.pictureUrl = pictureUrl;
			this.pictureFileName = pictureFileName;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (pictureUrl == null) {
				return null;
			}
			
			// An existing file in the app's files directory is reused without downloading.
			if (!context.getFileStreamPath(pictureFileName).exists()) {
				try {
					// Scale the picture URL
					pictureUrl = Util.imdbPictureUrlScaler(pictureUrl);

					URL url = new URL(pictureUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setInstanceFollowRedirects(true);
					urlConnection.setConnectTimeout(3000);

					InputStream in = urlConnection.getInputStream();
					FileOutputStream fos = context.openFileOutput(pictureFileName, Context.MODE_PRIVATE);
					
					StreamUtils.CopyStreamAndClose(context, in, fos, "GuessDataobject");
				} catch (SocketTimeoutException e) {
					Errorhandling.handleNetworkException(context, e, "GuessDataobject", "SocketTimeoutException download");
					// A cancelled AsyncTask skips onPostExecute, so no decode follows a failed
					// download.
					cancel(false);
				} catch (IOException e) {
					Errorhandling.handleNetworkException(context, e, "GuessDataobject", "IOException download");
					cancel(false);

					return null;
				}
			}

			return null;
		}

		protected void onPostExecute(Void params) {
			if (context.getFileStreamPath(pictureFileName).exists()) {
				FileInputStream fis = null;
				try {
					fis = context.openFileInput(pictureFileName);

					// The bitmap is stored on the outer object, so later loadMoviePicture calls
					// can show it in another view.
					bmpMoviePicture = BitmapFactory.decodeStream(fis);
					fis.close();

					// Set the movie pic to the designated view
					loadMoviePicture();
				} catch (FileNotFoundException e) {
					Errorhandling.handleException(context, e, "GuessDataobject", "FileNotFoundException");
				} catch (java.lang.OutOfMemoryError e) {
					// The picture is skipped if it doesn't fit into memory, and the file is closed.
					try {
						if (fis != null)
							fis.close();
					} catch (IOException closeEx) {
					}
				} catch (IOException e) {
					Errorhandling.handleNetworkException(context, e, "GuessDataobject", "IOException bmp-read");
				}
			}
		}
	}

	/**
	 * AsyncTask to update the minimum quotation usage count of the movie in the DB.
	 */
	private class MovieUpdateTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			ContentValues values = new ContentValues();

			values.put("movieMinQuotationcountUsed", movie.minQuotationCountUsed);
			context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_MOVIES, values, "_id=" + movie.id, null);

			return null;
		}
	}

	/**
	 * AsyncTask to update the time and correct count of the quotation in the DB.
	 */
	private class QuotationUpdateTimeAndCorrectTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			ContentValues values = new ContentValues();

			if (levelData == true) {
				values.put("time", quotation.time);
				values.put("countCorrect", quotation.countCorrect);
				context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_LEVELDATA, values, "_id=" + quotation.id, null);
			} else {
				values.put("time", quotation.time);
				values.put("countCorrect", quotation.countCorrect);
				context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, values, "_id=" + quotation.id, null);
			}

			return null;
		}
	}

	/**
	 * AsyncTask to update the rating of the quotation in the DB.
	 */
	private class RatingUpdateTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			ContentValues values = new ContentValues();

			if (levelData == true) {
				values.put("rating", quotation.rating);
				context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_LEVELDATA, values, "_id=" + quotation.id, null);
			} else {
				values.put("rating", quotation.rating);
				context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, values, "_id=" + quotation.id, null);
			}

			return null;
		}
	}

	private void strictModePermitDiskWrites() {
	}

	public void onAnimationCancel(Animator animation) {
	}

	public void onAnimationEnd(Animator animation) {
		// Once the activity is finishing, no further game logic is triggered by late animation
		// ends.
		if (level.isFinishing()) {
			return;
		}
		
		// The timer reaching its end means the time ran out; the quotation TextView is passed on
		// as the clicked view.
		if (animation.equals(animTime)) {
			timeRunOut = true;
			level.onGuessButtonClick(txtQuotation);
		}
		
		if (animation.equals(animScore)) {
			level.updateScoreView();
		}
	}

	public void onAnimationRepeat(Animator animation) {
	}

	public void onAnimationStart(Animator animation) {
		if (animation.equals(animTime)) {
			// The pivot at the bottom makes the bar shrink downward; the height is only known
			// after layout, so it is set when the timer starts.
			ViewHelper.setPivotY(imgTimeLeft, imgTimeLeft.getHeight());
		}
	}
}
