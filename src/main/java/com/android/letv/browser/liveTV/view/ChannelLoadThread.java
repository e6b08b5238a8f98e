/*
 * Loads the manager's in-memory channel data from the content provider on a background thread, in
 * four stages run in order: channels, stream modes, watch history and collections. Each stage
 * queries one table, rebuilds the matching manager list while holding that list's lock, and posts
 * a message so listeners are told on the handler's thread. The channel stage must come first,
 * because it fills mDefinedMap, which the stream stage uses to split user-defined streams from the
 * rest. An exception in the first four stages closes every cursor and ends the run, so later
 * stages are not loaded.
 */
package com.android.letv.browser.liveTV.view;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.util.CharUtil;
import com.android.letv.browser.liveTV.util.LetvLog;
import com.android.letv.browser.liveTV.util.LoadAssets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChannelLoadThread extends Thread {
	final ChannelManager manager;

	ChannelLoadThread(final ChannelManager manager) {
		this.manager = manager;
	}

	public void run() {
		Cursor streamCursor = null;
		Cursor historyCursor = null;
		Cursor collectionCursor = null;
		Cursor channelCursor = null;
		ContentResolver resolver = manager.mContext.getContentResolver();
		// Channels from sources 5, 7 and 2, gathered here so they can be sorted together before
		// joining mChannelList.
		List sortableChannels = new ArrayList();
		try {
			channelCursor = resolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL, null, null, null,
					"id asc");
		} catch (Exception e) {
			e.printStackTrace();
			// If the query throws, no cursor has been assigned yet, so these checks all find null.
			if(channelCursor!= null){
				channelCursor.close();
			}
			if(streamCursor!= null){
				streamCursor.close();
			}
			if(historyCursor!= null){
				historyCursor.close();
			}
			if(collectionCursor!= null){
				collectionCursor.close();
			}
			return;
		}
		try {
			LetvLog.d("ChannelManager", " mChannelFromNet: " + manager.mChannelFromNet);
			if(manager.mChannelFromNet){
				// The channel list was just replaced from the network; skip loading from the database.
				manager.mChannelFromNet = false;
				if(channelCursor!= null){
					channelCursor.close();
				}
				// Returning here also skips the stream, history and collection stages for this
				// run; because the flag was reset, the next run loads normally.
				return;
			}else{
				synchronized (manager.mChannelList) {
					// All three collections are rebuilt from scratch inside the mChannelList lock,
					// so code that locks mChannelList never sees them half built.
					manager.mChannelList.clear();
					manager.mChannelDefined.clear();
					manager.mDefinedMap.clear();
					// A null cursor or an empty table skips the loop and leaves the lists cleared.
					if (channelCursor != null && channelCursor.getCount() > 0) {
						do {
							if (!channelCursor.moveToNext())
								break;
							ChannelInfo channel = new ChannelInfo();
							channel.id = channelCursor.getString(channelCursor
									.getColumnIndex("id"));
							channel.numericKeys = channelCursor.getString(channelCursor
									.getColumnIndex("numericKeys"));
							channel.streamUrl = channelCursor.getString(channelCursor
									.getColumnIndex("streamUrl"));
							channel.channelId = channelCursor.getString(channelCursor
									.getColumnIndex("channelId"));
							channel.channelName = channelCursor.getString(channelCursor
									.getColumnIndex("channelName"));
							channel.channel_ename = channelCursor.getString(channelCursor
									.getColumnIndex("channel_ename"));
							// Rows listed in LoadAssets.deleteChannelList are skipped before the
							// rest of the row is read, so they reach neither mChannelMemory nor
							// any list.
							if(LoadAssets.deleteChannelList.contains(channel.channel_ename)){
								continue;
							}
							channel.sourceId = channelCursor.getString(channelCursor
									.getColumnIndex("sourceId"));
							channel.watermarkUrl = channelCursor.getString(channelCursor
									.getColumnIndex("watermarkUrl"));
							channel.ch = channelCursor.getString(channelCursor
									.getColumnIndex("ch"));
							channel.is3D = channelCursor.getString(channelCursor
									.getColumnIndex("is3D"));
							channel.romOnline = channelCursor.getString(channelCursor
									.getColumnIndex("romOnline"));
							channel.cid = channelCursor.getString(channelCursor
									.getColumnIndex("cid"));
							channel.is4K = channelCursor.getString(channelCursor
									.getColumnIndex("is4K"));
							channel.epg_url = channelCursor.getString(channelCursor
									.getColumnIndex("epg_url"));
							channel.type = channelCursor.getString(channelCursor
									.getColumnIndex("type"));
							channel.channelClass = channelCursor.getString(channelCursor
									.getColumnIndex("category"));
							channel.memory = channelCursor.getString(channelCursor
									.getColumnIndex("memory"));
							channel.beginTime = channelCursor.getString(channelCursor
									.getColumnIndex("beginTime"));
							channel.isRecommend = channelCursor.getInt(channelCursor.getColumnIndex("isRecommend"));
							// Each kept row records its memory value in the static map by
							// channel_ename; ChannelListUpdateThread reads it back when it
							// rebuilds channels from the network.
							ChannelManager.mChannelMemory.put(channel.channel_ename, channel.memory);
							channel.parseBeginTime();
							
							// Rows are routed by sourceId: 5, 7 and 2 go to the sortable list and
							// 1111 to the user-defined collections. Rows with any other sourceId,
							// or none, are added to no list.
							if (channel.sourceId != null
									&& (channel.sourceId.equals("5")
											|| channel.sourceId.equals("7") || channel.sourceId.equals("2"))) {
								sortableChannels.add(channel);
							} else if (channel.sourceId != null
									&& channel.sourceId.equals("1111")) {
								// The name is cleaned and channel_ename is replaced by the MD5 of
								// the cleaned name. Two rows whose names clean to the same text
								// therefore share one key, and only the first is kept in
								// mDefinedMap and mChannelDefined.
								channel.channelName = CharUtil
										.removeIllegalCharacter(channel.channelName);
								channel.channel_ename = CharUtil
										.stringToMD5(channel.channelName);
								channel.channelClass = "5";
								if (!manager.mDefinedMap
										.containsKey(channel.channel_ename)) {
									manager.mDefinedMap.put(channel.channel_ename,
											channel);
									manager.mChannelDefined.add(channel);
								}

								// Each defined row also yields a stream mode keyed by the MD5 of
								// the hashed ename plus the URL; that key serves as both the
								// mode's rate and the map key, so one URL per channel is recorded
								// once. The defined stream list and map are not cleared in this
								// method, so entries from earlier runs also block re-adding.
								String streamKey = CharUtil.stringToMD5(channel.channel_ename
										+ channel.streamUrl);
								if (!manager.mDefinedStreamMap.containsKey(streamKey) && !TextUtils.isEmpty(channel.streamUrl)) {
									ChannelStreamMode streamMode = new ChannelStreamMode();
									streamMode.channelEname = channel.channel_ename;
									streamMode.rate = streamKey;
									streamMode.tv = channel.streamUrl;
									streamMode.rate_type = "1111";
									manager.mDefinedStreamList.add(streamMode);
									manager.mDefinedStreamMap.put(streamMode.rate, streamMode);
								}
							}
						} while (true);
					}

					// Sorting is a round trip: the ChannelInfo objects are turned into Channellist
					// entries, sorted with the same LoadAssets.sortChannel the network update
					// uses, then turned back.
					List entries = manager.toChannellist(sortableChannels);
					List sortedEntries = LoadAssets.sortChannel(entries);
					entries = manager.fromChannellist(sortedEntries);

					manager.mChannelList.addAll(entries);
					// Defined channels follow the sorted ones.
					manager.mChannelList.addAll(manager.mChannelDefined);
					// CHANNEL_DEFINED_ADD is sent only when defined channels exist. CHANNEL_ALL_INT
					// is always sent, even for an empty table.
					if (manager.mChannelDefined.size() > 0) {
						manager.mHandler.sendEmptyMessage(ChannelManager.CHANNEL_DEFINED_ADD);
					}
					manager.mHandler.sendEmptyMessage(ChannelManager.CHANNEL_ALL_INT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(channelCursor!= null){
				channelCursor.close();
			}
			if(streamCursor!= null){
				streamCursor.close();
			}
			if(historyCursor!= null){
				historyCursor.close();
			}
			if(collectionCursor!= null){
				collectionCursor.close();
			}
			return;
		}
		try {
			streamCursor = resolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, null, null,
					null, null);

			// mStreamModes is cleared even when the query returns null, so a missing result leaves
			// no stream modes.
			synchronized (manager.mStreamModes) {
				manager.mStreamModes.clear();
				if (streamCursor != null && streamCursor.getCount() > 0) {
					do {
						if (!streamCursor.moveToNext())
							break;
						ChannelStreamMode streamMode = new ChannelStreamMode();
						streamMode.id = streamCursor.getString(streamCursor
								.getColumnIndex("stream_id"));
						streamMode.channelEname = streamCursor.getString(streamCursor
								.getColumnIndex("channelEname"));
						streamMode.channel_id = streamCursor.getString(streamCursor
								.getColumnIndex("channelId"));
						streamMode.rate = streamCursor.getString(streamCursor
								.getColumnIndex("rate"));
						// Rate "350" rows are skipped, as in the network update.
						if("350".equals(streamMode.rate)){
							continue;
						}
						streamMode.rate_type = streamCursor.getString(streamCursor
								.getColumnIndex("rate_type"));
						// An empty stored rate_name falls back to ChannelManager.rateToName
						// applied to the rate.
						if (TextUtils
								.isEmpty(streamCursor.getString(streamCursor
										.getColumnIndex("rate_name")))) {
							streamMode.rate_name = ChannelManager.rateToName(streamMode.rate);
						} else {
							streamMode.rate_name = streamCursor.getString(streamCursor
									.getColumnIndex("rate_name"));
						}
						streamMode.stream_name = streamCursor.getString(streamCursor
								.getColumnIndex("stream_name"));
						streamMode.shield = streamCursor.getString(streamCursor
								.getColumnIndex("shield"));
						streamMode.phone = streamCursor.getString(streamCursor
								.getColumnIndex("phone"));
						streamMode.tv = streamCursor.getString(streamCursor
								.getColumnIndex("tv"));
						streamMode.pc = streamCursor.getString(streamCursor
								.getColumnIndex("pc"));
						// Streams of defined channels go to the defined stream list, deduplicated
						// by the MD5 of ename plus TV address. Every other stream goes to
						// mStreamModes without any duplicate check.
						if (manager.mDefinedMap
								.containsKey(streamMode.channelEname)) {
							String sourceKey = CharUtil.stringToMD5(streamMode.channelEname + streamMode.tv);
							if (!manager.mDefinedStreamMap.containsKey(sourceKey)) {
								manager.mDefinedStreamList.add(streamMode);
								manager.mDefinedStreamMap.put(sourceKey, streamMode);
							}
						} else {
							manager.mStreamModes.add(streamMode);
						}
					} while (true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		if(channelCursor!= null){
			channelCursor.close();
		}
		if(streamCursor!= null){
			streamCursor.close();
		}
		if(historyCursor!= null){
			historyCursor.close();
		}
		if(collectionCursor!= null){
			collectionCursor.close();
		}
			return;
		}
		try {
			// Rows are asked for newest first by hisoty_id, and mChannelHistorys keeps the order
			// the cursor returns.
			historyCursor = resolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, null, null,
					null, " order by hisoty_id desc");

			// Holds the hashed enames of defined channels already added, so each defined channel
			// appears once in history; other channels are not checked for duplicates.
			Map historyMap = new HashMap();
			synchronized (manager.mChannelHistorys) {
				manager.mChannelHistorys.clear();
				historyMap.clear();
				if (historyCursor != null && historyCursor.getCount() > 0) {
					do {
						if (!historyCursor.moveToNext())
							break;
						ChannelInfo channel1 = new ChannelInfo();
						channel1.id = historyCursor.getString(historyCursor
								.getColumnIndex("id"));
						channel1.hisotyId = historyCursor.getString(historyCursor
								.getColumnIndex("hisoty_id"));
						channel1.numericKeys = historyCursor.getString(historyCursor
								.getColumnIndex("numericKeys"));
						channel1.streamUrl = historyCursor.getString(historyCursor
								.getColumnIndex("streamUrl"));
						channel1.channelId = historyCursor.getString(historyCursor
								.getColumnIndex("channelId"));
						channel1.channelName = historyCursor.getString(historyCursor
								.getColumnIndex("channelName"));
						channel1.channel_ename = historyCursor.getString(historyCursor
								.getColumnIndex("channel_ename"));

						if(LoadAssets.deleteChannelList.contains(channel1.channel_ename)){
							continue;
						}
						
						channel1.sourceId = historyCursor.getString(historyCursor
								.getColumnIndex("sourceId"));
						channel1.watermarkUrl = historyCursor.getString(historyCursor
								.getColumnIndex("watermarkUrl"));
						channel1.ch = historyCursor.getString(historyCursor
								.getColumnIndex("ch"));
						channel1.is3D = historyCursor.getString(historyCursor
								.getColumnIndex("is3D"));
						channel1.romOnline = historyCursor.getString(historyCursor
								.getColumnIndex("romOnline"));
						channel1.cid = historyCursor.getString(historyCursor
								.getColumnIndex("cid"));
						channel1.is4K = historyCursor.getString(historyCursor
								.getColumnIndex("is4K"));
						channel1.epg_url = historyCursor.getString(historyCursor
								.getColumnIndex("epg_url"));
						channel1.type = historyCursor.getString(historyCursor
								.getColumnIndex("type"));
						// For defined channels the ename is recomputed exactly as in the channel
						// stage (cleaned name, then MD5), so the same name yields the same key.
						if (manager.isDefinedChannel(channel1) ) {
							channel1.channelName = CharUtil.removeIllegalCharacter(channel1.channelName);
							channel1.channel_ename = CharUtil.stringToMD5(channel1.channelName);
							if (historyMap.containsKey(channel1.channel_ename)) {
								continue;
							}
							historyMap.put(channel1.channel_ename, channel1);
						}
						// Every history entry is marked class "1"; collections below use "2".
						channel1.channelClass = "1";
						manager.mChannelHistorys.add(channel1);
					} while (true);
				}
				// CHANNEL_HISTORY_INT is sent even when the history is empty, and
				// CHANNEL_COLLECTION_INT below likewise for collections.
				manager.mHandler.sendEmptyMessage(ChannelManager.CHANNEL_HISTORY_INT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		if(channelCursor!= null){
			channelCursor.close();
		}
		if(streamCursor!= null){
			streamCursor.close();
		}
		if(historyCursor!= null){
			historyCursor.close();
		}
		if(collectionCursor!= null){
			collectionCursor.close();
		}
			return;
		}
		try {
			collectionCursor = resolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, null, null,
					null, null);

			Map collectionMap = new HashMap();
			synchronized (manager.mChannelCollections) {
				collectionMap.clear();
				manager.mChannelCollections.clear();
				if (collectionCursor != null && collectionCursor.getCount() > 0) {
					do {
						if (!collectionCursor.moveToNext())
							break;
						ChannelInfo channel2 = new ChannelInfo();
						channel2.id = collectionCursor.getString(collectionCursor
								.getColumnIndex("id"));
						channel2.collectionId = collectionCursor.getString(collectionCursor
								.getColumnIndex("collection_id"));
						channel2.numericKeys = collectionCursor.getString(collectionCursor
								.getColumnIndex("numericKeys"));
						channel2.streamUrl = collectionCursor.getString(collectionCursor
								.getColumnIndex("streamUrl"));
						channel2.channelId = collectionCursor.getString(collectionCursor
								.getColumnIndex("channelId"));
						channel2.channelName = collectionCursor.getString(collectionCursor
								.getColumnIndex("channelName"));
						channel2.channel_ename = collectionCursor.getString(collectionCursor
								.getColumnIndex("channel_ename"));
						if(LoadAssets.deleteChannelList.contains(channel2.channel_ename)){
							continue;
						}
						channel2.sourceId = collectionCursor.getString(collectionCursor
								.getColumnIndex("sourceId"));
						channel2.watermarkUrl = collectionCursor.getString(collectionCursor
								.getColumnIndex("watermarkUrl"));
						channel2.ch = collectionCursor.getString(collectionCursor
								.getColumnIndex("ch"));
						channel2.is3D = collectionCursor.getString(collectionCursor
								.getColumnIndex("is3D"));
						channel2.romOnline = collectionCursor.getString(collectionCursor
								.getColumnIndex("romOnline"));
						channel2.cid = collectionCursor.getString(collectionCursor
								.getColumnIndex("cid"));
						channel2.is4K = collectionCursor.getString(collectionCursor
								.getColumnIndex("is4K"));
						channel2.epg_url = collectionCursor.getString(collectionCursor
								.getColumnIndex("epg_url"));
						channel2.type = collectionCursor.getString(collectionCursor
								.getColumnIndex("type"));
						// Defined channels are deduplicated by hashed ename, as in the history
						// stage.
						if (manager.isDefinedChannel(channel2) ) {
							channel2.channelName = CharUtil.removeIllegalCharacter(channel2.channelName);
							channel2.channel_ename = CharUtil.stringToMD5(channel2.channelName);
							if (collectionMap.containsKey(channel2.channel_ename)) {
								continue;
							}
							collectionMap.put(channel2.channel_ename, channel2);
						}
						channel2.channelClass = "2";
						manager.mChannelCollections.add(channel2);
					} while (true);
				}
				manager.mHandler.sendEmptyMessage(ChannelManager.CHANNEL_COLLECTION_INT);
			}
		} catch (Exception e) {
			// Unlike the earlier stages, a failure here does not return, so the closing code below
			// still runs.
			e.printStackTrace();
		}
		// Normal exit path: each cursor the stages opened is closed here.
		if (channelCursor != null) {
			channelCursor.close();
		}

		if (streamCursor != null) {
			streamCursor.close();
		}

		if (historyCursor != null) {
			historyCursor.close();
		}

		if (collectionCursor != null) {
			collectionCursor.close();
		}
	}
}
