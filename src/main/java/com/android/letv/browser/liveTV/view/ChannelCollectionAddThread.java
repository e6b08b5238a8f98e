/*
 * Collects one channel by id. It finds the channel in the manager's channel list, replaces its row
 * in the collection table, then puts it into the shared in-memory collection list and notifies the
 * manager's handler. Only the collection list is locked while it runs. The channel list is read
 * without a lock.
 */
package com.android.letv.browser.liveTV.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Message;

import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.model.ChannelInfo;

import java.util.Iterator;

class ChannelCollectionAddThread extends Thread {
    final ChannelManager channelManager;
    final String channelIds;

    ChannelCollectionAddThread(ChannelManager channel, String channelID) {
        super();
        channelManager = channel;
        channelIds = channelID;
    }

    @Override
    public void run() {
        boolean isOk = false;
        ContentResolver mCr = channelManager.mContext.getContentResolver();
        ChannelInfo tmpChannelInfo = null;
        // The scan stops at the first channel whose id matches. If none matches, isOk stays false
        // and nothing is written or sent.
        Iterator iterator = channelManager.mChannelList.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            tmpChannelInfo = (ChannelInfo) iterator.next();
            if (channelIds.equals(tmpChannelInfo.channelId)) {
                isOk = true;
                break;
            }
        } while (true);
        if (isOk) {
            String selection = "channelId" + " = ?";
            // Deleting any existing row for this id first keeps one collection row per channel, so
            // collecting the same channel twice does not add a second row.
            mCr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, selection, new String[] { channelIds });
            ContentValues cv = new ContentValues(3);
            cv.put("channelId", tmpChannelInfo.channelId);
            cv.put("channelEname", tmpChannelInfo.channel_ename);
            Uri newUri = mCr.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, cv);
            // The id of the newly inserted provider row becomes the channel's collectionId, parsed
            // from the returned uri.
            tmpChannelInfo.collectionId = Long.toString(ContentUris.parseId(newUri));
            synchronized (channelManager.mChannelCollections) {
                // Every entry with the same id is removed, not just the first, before the channel
                // is appended. The list then ends with exactly one entry for this channel, in last
                // position.
                Iterator collectionIterator = channelManager.mChannelCollections.iterator();
                while (collectionIterator.hasNext()) {
                    if (channelIds.equals(((ChannelInfo) collectionIterator.next()).channelId)) {
                        collectionIterator.remove();
                    }
                }
                channelManager.mChannelCollections.add(tmpChannelInfo);
            }
            // Message what 2 carries the collected id to the handler, which handles it on the
            // handler's own thread.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = channelIds;
            channelManager.mHandler.sendMessage(msg);
        }
    }
}
