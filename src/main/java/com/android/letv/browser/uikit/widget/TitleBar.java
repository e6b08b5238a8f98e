/*
 * The constructor builds both children in code, with no layout file: a focusable "<" text used as
 * the back button, then the title text, in one horizontal row centred vertically.
 */
package com.android.letv.browser.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A title bar: a back button and the title after it. */
public class TitleBar extends LinearLayout {

    private final TextView mBack;
    private final TextView mTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBack = new TextView(context);
        mBack.setText("<");
        // Focusable so key navigation can reach it and fire the listener given to setBackListener.
        mBack.setFocusable(true);
        addView(mBack);
        mTitle = new TextView(context);
        addView(mTitle);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Until this is called the back button does nothing when clicked.
     */
    public void setBackListener(OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }
}
