package com.android.letv.browser;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line label that scrolls its text as a marquee between startScroll and stopScroll,
 * whether or not it holds focus; otherwise a long text is cut with an ellipsis.
 */
public class MarqueeText extends TextView {

	private boolean mScrolling = false;

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setMarqueeRepeatLimit(-1);
	}

	public void startScroll() {
		mScrolling = true;
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// The marquee of a TextView runs only while it is selected (or focused).
		setSelected(true);
	}

	public void stopScroll() {
		mScrolling = false;
		setSelected(false);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Reports focus while scrolling, so the marquee keeps running when focus is elsewhere.
	 */
	@Override
	public boolean isFocused() {
		return mScrolling || super.isFocused();
	}
}
