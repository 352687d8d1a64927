/*
 * Arranges level buttons in a fixed grid, placing each child by its level number rather than its
 * child index. onMeasure measures every visible child within an 80 dp square and records the
 * largest child width and height. onLayout uses those maxima to spread equal gaps around the
 * cells, so it depends on a measure pass having run first. The grid is three columns by five rows
 * when the view is taller than wide, otherwise five by three.
 */
package com.dorsario.moviequiz.world;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LevelsLayout extends ViewGroup {

	private int mMaxChildWidth = 0;
    private int mMaxChildHeight = 0;
    /**
     * Stored and returned for callers; the measuring and layout code here does not read it.
     */
    private int worldNum;

    public LevelsLayout(Context context) {
        super(context, null);
    }

    public LevelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LevelsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setWorldNum(int worldNum) {
    	this.worldNum = worldNum;
    }
    
    public int getWorldNum() {
    	return worldNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 80 dp in pixels, e.g. 160 px at density 2.0; it caps each child and is also the size
        // this view asks for, reconciled with the parent's spec by resolveSize.
        final int size = (int) (80 * getResources().getDisplayMetrics().density);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);

        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);

                mMaxChildWidth = Math.max(mMaxChildWidth, child.getMeasuredWidth());
                mMaxChildHeight = Math.max(mMaxChildHeight, child.getMeasuredHeight());
            }
        }

        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        final int width = right - left;
        final int height = bottom - top;
        
        final int count = getChildCount();
        
        // Portrait: 3 columns x 5 rows, landscape: 5 columns x 3 rows
        int columns;
        int rows;
        // A square area counts as landscape because the test is strictly greater.
        if (height > width) {
        	columns = 3;
        	rows = 5;
        }
        else {
        	columns = 5;
        	rows = 3;
        }
        
        // Calculate the ideal horizontal and vertical spacing between cells.
        final int xGap = Math.max(0, (width - mMaxChildWidth * columns) / (columns + 1));
        final int yGap = Math.max(0, (height - mMaxChildHeight * rows) / (rows + 1));

        // Calculate the size of each cell from the space left over after the gaps.
        final int cellXSpace = (width - (columns + 1) * xGap) / columns;
        final int cellYSpace = (height - (rows + 1) * yGap) / rows;
        
        for (int index = 0; index < count; index++) {

            final LevelItemView child = (LevelItemView) getChildAt(index);
            if (child.getVisibility() != GONE) {

                int row;
                int column;
                
            	// Level numbers start at 1, so level 4 with three columns lands in row 1, column
            	// 0; every child must be a LevelItemView or the cast throws.
            	row = (child.getLevelNumber()-1) / columns;
            	column = (child.getLevelNumber()-1) % columns;                

                final int xPos = xGap * (column + 1) + cellXSpace * column;
                final int yPos = yGap * (row + 1) + cellYSpace * row;

                // With no gap, the last column and row stretch to the edge, taking up pixels lost
                // to integer division.
                final int xEnd = ((xGap == 0) && (column == (columns - 1))) ? width : xPos + cellXSpace;
                final int yEnd = ((yGap == 0) && (row == (rows - 1))) ? height : yPos + cellYSpace;

                child.layout(xPos, yPos, xEnd, yEnd);
            }
        }

    }

}
