package com.android.letv.browser.liveTV.view;

import com.android.letv.browser.liveTV.http.HttpRequestFactory;
import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Fetches the program guide for one channel unless the cached list already reaches today or later.
 */
class ProgramListThread extends Thread {
	final ChannelManager manager;
	final ChannelInfo channelInfo;

	ProgramListThread(final ChannelManager manager, ChannelInfo info) {
		this.manager = manager;
		this.channelInfo = info;
	}

	public void run() {
		List arraylist = manager.getProgramList(channelInfo);
		// The flag starts true, so a null list, an empty list (get(-1) throws and is caught) or
		// any other exception leads to a request.
		boolean flag = true;
		if (arraylist != null) {
			try {
				SimpleDateFormat simpledateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");

				// The begin time is rendered in GMT+8. Zero-padded fixed-width fields let a plain
				// string comparison follow date order.
				simpledateformat.setTimeZone(TimeZone
						.getTimeZone("GMT+8:00"));

				String as[] = null;

				// Only the last entry is checked, so the list is expected to be in begin-time
				// order.
				ProgramData programdata = (ProgramData) arraylist
						.get(arraylist.size() - 1);

				String s = simpledateformat
						.format(programdata.beginTimeMs);

				String s1 = Utilities.getCurrentDateString();

				if (s != null)
					as = s.split(" ");

				// The request is skipped when the last program starts today or later, that is,
				// when the current date is not after the date part.
				if (as == null || as.length != 2
						|| s1.compareTo(as[0]) <= 0)
					flag = false;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		if (flag)
			if (channelInfo.isCaBox()) {
				HttpRequestFactory.createCABoxProgramList(manager, channelInfo,
						manager.mContext);
			} else {
				HttpRequestFactory.createLetvProgramListHttpRequest(manager,
						channelInfo.channelId, channelInfo.channel_ename);
			}
	}
}
