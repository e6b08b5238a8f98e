package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 重写HorizontalScrollView中的computeScrollDeltaToGetChildRectOnScreen函数
 *
 */
public class MyHorizontalScrollView extends HorizontalScrollView{

    /**
     * Rewritten on every scroll calculation, so setting it from outside has no lasting effect.
     */
    private int offset = 50;
    private int mSelection = 0;
    /**
     * The caller must keep these current with the setters. They are only read inside the scroll
     * calculation.
     */
    private int mColumnCount = 0;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Same as the HorizontalScrollView computation, but adds an extra offset so the scroll goes
     * past the target. Moving right from selection mColumnCount-2, or left at selection 1, uses
     * the full width, so the edge of the content comes fully into view.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;

        int width = getWidth();
        int screenLeft = getScrollX();
        int screenRight = screenLeft + width;

        int fadingEdge = getHorizontalFadingEdgeLength();

        // leave room for left fading edge as long as rect isn't at very left
        if (rect.left > 0) {
            screenLeft += fadingEdge;
        }

        // leave room for right fading edge as long as rect isn't at very right
        if (rect.right < getChildAt(0).getWidth()){
            screenRight -= fadingEdge;
        }

        int scrollXDelta = 0;

        if (rect.right > screenRight && rect.left > screenLeft) {
            // need to move right to get it in view: move right just enough so
            // that the entire rectangle is in view (or at least the first
            // screen size chunk).

            if (rect.width() > width) {
                // just enough to get screen size chunk on
                scrollXDelta += (rect.left - screenLeft);
            } else {
                // get entire rect at right of screen
                scrollXDelta += (rect.right - screenRight);
            }

            // make sure we aren't scrolling beyond the end of our content
            //offset change scroll
            if(mSelection == mColumnCount-2){
                offset = getWidth();
            }else{
                offset = 50;
            }
            int right = getChildAt(0).getRight();
            int distanceToRight = right - screenRight;
            // Example: rect.right 1000, screenRight 900, 400 left to the content end gives
            // min(100, 400) + 50 = 150. The offset is added after the cap, so it can pass the end.
            scrollXDelta = Math.min(scrollXDelta, distanceToRight) + offset;

        } else if (rect.left < screenLeft && rect.right < screenRight) {
            // need to move left to get it in view: move left just enough so that
            // entire rectangle is in view (or at least the first screen size chunk of it).
            //offset change scroll
            if(mSelection == 1){
                offset = getWidth();
            }else{
                offset = 50;
            }
            if (rect.width() > width) {
                // screen left moves right so that rect is top left
                scrollXDelta -= (screenRight - rect.right);
            } else {
                // entire rect at left
                scrollXDelta -= (screenLeft - rect.left);
            }

            // make sure we aren't scrolling any further than the left our content
            scrollXDelta = Math.max(scrollXDelta, -getScrollX()) - offset;

        }
        invalidateParentIfNeeded();
        return scrollXDelta;
    }


    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        this.mSelection = selection;
    }


    public int getColumnCount() {
        return mColumnCount;
    }


    public void setColumnCount(int columnCount) {
        this.mColumnCount = columnCount;
    }


}
