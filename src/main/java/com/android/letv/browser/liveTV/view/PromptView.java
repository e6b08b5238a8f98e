package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The player's prompt line over the picture: type 0 loading, 1 error, 2 buffering (with the load
 * percentage once updateLoadingSpeed reports it).
 */
public class PromptView extends TextView {

    public static final int TYPE_LOADING = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_SPEED = 2;

    private int mType = -1;
    private int mTextRes;
    private boolean mPIP;

    public PromptView(Context context) {
        this(context, null);
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    public void showPrompt(int type, int strRes) {
        mType = type;
        mTextRes = strRes;
        setText(strRes);
        setVisibility(View.VISIBLE);
    }

    public void hidePrompt() {
        mType = -1;
        setVisibility(View.GONE);
    }

    /** While a loading or buffering prompt shows, adds the percentage loaded to its text. */
    public void updateLoadingSpeed(int percent, String uri) {
        if (getVisibility() != View.VISIBLE || mType == TYPE_ERROR || mTextRes == 0) {
            return;
        }
        setText(getContext().getString(mTextRes) + " " + percent + "%");
    }

    /** Picture-in-picture: the prompt uses a smaller text. */
    public void setPIP(boolean pip) {
        mPIP = pip;
        setTextSize(pip ? 14 : 24);
    }

    public boolean isLoading() {
        return getVisibility() == View.VISIBLE && (mType == TYPE_LOADING || mType == TYPE_SPEED);
    }
}
