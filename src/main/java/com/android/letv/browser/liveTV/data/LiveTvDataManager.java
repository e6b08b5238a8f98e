package com.android.letv.browser.liveTV.data;

import android.graphics.Bitmap;

/**
 * Live-TV data that the browser keeps beside its pages: the live-TV entry in the browser history,
 * and the channel data that the settings reset.
 */
public class LiveTvDataManager {
    private static LiveTvDataManager sInstance;

    public static synchronized LiveTvDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveTvDataManager();
        }
        return sInstance;
    }

    /** Counts a visit of the address in the browser history (comes with the history store). */
    public void updateVisitedHistory(String url) {
    }

    /** Stores the thumbnail of the address in the browser history (comes with the history store). */
    public void updateThumbnailHistory(String url, Bitmap thumbnail) {
    }

    /** Stores the title of the address in the browser history (comes with the history store). */
    public void updateTitleHistory(String url, String title) {
    }

    /** Adds the preset channels once (comes with live TV's channel store). */
    public void initChannel() {
    }
}
