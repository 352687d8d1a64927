/*
 * Holds the paints and star bitmaps shared by every LevelItemView. They are built once, on the
 * first getInstance call, and reused afterwards. Sizes follow the display density of the Resources
 * passed that first time; later Resources arguments are ignored.
 */
package com.dorsario.moviequiz.world;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.dorsario.moviequiz.R;

public class LevelsItemSingleton {
    private static LevelsItemSingleton instance;

    public Paint borderPaint;
    public Paint borderPaintInactive;
    public Paint backgroundPaint;
    public Paint backgroundPaintInactive;
    public Paint textPaint;
    public Paint textPaintInactive;
    public Bitmap starFilled;
    public Bitmap starUnfilled;
    public Paint starPaint;

    /**
     * The inactive variants use darker colours, for levels not yet activated.
     */
    private LevelsItemSingleton(Resources res) {
        float mDensity = res.getDisplayMetrics().density;

        this.borderPaint =
                new Paint();
        this.borderPaint.setColor(0xFF7F7F7F);
        this.borderPaintInactive =
                new Paint();
        this.borderPaintInactive.setColor(0xFF555555);

        this.backgroundPaint =
                new Paint();
        this.backgroundPaint.setColor(0xFF000000);
        this.backgroundPaintInactive =
                new Paint();
        this.backgroundPaintInactive.setColor(0xFF202020);

        this.textPaint =
                new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(0xFFBBBBBB);
        // 40 dp in pixels, for example 80 px at density 2.
        this.textPaint.setTextSize(40 * mDensity);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.textPaintInactive =
                new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaintInactive.setColor(0xFF444444);
        this.textPaintInactive.setTextSize(40 * mDensity);
        this.textPaintInactive.setTextAlign(Paint.Align.CENTER);


        // The casts assume both star drawables resolve to BitmapDrawable.
        this.starFilled = ((BitmapDrawable) res.getDrawable(R.drawable.star_small_filled)).getBitmap();
        this.starUnfilled = ((BitmapDrawable) res.getDrawable(R.drawable.star_small_unfilled)).getBitmap();
        this.starPaint = new Paint();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static LevelsItemSingleton getInstance(Resources res) {
        if (instance == null) {
            instance = new LevelsItemSingleton(res);
        }
        return instance;
    }

}
