package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Stands where a list would be when there is nothing to show. */
public class EmptyView extends TextView {

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /** Shows the empty tip. */
    public void showEmptyView() {
        if (getText().length() == 0) {
            setText("No content");
        }
        setVisibility(VISIBLE);
    }
}
