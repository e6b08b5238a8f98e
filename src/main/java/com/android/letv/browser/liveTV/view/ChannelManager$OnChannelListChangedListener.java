package com.android.letv.browser.liveTV.view;

/**
 * Callbacks for channel list changes and for reports on an empty list.
 */
public interface ChannelManager$OnChannelListChangedListener {
    public abstract void onChannelChanged(int i, Object obj);

    public abstract void onChannelEmpty(boolean flag);
}
