package com.dorsario.moviequiz.level;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.account.Event;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.DorsarioActivity;
import com.dorsario.moviequiz.util.Util;

import java.util.Random;

public class LevelActivity extends DorsarioActivity implements View.OnClickListener
{
private Handler mHandler = new Handler();
App                            app;
protected AlertDialog          dialog;

//Views
ViewAnimator                   viewChanger;
View                           vDescription;
View                           vGuess;
View                           vSolution;
View                           vSummary;
TextView                       txtPause;
LinearLayout                   linGuess;
ImageView                      imgTimeLeft;
TextView                       txtScore;
ProgressBar                    prgNext;
Button                         btnNext;
TextView                       txtProgress;
TextView                       txtCoins;

LinearLayout                   lytGuessText;
FrameLayout                    lytGuessPicture;
FrameLayout lytJokerhint;
ImageView imgJokerFiftyfifty;
ImageView imgJokerSecondchance;
ImageView imgJokerMoretime;
ImageView imgJokerSkip;
ImageView imgJokerHint;
TextView txtStatistics;
TextView txtResult;
FrameLayout levelStarView;
ImageView imgAnimStar;

Point                          screensize;

//Level
LevelDataobject                levelDetails;
private boolean                levelData            = false;

//Game
private int                          gameRound            = 0;       // roundnumber
private int                          correctGuesses       = 0;       // correct Guesses
private int                          score                = 0;                                   // current score
private boolean                      jokerSecondChance    = false;                               // 2nd chance joker avtive
private boolean                      preloadSynchronous   = false;                               // how to preload guesses
int                            summaryStars;                           // stars the player won
GuessDataobject                currentGuess         = null;                                // current guess data
GuessDataobject                nextGuess;                              // next guess data

private boolean                      notPlayable          = false;

//app state
private boolean                      isInForeground       = true;

//different activity states
private static final int VIEW_DESCRIPTION = 0;
private static final int VIEW_GUESS = 1;
private static final int VIEW_SOLUTION = 2;
private static final int VIEW_SUMMARY = 3;
int currentView;

@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);

// check if app is initialised
app = (App) getApplication();
// The level needs the app's start up to have reached stage 6; before that the activity closes at
// once.
if(app.getInitProgress() < App.INIT_PROGRESS_MAX)
  {
  finish();
  return;
  }

// check if we have parameters
Bundle extras = getIntent().getExtras();
// Without extras there is no world or level number, so the activity closes.
if(extras == null)
  {
  finish();
  return;
  }

//determine level data
final int worldName = extras.getInt("worldName");
final int levelNum = extras.getInt("levelNum");

//prepare custom game
if(worldName == LevelDataobject.CUSTOM_GAME)
  {
  // create a new level data object with game details from config
  final LevelDataobject config = new LevelDataobject();
  // A world of -1 marks the custom game. Its settings come from Settings, and its summary layout,
  // star rules and share text differ.
  config.world = LevelDataobject.CUSTOM_GAME;
  config.number = -1;

  if(Settings.getInstance(this).getCustomGameTime()) config.modeTime = 1;
  else config.modeTime = 0;

  if(Settings.getInstance(this).getCustomGameHardcore()) config.modeHardcore = 1;
  else config.modeHardcore = 0;

  config.rounds = Settings.getInstance(this).getCustomGameRounds();
  config.genre = LevelDataobject.GENRE_ALL;

  levelDetails = config;   // save config object as level data of current instance
  }
else
  {
  // get the levels level data object
  levelDetails = app.getWorld(worldName).getLevel(levelNum);
  }

//get app object
app = (App) getApplication();

//setup layout
setContentView(R.layout.level);
txtCoins = (TextView) findViewById(R.id.txtCoins);
viewChanger = (ViewAnimator) findViewById(R.id.aniLevel);
viewChanger.setOnClickListener(this);
createViews();

// get screensize
DisplayMetrics dm = new DisplayMetrics();
getWindowManager().getDefaultDisplay().getMetrics(dm);
screensize = new Point();
screensize.x = dm.widthPixels;
screensize.y = dm.heightPixels;

//get shared controls
txtProgress = (TextView) findViewById(R.id.txtProgress);
txtScore = (TextView) findViewById(R.id.txtScore);

// get joker controls
imgJokerFiftyfifty = (ImageView) findViewById(R.id.imgJokerFiftyfifty);
imgJokerSecondchance = (ImageView) findViewById(R.id.imgJokerSecondchance);
imgJokerMoretime = (ImageView) findViewById(R.id.imgJokerMoretime);
imgJokerSkip = (ImageView) findViewById(R.id.imgJokerSkip);
imgJokerHint = (ImageView) findViewById(R.id.imgJokerHint);
lytJokerhint = (FrameLayout) findViewById(R.id.lytJokerhint);

// get solution view elements
btnNext = (Button) findViewById(R.id.btnSolutionNext);
prgNext = (ProgressBar) findViewById(R.id.prgSolutionNext);

// get guess view elements
txtPause = (TextView) findViewById(R.id.txtPause);
linGuess = (LinearLayout) findViewById(R.id.linGuess);
imgTimeLeft = (ImageView) findViewById(R.id.imgTimeLeft);
lytGuessText = (LinearLayout) findViewById(R.id.lytGuessText);
lytGuessPicture = (FrameLayout) findViewById(R.id.lytGuessPicture);

// check if level has gamemode data
LevelDataobject configClone = getLevelDataDetails(this, levelDetails);
// Runs after createViews, so the summary layout depends only on the world, not on game mode data
// read here.
if(configClone != null)
  {
  levelDetails = configClone;
  levelData = true;
  }

//track level start
app.getTracker().send(
  new HitBuilders.EventBuilder().setCategory("Level").setAction("Level Start").setLabel(
    levelDetails.getUniqueName()).setValue(1L).build());

//determine restore state
if(savedInstanceState != null) notPlayable = savedInstanceState.getBoolean("NOT_PLAYABLE");

// A state saved while the level was not playable runs the offline check again instead of restoring
// a game.
if(savedInstanceState == null || notPlayable)
  {  
  //checks if level is playable in offline mode
  if(!levelData && !Util.checkDatabaseMovies(this))
    {
    notPlayable = true;

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      finishLevel();
      }
    };
    dialog = Util.offlineAlert(this, R.string.level_offline_message, listener);
    }
  else
    {
    //show description
    initDescription();
    }
  } //end if saved instance = null
