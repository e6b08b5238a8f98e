/*
 * Decides on a background thread whether a channel's program guide must be fetched, and if so
 * starts the request. It checks the manager's cached list for the channel and requests a new one
 * unless the last cached program starts today or later. CA box channels use a different request.
 */
package com.android.letv.browser.liveTV.view;

import com.android.letv.browser.liveTV.http.HttpRequestFactory;
import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

class ProgramListThread extends Thread {
	final ChannelManager manager;
	final ChannelInfo channelInfo;

	ProgramListThread(final ChannelManager manager, ChannelInfo info) {
		this.manager = manager;
		this.channelInfo = info;
	}

	public void run() {
		List programList = manager.getProgramList(channelInfo);
		// needRequest starts true, so a null list, an empty list (get(-1) throws and is caught) or
		// any other exception leads to a request.
		boolean needRequest = true;
		if (programList != null) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");

				// Begin times are formatted in GMT+8 whatever the device's time zone.
				format.setTimeZone(TimeZone
						.getTimeZone("GMT+8:00"));

				String[] dateAndTime = null;

				ProgramData lastProgram = (ProgramData) programList
						.get(programList.size() - 1);

				String lastBeginTime = format
						.format(lastProgram.beginTimeMs);

				String today = Utilities.getCurrentDateString();

				if (lastBeginTime != null)
					dateAndTime = lastBeginTime.split(" ");

				// The date part before the space is compared as a string with today's date string.
				// A request stays needed only when today sorts after it, so a cache whose last
				// program starts today or later is reused.
				if (dateAndTime == null || dateAndTime.length != 2
						|| today.compareTo(dateAndTime[0]) <= 0)
					needRequest = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (needRequest)
			if (channelInfo.isCaBox()) {
				HttpRequestFactory.createCABoxProgramList(manager, channelInfo,
						manager.mContext);
			} else {
				HttpRequestFactory.createLetvProgramListHttpRequest(manager,
						channelInfo.channelId, channelInfo.channel_ename);
			}
	}
}
