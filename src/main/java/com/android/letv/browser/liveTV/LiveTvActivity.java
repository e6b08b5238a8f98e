/*
 * Creates a LiveTvView in onCreate and hands on the activity's life-cycle calls to it: resume on
 * resume, and on stop the pending channel-history add is cancelled before the view is stopped.
 * Keys go to the view first, and the activity's own handling runs only when the view does not
 * consume them. The handler is the channel the channel list uses to ask for the defined-channel
 * add layer. Pending messages are cleared before the view is released on destroy.
 */
package com.android.letv.browser.liveTV;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.letv.browser.liveTV.features.channel.ChannelListView;
import com.android.letv.browser.liveTV.view.LiveTvView;

/**
 * The live TV screen: hosts LiveTvView and hands it the activity's life, its keys and the handler
 * that ChannelListView posts to.
 */
public class LiveTvActivity extends Activity {

	private LiveTvView mLiveTvView;

	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the main thread
	 * during construction. The null check covers a message that arrives while mLiveTvView is not
	 * yet set.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChannelListView.MESSAGE_SHOW_DEFINED_CHANNEL:
				if (mLiveTvView != null) {
					mLiveTvView.switchLayer(LiveTvView.LayerType.LAYER_DEFINED_ADD);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLiveTvView = new LiveTvView(this);
		setContentView(mLiveTvView);
		mLiveTvView.initTime();
	}

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLiveTvView.resume();
	}

	@Override
	protected void onStop() {
		mLiveTvView.cancleAddChannelHistory();
		mLiveTvView.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every queued message, so no MESSAGE_SHOW_DEFINED_CHANNEL can reach
		// the view after releaseView.
		mHandler.removeCallbacksAndMessages(null);
		mLiveTvView.releaseView();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK with no layer open leaves live TV; otherwise the view closes its open layer.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mLiveTvView.isChildViewShown()) {
			return super.onKeyDown(keyCode, event);
		}
		// Keys the view does not consume, including BACK while a layer is open, fall through to
		// the Activity default.
		if (mLiveTvView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mLiveTvView.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
