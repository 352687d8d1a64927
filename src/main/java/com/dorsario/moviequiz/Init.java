package com.dorsario.moviequiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.account.AchievementsActivity;
import com.dorsario.moviequiz.account.HighscoreActivity;
import com.dorsario.moviequiz.billing.CoinsActivity;
import com.dorsario.moviequiz.customgame.GamePreferences;
import com.dorsario.moviequiz.movie.MovieActivity;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.DorsarioActivity;
import com.dorsario.moviequiz.util.Util;
import com.dorsario.moviequiz.world.WorldsActivity;

import java.util.Random;

/**
 * Activity with main menu of game.
 */
public class Init extends DorsarioActivity {
    /**
     * Code for progress before downloads.
     */
    public static final int TASK_INIT_PRE = 1;

    /**
     * Code for progress after downloads and before showing main menu.
     */
    public static final int TASK_INIT_POST = 2;

    /**
     * Code for progress before first start level download.
     */
    public static final int TASK_LEVEL_DOWNLOAD_FIRSTSTART_PRE = 3;

    /**
     * Code for progress after first start level download.
     */
    public static final int TASK_LEVEL_DOWNLOAD_FIRSTSTART_POST = 4;

    /**
     * Code for progress before downloading movie pictures.
     */
    public static final int TASK_MOVIE_PICTURE_DOWNLOAD_PRE = 5;

    /**
     * Code for progress after downloading movie pictures.
     */
    public static final int TASK_MOVIE_PICTURE_DOWNLOAD_POST = 6;

    /**
     * Request code used when starting the {@link PreferencesActivity}.
     */
    public static final int REQUESTCODE_PREFERENCES = 1;

    /**
     * Layout shown while loading.
     */
    FrameLayout lytLoading;

    /**
     * Horizontal loading progress bar.
     */
    ProgressBar prgLoadingHorizontal;

    /**
     * Animated rotating progress wheel.
     */
    ProgressBar prgLoadingWheel;

    /**
     * UI element that shows the amount of coins.
     */
    FrameLayout lytCoins;

    /**
     * Text showing the amount of coins.
     */
    TextView txtCoins;

    /**
     * Button to start the game.
     */
    Button btnStartGame;

    /**
     * Button to add a movie.
     */
    Button btnAddMovie;

    /**
     * Button to start a custom game.
     */
    Button btnStartCustomGame;

    /**
     * Button to show the achievements.
     */
    Button btnAchievements;

    /**
     * Button to show the highscore.
     */
    Button btnHighscore;

    /**
     * Leads to an Activity displaying basic instruction infos.
     */
    ImageView imgInfo;

    /**
     * Notification display on init page, to notify user about downloads and
     * other initialization tasks.
     */
    TextView txtInitHints;

    /**
     * View instance of the locked button in use for the add-movies-button.
     */
    View viwLockedAddMovie;

    /**
     * View instance of the locked button in use for the start-custom-game-button.
     */
    View viwLockedStartCustomGame;

    /**
     * Instance of the used {@link App}.
     */
    App app;

    /**
     * Dialog shown via {@link #setDialog(AlertDialog.Builder)}, cancelled on destroy.
     */
    protected AlertDialog dialog;

    /**
     * Terms of service dialog, cancelled on destroy.
     */
    private AlertDialog tosDialog;

    /**
     * Whether the activity is in the foreground; dialogs are only shown then.
     */
    private boolean isInForeground = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast requires the application class to be App. Otherwise it throws
        // ClassCastException.
        app = (App) getApplication();
        setContentView(R.layout.init);

        // Stored on App before any InitTask is started below, so App refers to the newest instance
        // after recreation.
        app.initContext = this;

