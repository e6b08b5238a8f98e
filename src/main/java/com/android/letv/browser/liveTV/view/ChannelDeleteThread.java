/*
 * Deletes channels by English name from the channel, collection and history tables, binding the
 * same cleaned names to each delete. A null string returns at once. No in-memory list or handler
 * is touched.
 */
package com.android.letv.browser.liveTV.view;

import android.content.ContentResolver;

import com.android.letv.browser.liveTV.db.Channel;

class ChannelDeleteThread extends Thread {
    final ChannelManager channelManager;
    final String channelEnames;

    ChannelDeleteThread(ChannelManager channel,String channels) {
        super();
        channelManager = channel;
        channelEnames = channels;
    }

    @Override
    public void run() {
        if (channelEnames == null) {
            return;
        }
        ContentResolver mCr = channelManager.mContext.getContentResolver();
        String[] names = channelEnames.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Each name is cleaned in place so that the array can serve as the whereArgs, with one
            // ? per entry. For example, "a, 'b'" becomes a and b with "?,?".
            names[i] = names[i].replace("'", "").trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        // The channel table names its column channel_ename, while the collection and history
        // tables use channelEname.
        String where = "channel_ename" + " in ( " + placeholders + " )";
        mCr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL, where, names);
        where = "channelEname" + " in ( " + placeholders + " )";
        mCr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, where, names);
        where = "channelEname" + " in ( " + placeholders + " ) ";
        mCr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, where, names);
    }
}
