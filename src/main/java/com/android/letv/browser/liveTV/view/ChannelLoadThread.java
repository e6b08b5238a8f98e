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

/**
 * Loads channels, streams, history and collections from the content provider, in that order. Each
 * stage publishes its result through manager.mHandler. A failure in any stage except the last
 * closes every cursor and skips the remaining stages.
 */
class ChannelLoadThread extends Thread {
	final ChannelManager manager;

	ChannelLoadThread(final ChannelManager manager) {
		this.manager = manager;
	}

	public void run() {
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		Cursor cursor3 = null;
		Cursor cursor = null;
		// Channels must load before streams: mDefinedMap, filled in the first stage, decides in
		// the second stage whether a stream belongs to a user-defined channel.
		ContentResolver contentresolver = manager.mContext.getContentResolver();
		List arraylist = new ArrayList();
		try {
			cursor = contentresolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL, null, null, null,
					"id asc");
		} catch (Exception e) {
			e.printStackTrace();
			if(cursor!= null){
				cursor.close();
			}
			if(cursor1!= null){
				cursor1.close();
			}
			if(cursor2!= null){
				cursor2.close();
			}
			if(cursor3!= null){
				cursor3.close();
			}
			return;
		}
		try {
			LetvLog.d("ChannelManager", " mChannelFromNet: " + manager.mChannelFromNet);
			if(manager.mChannelFromNet){
				// The channel list was just replaced from the network; skip loading from the database.
				manager.mChannelFromNet = false;
				if(cursor!= null){
					cursor.close();
				}
				// Returning here also skips the stream, history and collection stages for this
				// run.
				return;
			}else{
				synchronized (manager.mChannelList) {
					manager.mChannelList.clear();
					// mDefinedStreamList and mDefinedStreamMap are not cleared here. Their entries
					// carry over between loads, and the key checks below stop duplicates.
					manager.mChannelDefined.clear();
					manager.mDefinedMap.clear();
					if (cursor != null && cursor.getCount() > 0) {
						do {
							// The cursor starts before the first row, so the first moveToNext
							// lands on row 0.
							if (!cursor.moveToNext())
								break;
							ChannelInfo channel = new ChannelInfo();
							channel.id = cursor.getString(cursor
									.getColumnIndex("id"));
							channel.numericKeys = cursor.getString(cursor
									.getColumnIndex("numericKeys"));
							channel.streamUrl = cursor.getString(cursor
									.getColumnIndex("streamUrl"));
							channel.channelId = cursor.getString(cursor
									.getColumnIndex("channelId"));
							channel.channelName = cursor.getString(cursor
									.getColumnIndex("channelName"));
							channel.channel_ename = cursor.getString(cursor
									.getColumnIndex("channel_ename"));
							// Blocked channels are skipped before their memory is recorded, so
							// they never appear in mChannelMemory.
							if(LoadAssets.deleteChannelList.contains(channel.channel_ename)){
								continue;
							}
							channel.sourceId = cursor.getString(cursor
									.getColumnIndex("sourceId"));
							channel.watermarkUrl = cursor.getString(cursor
									.getColumnIndex("watermarkUrl"));
							channel.ch = cursor.getString(cursor
									.getColumnIndex("ch"));
							channel.is3D = cursor.getString(cursor
									.getColumnIndex("is3D"));
							channel.romOnline = cursor.getString(cursor
									.getColumnIndex("romOnline"));
							channel.cid = cursor.getString(cursor
									.getColumnIndex("cid"));
							channel.is4K = cursor.getString(cursor
									.getColumnIndex("is4K"));
							channel.epg_url = cursor.getString(cursor
									.getColumnIndex("epg_url"));
							channel.type = cursor.getString(cursor
									.getColumnIndex("type"));
							channel.channelClass = cursor.getString(cursor
									.getColumnIndex("category"));
							channel.memory = cursor.getString(cursor
									.getColumnIndex("memory"));
							channel.beginTime = cursor.getString(cursor
									.getColumnIndex("beginTime"));
							channel.isRecommend = cursor.getInt(cursor.getColumnIndex("isRecommend"));
							// mChannelMemory is static and keyed by channel_ename.
							// ChannelListUpdateThread reads it to carry memory over to channels
							// that come from the network.
							ChannelManager.mChannelMemory.put(channel.channel_ename, channel.memory);
							channel.parseBeginTime();
							
							// Source ids 5, 7 and 2 go to the sorted list and 1111 marks a
							// user-defined channel. Any other source id, including null, is
							// dropped.
							if (channel.sourceId != null
									&& (channel.sourceId.equals("5")
											|| channel.sourceId.equals("7") || channel.sourceId.equals("2"))) {
								arraylist.add(channel);
							} else if (channel.sourceId != null
									&& channel.sourceId.equals("1111")) {
								channel.channelName = CharUtil
										.removeIllegalCharacter(channel.channelName);
								// User-defined channels are keyed by the MD5 of the cleaned name.
								// Rows with the same name become one channel, and the first row
								// wins.
								channel.channel_ename = CharUtil
										.stringToMD5(channel.channelName);
								channel.channelClass = "5";
								if (!manager.mDefinedMap
										.containsKey(channel.channel_ename)) {
									manager.mDefinedMap.put(channel.channel_ename,
											channel);
									manager.mChannelDefined.add(channel);
								}

								// The key combines name and URL, so one defined channel with two
								// different URLs gives two stream modes. An empty URL adds none.
								String streamKey = CharUtil.stringToMD5(channel.channel_ename
										+ channel.streamUrl);
								if (!manager.mDefinedStreamMap.containsKey(streamKey) && !TextUtils.isEmpty(channel.streamUrl)) {
									ChannelStreamMode streammode = new ChannelStreamMode();
									streammode.channelEname = channel.channel_ename;
									streammode.rate = streamKey;
									streammode.tv = channel.streamUrl;
									streammode.rate_type = "1111";
									manager.mDefinedStreamList.add(streammode);
									manager.mDefinedStreamMap.put(streammode.rate, streammode);
								}
							}
						} while (true);
					}

					// The rows are converted to Channellist so that sortChannel applies the same
					// order the network update uses, then converted back.
					List list = manager.toChannellist(arraylist);
					List list1 = LoadAssets.sortChannel(list);
					list = manager.fromChannellist(list1);

					manager.mChannelList.addAll(list);
					// User-defined channels always come after the sorted ones, as they do in
					// ChannelListUpdateThread.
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
			if(cursor!= null){
				cursor.close();
			}
			if(cursor1!= null){
				cursor1.close();
			}
			if(cursor2!= null){
				cursor2.close();
			}
			if(cursor3!= null){
				cursor3.close();
			}
			return;
		}
		try {
			cursor1 = contentresolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, null, null,
					null, null);

			synchronized (manager.mStreamModes) {
				manager.mStreamModes.clear();
				if (cursor1 != null && cursor1.getCount() > 0) {
					do {
						if (!cursor1.moveToNext())
							break;
						ChannelStreamMode streammode1 = new ChannelStreamMode();
						streammode1.id = cursor1.getString(cursor1
								.getColumnIndex("stream_id"));
						streammode1.channelEname = cursor1.getString(cursor1
								.getColumnIndex("channelEname"));
						streammode1.channel_id = cursor1.getString(cursor1
								.getColumnIndex("channelId"));
						streammode1.rate = cursor1.getString(cursor1
								.getColumnIndex("rate"));
						// Streams with rate "350" are dropped, just as in ChannelListUpdateThread.
						if("350".equals(streammode1.rate)){
							continue;
						}
						streammode1.rate_type = cursor1.getString(cursor1
								.getColumnIndex("rate_type"));
						if (TextUtils
								.isEmpty(cursor1.getString(cursor1
										.getColumnIndex("rate_name")))) {
							// An empty stored rate_name falls back to the name derived from the
							// rate.
							streammode1.rate_name = ChannelManager.rateToName(streammode1.rate);
						} else {
							streammode1.rate_name = cursor1.getString(cursor1
									.getColumnIndex("rate_name"));
						}
						streammode1.stream_name = cursor1.getString(cursor1
								.getColumnIndex("stream_name"));
						streammode1.shield = cursor1.getString(cursor1
								.getColumnIndex("shield"));
						streammode1.phone = cursor1.getString(cursor1
								.getColumnIndex("phone"));
						streammode1.tv = cursor1.getString(cursor1
								.getColumnIndex("tv"));
						streammode1.pc = cursor1.getString(cursor1
								.getColumnIndex("pc"));
						// Streams of user-defined channels go to the defined stream list instead
						// of mStreamModes.
						if (manager.mDefinedMap
								.containsKey(streammode1.channelEname)) {
							String sourceKey = CharUtil.stringToMD5(streammode1.channelEname + streammode1.tv);
							if (!manager.mDefinedStreamMap.containsKey(sourceKey)) {
								manager.mDefinedStreamList.add(streammode1);
								manager.mDefinedStreamMap.put(sourceKey, streammode1);
							}
						} else {
							manager.mStreamModes.add(streammode1);
						}
					} while (true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		if(cursor!= null){
			cursor.close();
		}
		if(cursor1!= null){
			cursor1.close();
		}
		if(cursor2!= null){
			cursor2.close();
		}
		if(cursor3!= null){
			cursor3.close();
		}
			return;
		}
		try {
			cursor2 = contentresolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, null, null,
					null, " order by hisoty_id desc");

			Map historyMap = new HashMap();
			synchronized (manager.mChannelHistorys) {
				manager.mChannelHistorys.clear();
				historyMap.clear();
				if (cursor2 != null && cursor2.getCount() > 0) {
					do {
						if (!cursor2.moveToNext())
							break;
						ChannelInfo channel1 = new ChannelInfo();
						channel1.id = cursor2.getString(cursor2
								.getColumnIndex("id"));
						channel1.hisotyId = cursor2.getString(cursor2
								.getColumnIndex("hisoty_id"));
						channel1.numericKeys = cursor2.getString(cursor2
								.getColumnIndex("numericKeys"));
						channel1.streamUrl = cursor2.getString(cursor2
								.getColumnIndex("streamUrl"));
						channel1.channelId = cursor2.getString(cursor2
								.getColumnIndex("channelId"));
						channel1.channelName = cursor2.getString(cursor2
								.getColumnIndex("channelName"));
						channel1.channel_ename = cursor2.getString(cursor2
								.getColumnIndex("channel_ename"));

						if(LoadAssets.deleteChannelList.contains(channel1.channel_ename)){
							continue;
						}
						
						channel1.sourceId = cursor2.getString(cursor2
								.getColumnIndex("sourceId"));
						channel1.watermarkUrl = cursor2.getString(cursor2
								.getColumnIndex("watermarkUrl"));
						channel1.ch = cursor2.getString(cursor2
								.getColumnIndex("ch"));
						channel1.is3D = cursor2.getString(cursor2
								.getColumnIndex("is3D"));
						channel1.romOnline = cursor2.getString(cursor2
								.getColumnIndex("romOnline"));
						channel1.cid = cursor2.getString(cursor2
								.getColumnIndex("cid"));
						channel1.is4K = cursor2.getString(cursor2
								.getColumnIndex("is4K"));
						channel1.epg_url = cursor2.getString(cursor2
								.getColumnIndex("epg_url"));
						channel1.type = cursor2.getString(cursor2
								.getColumnIndex("type"));
						// Defined channels in history are re-keyed the same way as in the first
						// stage, so their channel_ename matches the keys in mDefinedMap.
						if (manager.isDefinedChannel(channel1) ) {
							channel1.channelName = CharUtil.removeIllegalCharacter(channel1.channelName);
							channel1.channel_ename = CharUtil.stringToMD5(channel1.channelName);
							if (historyMap.containsKey(channel1.channel_ename)) {
								continue;
							}
							historyMap.put(channel1.channel_ename, channel1);
						}
						// This loader tags history rows "1", collection rows "2" and user-defined
						// channels "5".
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
		if(cursor!= null){
			cursor.close();
		}
		if(cursor1!= null){
			cursor1.close();
		}
		if(cursor2!= null){
			cursor2.close();
		}
		if(cursor3!= null){
			cursor3.close();
		}
			return;
		}
		try {
			cursor3 = contentresolver.query(
					Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, null, null,
					null, null);

			Map collectionMap = new HashMap();
			synchronized (manager.mChannelCollections) {
				collectionMap.clear();
				manager.mChannelCollections.clear();
				if (cursor3 != null && cursor3.getCount() > 0) {
					do {
						if (!cursor3.moveToNext())
							break;
						ChannelInfo channel2 = new ChannelInfo();
						channel2.id = cursor3.getString(cursor3
								.getColumnIndex("id"));
						channel2.collectionId = cursor3.getString(cursor3
								.getColumnIndex("collection_id"));
						channel2.numericKeys = cursor3.getString(cursor3
								.getColumnIndex("numericKeys"));
						channel2.streamUrl = cursor3.getString(cursor3
								.getColumnIndex("streamUrl"));
						channel2.channelId = cursor3.getString(cursor3
								.getColumnIndex("channelId"));
						channel2.channelName = cursor3.getString(cursor3
								.getColumnIndex("channelName"));
						channel2.channel_ename = cursor3.getString(cursor3
								.getColumnIndex("channel_ename"));
						if(LoadAssets.deleteChannelList.contains(channel2.channel_ename)){
							continue;
						}
						channel2.sourceId = cursor3.getString(cursor3
								.getColumnIndex("sourceId"));
						channel2.watermarkUrl = cursor3.getString(cursor3
								.getColumnIndex("watermarkUrl"));
						channel2.ch = cursor3.getString(cursor3
								.getColumnIndex("ch"));
						channel2.is3D = cursor3.getString(cursor3
								.getColumnIndex("is3D"));
						channel2.romOnline = cursor3.getString(cursor3
								.getColumnIndex("romOnline"));
						channel2.cid = cursor3.getString(cursor3
								.getColumnIndex("cid"));
						channel2.is4K = cursor3.getString(cursor3
								.getColumnIndex("is4K"));
						channel2.epg_url = cursor3.getString(cursor3
								.getColumnIndex("epg_url"));
						channel2.type = cursor3.getString(cursor3
								.getColumnIndex("type"));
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
			e.printStackTrace();
		}
		// This is reached only after the collection stage, whether it succeeded or failed. Earlier
		// failures close the cursors themselves.
		if (cursor != null) {
			cursor.close();
		}

		if (cursor1 != null) {
			cursor1.close();
		}

		if (cursor2 != null) {
			cursor2.close();
		}

		if (cursor3 != null) {
			cursor3.close();
		}
	}
}