        // Initialize Views
        txtCoins = (TextView) findViewById(R.id.txtCoins);
        btnStartGame = (Button) findViewById(R.id.btnStartGame);
        btnAddMovie = (Button) findViewById(R.id.btnAddMovie);
        btnStartCustomGame = (Button) findViewById(R.id.btnStartCustomGame);
        btnAchievements = (Button) findViewById(R.id.btnAchievements);
        btnHighscore = (Button) findViewById(R.id.btnHighscore);
        prgLoadingHorizontal = (ProgressBar) findViewById(R.id.prgLoadingHorizontal);
        prgLoadingWheel = (ProgressBar) findViewById(R.id.prgLoadingWheel);
        lytCoins = (FrameLayout) findViewById(R.id.lytJokerhint);
        lytLoading = (FrameLayout) findViewById(R.id.lytLoading);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);
        txtInitHints = (TextView) findViewById(R.id.txtInitHints);
        viwLockedAddMovie = findViewById(R.id.viwLockedAddMovie);
        viwLockedStartCustomGame = findViewById(R.id.viwLockedStartCustomGame);

        // Enable strict mode if possible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // StrictMode setup is limited to API level 11 (Honeycomb) and above.
            Util.setupStrictMode();
        }


        // Get curent hint
        // first startup hint instead of random hint
        if (Settings.getInstance(this).getOneTimeDownloads() == false)
            txtInitHints.setText(getResources().getString(R.string.init_hint_firststart));
            // get a random hint
        else {
            String[] hints = getResources().getStringArray(R.array.initHints);
            // nextInt throws IllegalArgumentException for 0, so the initHints array must contain
            // at least one entry.
            int rand = new Random().nextInt(hints.length);
            txtInitHints.setText(hints[rand]);
        }

        // If init has not been started yet, start it.
        if (app.getInitProgress() == -1) {
            // Progress lives in App, so it outlives this activity. Setting 0 before execute()
            // means a recreated activity sees a value other than -1 and does not start a second
            // InitTask.
            app.setInitProgress(0);
            new InitTask(app, this).execute();
        }

        // Show UI if init has finished
        else if (app.getInitProgress() >= App.INIT_PROGRESS_MAX) {
            // That is TASK_MOVIE_PICTURE_DOWNLOAD_POST, the last task code. A recreated activity
            // whose init is done shows the menu at once, without the entry animations. Values 0 to
            // 5 start nothing here and leave the loading layout in place.
            lytLoading.setVisibility(View.GONE);
            showLoadingFinishedLayout();
        }

        // Initial alpha
        ViewHelper.setAlpha(prgLoadingHorizontal, 0);
        ViewHelper.setAlpha(prgLoadingWheel, 0);

        // Fade in loading progress bars.
        ObjectAnimator loadingHorizontalFadeIn = ObjectAnimator.ofFloat(prgLoadingHorizontal, "alpha", 0, 0, 1);
        // With the three keyframes 0, 0, 1 spread evenly over 2000 ms, each bar stays invisible
        // for the first 1000 ms and fades in during the second. A short load therefore never shows
        // the bars.
        ObjectAnimator loadingWheelFadeIn = ObjectAnimator.ofFloat(prgLoadingWheel, "alpha", 0, 0, 1);
        AnimatorSet animSetFadeIn = new AnimatorSet();
        animSetFadeIn.play(loadingHorizontalFadeIn).with(loadingWheelFadeIn);
        animSetFadeIn.setDuration(2000);
        animSetFadeIn.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, setDialog drops dialogs instead of showing them. They
        // are not queued for later.
        isInForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Disable buttons if feature not available
        lockButtons();

        // The field starts as true, so setDialog calls made before the first onResume are shown.
        isInForeground = true;
        // The check runs on every resume. Until the positive button is pressed, the terms dialog
        // comes back each time the activity returns, unless it is still showing. It cannot be
        // cancelled, so accepting is the only way to dismiss it.
        if (Settings.getInstance(this).isTosAccepted() == false && (tosDialog == null || !tosDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.tos_title);
            builder.setMessage(R.string.tos_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.tos_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor tosEditor = Settings.getInstance(Init.this).edit();
                    tosEditor.putBoolean("tosAccepted", true);
                    BackCompatible.applyEditor(tosEditor);
                }
            });

            // Catch a possible BadTokenException if the activity's window is no longer valid.
            try {
                // The returned dialog is kept so onDestroy can cancel it.
                tosDialog = builder.show();
            } catch (WindowManager.BadTokenException e) {
                Errorhandling.handleException(app, e, "Tos", "BadTokenException");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Only update the coins text view while this window has focus.
        if (hasFocus) {
            // A dialog shown over this activity also takes window focus. The coins text view is
            // therefore detached from App while, for example, the terms dialog is open.
            app.setCoinsTextView(txtCoins);
        } else {
            app.setCoinsTextView(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Either field is still null if its dialog was never shown. Only the most recently shown
        // dialog of each kind is referenced here.
        BackCompatible.cancelDialog(dialog);
        BackCompatible.cancelDialog(tosDialog);
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_PREFERENCES) {
            // Restart when the preferences changed the language
            if (resultCode == PreferencesActivity.RESULT_LANGUAGE_CHANGED) {
                Intent intent = new Intent(this, Init.class);
                startActivity(intent);
                finish();
            }
        } else {
            // Other request codes are handed to the superclass unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Event called when a button on this activity has been clicked.
     *
     * @param view
     *            View that has been clicked.
     */
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btnStartGame:
                startActivity(new Intent(this, WorldsActivity.class));
                break;
            case R.id.btnAddMovie:
                startActivity(new Intent(this, MovieActivity.class));
                break;
            case R.id.btnStartCustomGame:
                startCustomGame();
                break;
            case R.id.btnAchievements:
                startActivity(new Intent(this, AchievementsActivity.class));
                break;
            case R.id.btnHighscore:
                startActivity(new Intent(this, HighscoreActivity.class));
                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * Event fired if info button clicked.
     * 
     * @param view
     */
    public void onInformationClick(View view) {
        Intent instructionsIntent = new Intent(Init.this, InstructionsActivity.class);
        this.startActivity(instructionsIntent);
    }

    /**
     * Event fired if settings/preferences button clicked.
     * 
     * @param view
     */
    public void onPreferencesClick(View view) {
        Intent preferencesIntent = new Intent(Init.this, PreferencesActivity.class);
        this.startActivityForResult(preferencesIntent, REQUESTCODE_PREFERENCES);
    }

    /**
     * Event fired if someone clicks on the coins.
     * 
     * @param view
     */
    public void onCoinsClick(View view) {
        Intent coinsActivityIntent = new Intent(this, CoinsActivity.class);
        this.startActivity(coinsActivityIntent);
    }

    /**
     * Event fired if someone clicks on the locked-button
     * 
     * @param view
     *            clicked view
     */
    public void onViwLockedClick(View view) {
        Toast.makeText(this, R.string.init_locked, Toast.LENGTH_LONG).show();
        // The unlock call is made on every tap of a lock overlay, not just the first.
        Achievements.getInstance(this).unlock(this, Achievements.ACHIEVEMENT_APP_UPDATE);
    }

    /**
     * Shows the main menu once the loading process has finished.
     */
    private void showLoadingFinishedLayout() {
        // Set coins
        txtCoins.setText(String.valueOf(Settings.getInstance(this).getCoins()));

        // Show buttons
        btnStartGame.setVisibility(View.VISIBLE);
        btnAddMovie.setVisibility(View.VISIBLE);
        viwLockedAddMovie.setVisibility(View.VISIBLE);
        btnStartCustomGame.setVisibility(View.VISIBLE);
        viwLockedStartCustomGame.setVisibility(View.VISIBLE);
        lytCoins.setVisibility(View.VISIBLE);
        imgInfo.setVisibility(View.VISIBLE);
        btnAchievements.setVisibility(View.VISIBLE);
        btnHighscore.setVisibility(View.VISIBLE);

        // Animate info icon to notify users to read the instructions
        if (Settings.getInstance(this).getReadInstructionsCountdown() > 0) {
            ObjectAnimator objAniImgY = ObjectAnimator.ofFloat(imgInfo, "translationY", -50);
            // A repeat count of 5 means six runs in total, so the bounce plays for 6 × 1500 = 9000
            // ms.
            objAniImgY.setRepeatCount(5);
            objAniImgY.setRepeatMode(ValueAnimator.RESTART);

            objAniImgY.setDuration(1500);
            objAniImgY.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float x) {
                    /*
                     * Moves out and back within the first fifth of each cycle using
                     * cos((x + 1) * pi) / 2 + 1/2, then rests.
                     */
                    x = x * 10;

                    // Worked numbers: a fraction of 0.1 gives x = 1 and cos(2π) / 2 + 0.5 = 1, the
                    // full -50 offset. Fractions of 0 and 0.2 give 0, and everything past 0.2
                    // stays 0. Of each 1500 ms cycle, the icon bounces for 300 ms and rests for
                    // 1200 ms, ending at its layout position.
                    return x < 2 ? (float) (Math.cos((x + 1) * Math.PI) / 2f)
                            + 0.5f
                            : 0;

                }
            });
            objAniImgY.start();
        }

        // This must run after the visibility calls above. The overlays were just made visible, and
        // lockButtons hides them again once the features are available.
        lockButtons();
    }

    /**
     * Should be called if the start custom game button has been hit. Checks if needed movies are
     * available and then starts the new Activity.
     */
    private void startCustomGame() {
        // Without the needed movies in the database, only a toast is shown and no activity is
        // started.
        if (Util.checkDatabaseMovies(this) == false) {
            Toast.makeText(this, R.string.init_start_cutomgame_fail, Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(this, GamePreferences.class));
        }
    }

    /**
     * Method to call to signalize that the Init has been completed.
     */
    public void onInitFinished() {
        // Init coins
        app.setCoins(Settings.getInstance(this).getCoins());

        showLoadingFinishedLayout();

        // Fade out loading views
        final ObjectAnimator objAniLytLoadingAlpha = ObjectAnimator.ofFloat(lytLoading, "alpha", 0);
        // This fades the info icon's alpha from 0 to 1. It does not conflict with the translationY
        // bounce started in showLoadingFinishedLayout.
        ObjectAnimator objAniImgInfoAlpha = ObjectAnimator.ofFloat(imgInfo, "alpha", 0, 1);
        ObjectAnimator objAniBtnStartGameX = ObjectAnimator.ofFloat(btnStartGame, "translationX",
                0);
        ObjectAnimator objAniBtnAddMovieX = ObjectAnimator.ofFloat(btnAddMovie, "translationX", 0);
        ObjectAnimator objAniBtnAddMovieLockedX = ObjectAnimator.ofFloat(viwLockedAddMovie, "translationX", 0);
        ObjectAnimator objAniBtnStartCustomGameX = ObjectAnimator.ofFloat(btnStartCustomGame,
                "translationX", 0);
        ObjectAnimator objAniBtnStartCustomGameLockedX = ObjectAnimator.ofFloat(
                viwLockedStartCustomGame, "translationX", 0);
        ObjectAnimator objAniBtnAchievementsX = ObjectAnimator.ofFloat(btnAchievements,
                "translationX", 0);
        ObjectAnimator objAniBtnHighscoreX = ObjectAnimator.ofFloat(btnHighscore, "translationX", 0);
        ObjectAnimator objAniLytCoinsY = ObjectAnimator.ofFloat(lytCoins, "translationY", 0);

        objAniLytLoadingAlpha.setDuration(500);
        objAniImgInfoAlpha.setDuration(500);
        objAniBtnStartGameX.setDuration(500);
        objAniBtnAddMovieX.setDuration(500);
        // Stagger: the buttons start at 0, 200, 400, 600 and 800 ms, the coins at 1000 ms. Each
        // slide takes 500 ms, so the whole set ends at 1500 ms. Each lock overlay shares its
        // button's delay.
        objAniBtnAddMovieX.setStartDelay(200);
        objAniBtnAddMovieLockedX.setDuration(500);
        objAniBtnAddMovieLockedX.setStartDelay(200);
        objAniBtnStartCustomGameX.setDuration(500);
        objAniBtnStartCustomGameX.setStartDelay(400);
        objAniBtnStartCustomGameLockedX.setDuration(500);
        objAniBtnStartCustomGameLockedX.setStartDelay(400);
        objAniBtnAchievementsX.setDuration(500);
        objAniBtnAchievementsX.setStartDelay(600);
        objAniBtnHighscoreX.setDuration(500);
        objAniBtnHighscoreX.setStartDelay(800);
        objAniLytCoinsY.setDuration(500);
        objAniLytCoinsY.setStartDelay(1000);

        // Set start positions
        ViewHelper.setX(btnStartGame, -btnStartGame.getWidth());
        ViewHelper.setX(btnAddMovie, -btnAddMovie.getWidth());
        // The overlay uses its button's width, so the overlay and the button start and slide
        // together.
        ViewHelper.setX(viwLockedAddMovie, -btnAddMovie.getWidth());
        ViewHelper.setX(btnStartCustomGame, -btnStartCustomGame.getWidth());
        ViewHelper.setX(viwLockedStartCustomGame, -btnStartCustomGame.getWidth());
        ViewHelper.setX(btnAchievements, -btnAchievements.getWidth());
        ViewHelper.setX(btnHighscore, -btnHighscore.getWidth());
        // The coins layout moves down by its own height and slides back up.
        ViewHelper.setY(lytCoins, ViewHelper.getY(lytCoins) + lytCoins.getHeight());

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(objAniLytLoadingAlpha).with(objAniImgInfoAlpha).with(objAniBtnStartGameX)
                .with(objAniBtnAddMovieX).with(objAniBtnAddMovieLockedX).with(objAniBtnStartCustomGameX)
                .with(objAniBtnStartCustomGameLockedX).with(objAniBtnAchievementsX).
                with(objAniBtnHighscoreX).with(objAniLytCoinsY);


        // Hide loading animation views at end of animation
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The progress bars are removed only after every animation in the set has ended,
                // so they do not vanish before the loading layout has faded out.
                prgLoadingHorizontal.setVisibility(View.GONE);
                prgLoadingWheel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animSet.start();
    }

    /**
     * Enables or disables some buttons/features according to the availabilty.
     */
    private void lockButtons() {
        // Lock add-movie and custom-game until the add-movies hint has been given
        if (!Settings.getInstance(this).getHintGameTypeAddmovies()) {
            btnAddMovie.setEnabled(false);
            btnStartCustomGame.setEnabled(false);
            // The lock overlays copy their button's visibility, not a fixed VISIBLE. While the
            // buttons are still hidden during loading, the overlays stay hidden as well. After
            // showLoadingFinishedLayout, they appear along with the buttons.
            viwLockedAddMovie.setVisibility(btnAddMovie.getVisibility());
            viwLockedStartCustomGame.setVisibility(btnStartCustomGame.getVisibility());
        } else {
            btnAddMovie.setEnabled(true);
            btnStartCustomGame.setEnabled(true);
            viwLockedAddMovie.setVisibility(View.GONE);
            viwLockedStartCustomGame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given dialog if the activity is in the foreground.
     * 
     * @param dialogBuilder
     */
    public void setDialog(AlertDialog.Builder dialogBuilder) {
        // When the activity is not in the foreground, neither the dialog nor the tracking event is
        // sent.
        if (isInForeground) {
            // Track shown message
            app.getTracker().send(new HitBuilders.EventBuilder().setCategory("Update-Dialog")
                    .setAction("Referal Asked").setLabel("Init").setValue(1).build());

            try {
                // This replaces any earlier reference, so onDestroy cancels only the latest
                // dialog.
                dialog = dialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
                Errorhandling.handleException(this, e, "Init", "BadTokenException setDialog");
            }

        }
    }

    /**
     * Constant to say reconnect if possible.
     */
    public static final boolean FORCE_RECONNECT = true;

    /**
     * Constant to say not to force a reconnect.
     */
    public static final boolean NO_FORCE_RECONNECT = false;

}
