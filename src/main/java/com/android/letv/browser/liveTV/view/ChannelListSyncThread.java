/*
 * Rebuilds the channel and stream tables from a fetched channel list. The list is sorted by
 * LoadAssets.sortChannel. Then channel rows outside the kept source and all stream rows are
 * cleared, and each usable channel is inserted with its streams. Every stream row is linked to the
 * new provider row id of its channel. Each channel's memory value comes from the static
 * mChannelMemory, keyed by English name. No lock is taken and no handler message is sent.
 */
package com.android.letv.browser.liveTV.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.model.ChannelBaseStruct;
import com.android.letv.browser.liveTV.util.LoadAssets;

import java.util.List;

class ChannelListSyncThread extends Thread {
    final ChannelManager channelManager;
    final List channelInfoList;

    ChannelListSyncThread(ChannelManager channel, List list) {
        super();
        channelManager = channel;
        channelInfoList = list;
    }

    @Override
    public void run() {
        // Channels are inserted in the order that sortChannel returns them.
        List<ChannelBaseStruct.Channellist> tempChannelList = LoadAssets.sortChannel(channelInfoList);
        ContentResolver mCr = channelManager.mContext.getContentResolver();
        // Channels with source id 1111 are kept
        mCr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL, "sourceId != '1111'", null);
        // With no selection, every stream row is deleted. Streams are re-added below only for the
        // channels in this list.
        mCr.delete(Channel.CONTENT_URI_CHANNEL_STREAM,null, null);
        for (ChannelBaseStruct.Channellist c : tempChannelList) {
            // Without a direct stream url, the channel needs at least one tv stream
            if (TextUtils.isEmpty(c.streamUrl)) {
                // A channel with an empty streamUrl whose streams all have an empty platform.tv is
                // skipped entirely, and none of its streams are stored.
                boolean istv = false;
                for (ChannelBaseStruct.Channellist.Stream s : c.stream) {
                    if (!TextUtils.isEmpty(s.platform.tv)) {
                        istv = true;
                        break;
                    }
                }
                if (!istv) {
                    continue;
                }
            }
            ContentValues cv = new ContentValues(24);
            cv.put("numericKeys", c.channel.numericKeys);
            cv.put("streamUrl", c.streamUrl);
            cv.put("channelId", c.channel.channelId);
            cv.put("channelName", c.channel.channelName);
            cv.put("channel_ename", c.channel.channel_ename);
            cv.put("sourceId", c.channel.sourceId);
            cv.put("watermarkUrl", c.channel.watermarkUrl);
            cv.put("ch", c.channel.ch);
            cv.put("is3D", c.channel.is3D);
            cv.put("romOnline", c.channel.romOnline);
            cv.put("cid", c.channel.cid);
            cv.put("is4K", c.channel.is4K);
            cv.put("epg_url", c.channel.epg_url);
            cv.put("category", c.channel.channelClass);
            // The memory value is looked up by channel_ename in the static map, so it follows the
            // English name, not the channel id.
            cv.put("memory", ChannelManager.mChannelMemory.get(c.channel.channel_ename));
            cv.put("beginTime", c.channel.beginTime);
            cv.put("isRecommend", c.channel.isRecommend);
            Uri newUri = mCr.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL, cv);
            // The new channel's provider row id, not the service channelId, is stored as channelId
            // in each of its stream rows.
            String newId = Long.toString(ContentUris.parseId(newUri));
            for (ChannelBaseStruct.Channellist.Stream s : c.stream) {
                ContentValues cs = new ContentValues(9);
                cs.put("channelEname", c.channel.channel_ename);
                cs.put("channelId", newId);
                cs.put("rate", s.rate);
                // Streams with rate 350 are not stored
                if ("350".equals(s.rate)) {
                    continue;
                }
                cs.put("rate_type", s.rate_type);
                // A missing rate_name is filled from rateToName and is also written back to the
                // stream object itself.
                if (TextUtils.isEmpty(s.rate_name)) {
                    s.rate_name = ChannelManager.rateToName(s.rate);
                }
                cs.put("rate_name", s.rate_name);
                cs.put("stream_name", s.stream_name);
                cs.put("shield", s.shield);
                cs.put("tv", s.platform.tv);
                cs.put("phone", s.platform.phone);
                cs.put("pc", s.platform.pc);
                mCr.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, cs);
            }
        }
    }
}
