/*
 * Draws one level tile of a world grid: a bordered square with the level number and three stars,
 * coloured by whether the level is activated, and it pulses while the level is activated but has
 * no stars. onMeasure reads the world number from the parent LevelsLayout. onDraw then uses that
 * number and the 1-based level number to fetch the level's state from App, so measuring must
 * happen before the first draw. Paints and star bitmaps come from the shared LevelsItemSingleton.
 */
package com.dorsario.moviequiz.world;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dorsario.moviequiz.App;
import com.dorsario.moviequiz.R;
import com.dorsario.moviequiz.level.LevelDataobject;

public class LevelItemView extends View {

    /**
     * Extra runs after the first. With the 1500 ms duration set below, the pulse plays 6 times,
     * about 9 s in all.
     */
    private static final int REPEAT_COUNT = 5;
    private App app;
    private int levelNumber = 0;
    private int worldNum = 0;
    /**
     * Non-null once a pulse has been started. onDraw checks it so repeated redraws do not start a
     * second pulse, and stopAnimation clears it so a later draw may start one again.
     */
    private AnimatorSet jump;

    public LevelItemView(Context context) {
        super(context);
    }

    public LevelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LevelItemView, 0, 0);

        try {
            // Defaults to 0. The number is 1-based, since onDraw reads getLevel(levelNumber - 1).
            levelNumber = a.getInteger(R.styleable.LevelItemView_levelNumber, 0);
        } finally {
            a.recycle();
        }

        if (isInEditMode())
            return;

        // The cast requires the context to be an Activity whose Application is App. In the layout
        // editor this is skipped, app stays null, and onDraw uses fixed sample values instead.
        app = (App) ((Activity) getContext()).getApplication();
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public int getWorldNum() {
        return worldNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float mDensity = this.getResources().getDisplayMetrics().density;
        // The same 80 dp box that onMeasure requests, for example 160 px at density 2.
        int width = (int) (80 * mDensity);

        LevelsItemSingleton instance = LevelsItemSingleton.getInstance(getResources());

        int activated;
        int stars;

        if (!isInEditMode()) {
            // worldNum was filled in by onMeasure. The list index is 0-based, so level 1 reads
            // entry 0.
            LevelDataobject level = app.getWorld(worldNum).getLevel(levelNumber - 1);
            stars = level.stars;
            activated = level.activated == 1 ? 1 : 0;
        } else {
            stars = 1;
            activated = 1;
        }

        // The border square is 60 dp wide, and the background is inset by 4 dp on every side so
        // the border shows as a frame.
        canvas.drawRect(10 * mDensity, 0, 70 * mDensity, 60 * mDensity, activated == 1 ? instance.borderPaint : instance.borderPaintInactive);
        canvas.drawRect(14 * mDensity, 4 * mDensity, 66 * mDensity, 56 * mDensity, activated == 1 ? instance.backgroundPaint : instance.backgroundPaintInactive);
        // Centres the text baseline vertically in the 80 dp box and then raises it by 10 dp. With
        // density 1, ascent -30 and descent 8, this gives (80 + 22) / 2 - 10 = 41.
        int yPos = (int) ((width - (instance.textPaint.descent() + instance.textPaint.ascent())) / 2 - 10 * mDensity);
        String numString = String.valueOf(levelNumber);
        canvas.drawText(numString, width / 2, yPos, activated == 1 ? instance.textPaint : instance.textPaintInactive);

        Bitmap star;
        // Each star position is filled once stars reaches its rank; for example, 2 fills the first
        // two and leaves the third unfilled.
        star = stars >= 1 ? instance.starFilled : instance.starUnfilled;
        canvas.drawBitmap(star, 4 * mDensity, 48 * mDensity, null);

        star = stars >= 2 ? instance.starFilled : instance.starUnfilled;
        canvas.drawBitmap(star, 28 * mDensity, 56 * mDensity, null);

        star = stars >= 3 ? instance.starFilled : instance.starUnfilled;
        canvas.drawBitmap(star, 52 * mDensity, 50 * mDensity, null);

        if (activated == 1 && stars == 0 && jump == null) {
            // Six evenly spaced keyframes: the tile rests at 1.0 for the first 60% of each 1500 ms
            // cycle, peaks at 1.2 at 80%, and returns to 1.0 at the end.
            ObjectAnimator animX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.0f, 1.0f, 1.0f, 1.2f, 1.0f);
            animX.setRepeatCount(REPEAT_COUNT);
            animX.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator animY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.0f, 1.0f, 1.0f, 1.2f, 1.0f);
            animY.setRepeatCount(REPEAT_COUNT);
            animY.setRepeatMode(ValueAnimator.RESTART);

            jump = new AnimatorSet();
            jump.play(animX).with(animY);
            jump.setDuration(1500);
            jump.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float mDensity = this.getResources().getDisplayMetrics().density;
        int height = (int) (80 * mDensity);
        int width = (int) (80 * mDensity);

        setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec)
        );
        // The cast requires the parent to be a LevelsLayout. Reading the world here means worldNum
        // is set before the first draw.
        worldNum = ((LevelsLayout) getParent()).getWorldNum();
    }

    public void stopAnimation() {
        if (jump != null) {
            jump.cancel();
            jump = null;
        }
    }
}
