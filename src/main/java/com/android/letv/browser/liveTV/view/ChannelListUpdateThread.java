/*
 * Turns a network channel list into the manager's channel and stream-mode lists on a background
 * thread. Entries are sorted with LoadAssets.sortChannel and filtered to those that can play. They
 * are copied into new ChannelInfo and ChannelStreamMode objects held in local lists. Only after
 * the loop do the manager's shared lists get swapped under their locks, and then
 * CHANNEL_ALL_CHANGED is posted so listeners hear of it on the handler's thread.
 */
package com.android.letv.browser.liveTV.view;

import android.text.TextUtils;

import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.util.LoadAssets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ChannelListUpdateThread extends Thread {
	final ChannelManager manager;
	final List channelInfoList;

	ChannelListUpdateThread(final ChannelManager manager, List list) {
		this.manager = manager;
		this.channelInfoList = list;
	}

	public void run() {
		List streamModes = null;
		List channelInfos = null;
		List sortedChannels = LoadAssets.sortChannel(channelInfoList);

		streamModes = new ArrayList();
		channelInfos = new ArrayList();
		// Replaced before the loop, so it ends up holding only the names of channels kept by this
		// run, in sorted order.
		manager.mLatestChannelNames = new ArrayList();
		Iterator channelIterator = sortedChannels.iterator();

		do {
			if (!channelIterator.hasNext())
				break;
			com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist entry = (com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist) channelIterator
					.next();

			// An entry is kept if it has its own stream URL or at least one stream with a TV
			// address; entries with neither reach neither list.
			if ((!TextUtils.isEmpty(entry.streamUrl))
					|| hasTvStream(entry)) {
				ChannelInfo channelInfo = new ChannelInfo();
				channelInfo.numericKeys = entry.channel.numericKeys;
				channelInfo.streamUrl = entry.streamUrl;
				channelInfo.channelId = entry.channel.channelId;
				channelInfo.channelName = entry.channel.channelName;
				channelInfo.channel_ename = entry.channel.channel_ename;
				channelInfo.sourceId = entry.channel.sourceId;
				channelInfo.watermarkUrl = entry.channel.watermarkUrl;
				channelInfo.ch = entry.channel.ch;
				channelInfo.is3D = entry.channel.is3D;
				channelInfo.romOnline = entry.channel.romOnline;
				channelInfo.cid = entry.channel.cid;
				channelInfo.is4K = entry.channel.is4K;
				channelInfo.epg_url = entry.channel.epg_url;
				channelInfo.channelClass = entry.channel.channelClass;
				// The memory value comes from the static map that ChannelLoadThread fills from the
				// database, keyed by channel_ename, so it carries over from the stored row.
				channelInfo.memory = ChannelManager.mChannelMemory.get(channelInfo.channel_ename);
				channelInfo.beginTime = entry.channel.beginTime;
				channelInfo.isRecommend = entry.channel.isRecommend;
				Iterator streamIterator = entry.stream.iterator();
				while (streamIterator.hasNext()) {
					com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream stream = (com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream) streamIterator
							.next();

					ChannelStreamMode streamMode = new ChannelStreamMode();
					streamMode.channelEname = entry.channel.channel_ename;
					streamMode.channel_id = channelInfo.id;
					streamMode.rate = stream.rate;
					if("350".equals(streamMode.rate)){
						continue;
					}
					streamMode.rate_type = stream.rate_type;
					if (TextUtils.isEmpty(stream.rate_name)) {
						// A missing rate_name is derived from the rate and written back onto the
						// source stream as well as onto the mode.
						stream.rate_name = ChannelManager.rateToName(stream.rate);
					}
					streamMode.rate_name = stream.rate_name;
					streamMode.stream_name = stream.stream_name;
					streamMode.shield = stream.shield;
					streamMode.tv = stream.platform.tv;
					streamMode.phone = stream.platform.phone;
					streamMode.pc = stream.platform.pc;
					streamModes.add(streamMode);
				}
				manager.mLatestChannelNames.add(channelInfo.channelName);

				channelInfos.add(channelInfo);
			}
		} while (true);

		synchronized (manager.mChannelList) {
			// A non-empty list means channels were already loaded; the flag then makes the next
			// ChannelLoadThread run skip its database reload instead of overwriting this list.
			if (manager.mChannelList.size() > 0) {
				manager.mChannelFromNet = true;
			}
			manager.mChannelList.clear();
			// Network channels come first and user-defined channels are appended after them, the
			// same order ChannelLoadThread builds.
			manager.mChannelList.addAll(channelInfos);
			manager.mChannelList.addAll(manager.mChannelDefined);
		}
		synchronized (manager.mStreamModes) {
			manager.mStreamModes.clear();
			manager.mStreamModes = streamModes;
		}
		// Posted after both swaps, so the handler sees the new channel and stream lists together.
		manager.mHandler.sendEmptyMessage(ChannelManager.CHANNEL_ALL_CHANGED);
	}

	// True if any stream of the channel has a TV playback address.
	private boolean hasTvStream(
			com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist entry) {
		boolean hasTv = false;
		Iterator streamIterator = entry.stream.iterator();
		while (streamIterator.hasNext()) {
			com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream stream = (com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream) streamIterator
					.next();
			if (!TextUtils.isEmpty(stream.platform.tv)) {
				hasTv = true;
				break;
			}
		}
		return hasTv;

	}
}
