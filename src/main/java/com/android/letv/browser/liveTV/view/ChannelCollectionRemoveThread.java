/*
 * Removes channels from the collection table, given a comma separated id string, then drops the
 * matching entries from the shared in-memory collection list and signals the handler with what 3.
 * A null string does nothing. When the provider reports no deleted rows, the list and handler are
 * left untouched.
 */
package com.android.letv.browser.liveTV.view;

import android.content.ContentResolver;
import android.os.Message;

import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.model.ChannelInfo;

import java.util.HashMap;
import java.util.Map;

class ChannelCollectionRemoveThread extends Thread {
    final ChannelManager channelManager;
    final String channelIds;

    ChannelCollectionRemoveThread(ChannelManager channel, String sids) {
        super();
        channelManager = channel;
        channelIds = sids;
    }

    @Override
    public void run() {
        StringBuffer queryString = new StringBuffer();
        if (channelIds != null) {
            ContentResolver mCr = channelManager.mContext.getContentResolver();
            String[] values = channelIds.split(",");
            // The map is used as a set. Quotes are stripped and each id is trimmed, so duplicates
            // collapse: "'a', b,a" gives the keys a and b.
            Map<String, String> ids = new HashMap<String, String>();
            if (values != null
                    && values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    ids.put(values[i].replace("'", "").trim(), "");
                }
            }
            // There is one ? placeholder per distinct id, so the ids go as bound arguments rather
            // than into the SQL text. Two ids give "channelId in ( ?,? )".
            String[] whereArgs = ids.keySet().toArray(new String[ids.size()]);
            for (int i = 0; i < whereArgs.length; i++) {
                if (i > 0) {
                    queryString.append(",");
                }
                queryString.append("?");
            }
            String where = "channelId" + " in ( " + queryString.toString() + " )";
            int delNum = mCr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, where, whereArgs);
            if (delNum > 0) {
                synchronized (channelManager.mChannelCollections) {
                    // Walking from the end keeps the indexes not yet visited valid while entries
                    // are removed.
                    for (int i = channelManager.mChannelCollections.size() - 1; i >= 0; i--) {
                        ChannelInfo tmpChannelInfo = channelManager.mChannelCollections
                                .get(i);
                        if (ids.containsKey(tmpChannelInfo.channelId)) {
                            channelManager.mChannelCollections.remove(tmpChannelInfo);
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 3;
                // The handler receives the original unparsed string, quotes and spaces included.
                msg.obj = channelIds;
                channelManager.mHandler.sendMessage(msg);
            }
        }
    }
}
