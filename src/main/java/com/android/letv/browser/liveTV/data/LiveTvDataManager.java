package com.android.letv.browser.liveTV.data;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.letv.browser.Browser;
import com.android.letv.browser.DataController;
import com.android.letv.browser.liveTV.db.Channel;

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

    /** Counts a visit of the address in the browser history. */
    public void updateVisitedHistory(String url) {
        DataController.getInstance(Browser.getBrowserApp()).updateVisitedHistory(url);
    }

    /** Stores the thumbnail of the address in the browser history. */
    public void updateThumbnailHistory(String url, Bitmap thumbnail) {
        DataController.getInstance(Browser.getBrowserApp()).updateHistroyThumbnail(thumbnail, url);
    }

    /** Stores the title of the address in the browser history. */
    public void updateTitleHistory(String url, String title) {
        DataController.getInstance(Browser.getBrowserApp()).updateHistoryTitle(url, title);
    }

    /**
     * The settings' reset: empties the channel tables (channels, streams, history, collections)
     * and forgets the channel watched and the stream chosen, so live TV starts from the channel
     * list service again.
     */
    public void resetData() {
        Context context = Browser.getBrowserApp();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Channel.CONTENT_URI_CHANNEL, null, null);
        resolver.delete(Channel.CONTENT_URI_CHANNEL_STREAM, null, null);
        resolver.delete(Channel.CONTENT_URI_CHANNEL_HISTORY, null, null);
        resolver.delete(Channel.CONTENT_URI_CHANNEL_COLLECTION, null, null);
        context.getSharedPreferences("channel", Context.MODE_PRIVATE).edit()
                .remove("pref_key_current_channel_index")
                .remove("pref_key_current_channel_ename")
                .commit();
    }

    /** Adds the preset channels once (comes with live TV's channel store). */
    public void initChannel() {
    }
}