else
  {
  //restore level details
  levelDetails = (LevelDataobject) savedInstanceState.getSerializable("LEVEL_DETAILS");
  levelData = savedInstanceState.getBoolean("LEVEL_DATA");

  //restore game details
  gameRound = savedInstanceState.getInt("GAME_ROUND");
  correctGuesses = savedInstanceState.getInt("CORRECT_GUESSES");
  score = savedInstanceState.getInt("SCORE");

  //restore movie from bundle
  if(savedInstanceState.containsKey("MOVIE"))
    {
    String[] wrongMovies = savedInstanceState.getStringArray("WRONG_MOVIES");
    MovieDataobject movie = (MovieDataobject) savedInstanceState.getSerializable("MOVIE");
    QuotationDataobject quotation = (QuotationDataobject) savedInstanceState.getSerializable(
        "QUOTATION");
    Bitmap bmpMoviePicture = (Bitmap) savedInstanceState.getParcelable("MOVIE_PICTURE");

    currentGuess = new GuessDataobject(this);
    currentGuess.setGameRound(gameRound);
    currentGuess.setLevelDetails(levelDetails);
    currentGuess.setScreensize(screensize);
    currentGuess.setWrongMovies(wrongMovies);
    currentGuess.setMovie(movie);
    currentGuess.setQuotation(quotation);
    currentGuess.setBmpMoviePicture(bmpMoviePicture);
    }

  //restore view
  int recoveryView = savedInstanceState.getInt("CURRENT_VIEW");
  switch(recoveryView)
    {
    case VIEW_DESCRIPTION:
      {
      initDescription();
      break;
      }
    case VIEW_GUESS:
      {
      // When the restored guess has a time other than zero, there is no break, so control falls
      // into the solution case and the round comes back as its solution view.
      if(currentGuess.getTime() == 0)
        {
        updateScoreView();

        if(levelDetails.modeTime == 1)
          {
          float timePosition = savedInstanceState.getFloat("TIME_LEFT_SCALE");
          setupPauseView(false, timePosition);
          }
        else
          {
          setupGuessView(false, 1);
          }

        setView(VIEW_GUESS);
        break;
        }
      }
    case VIEW_SOLUTION:
      {
      updateTxtProgress();
      updateScoreView();
      setupSolutionView();
      setView(VIEW_SOLUTION);

      QuotationDataobject quotation = currentGuess.getQuotation();
      RatingBar rating = (RatingBar) findViewById(R.id.rtbSolutionQuotation);
      rating.setRating(quotation.rating);
      rating.setOnRatingBarChangeListener(currentGuess);

      break;
      }
    case VIEW_SUMMARY:
      {
      finishLevel();
      break;
      }
    }
  }
}

@Override
protected void onDestroy()
{
BackCompatible.cancelDialog(dialog);
super.onDestroy();
}

@Override
protected void onSaveInstanceState(Bundle outState)
{
//save state
outState.putBoolean("NOT_PLAYABLE", notPlayable);
outState.putInt("CURRENT_VIEW", currentView);

//save details
outState.putSerializable("LEVEL_DETAILS", levelDetails);
outState.putBoolean("LEVEL_DATA", levelData);
outState.putInt("GAME_ROUND", gameRound);
outState.putInt("CORRECT_GUESSES", correctGuesses);
outState.putInt("SCORE", score);

if(currentGuess != null)
  {
  // The vertical scale of the time bar is the time remaining. It is saved so a time mode guess can
  // resume at the same point.
  outState.putFloat("TIME_LEFT_SCALE", ViewHelper.getScaleY(imgTimeLeft));
  outState.putStringArray("WRONG_MOVIES", currentGuess.getWrongMovies());
  outState.putSerializable("MOVIE", currentGuess.getMovie());
  outState.putSerializable("QUOTATION", currentGuess.getQuotation());
  outState.putParcelable("MOVIE_PICTURE", currentGuess.getBmpMoviePicture());
  // Pausing comes after the guess data is read, so the timer does not keep running while the
  // activity is gone.
  currentGuess.pause();
  }

super.onSaveInstanceState(outState);
}

@Override
protected void onPause()
{
super.onPause();
isInForeground = false;
}

@Override
protected void onResume()
{
super.onResume();
isInForeground = true;
}

/**
 * Activity has now focus and can access view.
 */
@Override
public void onWindowFocusChanged(boolean hasFocus)
{
  // Whenever the window gets focus, this activity's coins view is registered to show coin changes.
  if(hasFocus) app.setCoinsTextView(txtCoins);
  
 /*
 * update Listener
 *
 * initial: called when activity starts or result is returned from another
 * activity
 *
 * false: activity lost focus (maybe another window has come to front,
 * device is locking, app is minimized, ...)
 */

// in time mode pause game if focus is lost
if(levelDetails.modeTime == 1)
  if(currentView == VIEW_GUESS)
    if(txtPause.getVisibility() == View.INVISIBLE)    // not paused
      if(currentGuess != null) if(hasFocus == false)
        {
        float timePosition = ViewHelper.getScaleY(imgTimeLeft);
        // A scale of zero means the time bar is empty, and there is nothing left to pause.
        if(timePosition != 0)
          {
          currentGuess.pause();

          setupPauseView(false, timePosition);
          }
        }
}

@Override
public void onBackPressed()
{
// On the description and summary views the level closes at once. During play, quitting has to be
// confirmed.
if(currentView == VIEW_SUMMARY || currentView == VIEW_DESCRIPTION)
  {
  finishLevel();
  }
else
  {
  // create new dialog for quitting the level
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setTitle(R.string.game_quit_title);
  builder.setMessage(R.string.game_quit_message);
  builder.setIcon(android.R.drawable.stat_sys_warning);

  // add negative button
  builder.setNegativeButton(R.string.game_quit_no, null);

  // add positive button
  builder.setPositiveButton(R.string.game_quit_yes, new DialogInterface.OnClickListener()
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    finishLevel();
    }
  });

  try
    {
    dialog = builder.show();
    }
  catch(WindowManager.BadTokenException e)
    {
    Errorhandling.handleException(this, e, "LevelActivity", "BadTokenException");
    }
  }
}

