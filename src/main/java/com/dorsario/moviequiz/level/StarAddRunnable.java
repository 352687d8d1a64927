/*
 * Plays the reward animation for a finished round: one floating star flies onto each earned level
 * star in turn, fills it and adds a coin. run measures the three star views inside levelStarView
 * and builds one AnimatorSet per earned star with animStar, chaining them by app.activeRoundStars.
 * animStar stores each star's start point in the shared arrays, and its listener reads them back
 * when that star begins, so the arrays must be filled before starSet starts.
 */
package com.dorsario.moviequiz.level;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;

public class StarAddRunnable implements Runnable {
    App app;
    FrameLayout levelStarView;
    ImageView imgAnimStar;
    /**
     * Filled by run from levelStarView's imgStar1 to imgStar3; index i holds star i+1, and both
     * animStar and its listener use that indexing.
     */
    ImageView imgLevelStar[] = { null, null, null };
    /**
     * Start position per star, written by animStar while the set is built and read by the listener
     * when that star's animation begins.
     */
    float animStarStartX[] = { 0, 0, 0 };
    float animStarStartY[] = { 0, 0, 0 };


    public StarAddRunnable(App app, FrameLayout levelStarView, ImageView imgAnimStar) {
        this.app = app;
        this.levelStarView = levelStarView;
        this.imgAnimStar = imgAnimStar;
    }

    @Override
    public void run() {
        AnimatorSet starSet = new AnimatorSet();
        starSet.setDuration(0);
        // The floating star takes levelStarView's scale before animStar measures any positions.
        ViewHelper.setScaleX(imgAnimStar, ViewHelper.getScaleX(levelStarView));
        ViewHelper.setScaleY(imgAnimStar, ViewHelper.getScaleY(levelStarView));
        imgLevelStar[0] = (ImageView) levelStarView.findViewById(R.id.imgStar1);
        imgLevelStar[1] = (ImageView) levelStarView.findViewById(R.id.imgStar2);
        imgLevelStar[2] = (ImageView) levelStarView.findViewById(R.id.imgStar3);
        // The counts chain in order: 2 plays star 1 then star 2, and 3 plays 1, 2, then 3. Any
        // other count leaves the set empty, so start plays nothing.
        if (app.activeRoundStars == 1) starSet.play(animStar(1));
        if (app.activeRoundStars == 2) starSet.play(animStar(2)).after(animStar(1));
        if (app.activeRoundStars == 3) starSet.play(animStar(2)).after(animStar(1)).before(animStar(3));
        // Pre-positions the floating star at the start point computed by animStar(1) above, shrunk
        // as the listener also does.
        ViewHelper.setX(imgAnimStar, animStarStartX[0]);
        ViewHelper.setY(imgAnimStar, animStarStartY[0]);
        ViewHelper.setScaleX(imgAnimStar, 0.1f);
        ViewHelper.setScaleY(imgAnimStar, 0.1f);
        starSet.start();
    }

    private AnimatorSet animStar(int num) {
        int[] locLevel = new int[2];
        int[] locLevelStarAnim = new int[2];
        imgLevelStar[num - 1].getLocationInWindow(locLevel);
        imgAnimStar.getLocationInWindow(locLevelStarAnim);
        // x and y are the window-coordinate offset from the floating star to target star num, and
        // they become its translation targets. The start point sits two levelStarView widths to
        // the right of that offset and half its height above it: width 100, height 40, x 10 and y
        // 50 give a start of (210, 30).
        int x = locLevel[0] - locLevelStarAnim[0];
        int y = locLevel[1] - locLevelStarAnim[1];
        animStarStartX[num - 1] = x + (levelStarView.getWidth() * 2);
        animStarStartY[num - 1] = y - (levelStarView.getHeight() / 2);

        // Play StarAnim on levelStarView
        ObjectAnimator starAnimateScaleX = ObjectAnimator.ofFloat(imgAnimStar, "scaleX", 3f);
        ObjectAnimator starAnimateScaleY = ObjectAnimator.ofFloat(imgAnimStar, "scaleY", 3f);
        ObjectAnimator starAnimateX = ObjectAnimator.ofFloat(imgAnimStar, "translationX", x);
        ObjectAnimator starAnimateY = ObjectAnimator.ofFloat(imgAnimStar, "translationY", y);
        starAnimateScaleX.setDuration(400);
        starAnimateScaleY.setDuration(400);
        starAnimateX.setDuration(500);
        starAnimateY.setDuration(500);
        AnimatorSet starAnimatorSet = new AnimatorSet();
        // the start delay carries the star index for the listener
        starAnimatorSet.setStartDelay(num-1);
        // All four animators run together; the scale reaches 3x at 400 ms and the movement ends at
        // 500 ms.
        starAnimatorSet.play(starAnimateX).with(starAnimateY).with(starAnimateScaleX).with(starAnimateScaleY);
        starAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the shared floating star to this star's start point, shrunk and visible,
                // because the previous star's end handler hid it and moved it away.
                int num = (int) animation.getStartDelay();
                ViewHelper.setX(imgAnimStar, animStarStartX[num]);
                ViewHelper.setY(imgAnimStar, animStarStartY[num]);
                imgAnimStar.setVisibility(View.VISIBLE);
                ViewHelper.setScaleX(imgAnimStar, 0.1f);
                ViewHelper.setScaleY(imgAnimStar, 0.1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int num = (int) animation.getStartDelay();
                // Hides the floating star and moves it off-screen, then fills the target star and
                // awards one coin, so three stars give three coins.
                imgAnimStar.setVisibility(View.GONE);
                ViewHelper.setX(imgAnimStar, -100f);
                imgLevelStar[num].setImageResource(R.drawable.star_filled);
                app.addCoins(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        return starAnimatorSet;
    }
}
