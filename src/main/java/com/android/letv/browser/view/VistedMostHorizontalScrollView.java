package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class VistedMostHorizontalScrollView extends HorizontalScrollView{
	private int offset = 50;
	private int mSelection = 0;
	private int mColumnCount = 0;
	
	public VistedMostHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;

        int width = getWidth();
        int screenLeft = getScrollX();
        int screenRight = screenLeft + width;
        int fadingEdge = getHorizontalFadingEdgeLength();
        
        // goLeft or goRight: keep a 15% margin of the width (rounded)
        int scaleSize = (int) (width * 0.15 + 0.5);
        
        // leave room for left fading edge as long as rect isn't at very left
        if (rect.left > 0) {
            screenLeft += fadingEdge;
        }
        // leave room for right fading edge as long as rect isn't at very right
        if (rect.right < getChildAt(0).getWidth()) {
        	screenRight -= fadingEdge;
        }

        int scrollXDelta = 0;

        if (rect.right+scaleSize > screenRight 
        		&& rect.left > screenLeft) {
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
            if(mSelection == (mColumnCount - 2)){
            	offset = getWidth();
            }else{
            	offset = getChildAt(0).getPaddingLeft();
            }
            int right = getChildAt(0).getRight();
            int distanceToRight = right - screenRight;
            scrollXDelta = Math.min(scrollXDelta, distanceToRight);
            scrollXDelta += offset;
        } else if (rect.left-scaleSize < screenLeft && rect.right <screenRight) {
            // need to move left to get it in view: move left just enough so that
            // entire rectangle is in view (or at least the first screen
            // size chunk of it).
            if(mSelection == 1){
            	offset = getWidth();
            }else{
            	offset = getChildAt(0).getPaddingLeft();
            }
            if (rect.width() > width) {
                // screen size chunk
                scrollXDelta -= (screenRight - rect.right);
            } else {
                // entire rect at left
                scrollXDelta -= (screenLeft - rect.left);
            }
            // make sure we aren't scrolling any further than the left our content
            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
            scrollXDelta -= offset;
        }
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
