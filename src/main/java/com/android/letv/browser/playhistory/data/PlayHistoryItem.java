/*
 * Plain holder for one play-history record, passed between PlayHistoryDBTools and its callers.
 * Each field matches a stored column, and the screenshot is held here as a Bitmap but stored as
 * PNG bytes.
 */
package com.android.letv.browser.playhistory.data;

import android.graphics.Bitmap;

public class PlayHistoryItem {
	private String mUrl;
	private String mTitle;
	/**
	 * Kept as a String, unlike the other times, and read back from total_time with getString.
	 */
	private String mTotalTime;
	private int mCurrentTime;
	private String mCurrentFormat;
	private long mSaveTime;
	/**
	 * Written to storage by insertPlayHistoryDataBase but never filled by the list queries; the
	 * stored image is loaded separately through getSreenshot.
	 */
	private Bitmap mVideoCapture;
	private int mCurrentPart;
    private int mPrevTotalTime;
    private int mCurrentPartTime;
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getTotalTime() {
		return mTotalTime;
	}
	public void setTotalTime(String mTotalTime) {
		this.mTotalTime = mTotalTime;
	}
	public int getCurrentTime() {
		return mCurrentTime;
	}
	public void setCurrentTime(int mCurrentTime) {
		this.mCurrentTime = mCurrentTime;
	}
	public long getSaveTime() {
		return mSaveTime;
	}
	public void setSaveTime(long mSaveTime) {
		this.mSaveTime = mSaveTime;
	}
	public Bitmap getScreenShot() {
		return mVideoCapture;
	}
	public void setScreenShot(Bitmap mVideoCapture) {
		this.mVideoCapture = mVideoCapture;
	}
    public int getCurrentPart() {
        return mCurrentPart;
    }
    public void setCurrentPart(int mCurrentPart) {
        this.mCurrentPart = mCurrentPart;
    }
    public int getPrevTotalTime() {
        return mPrevTotalTime;
    }
    public void setPrevTotalTime(int mPrevTotalTime) {
        this.mPrevTotalTime = mPrevTotalTime;
    }
    public int getCurrentPartTime() {
        return mCurrentPartTime;
    }
    public void setCurrentPartTime(int mCurrentPartTime) {
        this.mCurrentPartTime = mCurrentPartTime;
    }
    public String getCurrentFormat() {
        return mCurrentFormat;
    }
    public void setCurrentFormat(String mCurrentFormat) {
        this.mCurrentFormat = mCurrentFormat;
    }
}
