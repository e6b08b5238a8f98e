package com.android.letv.browser.liveTV.view;

import android.os.Handler;
import android.os.Message;

import com.android.letv.browser.liveTV.http.HttpRequestFactory;
import com.android.letv.browser.liveTV.model.ChannelInfo;

import java.util.List;

/**
 * Dispatches message codes to the ChannelManager on the looper of the thread that built this
 * handler, so the loader threads can hand results back without touching the UI themselves.
 */
class ChannelManagerHandler extends Handler {
	final ChannelManager manager;

	ChannelManagerHandler(final ChannelManager channelmanager) 
	{
		manager = channelmanager;
	}

	public void handleMessage(Message message) 
	{
		// Codes 1 to 10 are forwarded to notifyChannelListChanged with the same code. Codes 2 and
		// 3 carry a String and 4 a ChannelInfo; the others pass null. Unknown codes are ignored.
		switch (message.what) 
		{
		default:
			return;

		case 1:
			manager.notifyChannelListChanged(1, null);
			return;

		case 2:
		{
			String s = (String) message.obj;
			manager.notifyChannelListChanged(2, s);
		}
			return;

		case 3:
		{
			String s1 = (String) message.obj;
			manager.notifyChannelListChanged(3, s1);
		}
			return;

		case 4:
		{
			ChannelInfo channelinfo = (ChannelInfo) message.obj;
			manager.notifyChannelListChanged(4, channelinfo);
		}
			return;

		case 5:
			manager.notifyChannelListChanged(5, null);
			return;

		case 6:
			manager.notifyChannelListChanged(6, null);
			return;

		case 7:
			manager.notifyChannelListChanged(7, null);
			return;

		case 8:
			manager.notifyChannelListChanged(8, null);
			return;

		case 9:
			manager.notifyChannelListChanged(9, null);
			return;

		case 10:
			manager.notifyChannelListChanged(10, null);
			return;

		case 11:
			manager.initChannelFormDB();
			return;

		case 12:
			// If obj is missing or of another type, the message is dropped without any effect.
			if (message.obj != null && (message.obj instanceof ChannelInfo)) {
				ChannelInfo channelinfo2 = (ChannelInfo) message.obj;
				manager.addHistoryChannelDB(channelinfo2);
			}
			return;

		case 13:
			if (message.obj != null && (message.obj instanceof String)) {
				String s2 = (String) message.obj;
				manager.addCollectionChannelDB(s2);
			}
			return;

		case 14:
			if (message.obj != null && (message.obj instanceof String)) {
				String s3 = (String) message.obj;
				manager.removeColletcionChannelDB(s3);
			}
			return;

		case 15:
			if (message.obj != null && (message.obj instanceof List)) {
				List list = (List) message.obj;
				// The list is applied to memory first and then written to the database.
				manager.updateChannelList(list);
				manager.updateChannelDB(list);
			}
			return;

		case 16:
			synchronized (manager.mRefreshList) {
				manager.mRefreshList = true;
			}
			return;

		case 17:
			manager.updateDefinedDB();
			return;

		case 18:
			String s4 = (String) message.obj;
			manager.removeDefinedChannelDB(s4);
			return;

		case 19:
			// Rebuilds the CA box list, requests the current programs for it, and then schedules
			// the next program update.
			manager.initCABoxChannelList();
			HttpRequestFactory.createLetvCurrentProgramListRequest(manager);
			manager.SendupdateCurrentprograDelayed();
			return;
		}
	}
}