public void onCoinsClick(View item)
{
Intent myIntent = new Intent(this, CoinsActivity.class);
startActivity(myIntent);
}

/**
 * One of the jokers has been clicked.
 * 
 * @param v
 *          Joker view.
 */
public void onJokerClick(View v)
{
// Every joker costs 10 coins. The jokers are disabled once fewer than 10 coins remain, so no
// further joker can be bought this round.
app.addCoins(-App.JOKER_PRICE);
if (app.getCoins() < App.JOKER_PRICE) enableJokers(false);
Achievements.getInstance(this).increment(this, Achievements.ACHIEVEMENT_JOKER_30, 1);

v.setEnabled(false);          // disable button after click
v.setSelected(true);          // highlight icon

switch(v.getId())
  {
  case (R.id.imgJokerFiftyfifty):
    {
    Button[] btnArray = currentGuess.getBtnArray();

    // get position of correct button
    int correct = currentGuess.getCorrectButton();

    // Picks one of the three wrong buttons out of four. The draw is 0..2 and skips over the
    // correct index, e.g. correct 1 and a draw of 1 gives 2, so wrong always lands in 0..3 and
    // never equals correct.
    int wrong = new Random().nextInt(3);

    // make sure we get the two false buttons
    if(wrong >= correct) wrong++;

    for (int i = 0; i <= btnArray.length - 1; i++)
      {
      if(i != wrong && i != correct)
        {
        ObjectAnimator.ofFloat(btnArray[i], "alpha", 0f).start();
        }
      }
      
    //track joker use
    app.getTracker().send(
      new HitBuilders.EventBuilder().setCategory("Joker").setAction("Joker 50:50").setLabel(
        levelDetails.getUniqueName()).setValue(1L).build());

    break;
    }

  case (R.id.imgJokerSecondchance):
    {
    // allow wrong answer
    jokerSecondChance = true;
    
    //track joker use
    app.getTracker().send(
      new HitBuilders.EventBuilder().setCategory("Joker").setAction("Joker 2ndChance").setLabel(
        levelDetails.getUniqueName()).setValue(1L).build());
    break;
    }

  case (R.id.imgJokerMoretime):
    {
    currentGuess.pause();
    
    //track joker use
    app.getTracker().send(
      new HitBuilders.EventBuilder().setCategory("Joker").setAction("Joker Moretime").setLabel(
        levelDetails.getUniqueName()).setValue(1L).build());
    break;
    }

  case (R.id.imgJokerSkip):
    {
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
      jokerSecondChance = false;
      currentGuess.pause();
      // Undoes the increment that setupGuessView makes when it takes the new guess, so a skip
      // replaces the current round instead of using up a round. The replacement guess is loaded on
      // the UI thread.
      gameRound--;
      nextGuess = loadGuess(LevelActivity.this);
      ViewHelper.setX(vGuess, -screensize.x);
      setupGuessView(true, 1);
      ObjectAnimator.ofFloat(vGuess, "translationX", 0f).start();
      }
    };

    mHandler.post(r);
    
    //track joker use
    app.getTracker().send(
      new HitBuilders.EventBuilder().setCategory("Joker").setAction("Joker Skip").setLabel(
        levelDetails.getUniqueName()).setValue(1L).build());
    
    //track skipped quotation
    app.getTracker().send(
      new HitBuilders.EventBuilder().setCategory("Round Skip").setAction(currentGuess.getQuotation().text).setLabel(levelDetails.getUniqueName()).setValue(1L).build());
    break;
    }

  case (R.id.imgJokerHint):
    {
    lytGuessText.setVisibility(View.GONE);
    lytGuessPicture.setVisibility(View.VISIBLE);
    currentGuess.setMoviePictureImageView((ImageView) findViewById(R.id.imgHint));
    currentGuess.loadMoviePicture();
    
    //track joker use
    app.getTracker().send(
      new HitBuilders.EventBuilder().setCategory("Joker").setAction("Joker Hint").setLabel(
        levelDetails.getUniqueName()).setValue(1L).build());
    break;
    }
  }
}

/**
 * Make one of the views visible.
 * 
 * @param child
 */
private void setView(int child)
{
currentView = child;
viewChanger.setDisplayedChild(child);
}

/**
 * Create all views of the activity.
 */
private void createViews()
{
LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

// description view
vDescription = inflater.inflate(R.layout.level_description, null);

// guess view
vGuess = getGameModeView(levelDetails.typeQuestion, levelDetails.typeAnswer);

// solution view
vSolution = inflater.inflate(R.layout.quotation_solution, null);

// summary view
if(levelDetails.world == LevelDataobject.CUSTOM_GAME)
  vSummary = inflater.inflate(R.layout.customgame_summary, null);
else
  vSummary = inflater.inflate(R.layout.game_summary, null);

// add all views to on Animator
viewChanger.addView(vDescription, VIEW_DESCRIPTION);
viewChanger.addView(vGuess, VIEW_GUESS);
viewChanger.addView(vSolution, VIEW_SOLUTION);
viewChanger.addView(vSummary, VIEW_SUMMARY);
viewChanger.setDisplayedChild(VIEW_SOLUTION);
viewChanger.setDisplayedChild(VIEW_DESCRIPTION);
}

/**
 * Returns the view for the determined game mode.
 * 
 * @param typeQuestion
 * @param typeAnswer
 * @return inflated view
 */
private View getGameModeView(int typeQuestion, int typeAnswer)
{
LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  return inflater.inflate(R.layout.quotation_guess, null);
}

/**
 * Setup the description view for the level.
 */
