/*
 * Runs the manager's addDefinedChannelToDatabase on a separate thread, off the caller's thread.
 */
package com.android.letv.browser.liveTV.view;

class DefinedChannelThread extends Thread {
    final ChannelManager channelManager;

    DefinedChannelThread(ChannelManager channelmanager) {
        super();
        channelManager = channelmanager;
    }

    @Override
    public void run() {
        channelManager.addDefinedChannelToDatabase();
    }
}
