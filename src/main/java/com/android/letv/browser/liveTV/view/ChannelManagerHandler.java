/*
 * Routes the manager's messages on the thread whose Looper the handler was created on. The named
 * CHANNEL_* codes are forwarded to notifyChannelListChanged, passing message.obj only for the
 * collection and history events. The numbered codes call manager methods or set its refresh flag,
 * so posting them moves that work onto this handler's thread.
 */
package com.android.letv.browser.liveTV.view;

import android.os.Handler;
import android.os.Message;

import com.android.letv.browser.liveTV.http.HttpRequestFactory;
import com.android.letv.browser.liveTV.model.ChannelInfo;

import java.util.List;

class ChannelManagerHandler extends Handler {
	final ChannelManager manager;

	ChannelManagerHandler(final ChannelManager channelManager) 
	{
		manager = channelManager;
	}

	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
		// Unknown codes are ignored.
		default:
			return;

		case ChannelManager.CHANNEL_ALL_CHANGED:
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_ALL_CHANGED, null);
			return;

		case ChannelManager.CHANNEL_COLLECTION_ADD:
		{
			// For collection add and remove, obj carries a channel id string; for a history add, a
			// ChannelInfo. Each is passed through to listeners unchanged.
			String channelId = (String) message.obj;
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_COLLECTION_ADD, channelId);
		}
			return;

		case ChannelManager.CHANNEL_COLLECTION_REMOVE:
		{
			String channelIds = (String) message.obj;
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_COLLECTION_REMOVE, channelIds);
		}
			return;

		case ChannelManager.CHANNEL_HISTORY_ADD:
		{
			ChannelInfo channelInfo = (ChannelInfo) message.obj;
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_HISTORY_ADD, channelInfo);
		}
			return;

		case ChannelManager.CHANNEL_ALL_INT:
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_ALL_INT, null);
			return;

		case ChannelManager.CHANNEL_COLLECTION_INT:
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_COLLECTION_INT, null);
			return;

		case ChannelManager.CHANNEL_HISTORY_INT:
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_HISTORY_INT, null);
			return;

		case ChannelManager.CHANNEL_DEFINED_ADD:
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_DEFINED_ADD, null);
			return;

		case ChannelManager.CHANNEL_DEFINED_DELET:
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_DEFINED_DELET, null);
			return;

		case ChannelManager.CHANNEL_DEFINED_SOURCE_DELET:
			manager.notifyChannelListChanged(ChannelManager.CHANNEL_DEFINED_SOURCE_DELET, null);
			return;

		case 11:
			manager.initChannelFormDB();
			return;

		case 12:
			// Codes 12 to 15 check obj's type first and do nothing when it is null or of another
			// type.
			if (message.obj != null && (message.obj instanceof ChannelInfo)) {
				ChannelInfo channelInfo = (ChannelInfo) message.obj;
				manager.addHistoryChannelDB(channelInfo);
			}
			return;

		case 13:
			if (message.obj != null && (message.obj instanceof String)) {
				String channelId = (String) message.obj;
				manager.addCollectionChannelDB(channelId);
			}
			return;

		case 14:
			if (message.obj != null && (message.obj instanceof String)) {
				String channelId = (String) message.obj;
				manager.removeColletcionChannelDB(channelId);
			}
			return;

		case 15:
			if (message.obj != null && (message.obj instanceof List)) {
				List list = (List) message.obj;
				// The in-memory list is updated before the database.
				manager.updateChannelList(list);
				manager.updateChannelDB(list);
			}
			return;

		case 16:
			synchronized (manager.mRefreshList) {
				// Only sets the flag; no reload happens here.
				manager.mRefreshList = true;
			}
			return;

		case 17:
			manager.updateDefinedDB();
			return;

		case 18:
			String channelId = (String) message.obj;
			manager.removeDefinedChannelDB(channelId);
			return;

		case 19:
			manager.initCABoxChannelList();
			// The current-program request starts after the CA box list is initialised, and then a
			// delayed update is scheduled.
			HttpRequestFactory.createLetvCurrentProgramListRequest(manager);
			manager.SendupdateCurrentprograDelayed();
			return;
		}
	}
}