private void initDescription()
{
String stats;

if(levelDetails.modeTime == 1 && levelDetails.modeHardcore == 1)
  stats = getResources().getString(R.string.level_description_hardcore_time_game);
else if(levelDetails.modeTime == 1)
  stats = getResources().getString(R.string.level_description_time_game);
else if(levelDetails.modeHardcore == 1)
  stats = getResources().getString(R.string.level_description_hardcore_game);
else
  stats = getResources().getString(R.string.level_description_default_game);

// get genre name form string array
String genre = getResources().getStringArray(R.array.Genres)[levelDetails.genre];

String roundsString = String.format(getResources().getString(
    R.string.level_description_rounds), levelDetails.rounds);

TextView txtDescription = (TextView) vDescription.findViewById(R.id.txtDescription);
txtDescription.setText(genre + "  " + stats + "\n\n\n\n" + roundsString);

// set view
setView(VIEW_DESCRIPTION);

// immediately preload first guess
if(preloadSynchronous)
  {
  nextGuess = loadGuess(LevelActivity.this);
  btnNext.setEnabled(true);
  prgNext.setVisibility(View.GONE);
  }
else
  {
  new PreloadGuessTask().execute(this);
  }

//auto load next guess
Runnable autoNext = new Runnable()
{
  @Override
  public void run()
  {
  if(currentView == VIEW_DESCRIPTION && isInForeground) onClick(null);
  }
};
mHandler.postDelayed(autoNext, 3000);
}

@Override
public void onClick(View v)
{
switch(currentView)
  {
  case (VIEW_DESCRIPTION):
    {
    if(nextGuess == null)
      {
      // if there is no preloaded movie yet ...
      preloadSynchronous = true;
      // From here on every guess is loaded on the UI thread. Setting the flag also makes a still
      // running PreloadGuessTask drop its result.
      nextGuess = loadGuess(LevelActivity.this);
      btnNext.setEnabled(true);
      prgNext.setVisibility(View.GONE);
      onClick(null);
      }
    else
      {
      updateScoreView();
      setupGuessView(true, 1);
      setView(VIEW_GUESS);
      }
    break;
    }

  case (VIEW_GUESS):
    {
    //if gameRound is paused, release it
    if(txtPause.getVisibility() == View.VISIBLE)
      {
      setupPauseView(true, 0);
      currentGuess.resumeAfterPause();
      }
    break;
    }

  case (VIEW_SOLUTION):
    {
    onNextButtonClick(btnNext);
    break;
    }
    
  case (VIEW_SUMMARY):
    {
    finishLevel();
    }
  }
}

/**
 * A guess has been picked by the user.
 * 
 * @param v
 *          The clicked view.
 */
public void onGuessButtonClick(View v)
{
currentGuess.buttonClicked(v, jokerSecondChance);

//in hardcore mode a wrong answer ends the level, unless the second chance forgives it
if(levelDetails.modeHardcore == 1)
  if(currentGuess.getQuotation().correct == false && jokerSecondChance == false) gameRound = levelDetails.rounds;

// increase counter if a real answer has been selected
  if(jokerSecondChance == false || currentGuess.getQuotation().correct)
    {
    if(currentGuess.getQuotation().correct) correctGuesses++;

    //Load solution screen with a small delay to briefly see score animation 
    setupSolutionView();
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
      setView(VIEW_SOLUTION);
      QuotationDataobject quotation = currentGuess.getQuotation();
      RatingBar rating = (RatingBar) findViewById(R.id.rtbSolutionQuotation);
      rating.setRating(quotation.rating);
      rating.setOnRatingBarChangeListener(currentGuess);
      }        
    };    
    // The solution is shown 1 second later so the score animation can be seen first.
    mHandler.postDelayed(r, 1000);
    
    // check imdb id for achievements
    int imdbId = 0;
    if(currentGuess.getMovie().imdbId.length() > 0)
      {
      try
        {
        // An id that is not numeric becomes 0, which matches no achievement case.
        imdbId = Integer.valueOf(currentGuess.getMovie().imdbId);
        }
      catch(NumberFormatException exception)
        {
        imdbId = 0;
        }
      }

    //count progress of achievement 6
    switch(imdbId)
      {
      case 55928:
      case 57076:
      case 58150:
      case 59800:
      case 61452:
      case 62512:
      case 64757:
      case 66995:
      case 70328:
      case 71807:
      case 76752:
      case 79574:
      case 82398:
      case 86006:
      case 86034:
      case 90264:
      case 93428:
      case 97742:
      case 113189:
      case 120347:
      case 143145:
      case 246460:
      case 310853:
      case 381061:
      case 830515:
      case 1074638:
      case 2379713:
      case 2382320:
        {
        Achievements.getInstance(LevelActivity.this).increment(LevelActivity.this, Achievements.ACHIEVEMENT_JAMES_BOND, 1);
        break;
        }

      //unlock achievement 2
      case 77869:
      case 120737:
      case 167260:
      case 167261:
        {
        Achievements.getInstance(LevelActivity.this).unlock(LevelActivity.this, Achievements.ACHIEVEMENT_LORD_OF_THE_RINGS);
        break;
        }

      }
    }

//Only show joker hint when...
// - no secondchance has been applied
// - answer was wrong
// - it is the first world from level 5 on
// - 20% of the wrong answers
if(jokerSecondChance == false)
  if(currentGuess.getQuotation().correct == false)                                   // wrong answer
    if(levelDetails.world == 1 && levelDetails.number > 4)                   // help from level 5
      if(new Random().nextInt(5) == 1)                                       // 20% chance
        {
        AlertDialog.Builder builder = new AlertDialog.Builder(LevelActivity.this);
        builder.setTitle(R.string.game_jokerhint_title);
        builder.setMessage(R.string.game_jokerhint_message);

        builder.setNegativeButton(R.string.game_jokerhint_ok, null);

        try
          {
          dialog = builder.show();
          }
        catch(WindowManager.BadTokenException e)
          {
          Errorhandling.handleException(LevelActivity.this, e, "LevelActivity",
              "BadTokenException");
          }
        }

// Always reset, so a second chance never carries over to a later click or round.
jokerSecondChance = false;
}

/**
 * Next button in the solution view has been clicked.
 * 
 * @param v
 *          Clicked button.
 */
