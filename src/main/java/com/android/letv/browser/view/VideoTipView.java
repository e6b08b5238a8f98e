/*
 * Holds a video's URL array, duration and file name for other code to read back, and always
 * reports itself as focused.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VideoTipView extends TextView{	
	private String[] mUrl;
	private int mDuration;
	private String mFileName;

    public VideoTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public String[] getUrl() {
		return mUrl;
	}


	public void setUrl(String[] mUrl) {
		this.mUrl = mUrl;
	}


	public int getDuration() {
		return mDuration;
	}


	public void setDuration(int mDuration) {
		this.mDuration = mDuration;
	}


	public String getFileName() {
		return mFileName;
	}


	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}


	/**
	 * Code that checks isFocused treats this view as focused, whatever its real focus state.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
	
	
}
