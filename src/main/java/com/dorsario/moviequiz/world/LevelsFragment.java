/*
 * Shows the level grid of one world and, when the player returns from a round played in that
 * world, replays its outcome. The world number travels in the fragment arguments, is clamped in
 * onCreate and passed to LevelsLayout in onCreateView. onResume compares App's activeRoundWorld
 * with this world, records a first-time world completion with its achievements and next-world
 * unlock, then posts LevelZoomOut after 300 ms. LevelZoomOut shrinks the played tile from the
 * screen centre back into place and may unlock the next level with a flip and a coin flight. At
 * most one of a rating prompt, an ad notice or an interstitial follows. Round results reach this
 * code only through App fields, and it clears activeRoundWorld and activeRoundStars once they are
 * used.
 */
package com.dorsario.moviequiz.world;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.Settings;
import com.dorsario.moviequiz.account.Achievements;
import com.dorsario.moviequiz.util.BackCompatible;
import com.dorsario.moviequiz.util.Errorhandling;

public class LevelsFragment extends Fragment {

    private static final String EXTRA_WORLD_NUM = "worldNum";
    View fragment;
    LevelsLayout lytLevels;
    WorldDataobject world;
    /**
     * Holds the world number, not a name. onCreate keeps it within 1 to
     * WorldsActivity.WORLDS_MAX_COUNT.
     */
    int worldName;
    App app;
    ImageView imgCoinAdd;
    /**
     * Runs LevelZoomOut on the looper of the thread that created the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by onResume when this return completed the world for the first time. LevelZoomOut reads
     * and clears it to decide whether to move on to WorldsActivity after the zoom.
     */
    private boolean nextWD_activated = false;

    public LevelsFragment() {
    }

    /**
     * The framework keeps the arguments when it recreates the fragment, so the world number
     * survives where a plain field would not.
     */
    static LevelsFragment newInstance(int worldNumber) {
        LevelsFragment f = new LevelsFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_WORLD_NUM, worldNumber);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments fall back to world 1, and out-of-range values are clamped: 0 becomes
        // 1, and WORLDS_MAX_COUNT + 3 becomes WORLDS_MAX_COUNT.
        if (getArguments() != null) {
            worldName = getArguments().getInt(EXTRA_WORLD_NUM);
        } else {
            worldName = 1;
        }

        if (worldName < 1)
            worldName = 1;
        if (worldName > WorldsActivity.WORLDS_MAX_COUNT)
            worldName = WorldsActivity.WORLDS_MAX_COUNT;

        app = (App) getActivity().getApplication();
        world = app.getWorld(worldName);