public void onNextButtonClick(View v)
{
// While rounds remain and the next guess is not ready, the button is disabled and the click
// ignored. onPostExecute enables it again.
if(gameRound < levelDetails.rounds)
  {
  if(nextGuess == null)
    {
    v.setEnabled(false);
    // wait until preloading is finished
    return;
    }
  else if(!v.isEnabled())
    {
    // ignore double clicks that would navigate 2 activities forward
    return;
    }
  }

//store result of quotation
QuotationDataobject quotation = currentGuess.getQuotation();
MovieDataobject movie = currentGuess.getMovie();
String[][] params = {
  {"moviename", movie.name}, 
  {"correct", quotation.correct ? "1" : "0"}, 
  {"imdbId", movie.imdbId}, 
  {"quotation", quotation.text}, 
  {"quotationTime", String.valueOf(quotation.time)}, 
  {"quotationCountUsed", String.valueOf(quotation.countUsed)}, 
  {"quotationCountCorrect", String.valueOf(quotation.countCorrect)}, 
  {"quotationRating", String.valueOf(quotation.rating)}, 
  {"modeAddmovies", String.valueOf(levelDetails.modeAddmovies)}, 
  {"modeTime", String.valueOf(levelDetails.modeTime)}, 
  {"modeHardcore", String.valueOf(levelDetails.modeHardcore)}, 
  {"typeQuestion", String.valueOf(levelDetails.typeQuestion)},
  {"typeAnswer", String.valueOf(levelDetails.typeAnswer)},
  {"levelGenre", String.valueOf(levelDetails.genre)}
};
new Event().insert(this, 5, params, 0);

//track ended round
app.getTracker().send(
  new HitBuilders.EventBuilder().setCategory("Round").setAction(
    quotation.text).setLabel(levelDetails.getUniqueName()).setValue(quotation.correct?1L:0L).build());
app.getTracker().send(
  new HitBuilders.TimingBuilder().setCategory("Round").setValue(quotation.time).setVariable(String.valueOf(levelDetails.modeTime)).setLabel(levelDetails.getUniqueName()).build());

//last round -> finish level
if(gameRound >= levelDetails.rounds)
  {
  setupSummaryView();
  setView(VIEW_SUMMARY);
  }
//load next round
else
  {
  setupGuessView(true, 1);
  setView(VIEW_GUESS);
  }
}

/**
 * Ask whether to open the movie's IMDb page.
 * @param v
 */
public void onSolutionImageViewClick(View v)
{
DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  // link to IMDb
  String strUri = "http://m.imdb.com/title/tt"
      + String.format("%07d", Integer.valueOf(currentGuess.getImdbId())) + "/";

  Intent i = new Intent(Intent.ACTION_VIEW);
  i.setData(Uri.parse(strUri));

  // start activity
  startActivity(i);
  }
};

// create new dialog
AlertDialog.Builder builder = new AlertDialog.Builder(this);
builder.setTitle(R.string.game_showimdb_title);
builder.setMessage(R.string.game_showimdb_message);

// add negative button
builder.setNegativeButton(R.string.game_showimdb_no, null);

// add positive button
builder.setPositiveButton(R.string.game_showimdb_yes, listener);

try
  {
  dialog = builder.show();
  }
catch(WindowManager.BadTokenException e)
  {
  Errorhandling.handleException(this, e, "LevelActivity", "BadTokenException");
  }
}

/**
 * Back button has been clicked.
 * 
 * @param v
 */
public void onBackButtonClick(View v)
{
finishLevel();
}

public void onShareClick(View v)
{
String text = "";

//generate share text
switch(currentView)
  {
  case VIEW_DESCRIPTION:
    {
    // The description view shares only the app suffix.
    break;
    }
    
  case VIEW_GUESS:
    {
    //set quotation
    text +=  currentGuess.getQuotation().text;
    break;
    }
    
  case VIEW_SOLUTION:
    {
    text += currentGuess.getQuotation().text + " (" + currentGuess.getMovie().name + ")";
    break;
    }
  
  case VIEW_SUMMARY:
    {
    
    if(levelDetails.world == LevelDataobject.CUSTOM_GAME)
      text += String.format(
          getResources().getString(R.string.level_customgame_share_summary), correctGuesses, gameRound);
    else
      text += String.format(
          getResources().getString(R.string.level_share_summary), score, levelDetails.getUniqueName());
    
    break;
    }
  }
  
//track share event
app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Share").setAction("Share " + text).setLabel(levelDetails.getUniqueName()).setValue(1L).build());

//add app suffix to text
text += getResources().getString(R.string.share_suffix);

//open share chooser
Intent intent = new Intent();
intent.setAction(Intent.ACTION_SEND);
intent.setType("text/plain");
intent.putExtra(Intent.EXTRA_TEXT, text);
startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_appchooser_title)));
}

/**
 * Update textView showing level and round.
 */
public void updateTxtProgress()
{
txtProgress.setText(String.format(getResources().getString(R.string.game_round_x_of_y), gameRound,
    levelDetails.rounds));
}

/**
 * Add points to current level score.
 * 
 * @param addedScore
 */
public void addScore(int addedScore)
{
score += addedScore;
}

/**
 * Update the score view.
 */
public void updateScoreView()
{
txtScore.setText(String.format(getResources().getString(R.string.level_score), score));
}

/**
 * Close activity and return result telling that level has been finished.
 */
public void finishLevel()
{
Intent intent = new Intent();
// Passes world and level number back to the caller; both are -1 for a custom game.
intent.putExtra("worldName", levelDetails.world);
intent.putExtra("levelNum", levelDetails.number);
setResult(RESULT_OK, intent);

finish();
}

/**
 * Loads the guess data with network or database work, so it must not run on the UI thread unless
 * loading has switched to synchronous mode.
 */
public GuessDataobject loadGuess(LevelActivity parent)
{
GuessDataobject guess = new GuessDataobject(parent);
// Takes the number of the round after the current one, because setupGuessView increments gameRound
// only when this guess becomes current.
guess.setGameRound(gameRound + 1);
guess.setLevelDetails(levelDetails);
guess.setScreensize(screensize);
guess.preloadGuess();
return guess;
}

/**
 * Preload the next guess asynchronously
 */
private class PreloadGuessTask extends AsyncTask<LevelActivity, Void, GuessDataobject>
{
/**
 * Runs on the calling thread before the background work starts. It disables Next and clears
 * nextGuess, so onNextButtonClick waits until onPostExecute sets a new guess.
 */
public PreloadGuessTask()
  {
  super();
  btnNext.setEnabled(false);
  prgNext.setVisibility(View.VISIBLE);
  nextGuess = null;
  }

@Override
protected GuessDataobject doInBackground(LevelActivity... activities)
  {
  return loadGuess(activities[0]);
  }

@Override
protected void onPostExecute(GuessDataobject result)
  {
  // Once loading has switched to synchronous, this late result is dropped so it cannot replace a
  // guess that was already loaded.
  if(!preloadSynchronous)
    {
    nextGuess = result;
    btnNext.setEnabled(true);
    prgNext.setVisibility(View.GONE);
    }
  }
}

