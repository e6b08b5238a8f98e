/*
 * Records that a channel was watched. It removes the channel's earlier history row, trims old
 * entries, inserts a fresh row stamped with the current time, puts the channel at the front of the
 * shared history list, and signals the handler with what 4. The whole run holds the lock on
 * mChannelHistorys, so the table and list updates happen as one step for any code synchronizing on
 * that list. Index 0 of the list is the most recent entry.
 */
package com.android.letv.browser.liveTV.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Message;

import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

class ChannelHistoryThread extends Thread {
    final ChannelManager channelManager;
    final ChannelInfo channelInfo;

    ChannelHistoryThread(ChannelManager channel, ChannelInfo channelinfo) {
        super();
        channelManager = channel;
        channelInfo = channelinfo;
    }

    @Override
    public void run() {
        synchronized (channelManager.mChannelHistorys) {
            ContentResolver resolver = channelManager.mContext.getContentResolver();
            String channelIdSelection = "channelId" + " = ?";
            int deletedRows = resolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, channelIdSelection,
                    new String[] { channelInfo.channelId });
            // Only one list entry is removed, even if several rows were deleted. The break also
            // stops the for-each right after the list is modified, so iteration does not continue
            // over a changed list.
            if (deletedRows > 0) {
                for (ChannelInfo info : channelManager.mChannelHistorys) {
                    if (info.channelId.equals(channelInfo.channelId)) {
                        channelManager.mChannelHistorys.remove(info);
                        break;
                    }
                }
            }
            // Trim the history to 19 entries before the new one is added
            if (channelManager.mChannelHistorys.size() > 19) {
                int size = channelManager.mChannelHistorys.size();
                String selection = "";
                List<String> selectionArgs = new ArrayList<String>();
                // This builds an OR clause for index 19 onward. With size 22 it gives three
                // "channelId = ?" terms joined by " or ", bound to the ids at indexes 19, 20 and
                // 21.
                for (int i = 19; i < size; i++) {
                    if (i == 19) {
                        selection += "channelId" + " = ?";
                    } else {
                        selection += " or " + "channelId" + " = ?";
                    }
                    selectionArgs.add(channelManager.mChannelHistorys.get(i).channelId);
                }
                deletedRows = resolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, selection,
                        selectionArgs.toArray(new String[selectionArgs.size()]));
                if (deletedRows > 0) {
                    // Drops deletedRows entries from the tail, so the deleted rows are taken to be
                    // exactly the trailing ones.
                    for (int i = 0; i < deletedRows; i++) {
                        channelManager.mChannelHistorys.remove(channelManager.mChannelHistorys.size()
                                - 1);
                    }
                }
            }
            ContentValues cv = new ContentValues(3);
            cv.put("channelId", channelInfo.channelId);
            cv.put("channelEname", channelInfo.channel_ename);
            // showtime is the wall-clock time of this visit, in milliseconds.
            cv.put("showtime", System.currentTimeMillis());
            Uri newUri = resolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, cv);
            // The id, list and handler are updated only after a successful insert. If the insert
            // fails, the earlier entry for this channel has already been removed from both the
            // table and the list.
            if (newUri != null) {
                channelInfo.hisotyId = Long.toString(ContentUris.parseId(newUri));
                channelManager.mChannelHistorys.add(0, channelInfo);
                Message msg = new Message();
                msg.what = 4;
                msg.obj = channelInfo;
                channelManager.mHandler.sendMessage(msg);
            }
        }
    }
}
