/*
 * Lays this view over a target view by translation rather than by layout. place reads the window
 * positions of the target and of this view's parent, turns their difference into a translation
 * from this view's laid-out position, and sizes the layout params to match the target.
 * setSplitView applies the result at once, moveSplitView animates it over MOVE_DURATION
 * milliseconds, and show and hide only toggle visibility.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Marks the chosen row of a pane that has lost the focus: it lies over that row (same place, same
 * size, in this view's parent). setSplitView jumps there, moveSplitView slides there.
 */
public class SplitFocusTipView extends View {

    private static final int MOVE_DURATION = 150;

    public SplitFocusTipView(Context context) {
        super(context);
    }

    public SplitFocusTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplitView(View target) {
        place(target, false);
    }

    public void moveSplitView(View target) {
        place(target, true);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void place(View target, boolean animate) {
        // Without a parent there is no frame to measure from, so nothing moves.
        if (target == null || getParent() == null) {
            return;
        }
        int[] at = new int[2];
        int[] parentAt = new int[2];
        target.getLocationInWindow(at);
        ((View) getParent()).getLocationInWindow(parentAt);
        // Translation is counted from the position given by the last layout, so getLeft and getTop
        // are subtracted: a target at (300, 200) in the window, a parent at (100, 50) and this
        // view laid out at (20, 10) give a translation of (180, 140).
        float x = at[0] - parentAt[0] - getLeft();
        float y = at[1] - parentAt[1] - getTop();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The params are set again only when the size differs, because setLayoutParams requests a
        // new layout pass.
        if (lp != null && (lp.width != target.getWidth() || lp.height != target.getHeight())) {
            lp.width = target.getWidth();
            lp.height = target.getHeight();
            setLayoutParams(lp);
        }
        if (animate) {
            animate().translationX(x).translationY(y).setDuration(MOVE_DURATION).start();
        } else {
            setTranslationX(x);
            setTranslationY(y);
        }
    }
}