/**
 * Setup the views for the game activity for a new guess. This will update the 4 guess buttons and
 * the movie picture or quotation. Following guess data is used: movie, correctButton, wrongMovies
 * Remaining tasks are: set progress, score, coins and hearts
 */
private void setupGuessView(boolean loadPicture, float timeScaleY)
{
  //load new picture
  if(loadPicture)
    {
    // Detaches the old guess from its picture view before the preloaded guess takes over.
    if(currentGuess != null) currentGuess.setMoviePictureImageView(null);
    currentGuess = nextGuess;  //use the preloaded guess
    gameRound++;
    }
  
  // update progress textView
  updateTxtProgress();

  //setup buttons, text, picture and time bar
  currentGuess.setupGuessUI(timeScaleY);

  // jokers off
  imgJokerFiftyfifty.setSelected(false);
  imgJokerSecondchance.setSelected(false);
  imgJokerMoretime.setSelected(false);
  imgJokerSkip.setSelected(false);
  imgJokerHint.setSelected(false);

  //disable jokers if not enough coins
  if(app.getCoins() < App.JOKER_PRICE) enableJokers(false);
  else enableJokers(true);
  
  //no moretime joker without time mode
  if(levelDetails.modeTime == 0) imgJokerMoretime.setVisibility(View.GONE);
  
  //no skip joker if preselected boards
  if(levelData) imgJokerSkip.setVisibility(View.GONE);
    else lytJokerhint.setVisibility(View.GONE);
  
  //no hint joker unless enabled in settings
  if(Settings.getInstance(this).getExtraHintJoker() == false) imgJokerHint.setVisibility(View.GONE);

  // show text when supported
  lytGuessText.setVisibility(View.VISIBLE);
  lytGuessPicture.setVisibility(View.GONE);
  }

private void enableJokers(boolean enabled)
{
imgJokerFiftyfifty.setEnabled(enabled);
imgJokerSecondchance.setEnabled(enabled);
imgJokerMoretime.setEnabled(enabled);
imgJokerSkip.setEnabled(enabled);
imgJokerHint.setEnabled(enabled);

// The background shows whether the jokers can be afforded.
int jokerBackground = R.drawable.coins_joker_disabled;
if(enabled) jokerBackground = R.drawable.coins_joker;

//set background according to state
imgJokerFiftyfifty.setBackgroundResource(jokerBackground);
imgJokerSecondchance.setBackgroundResource(jokerBackground);
imgJokerMoretime.setBackgroundResource(jokerBackground);
imgJokerSkip.setBackgroundResource(jokerBackground);
imgJokerHint.setBackgroundResource(jokerBackground);
}

/**
 * Setup the views for pausing the game.
 * 
 * @param playGame
 *          game is being played, paused otherwise
 * @param timePosition
 *          Position of time bar
 */
private void setupPauseView(boolean playGame, float timePosition)
{
int gameVisibility = View.INVISIBLE;
if(playGame) gameVisibility = View.VISIBLE;

int pauseVisibility = View.VISIBLE;
if(playGame) pauseVisibility = View.INVISIBLE;

// With playGame true the guess controls and jokers are shown and the pause text is hidden. With
// false it is the reverse, and the guess UI is rebuilt at the saved time position.
txtPause.setVisibility(pauseVisibility);
linGuess.setVisibility(gameVisibility);
imgTimeLeft.setVisibility(gameVisibility);

imgJokerFiftyfifty.setVisibility(gameVisibility);
imgJokerSecondchance.setVisibility(gameVisibility);

// Repeats the joker rules of setupGuessView, so un-pausing never shows a joker that this level
// hides.
if(levelDetails.modeTime == 1) imgJokerMoretime.setVisibility(gameVisibility);
if(levelData == false) imgJokerSkip.setVisibility(gameVisibility);
if(Settings.getInstance(this).getExtraHintJoker()) imgJokerHint.setVisibility(gameVisibility);

if(!playGame) setupGuessView(false, timePosition);
}

/**
 * Load and setup views to show solution of current level.
 */
private void setupSolutionView()
{
// get views
TextView txtSolutionQuotation = (TextView) findViewById(R.id.txtSolutionQuotation);
TextView txtSolutionMovieName = (TextView) findViewById(R.id.txtSolutionMovieName);
TextView txtSolutionMovieYear = (TextView) findViewById(R.id.txtSolutionMovieYear);
ImageView imgSolutionMoviePicture = (ImageView) findViewById(R.id.imgSolutionMoviePicture);
TextView txtTagline = (TextView) findViewById(R.id.txtTagline);
TextView txtPlot = (TextView) findViewById(R.id.txtPlot);
TextView txtCast = (TextView) findViewById(R.id.txtCast);
TextView txtGenres = (TextView) findViewById(R.id.txtGenres);

//get objects
QuotationDataobject quotation = currentGuess.getQuotation();
MovieDataobject movie = currentGuess.getMovie();

// set texts for TextView
txtSolutionQuotation.setText(quotation.text);
txtSolutionMovieName.setText(movie.name);
txtSolutionMovieYear.setText(String.valueOf(movie.year));

// A tagline of 10 characters or fewer is hidden, as is a plot below that length.
if(movie.tagline != null && movie.tagline.length() > 10)
  {
  txtTagline.setVisibility(View.VISIBLE);
  txtTagline.setText(movie.tagline);
  }
else
  {
  txtTagline.setVisibility(View.GONE);
  }

if(movie.plot != null && movie.plot.length() > 10)
  {
  txtPlot.setVisibility(View.VISIBLE);
  txtPlot.setText(movie.plot);
  }
else
  {
  txtPlot.setVisibility(View.GONE);
  }

if(movie.cast != null)
  {
  // Non-breaking spaces keep each name on one line, and commas become wide gaps between names. The
  // cast is shown only if the formatted text is longer than 20 characters.
  String formattedCast = movie.cast.replace(" ", "\u00A0");
  formattedCast = formattedCast.replace(",", "          ");
  if(formattedCast.length() > 20)
    {
    txtCast.setVisibility(View.VISIBLE);
    txtCast.setText(formattedCast);
    }
  else
    {
    txtCast.setVisibility(View.GONE);
    }
  }
else
  {
  txtCast.setVisibility(View.GONE);
  }

if(movie.genres != null)
  {
  txtGenres.setText(movie.genres.replace(",", ", "));
  }
else
  {
  txtGenres.setText("");
  }

currentGuess.setMoviePictureImageView(imgSolutionMoviePicture);
currentGuess.loadMoviePicture();

//after a timeout sometimes offer buying coins
int minRange = 20;
// The coins offer after a timeout comes with a chance of 1 in 20, or 1 in 4 when the guess time
// setting is the default.
if(Settings.getInstance(this).getGuessTime() == App.SETTINGS_DEFAULT_GUESS_TIME) minRange = 4;
if(currentGuess.didTimeRunOut())
  if(new Random().nextInt(minRange) == 0)
    {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      Intent myIntent = new Intent(LevelActivity.this, CoinsActivity.class);
      startActivity(myIntent);
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.timeout_unlock_title);
    builder.setMessage(R.string.timeout_unlock_message);

    builder.setNegativeButton(R.string.timeout_unlock_no, null);
    builder.setPositiveButton(R.string.timeout_unlock_yes, listener);

    try
      {
      dialog = builder.show();
      }
    catch(WindowManager.BadTokenException e)
      {
      Errorhandling.handleException(this, e, "LevelActivity", "BadTokenException");
      }
    }

