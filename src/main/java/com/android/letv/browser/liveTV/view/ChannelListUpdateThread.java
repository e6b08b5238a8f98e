package com.android.letv.browser.liveTV.view;

import android.text.TextUtils;

import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.util.LoadAssets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Replaces the in-memory channel list and stream modes with a list from the network, ordered by
 * LoadAssets.sortChannel.
 */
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
		List arraylist = LoadAssets.sortChannel(channelInfoList);

		streamModes = new ArrayList();
		channelInfos = new ArrayList();
		// This is a new list holding the names of the kept channels in sorted order.
		manager.mLatestChannelNames = new ArrayList();
		Iterator iterator = arraylist.iterator();

		do {
			if (!iterator.hasNext())
				break;
			com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist channellist = (com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist) iterator
					.next();

			// A channel is kept only if it has a streamUrl or at least one stream with a TV
			// address.
			if ((!TextUtils.isEmpty(channellist.streamUrl))
					|| hasTvStream(channellist)) {
				ChannelInfo channelinfo = new ChannelInfo();
				channelinfo.numericKeys = channellist.channel.numericKeys;
				channelinfo.streamUrl = channellist.streamUrl;
				channelinfo.channelId = channellist.channel.channelId;
				channelinfo.channelName = channellist.channel.channelName;
				channelinfo.channel_ename = channellist.channel.channel_ename;
				channelinfo.sourceId = channellist.channel.sourceId;
				channelinfo.watermarkUrl = channellist.channel.watermarkUrl;
				channelinfo.ch = channellist.channel.ch;
				channelinfo.is3D = channellist.channel.is3D;
				channelinfo.romOnline = channellist.channel.romOnline;
				channelinfo.cid = channellist.channel.cid;
				channelinfo.is4K = channellist.channel.is4K;
				channelinfo.epg_url = channellist.channel.epg_url;
				channelinfo.channelClass = channellist.channel.channelClass;
				// This is null for a channel that ChannelLoadThread has never loaded from the
				// database.
				channelinfo.memory = ChannelManager.mChannelMemory.get(channelinfo.channel_ename);
				channelinfo.beginTime = channellist.channel.beginTime;
				channelinfo.isRecommend = channellist.channel.isRecommend;
				Iterator iterator1 = channellist.stream.iterator();
				while (iterator1.hasNext()) {
					com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream stream = (com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream) iterator1
							.next();

					ChannelStreamMode channelstreammode = new ChannelStreamMode();
					channelstreammode.channelEname = channellist.channel.channel_ename;
					channelstreammode.channel_id = channelinfo.id;
					channelstreammode.rate = stream.rate;
					// Streams with rate "350" are skipped, as in the database load.
					if("350".equals(channelstreammode.rate)){
						continue;
					}
					channelstreammode.rate_type = stream.rate_type;
					if (TextUtils.isEmpty(stream.rate_name)) {
						// The fallback name is also written back into the network stream object.
						stream.rate_name = ChannelManager.rateToName(stream.rate);
					}
					channelstreammode.rate_name = stream.rate_name;
					channelstreammode.stream_name = stream.stream_name;
					channelstreammode.shield = stream.shield;
					channelstreammode.tv = stream.platform.tv;
					channelstreammode.phone = stream.platform.phone;
					channelstreammode.pc = stream.platform.pc;
					streamModes.add(channelstreammode);
				}
				manager.mLatestChannelNames.add(channelinfo.channelName);

				channelInfos.add(channelinfo);
			}
		} while (true);

		synchronized (manager.mChannelList) {
			// mChannelFromNet is set only when a list was already loaded. The next
			// ChannelLoadThread run then skips the database once instead of overwriting this list.
			if (manager.mChannelList.size() > 0) {
				manager.mChannelFromNet = true;
			}
			manager.mChannelList.clear();
			manager.mChannelList.addAll(channelInfos);
			// User-defined channels stay at the end.
			manager.mChannelList.addAll(manager.mChannelDefined);
		}
		synchronized (manager.mStreamModes) {
			manager.mStreamModes.clear();
			// The field now refers to the new list, so later synchronized blocks on mStreamModes
			// lock a different object from the one held here.
			manager.mStreamModes = streamModes;
		}
		manager.mHandler.sendEmptyMessage(ChannelManager.CHANNEL_ALL_CHANGED);
	}

	// True if any stream of the channel has a TV playback address.
	private boolean hasTvStream(
			com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist channellist) {
		boolean t = false;
		Iterator iterator1 = channellist.stream.iterator();
		while (iterator1.hasNext()) {
			com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream stream = (com.android.letv.browser.liveTV.model.ChannelBaseStruct.Channellist.Stream) iterator1
					.next();
			if (!TextUtils.isEmpty(stream.platform.tv)) {
				t = true;
				break;
			}
		}
		return t;

	}
}