        Log.v("LevelsFragment", "WorldDataobject " + world.getWorldName());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.levels, container, false);

        imgCoinAdd = (ImageView) fragment.findViewById(R.id.imgCoinAdd);
        // The coin image starts invisible; LevelZoomOut fades it in only when a level gets
        // unlocked.
        ViewHelper.setAlpha(imgCoinAdd, 0);

        lytLevels = (LevelsLayout) fragment.findViewById(R.id.lytLevels);

        // LevelsLayout holds the world number that each LevelItemView reads during measuring.
        lytLevels.setWorldNum(worldName);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a return from a round in this world matches. Clearing activeRoundWorld right away
        // stops later resumes from replaying the same result.
        if (app.activeRoundWorld == worldName) {

            app.activeRoundWorld = 0;

            // The grid stays hidden until LevelZoomOut has placed the played tile at the centre
            // and makes the grid visible again.
            ViewHelper.setAlpha(lytLevels, 0);

            // Level 15 is handled as the world's last level, and LevelZoomOut also looks for no
            // next tile after it. Earning any star there finishes the world.
            if (app.activeRoundLevel == 15 && app.activeRoundStars > 0) {
                //world finished
                if (Settings.getInstance(getActivity()).getFinishedWorlds() < worldName) {
                    SharedPreferences.Editor editor = Settings.getInstance(getActivity()).edit();
                    editor.putInt("finishedWorlds", worldName);
                    BackCompatible.applyEditor(editor);
                    // getWorld may give null past the last world, and then nothing is unlocked.
                    // The flag below is still set, and the listener in LevelZoomOut checks again
                    // for a next world before leaving.
                    WorldDataobject nextWD = app.getWorld(worldName + 1);
                    if (nextWD != null)
                        nextWD.getLevel(0).activated = 1;

                    nextWD_activated = true;

                    FragmentActivity activity = getActivity();

                    // achievements
                    Achievements achievements = Achievements.getInstance(activity);
                    // The thresholds are cumulative: finishing world 6 unlocks A, B, E and F in
                    // one pass.
                    if (worldName >= 1)
                        achievements.unlock(activity, Achievements.ACHIEVEMENT_STAGE_A);
                    if (worldName >= 2)
                        achievements.unlock(activity, Achievements.ACHIEVEMENT_STAGE_B);
                    if (worldName >= 5)
                        achievements.unlock(activity, Achievements.ACHIEVEMENT_STAGE_E);
                    if (worldName >= 6)
                        achievements.unlock(activity, Achievements.ACHIEVEMENT_STAGE_F);
                    if (worldName >= 13)
                        achievements.unlock(activity, Achievements.ACHIEVEMENT_STAGE_M);
                    if (worldName >= 17)
                        achievements.unlock(activity, Achievements.ACHIEVEMENT_STAGE_Q);
                    if (worldName >= 20)
                        achievements.unlock(activity, Achievements.ACHIEVEMENT_COMPLETE_300);
                }
            }

            // LevelZoomOut reads tile widths and positions, which exist only after layout. It runs
            // 300 ms later on mHandler.
            mHandler.postDelayed(new LevelZoomOut(), 300);
        }
    }

    /**
     * Runs the return animation for the played level and queues whatever follows it. Every
     * animator it creates is started through the single AnimatorSet built below.
     */
    private class LevelZoomOut implements Runnable {

        @Override
        public void run() {

            // The fragment may have been detached during the 300 ms delay.
            if (getActivity() == null) {
                // onDetach
                return;
            }

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            ViewHelper.setAlpha(lytLevels, 1);

            LevelItemView activeLevelView = null;
            // Finds the tile for the played level by its 1-based number. If no child matches, the
            // loop leaves the last child in activeLevelView.
            for (int i = 0; i < lytLevels.getChildCount(); i++) {
                activeLevelView = (LevelItemView) lytLevels.getChildAt(i);
                if (activeLevelView.getLevelNumber() == app.activeRoundLevel)
                    break;
            }

            LevelItemView nextLevelView = null;

            // Level 15 has no next tile, so nextLevelView stays null; the unlock branch below
            // excludes level 15 as well.
            if (app.activeRoundLevel != 15) {

                for (int i = 0; i < lytLevels.getChildCount(); i++) {
                    nextLevelView = (LevelItemView) lytLevels.getChildAt(i);
                    if (nextLevelView.getLevelNumber() == app.activeRoundLevel + 1)
                        break;
                }

            }

            // Redraws the tile so it shows the stars just earned.
            activeLevelView.invalidate();


            // Starts the tile at three times its size, centred using the display size. With
            // widthPixels 1080 and a 160 px tile, x is (1080 - 160) / 2 = 460.
            ViewHelper.setScaleX(activeLevelView, 3.0f);
            ViewHelper.setScaleY(activeLevelView, 3.0f);
            ViewHelper.setX(activeLevelView, (metrics.widthPixels - activeLevelView.getWidth()) / 2);
            ViewHelper.setY(activeLevelView, (metrics.heightPixels - activeLevelView.getHeight()) / 2);


            // setX and setY above only changed translation, so animating translation back to 0
            // returns the tile to its layout position.
            ObjectAnimator activeX = ObjectAnimator.ofFloat(activeLevelView, "scaleX", 1.0f);
            ObjectAnimator activeY = ObjectAnimator.ofFloat(activeLevelView, "scaleY", 1.0f);
            ObjectAnimator activeXt = ObjectAnimator.ofFloat(activeLevelView, "translationX", 0.0f);
            ObjectAnimator activeYt = ObjectAnimator.ofFloat(activeLevelView, "translationY", 0.0f);


            // All four parts share one 1000 ms duration, so scale and movement finish together.
            activeX.setDuration(1000);
            activeY.setDuration(activeX.getDuration());
            activeXt.setDuration(activeX.getDuration());
            activeYt.setDuration(activeX.getDuration());


            // Consumed here so the navigation listener is attached only on the return that
            // finished the world.
            if (nextWD_activated) {

                nextWD_activated = false;

                // After the zoom ends, and only if a next world exists, starts a new
                // WorldsActivity and finishes the current one.
                activeYt.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getActivity() == null) {
                            // onDetach
                            return;
                        }
                        //only if a next world exists
                        if (app.getWorld(world.getWorldNumber() + 1) != null) {
                            startActivity(new Intent(getActivity(), WorldsActivity.class));
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            AnimatorSet setActive = new AnimatorSet();
            // activeRoundLevel is 1-based, so getLevel(activeRoundLevel) is the following level.
            // After level 4 it reads index 4, which is level 5 and matches nextLevelView. The
            // unlock runs only when that level is still locked and the round earned a star.
            if (app.activeRoundLevel != 15 &&
                    world.getLevel(app.activeRoundLevel).activated != 1 &&
                    app.activeRoundStars > 0) {
                world.getLevel(app.activeRoundLevel).activated = 1;
                // A full 360-degree flip of the next tile over 500 ms. Its activated value was set
                // just above, so a redraw now shows it in active colours.
                ObjectAnimator nextZoom = ObjectAnimator.ofFloat(nextLevelView, "rotationX", 360.0f);
                nextZoom.setDuration(500);
                final LevelItemView final_nextLevel = nextLevelView;
                nextZoom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // At three quarters of the flip the tile redraws as active. The listener
                        // then removes itself so the redraw happens only once.
                        if (animation.getAnimatedFraction() >= 0.75f) {
                            final_nextLevel.invalidate();
                            animation.removeAllUpdateListeners();
                        }
                    }
                });

                ViewHelper.setAlpha(imgCoinAdd, 0);
                // Centres a 20 px image on the next tile, shifted by 8 px and 16 px. A tile at x
                // 300 with width 160 puts the coin at 300 + 70 + 8 = 378.
                ViewHelper.setX(imgCoinAdd, ViewHelper.getX(nextLevelView) + (nextLevelView.getWidth() - 20) / 2 + 8);
                ViewHelper.setY(imgCoinAdd, ViewHelper.getY(nextLevelView) + (nextLevelView.getHeight() - 20) / 2 + 16);

                ObjectAnimator coinX = ObjectAnimator.ofFloat(imgCoinAdd, "translationX", -20.0f);
                // Moves the coin slightly left and down by a translation larger than the screen
                // height.
                ObjectAnimator coinY = ObjectAnimator.ofFloat(imgCoinAdd, "translationY", metrics.heightPixels + 20);
                ObjectAnimator coinA = ObjectAnimator.ofFloat(imgCoinAdd, "alpha", 0.0f, 1.0f);
                coinX.setDuration(500);
                coinY.setDuration(500);
                coinA.setDuration(500);

                // Movement waits 500 ms so the coin first fades in over the tile.
                coinX.setStartDelay(500);
                coinY.setStartDelay(500);

                coinX.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Three coins are credited only when the coin's horizontal move has
                        // finished.
                        app.addCoins(3);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });


                // Timeline: from 0 to 1000 ms the played tile zooms back. From 1000 to 1500 ms the
                // flip and the coin fade-in run, and from 1500 to 2000 ms the coin moves.
                setActive.play(activeX).with(activeY).with(activeXt).with(activeYt).before(nextZoom).before(coinA).before(coinX).before(coinY);
            } else {
                setActive.play(activeX).with(activeY).with(activeXt).with(activeYt);
            }


            // each remaining rating request needs a higher world number
            if (app.activeRoundStars == 3 &&
                    (world.getWorldNumber() > 1 || app.activeRoundLevel > 4) &&
                    app.activeRoundLevel < 15 &&
                    Settings.getInstance(getActivity()).getAskRatingCountdown() > 0 &&
                    (3 - Settings.getInstance(getActivity()).getAskRatingCountdown()) * 3 < world.getWorldNumber()) {
                // Reached after a 3-star round, except on levels 1 to 4 of world 1 and on level
                // 15. The countdown must also be positive and (3 - countdown) * 3 must be below
                // the world number: countdown 3 allows any world, 2 needs world 4 or higher, 1
                // needs world 7 or higher. The request is logged with the level's unique name and
                // the countdown.
                app.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Apprating 3")
                        .setAction("Apprating Asked 3")
                        .setLabel(world.getLevel(app.activeRoundLevel).getUniqueName())
                        .setValue(Settings.getInstance(getActivity()).getAskRatingCountdown())
                        .build());

                // Built now but shown only when the animation set ends. The negative button has no
                // listener, so it just dismisses the dialog.
                AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
                d.setTitle(R.string.ask_rating_title);
                d.setMessage(R.string.ask_rating_message);
                d.setNegativeButton(R.string.ask_rating_no, null);
                d.setPositiveButton(R.string.ask_rating_yes, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        app.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Apprating 3")
                                .setAction("Apprating Accepted 3")
                                .setLabel(world.getLevel(app.activeRoundLevel).getUniqueName())
                                .setValue(Settings.getInstance(getActivity()).getAskRatingCountdown())
                                .build());

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The market: URI opens this app's store listing.
                        intent.setData(Uri.parse("market://details?id=com.dorsario.moviequiz"));
                        startActivity(intent);
                        // -1 stops all later prompts, since the condition above needs a countdown
                        // above 0.
                        SharedPreferences.Editor editor = Settings.getInstance(getActivity()).edit();
                        editor.putInt("askRatingCountdown", -1);
                        BackCompatible.applyEditor(editor);
                    }

                });

                // The countdown drops as soon as the prompt is scheduled, before the dialog is
                // shown or answered.
                SharedPreferences.Editor editor = Settings.getInstance(getActivity()).edit();
                editor.putInt("askRatingCountdown", Settings.getInstance(getActivity()).getAskRatingCountdown() - 1);
                BackCompatible.applyEditor(editor);

                setActive.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getActivity() == null) {
                            // onDetach
                            return;
                        }
                        // Shows the dialog only after the whole set has finished and keeps it in
                        // WorldsActivity.dialog. show throws BadTokenException when the activity
                        // window is gone; the exception is passed to Errorhandling instead of
                        // propagating.
                        try {
                            ((WorldsActivity) getActivity()).dialog = d.show();
                        } catch (WindowManager.BadTokenException e) {
                            Errorhandling.handleException(app, e, "LevelsFragment", "BadTokenException");
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else if (app.activeRoundLevel == 7 && world.getWorldNumber() > 1 &&
                    !Settings.getInstance(getActivity()).getExtraNoAd()) {

                // After level 7 of any world past the first, players without the no-ad extra get
                // this ad notice instead of a rating prompt or an interstitial.
                AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
                d.setTitle(R.string.ad_info_title);
                d.setMessage(R.string.ad_info_message);
                d.setNegativeButton(R.string.ad_info_ok, null);

                setActive.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getActivity() == null) {
                            // onDetach
                            return;
                        }
                        // The same deferred show and missing-window handling as the rating dialog.
                        try {
                            ((WorldsActivity) getActivity()).dialog = d.show();
                        } catch (WindowManager.BadTokenException e) {
                            Errorhandling.handleException(app, e, "LevelsFragment", "BadTokenException");
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else if (!Settings.getInstance(getActivity()).getExtraNoAd()){
                // In every other case, players without the no-ad extra reach the interstitial
                // countdown once the animation ends.
                setActive.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getActivity() == null) {
                            // onDetach
                            return;
                        }
                        // nextInterstitial counts down on each return. 2 gives no ad and leaves 1,
                        // 1 leaves 0, and 0 shows the interstitial and leaves -1.
                        if (app.nextInterstitial <= 0)
                            ((WorldsActivity) getActivity()).showInterstitial();
                        app.nextInterstitial--;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            setActive.start();
            // Cleared only after every check above that reads the stars has run.
            app.activeRoundStars = 0;

            ((WorldsActivity) getActivity()).setAnimatedView(null);
        }

    }
}