//preload the next guess
if(gameRound < levelDetails.rounds)
  {
  if(preloadSynchronous)
    {
    nextGuess = loadGuess(LevelActivity.this);
    btnNext.setEnabled(true);
    prgNext.setVisibility(View.GONE);
    }
  else
    {
    new PreloadGuessTask().execute(this);
    }
  }
}

/**
 * Load and setup views to show summary of finished level.
 */
private void setupSummaryView()
{
// get views
txtStatistics = (TextView) findViewById(R.id.txtStatistics);
txtResult = (TextView) findViewById(R.id.txtResult);

// check whether summary already loaded
if(txtStatistics.getText().toString().length() != 0) return;
int newStars = 0;

if(levelDetails.world == LevelDataobject.CUSTOM_GAME)
  {
  txtStatistics.setText(String.format(
      getResources().getString(R.string.level_customgame_finished_statistics), gameRound,
      correctGuesses));
  summaryStars = getSummaryStarsCustomgame();
  newStars = summaryStars;
  }
else
  {
  txtStatistics.setText(String.format(
      getResources().getString(R.string.level_finished_statistics), correctGuesses));
  // txtResult must already be looked up, because the star method writes the result text.
  summaryStars = getSummaryStarsNormalgame();

  //update stars and highscore in leveldata
  if(score > levelDetails.highscore)
    {
    // check if a highscore was set before
    boolean highscoreBreak = false;
    // A highscore of -1 means no score row exists yet. LevelUpdateTask then inserts a row instead
    // of updating one.
    if(levelDetails.highscore != -1) highscoreBreak = true;

    // check stars
    newStars = summaryStars - levelDetails.stars;
    levelDetails.highscore = score;
    // activeRoundStars is set only when the stars improve. It decides below whether the star
    // animation runs.
    if(summaryStars > levelDetails.stars) app.activeRoundStars = summaryStars;
    levelDetails.stars = summaryStars;

    // update leveldata in DB asynchronously
    LevelUpdateTask task = new LevelUpdateTask(this, levelDetails);
    task.execute(highscoreBreak);
    }
  }

//count new stars for achievements 0 and 1
Achievements achievement = Achievements.getInstance(this);
if(newStars > 0)
  {
  achievement.increment(this, Achievements.ACHIEVEMENT_STARS_100, newStars);
  achievement.increment(this, Achievements.ACHIEVEMENT_STARS_300, newStars);
  }

//unlock achievement for zero score
if(score == 0) achievement.unlock(this, Achievements.ACHIEVEMENT_ZERO_SCORE);

//unlock achievements regarding summary stars
if(summaryStars == 3)
  {
  //three stars in time mode
  if(levelDetails.modeTime == 1) achievement.unlock(this, Achievements.ACHIEVEMENT_TIMEGAME);

  //three stars in hardcore mode
  if(levelDetails.modeHardcore == 1) achievement.unlock(this, Achievements.ACHIEVEMENT_HARDCORE);
  }
else if(summaryStars == 2)
  {
  //count two star results
  achievement.increment(this, Achievements.ACHIEVEMENT_2_STARS_20, 1);
  }
else if(summaryStars == 4)
  {
  //four stars
  achievement.unlock(this, Achievements.ACHIEVEMENT_4_STARS);
  }

// store statistics of level
String params[][] = { {"world", String.valueOf(levelDetails.world)}, 
    {"number", String.valueOf(levelDetails.number)}, 
    {"modeAddmovies", String.valueOf(levelDetails.modeAddmovies)}, 
    {"modeTime", String.valueOf(levelDetails.modeTime)}, 
    {"modeHardcore", String.valueOf(levelDetails.modeHardcore)}, 
    {"typeQuestion", String.valueOf(levelDetails.typeQuestion)},
    {"typeAnswer", String.valueOf(levelDetails.typeAnswer)},
    {"genre", String.valueOf(levelDetails.genre)}, 
    {"stars", String.valueOf(summaryStars)}, 
    {"score", String.valueOf(score)}, 
    {"kiloRatio", String.valueOf(score)}
};
new Event().insert(this, Event.TYPE_LEVELSCORE, params, Event.ACCOUNT_NO);

//track finished level
app.getTracker().send(
new HitBuilders.EventBuilder().setCategory("Level").setAction("Level End Score").setLabel(
  levelDetails.getUniqueName()).setValue(score).build()
  );

app.getTracker().send(
new HitBuilders.EventBuilder().setCategory("Level").setAction("Level End Stars").setLabel(
  levelDetails.getUniqueName()).setValue(summaryStars).build()
  );

Log.d("LevelActivity", "score: " + score + " - stars: " + app.activeRoundStars);

//add coins
if(levelDetails.world == LevelDataobject.CUSTOM_GAME)
  {
  // A custom game pays one coin per star, added 1 second later.
  Runnable addCoins = new Runnable()
  {
    @Override
    public void run()
    {
    app.addCoins(summaryStars);
    }
  };
  mHandler.postDelayed(addCoins, 1000);
  }
else
  {
  levelStarView = (FrameLayout) findViewById(R.id.levelStarView);
  imgAnimStar = (ImageView) findViewById(R.id.imgStarFilled);
  TextView txtLevel = (TextView) levelStarView.findViewById(R.id.txtLevel);
  txtLevel.setText(String.valueOf(levelDetails.number));
  ViewHelper.setScaleX(levelStarView, 3);
  ViewHelper.setScaleY(levelStarView, 3);
  
  // The star animation runs only when this result improved the stored stars.
  if(app.activeRoundStars > 0)
    {
    StarAddRunnable runnable = new StarAddRunnable(app, levelStarView, imgAnimStar);
    mHandler.postDelayed(runnable, 300);
    }
  }
}

