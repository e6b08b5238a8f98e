/*
 * Draws a highlight frame over a target view. It measures the target, or a descendant tagged
 * "ListFocusView" inside it, in window coordinates and enlarges it by the configured offsets.
 * setAnthorView snaps the frame there, while moveFocus animates it there over 200 ms. Offsets are
 * read at call time, so they must be set before either call. The class is its own animator
 * listener: mMoveing stays true from moveFocus until the animation ends or is cancelled, and
 * canMove lets callers skip moves while one runs.
 */
package com.android.letv.browser.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.R;

public class ListFocusView extends View implements Animator.AnimatorListener{
    /**
     * Last view the frame was placed on; written by both placement methods and returned by
     * getAnthorView.
     */
    private View mAnthorView;
    private ObjectAnimator mObjectAnimator;
    /**
     * Tag looked up inside the target: a tagged descendant, when present, is measured instead of
     * the target itself. Also used as the log tag.
     */
    private String focusTag = "ListFocusView";
    /**
     * x and y offsets are subtracted from the target's window position, and width and height
     * offsets are added to its size. With offsetX 10 and offsetWidth 20, a target at x 100 with
     * width 200 gets a frame at x 90 with width 220, 10 px wider on each side.
     */
    private int offsetX = 0 ;
    private int offsetY = 0 ;
    private int offsetWidth = 0;
    private int offsetHeight =0;
    /**
     * True while a moveFocus animation runs; blocks a second move from starting.
     */
    private boolean mMoveing = false;
    public ListFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so the frame never takes key focus from the views it marks.
        setFocusable(false);
    }

    public View getAnthorView() {
        return mAnthorView;
    }

    public void setOffsetX(int offserX) {
        offsetX = offserX;
    }

    public void setOffsetY(int offserY) {
        offsetY = offserY;
    }

    public void setOffsetWidth(int offsetWidth) {
        this.offsetWidth = offsetWidth;
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
    }

    /**
     * Places the frame on the target at once, with no animation; returns at once for null.
     */
    synchronized public void setAnthorView(View anthorView) {
        if (anthorView == null) {
            return;
        }
        if (mObjectAnimator != null) {
            // end() jumps a running move to its final values and fires onAnimationEnd, clearing
            // mMoveing, so no later animation frame overwrites the layout set below.
            mObjectAnimator.end();
        }
        // Hidden while the layout is rewritten, shown again at the end.
        this.setVisibility(View.GONE);
        mAnthorView = anthorView;
        
        View view = anthorView;
        if(view.findViewWithTag(focusTag) != null) {
            view = view.findViewWithTag(focusTag);
        }
        
        // The cast requires the parent to give this view MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int width = view.getWidth();
        int height = view.getHeight();
        int location[] = new int[2];
        Log.d(focusTag, " height = " + height + " width = " + width);
        // Window coordinates become margins and x/y directly, so the frame lines up only when its
        // parent's origin matches the window's.
        view.getLocationInWindow(location);
        layoutParams.width = offsetWidth + width;
        layoutParams.height = offsetHeight + height;
        layoutParams.leftMargin = location[0] - offsetX;
        layoutParams.topMargin = location[1] - offsetY;
        
        // setX and setY work through translation, which the next two lines reset to zero, so the
        // lasting position comes from the margins applied by setLayoutParams.
        this.setX(layoutParams.leftMargin);
        this.setY(layoutParams.topMargin);
        this.setTranslationX(0);
        this.setTranslationY(0);
        super.setLayoutParams(layoutParams);
        Log.d(focusTag, "setAnthorView 33333333333 layoutParams.width= " + layoutParams.width +
                " layoutParams.height = " + layoutParams.height + " layoutParams.leftMargin = " +
                layoutParams.leftMargin + " layoutParams.topMargin = " + layoutParams.topMargin);
        this.setVisibility(View.VISIBLE);
        
        return;
    }

    /**
     * Animates the frame from its current size and position to cover the target; ignored for null
     * or while a previous move is still running.
     */
    synchronized public void moveFocus(View anthorView) {
        if (anthorView == null) {
            return;
        }
        if(!mMoveing) {
            mMoveing = true;
        } else {
            return;
        }
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
        this.setVisibility(View.VISIBLE);
        mAnthorView = anthorView;
        
        View view = anthorView;
        if(view.findViewWithTag(focusTag) != null) {
            view = view.findViewWithTag(focusTag);
        }
        
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams(); 
        int width = view.getWidth();
        int height = view.getHeight();
        int location[] = new int[2];
        view.getLocationInWindow(location);
        // x and y get only end values, so the animator takes the current x and y as start values;
        // width and height start from the current size.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x",  
                location[0] - offsetX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y",
                location[1] - offsetY);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width",  
                getWidth(), offsetWidth + width);
        PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height",  
                getHeight(), offsetHeight + height);
        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhW, pvhH, pvhX, pvhY); 
        mObjectAnimator.setDuration(200);
        // Registering this view as listener drives mMoveing through the start, end and cancel
        // callbacks.
        mObjectAnimator.addListener(this);
        // Each frame copies the animated width and height into the layout params, rounded to whole
        // pixels, which resizes the frame on the next layout pass.
        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = Math.round((Float) animation.getAnimatedValue("width"));
                lp.height = Math.round((Float) animation.getAnimatedValue("height"));
                setLayoutParams(lp);
            }
        });
        mObjectAnimator.start();
        
        return;
    }

    /**
     * The background setters change only the frame's look, not its placement.
     */
    public void showRightAngleFocus() {
        setBackgroundResource(R.drawable.browser_input_focus);
        return;
    }
    
    public void showbookMarkRightAngleFocus() {
        setBackgroundResource(R.drawable.focus_highlight_icon);
        return;
    }
    
    public void showDialogFocue() {
        setBackgroundResource(R.drawable.focus_highlight_small);
        return;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mMoveing = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mMoveing = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mMoveing = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * False while a moveFocus animation runs, so callers can drop input that would start another.
     */
    public boolean canMove() {
        return !mMoveing;
    }
    
}