/**
 * Update UI for normal gamemode summary.
 * 
 * @return Stars won in this level.
 */
private int getSummaryStarsNormalgame()
{
int stars = 0;

// set stars
if(score >= App.MIN_SCORE_THREE_STARS)
  {
  stars = 3;
  txtResult.setText(R.string.level_won);
  }
else if(score >= App.MIN_SCORE_TWO_STARS)
  {
  stars = 2;
  txtResult.setText(R.string.level_won);
  }
else if(score >= App.MIN_SCORE_ONE_STAR)
  {
  stars = 1;
  txtResult.setText(R.string.level_won);
  }
else
  {
  stars = 0;
  txtResult.setText(R.string.level_lost);
  }

return stars;
}

/**
 * Update UI for custom gamemode summary.
 * 
 * @return Stars won in this level.
 */
private int getSummaryStarsCustomgame()
{
int stars = 0;

FrameLayout earnedStar = (FrameLayout) findViewById(R.id.frmStarFilled);
ImageView unearnedStar = (ImageView) findViewById(R.id.imgStarUnfilled);
TextView txtStar = (TextView) findViewById(R.id.txtStar);

// set stars
if(score < App.MIN_SCORE_ONE_STAR)
  {
  unearnedStar.setVisibility(View.VISIBLE);

  txtResult.setText(R.string.level_customgame_lost);
  }
else
  {
  int maxStars = Util.getCustomgameMaxStars(gameRound,
      Settings.getInstance(this).getCustomGameTime(),
      Settings.getInstance(this).getCustomGameHardcore());
  // Points above 450 are scaled to maxStars over a 550 point span. With maxStars 3: score 1000
  // gives 3, score 600 gives round(0.82) = 1, and score 450 gives 0, which is raised to the
  // minimum of 1 below.
  int calcStars = Math.round(maxStars * ((score - App.MIN_SCORE_ONE_STAR) / 550f));

  if(calcStars <= 0)
    stars = 1;
  else if(calcStars <= maxStars)
    stars = calcStars;
  else
    stars = maxStars;

  // update star view
  earnedStar.setVisibility(View.VISIBLE);
  txtStar.setText("x" + stars);

  txtResult.setText(R.string.level_customgame_won);
  }

return stars;
}

/**
 * Read the game mode data of a level from the database.
 * 
 * @return the updated level data object, or null if the level has no game mode data
 */
public LevelDataobject getLevelDataDetails(Context context, LevelDataobject level)
{
Cursor cursor = context.getContentResolver().query(MoviequizContentProvider.CONTENT_URI_LEVELDATA,
    new String[] {"modeTime", "modeHardcore", "typeQuestion", "typeAnswer", "genre", "rounds"},
    "world=" + level.world + " AND number=" + level.number, null, "NULL LIMIT 4");

// Only a result of exactly four rows counts as game mode data; the "LIMIT 4" rides on the sort
// clause, so no more than four rows come back. Any other count returns null and the level keeps
// its own settings. The values are read from the first row only.
if(cursor.getCount() == 4)
  {
  cursor.moveToFirst();
  int modeTime = cursor.getInt(cursor.getColumnIndexOrThrow("modeTime"));
  int modeHardcore = cursor.getInt(cursor.getColumnIndexOrThrow("modeHardcore"));
  int typeQuestion = cursor.getInt(cursor.getColumnIndexOrThrow("typeQuestion"));
  int typeAnswer = cursor.getInt(cursor.getColumnIndexOrThrow("typeAnswer"));
  int genre = cursor.getInt(cursor.getColumnIndexOrThrow("genre"));
  int rounds = cursor.getInt(cursor.getColumnIndexOrThrow("rounds"));
  cursor.close();

  // The passed object itself is overwritten and returned, so for a normal level the object held by
  // the app's world is changed in place, not a copy.
  level.modeTime = modeTime;
  level.modeHardcore = modeHardcore;
  level.typeQuestion = typeQuestion;
  level.typeAnswer = typeAnswer;
  level.genre = genre;
  level.rounds = rounds;
  return level;
  }

cursor.close();
return null;
}

/**
 * Static class to update the levelscores database asynchronously in background.
 */
public static class LevelUpdateTask extends AsyncTask<Boolean, Void, Void>
{
Context         context;
LevelDataobject levelDetails;

public LevelUpdateTask(Context parentContext, LevelDataobject levelDetails)
  {
  super();
  this.context = parentContext;
  this.levelDetails = levelDetails;
  }

@Override
protected Void doInBackground(Boolean... params)
  {
  // When true, the existing row for this world and number is updated. When false, a new row is
  // inserted with world and number added.
  boolean highscoreBreak = params[0];

  ContentValues cv = new ContentValues();
  cv.put("stars", String.valueOf(levelDetails.stars));
  cv.put("highscore", String.valueOf(levelDetails.highscore));

  if(highscoreBreak)
    context.getContentResolver().update(MoviequizContentProvider.CONTENT_URI_LEVELSCORE, cv,
        "number=" + String.valueOf(levelDetails.number) + " AND world="
            + String.valueOf(levelDetails.world), null);
  else
    {
    cv.put("world", String.valueOf(levelDetails.world));
    cv.put("number", String.valueOf(levelDetails.number));
    context.getContentResolver().insert(MoviequizContentProvider.CONTENT_URI_LEVELSCORE, cv);
    }

  return null;
  }
}
}
