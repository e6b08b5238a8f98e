/*
 * Runs the live TV screen: a FrameLayout that inflates the video player and its overlay panels,
 * sends keys and touch gestures to the current overlay, and drives channel playback. A channel
 * choice goes through playChannel into newPlayChannel, which builds the stream URL, and then into
 * executivePlay, which after 500 ms posts a stop runnable and a play runnable to the player
 * controller. Player callbacks either report a successful start, which schedules a history entry
 * after 3 s, or a failure, which stops the player and later steps to the next channel or tries
 * another source. Observers and receivers are added in onAttachedToWindow and removed in
 * onDetachedFromWindow. The pending runnables are shared fields that stop() cancels.
 */
package com.android.letv.browser.liveTV.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.core.debug.logger.Logger;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.common.utils.DeviceUtil;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.liveTV.CDEManager;
import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.baiduplayer.BaiduPlayer;
import com.android.letv.browser.liveTV.features.baiduplayer.BaiduPlayerConfigure;
import com.android.letv.browser.liveTV.features.channel.ChannelCategoryManager;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.features.channel.ChannelMenu;
import com.android.letv.browser.liveTV.features.channel.program.ProgramAndVolumeAdjustView;
import com.android.letv.browser.liveTV.features.channel.program.ProgramInfoView;
import com.android.letv.browser.liveTV.features.channel.program.ProgramSwitchProgressView;
import com.android.letv.browser.liveTV.features.collection.CollectionManageView;
import com.android.letv.browser.liveTV.features.defined.DefineManageView;
import com.android.letv.browser.liveTV.features.videoplayer.VideoPlayer;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.model.ProgramList;
import com.android.letv.browser.liveTV.model.StreamBean;
import com.android.letv.browser.liveTV.util.JsonUtil;
import com.android.letv.browser.liveTV.util.ProductUtil;
import com.android.letv.browser.liveTV.widget.FocusView;
import com.android.letv.browser.sdk.api.legacy.ChannelApi;
import com.android.letv.browser.sdk.api.legacy.TimeApi;
import com.android.letv.browser.sdk.api.model.ChannelInfo;
import com.android.letv.browser.sdk.api.model.ChannelWrapList;
import com.android.letv.browser.sdk.api.model.Time;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.agnes.VideoPlay;
import com.letv.tracker2.enums.AppType;
import com.letv.tracker2.enums.PlayType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LiveTvView extends FrameLayout implements ChannelManager.OnChannelListChangedListener,
		ChannelManager.OnProgramListChangedListener, VideoPlayer.StateChangeListener,
		BaiduPlayer.BaiduPlayerListener, ChannelCategoryManager.OnChannelCategoryListener {

	private static final String TAG = "LiveTvView";

	/**
	 * Delay before the playing channel is written to history. addChannelHistory restarts this
	 * countdown on each successful start, so only a channel that stays current for 3 s gets
	 * recorded.
	 */
	private static final long ADD_CHANNEL_HISTORY_TIME = 3000; 
	/**
	 * Message code handled by mHandler; it is removed and re-sent on every restart of the history
	 * countdown.
	 */
	private static final int WHAT_ADD_CHANNEL_HISTORY = 0; 
	
	/**
	 * Custom broadcast action. mTimeUpdateReceiver reacts to it by asking ChannelManager to set
	 * channel times, but only when no program info is cached.
	 */
	private static final String SYSTEM_TIME_UPDATE_ACTION = "com.android.letv.browser.zhibo.action.set_time" ; 

	/**
	 * Set to true when channelUp or channelDown starts a step, and back to false once the player
	 * reports onPlay or onPrepared.
	 */
	private boolean mChannelChanging = false;
	/**
	 * Follows the latest connectivity broadcast and starts false. While it is false, digit keys
	 * are ignored and the failure handlers show the network error view instead of the switch
	 * prompts.
	 */
	private boolean mConnected = false;
	/**
	 * Used only in the BaiduPlayerConfigure player mode. The first delayed channel runnable posts
	 * only the play runnable and sets this flag false. Later runnables post only the stop
	 * runnable.
	 */
	private boolean isFirstTimePlay = true;
	/**
	 * All playback goes through this controller, which is found in the inflated layout.
	 * releaseView sets it to null, and several callers check for null before using it.
	 */
	private IFaceTVPlayerController mMainPlayerController;


	/**
	 * Read from the pref_key_stream_mode preference on attach. It picks an entry in the
	 * string-based getChannelFromStream: 2 takes the highest sorted stream, 0 the lowest, and any
	 * other value the second highest.
	 */
	private int mStreamType;

	/**
	 * Preferences file named "channel". Only the stream-mode key is read here.
	 */
	private SharedPreferences mPrefs;
	private Context mContext;
	private boolean mHasFinishVerified = false;

	/**
	 * False until the first delayed channel runnable runs. While it is false, resume and the
	 * list-change events pick the last saved channel by name. After that they use the current or
	 * jump channel index.
	 */
	private boolean mPlayLast = false;

	/**
	 * Stream picked by the last newPlayChannel call, which may be null. getCurrentStream fills it
	 * lazily when it is null.
	 */
	private ChannelStreamMode mCurrentStream;

	public int mLastChannelSwitchMethod = 3;


	private int mLookBack = -1;
	/**
	 * Server time minus device time, in seconds, set by initTime. It is 0 until a valid server
	 * time arrives. newPlayChannel adds it to the device clock when it builds the tm parameter.
	 */
	private int differentValue = 0;

	/**
	 * Codes stored in mCurrentLayer. getCurrentLayer maps only REMOTE, SETTING and LIST to a child
	 * view, so key and touch events go to a child only on those three layers. Every other layer is
	 * handled by this view.
	 */
	public class LayerType {

		public static final int LAYER_MAIN = 0;
		public static final int LAYER_LIST = 1;
		public static final int LAYER_INFO = 2;
		public static final int LAYER_MENU = 3;
		public static final int LAYER_SETTING = 4;
		public static final int LAYER_PROGRAM = 5;
		public static final int LAYER_VERIFY = 6;
		public static final int LAYER_RECOMMEND = 7;
		public static final int LAYER_REMOTE = 8;
		public static final int LAYER_TITLE = 9;
		public static final int LAYER_COLLECTION = 10;
		public static final int LAYER_DEFINED_CHANNEL = 11;
		public static final int LAYER_DEFINED_ADD = 12;
	}

	/**
	 * Index in category "10" of the first channel in a run of playback failures, or -1. Example:
	 * channel 5 fails and the field becomes 5, then playback steps to 6. If 6 also fails the field
	 * stays 5, because it differs from 6. It is cleared only when stepping wraps back to 5, which
	 * shows play_error. Switches the user makes reset it to -1.
	 */
	protected int mErrorChannel = -1;

	/**
	 * Preferred bitrate as a numeric string. getChannelFromStream picks the first stream whose
	 * rate is equal to it or larger. setStreamRate updates it only for channels that are not
	 * user-defined.
	 */
	private String mStreamRate = "1300";

	/**
	 * Layer that receives input next. switchLayer writes it and getCurrentLayer reads it. The
	 * back-key path for the defined-channel view sets it directly.
	 */
	private int mCurrentLayer = LayerType.LAYER_MAIN;
	private ChannelMenu mChannelMenu;
	private ProgramInfoView mChannelInfoView;
	private SettingView mChannelSettingView;
	private ChannelManager mChannelManager;
	private ChannelCategoryManager mChannelCategoryManager;
	private ProgramSwitchProgressView mChannelSwitchPrompt;
	private ProgramAndVolumeAdjustView mRemoteControllerView;
	private CollectionManageView mCollectionManageView;
	private DefineManageView mDefineManageView;
	private AudioManager mAudioManager;
	private boolean mShowPlayControlLayer;
	private GestureDetector mGestureDetector;
	private boolean mHasShowLiveTVGuide;
	
	/**
	 * Comes from ProductUtil. When true, each successful playback start calls resetDefaultDisplay.
	 */
	private boolean mResetDefaultDisplay;

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds the
	 * view. It carries the history message and the mSwitchChannel and changeStreamRunnable tasks.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Logger.d("handleMessage: " + msg.what);
			switch (msg.what) {
			case WHAT_ADD_CHANNEL_HISTORY:
				if (mChannelManager != null) {
					// Records the channel that is current when the delay ends, not the channel
					// that started the countdown.
					mChannelManager.addHistoryChannel(mChannelManager
							.getCurrentChannel());
				}
				break;
			}
		}
	};

	/**
	 * Registered for an action equal to this class's package name. resultcode 1 toggles the
	 * channel list, 2 toggles settings, and any other value, including a missing extra (read as
	 * 0), is ignored.
	 */
	private BroadcastReceiver mPlayMenuReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int resultcode = intent.getIntExtra("resultcode", 0);
				switch (resultcode) {
				case 1:
					switchLayer(LayerType.LAYER_LIST);
					break;
				case 2:
					switchLayer(LayerType.LAYER_SETTING);
					break;
				}
			}
		}
	};

	private BroadcastReceiver mBrConnectivity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnect = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// Going offline stops playback, including the download proxy, and shows the network
			// error view.
			if (noConnect) {
				mConnected = false;

				stop(true);

				findViewById(R.id.livetv_network_error).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.livetv_network_error).setVisibility(
						View.GONE);
				mConnected = true;
				ConnectivityManager cManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// With more than one channel in category "10" and no pending refresh, the
					// known list is kept and the current channel is restarted only if this view is
					// visible. Otherwise the flag is cleared and the list is fetched again.
					if (mChannelManager
							.getChannelCount("10") > 1
							&& !BaseApplication.mShouldRefreshChannelList) {

						if (isShown()) {
							playChannel(mChannelManager
									.getCurrentChannelIndex("10"));
						}
					} else {
						BaseApplication.mShouldRefreshChannelList = false;
						loadChannelList();
					}
				}

			}
		}
	};

	private BroadcastReceiver mTimeUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (SYSTEM_TIME_UPDATE_ACTION.equals(action)) {
				// Channel times are pushed only when the program-info map is null or empty and the
				// list returned for -1 has entries.
				Map<String, List<ProgramList.ProgramInfo>> channelEntryAndPgmInfosMap = ChannelManager
						.getInstance(getContext()).getProgramInfosMap();
				if (channelEntryAndPgmInfosMap == null
						|| channelEntryAndPgmInfosMap.isEmpty()) {
					List<ChannelInfo> channelInfos = mChannelManager
							.getChannelList(-1);
					if (channelInfos == null || channelInfos.isEmpty())
						return;
					ChannelManager.getInstance(getContext())
							.setChannelTimeUpdate(channelInfos);
				}
			}
		}
	};

	private ChannelMenu.OnChannelChangedListener mOnChannelChangedListener = new ChannelMenu.OnChannelChangedListener() {

		@Override
		public void onChannelDismiss() {
		}

		@Override
		public void onChannelHovered(String channel_ename) {

		}

		// Maps the chosen ename to its index in category "10" and plays it. If the channel is the
		// default channel, its name and index are also stored in ChannelManager.
		@Override
		public void onChannelSelected(String channel_ename) {

			mErrorChannel = -1;
			int targetIndex = mChannelManager.getIndexOfChannelInfoWithEName(channel_ename,"10");
			playChannel(targetIndex);

			String dfName = mChannelManager.getDefaultChannel().channel_ename;
			if (channel_ename.equals(dfName)) {
				mChannelManager.putChannelEName(channel_ename, targetIndex);
			}

			switchLayer(LayerType.LAYER_MAIN);
		}

		@Override
		public void onShowCollectionMangeView() {
			switchLayer(LayerType.LAYER_COLLECTION);
		}
 
		@Override
		public void onChannelCategoryChannged(boolean isCollectionChannel) {
			mChannelMenu.refreshCategory();
		}
	};

	/**
	 * Swipes must travel more than 200 px. Vertical swipes also need a vertical speed above 200
	 * px/s, and horizontal swipes are checked only when the vertical test fails. Example: a drag
	 * from y=800 up to y=500 at 400 px/s travels 300 px, so it is an upward swipe and calls
	 * channelUp. A leftward drag of 250 px opens settings.
	 */
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap toggles between the channel list and the main layer.
			if (!mChannelMenu.isShown()) {
				switchLayer(LayerType.LAYER_LIST);
			} else {
				switchLayer(LayerType.LAYER_MAIN);
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Events with no start or end point are consumed without acting on them.
			if (e1 == null || e2 == null)
				return true;
			if ((e1.getY() - e2.getY() > 200) && (Math.abs(velocityY) > 200)) {
				channelUp();

			} else if ((e2.getY() - e1.getY() > 200)
					&& (Math.abs(velocityY) > 200)) {
				channelDown();

			} else {
				if (e1.getX() - e2.getX() > 200) {
					switchLayer(LayerType.LAYER_SETTING);

				} else if (e2.getX() - e1.getX() > 200) {
					switchLayer(LayerType.LAYER_LIST);
				}
			}
			return true;
		}
	};
	private CollectionManageView.OnCollectionViewListener mCollectionListener = new CollectionManageView.OnCollectionViewListener() {

		@Override
		public void onHide() {
			if (!mChannelMenu.isShown()) {
				mChannelMenu.show();
			}
		}
	};

	public LiveTvView(Context context) {
		this(context, null);
	}

	public LiveTvView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Asks the live-time API for server time in seconds and stores its offset from the device
	 * clock. Example: server 1000100 and device 1000000 give an offset of 100. A null or
	 * unavailable result, or a value of -1, leaves the old offset.
	 */
	public void initTime() {
		TimeApi.getLiveTime(new ApiCallback<Time>() {

			@Override
			public void onResult(Time result) {
				if (result != null && result.available()) {
					String time = result.getTime();
					int formatTime = Integer.parseInt(time);
					if (formatTime != -1) {
						differentValue = formatTime
								- (int) (System.currentTimeMillis() / 1000);
					}
				}
			}
		});


	}

	/**
	 * Inflates livetv_tv_content into this view and wires the child views. The casts require the
	 * layout ids to hold these classes. Only one set of player callbacks is registered, chosen by
	 * BaiduPlayerConfigure.
	 */
	public LiveTvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.livetv_tv_content, this);

		mMainPlayerController = (IFaceTVPlayerController) findViewById(R.id.video_main);
 

		if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
			mMainPlayerController.addBaiduPlayerListener(this);
		} else {
			mMainPlayerController.addStateChangeListener(this);
		}

		mChannelMenu = (ChannelMenu) findViewById(R.id.channel_list);
		mChannelMenu.setFocusView((FocusView) findViewById(R.id.channel_focus_view));

		mChannelInfoView = (ProgramInfoView) findViewById(R.id.channel_info);
		mRemoteControllerView = (ProgramAndVolumeAdjustView) findViewById(R.id.remote_controller);
		mRemoteControllerView.setParentView(this);
		// The menu's selection callbacks feed playChannel and switchLayer through
		// mOnChannelChangedListener.
		mChannelMenu.setOnChannelChangedListener(mOnChannelChangedListener);

		mChannelManager = ChannelManager.getInstance(getContext());
		mChannelCategoryManager = ChannelCategoryManager.getInstance(mContext);
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		mChannelSettingView = (SettingView) findViewById(R.id.channel_setting);
		mChannelSettingView.bindControlView(this);
		mChannelSwitchPrompt = (ProgramSwitchProgressView) findViewById(R.id.channel_switch_prompt);
		mGestureDetector = new GestureDetector(getContext(),
				mSimpleOnGestureListener);

		mPrefs = context.getSharedPreferences("channel",
				Context.MODE_PRIVATE);

		mCollectionManageView = (CollectionManageView) findViewById(R.id.collection_manage_view);
		mCollectionManageView.setCollectionViewListener(mCollectionListener);
		mDefineManageView = (DefineManageView) findViewById(R.id.define_view);
		// When true, D-pad up and down change channel instead of opening the program layer.
		// executivePlay also treats the remote layer as a reason to replay the same channel.
		mShowPlayControlLayer = ProductUtil
				.showRemoteControllerViewnotChannelInfoView(context);
		
        mResetDefaultDisplay = ProductUtil.resetDefaultDisplay(context);
        
	}

	/**
	 * Each registration here has a matching removal in onDetachedFromWindow. Attach and detach
	 * must stay paired, because unregisterReceiver throws for a receiver that is not registered.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mChannelManager.addChannelListObserver(this);
		mChannelManager.addProgramListObserver(this);
		// When a list refresh is pending, the current-program update is skipped, and the
		// connectivity receiver reloads the list instead.
		if (!BaseApplication.mShouldRefreshChannelList) {
			mChannelManager.sendUpdateCurrentProgramMsg();
		}

		mChannelCategoryManager.addCategoryObserver(this);
		IntentFilter filter2 = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(mBrConnectivity, filter2);
		IntentFilter filter3 = new IntentFilter(this.getClass().getPackage()
				.getName());
		getContext().registerReceiver(mPlayMenuReceiver, filter3);
		
		IntentFilter filter4 = new IntentFilter(SYSTEM_TIME_UPDATE_ACTION) ; 
		getContext().registerReceiver(mTimeUpdateReceiver, filter4);

		String streamType = mPrefs.getString(
				"pref_key_stream_mode",
				"1");
		// A value made only of digits is parsed, and anything else falls back to 2.
		if (streamType.matches("\\d*")) {
			mStreamType = Integer.parseInt(streamType);
		} else {
			mStreamType = 2;
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(mBrConnectivity);
		getContext().unregisterReceiver(mPlayMenuReceiver);
		getContext().unregisterReceiver(mTimeUpdateReceiver);
		mChannelManager.removeChannelListObserver(this);
		mChannelManager.removeProgramListObserver(this);
		mChannelCategoryManager.removeCategoryObserver(this);
		mChannelManager.setNoUpdateChannelCurrentProgram(false);
		super.onDetachedFromWindow();
	}

	/**
	 * Returns to the main layer. When online, it plays the last saved channel found by name in
	 * list -1 until the first channel runnable has run. After that it plays the jump channel if
	 * one is set, or else the current index in "10". When offline it shows either the connecting
	 * prompt or the network error view.
	 */
	public void resume() {

		switchLayer(LayerType.LAYER_MAIN);

		if (DeviceUtil.isNetworkConnected(getContext())) {

			playChannel(!mPlayLast ? mChannelManager.getIndexOfChannelInfoWithEName(mChannelManager.getLastChannelEName(), -1) : 
            	TextUtils.isEmpty(mChannelManager.getJumpChannel()) ?
            			mChannelManager.getCurrentChannelIndex("10") : mChannelManager.getJumpChannelIndex());
	        
			} else {
			if (DeviceUtil.isNetworkConnecting(getContext())) {
				findViewById(R.id.livetv_network_error).setVisibility(View.GONE);
				mMainPlayerController.showPrompt(
						0,
						R.string.network_connecting);
			} else {
				findViewById(R.id.livetv_network_error).setVisibility(View.VISIBLE);
				mMainPlayerController.hidePrompt();
			}
		}
	}

	/**
	 * Cancels every pending runnable and then stops the player without stopping the download
	 * proxy. mPlayRun and mStopRun are also set to null, which lets onError schedule switchChannel
	 * and keeps onCompletion from replaying.
	 */
	public void stop() {
		if (mPlayRun != null) {
			this.removeCallbacks(mPlayRun);
		}
		mPlayRun = null;
		if (mChannelRunnable != null) {
			this.removeCallbacks(mChannelRunnable);
		}
		
		if (mSwitchChannel != null){
			mHandler.removeCallbacks(mSwitchChannel);
		}
		
		if (mStopRun != null) {
			this.removeCallbacks(mStopRun);
		}

		if (changeStreamRunnable != null) {
			mHandler.removeCallbacks(changeStreamRunnable);
		}
		mStopRun = null;
		if (adjustRunnable != null) {
			this.removeCallbacks(adjustRunnable);
		}

		stop(false);
	}

	/**
	 * destroy decides whether the download proxy is stopped too. The view always goes back to the
	 * main layer.
	 */
	public void stop(boolean destroy) {
		VideoPlayer.Parameters.StopArgs stopArgs = new VideoPlayer.Parameters.StopArgs();
		stopArgs.stopDownloadProxy = destroy;
		mMainPlayerController.stop(stopArgs);
		switchLayer(LayerType.LAYER_MAIN);
	}


	/**
	 * Marks a channel change in progress, closes the overlays and clears the error record before
	 * stepping, so a failure after a manual switch starts a new run.
	 */
	private void channelUp() {
		setChannelChangingState(true);
		switchLayer(LayerType.LAYER_MAIN);
		mErrorChannel = -1;
		adjustChannel(true);
	}

	private void channelDown() {
		setChannelChangingState(true);
		switchLayer(LayerType.LAYER_MAIN);
		mErrorChannel = -1;
		adjustChannel(false);
	}

	/**
	 * Keys go to the current overlay unless they are global (back, menu, channel, digits, info).
	 * Global keys, and all keys on the main layer, are handled here. Returning false leaves a key
	 * to the caller. INFO is global but has no case here, so it returns false. Repeat events are
	 * ignored except for the channel keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		View currentLayer = getCurrentLayer();

		if ((currentLayer != this)
				&& !isGlobalKeyEvent(keyCode)) {
			return getCurrentLayer().onKeyDown(keyCode, event);
		}
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (event.getRepeatCount() == 0) {
				// Back first closes the defined-channel editor and saves it. It sets the layer to
				// LIST and shows the defined channels directly, because switchLayer's LIST case
				// toggles the menu. Next it closes the collection view and reopens the list.
				// Otherwise it returns to the main layer.
				if (mDefineManageView.isShown()) {
					mDefineManageView.saveDefinedChannel();
					mDefineManageView.hide();
					mCurrentLayer = LayerType.LAYER_LIST;
					mChannelMenu.showDefinedChannel();
				} else if (mCollectionManageView.isShown()) {
					mCollectionManageView.hide();
					switchLayer(LayerType.LAYER_LIST);
				}

				else {
					switchLayer(LayerType.LAYER_MAIN);
				}
			}
			break;

		case KeyEvent.KEYCODE_MENU:
			if (event.getRepeatCount() == 0) {
				switchLayer(LayerType.LAYER_SETTING);
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (event.getRepeatCount() == 0) {
				if(mShowPlayControlLayer) {
					mErrorChannel = -1;
					adjustChannel(false);
				} else {
					switchLayer(LayerType.LAYER_PROGRAM);
				}
				
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			if (event.getRepeatCount() == 0) {
				if(mShowPlayControlLayer) {
					mErrorChannel = -1;
					adjustChannel(true);
				} else  {
					// Without the play-control layer, up is reported as unhandled.
					result = false;
				}
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:

			if (event.getRepeatCount() == 0) {
				switchLayer(LayerType.LAYER_LIST);
			}
			break;

		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			if (event.getRepeatCount() == 0) {
				if (mConnected) {
					// Digit keycodes are consecutive, so subtracting KEYCODE_0 gives the digit.
					// Example: KEYCODE_7 becomes 7.
					mChannelInfoView.inputChannel(this, keyCode - KeyEvent.KEYCODE_0);
				}
			}
			break;
		case KeyEvent.KEYCODE_CHANNEL_UP:
			channelUp();
			break;
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
			channelDown();
			break;
			
		default:
			result = false;
		}

		return result;
	}

	/**
	 * Key-up events are forwarded only on the remote layer. Every other layer reports them as
	 * unhandled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mCurrentLayer == LayerType.LAYER_REMOTE) {
			return mRemoteControllerView.onKeyUp(keyCode, event);
		}

		return false;
	}

	private boolean isGlobalKeyEvent(int keyCode) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_CHANNEL_UP:
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			result = true;
			break;
		case KeyEvent.KEYCODE_INFO:
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Stores the layer first, then hides and shows panels. LIST and SETTING toggle: if their panel
	 * is already shown, it is hidden and the layer falls back to MAIN. INFO toggles the info view
	 * but leaves the layer as INFO either way. PROGRAM and REMOTE have no case, so for them only
	 * mCurrentLayer changes.
	 */
	public void switchLayer(int layer) {
		mCurrentLayer = layer;
		switch (layer) {
		case LayerType.LAYER_MAIN:
			mChannelMenu.hide();
			mChannelInfoView.hide();
			mRemoteControllerView.hide();
			mCollectionManageView.hide();
			mDefineManageView.hide();
			mChannelSettingView.hide();
			break;
		case LayerType.LAYER_LIST:
			mChannelInfoView.hide();
			mRemoteControllerView.hide();
			mChannelSettingView.hide();
			if (mChannelMenu.isShown()) {
				mChannelMenu.hide();
				mCurrentLayer = LayerType.LAYER_MAIN;
			} else {
				mChannelMenu.show();
			}
			break;
		case LayerType.LAYER_INFO:
			mChannelMenu.hide();
			mChannelSettingView.hide();
			if (null != mRemoteControllerView)
				mRemoteControllerView.hide();
			if (mChannelInfoView.isShown()) {
				mChannelInfoView.hide();
			} else {
				mChannelInfoView.show();
			}
			break;

		case LayerType.LAYER_SETTING:
			mChannelMenu.hide();
			mChannelInfoView.hide();
			mCollectionManageView.hide();
			mRemoteControllerView.hide();
			if (mChannelSettingView.isShown()) {
				mChannelSettingView.hide();
				mCurrentLayer = LayerType.LAYER_MAIN;
			} else {
				mChannelSettingView.show();
			}
			break;
		case LayerType.LAYER_COLLECTION:
			mChannelMenu.hide();
			mCollectionManageView.show();
			break;
		case LayerType.LAYER_DEFINED_CHANNEL:

			mChannelMenu.hide();

			break;

		case LayerType.LAYER_DEFINED_ADD:

			mDefineManageView.show();
			mChannelMenu.hide();
			break;
		}
	}

	/**
	 * Picks the view that should receive key and touch input. Any layer without a case maps to
	 * this view.
	 */
	public View getCurrentLayer() {
		switch (mCurrentLayer) {
		case LayerType.LAYER_REMOTE:
			 return mRemoteControllerView;
			
		case LayerType.LAYER_SETTING:
			return mChannelSettingView;
		case LayerType.LAYER_LIST:
			return mChannelMenu;
		default:
			return this;
		}
	}

	/**
	 * Shows the loading prompt only when nothing is playing. A successful result goes to
	 * ChannelManager, whose observers include this view. A null or unavailable result is dropped.
	 */
	private void loadChannelList() {

		if (!mMainPlayerController.isPlaying()) {
			mMainPlayerController
			.showPrompt(0,
					R.string.loading_channel);
		}


		ChannelApi.getChannelList(new ApiCallback<ChannelWrapList>() {
			@Override
			public void onResult(ChannelWrapList channelWrapList) {
				if (channelWrapList != null && channelWrapList.available() && channelWrapList.getChannelWrapApiModelList() != null) {
					List channelInfoList = channelWrapList.getChannelWrapApiModelList().getList();
					Logger.d("getChannelList size" + channelInfoList.size());
					ChannelManager.getInstance(mContext).setChannelList(channelInfoList);
				}
			}
		});
	}

		public boolean isPlaying() {
			return mMainPlayerController.isPlaying();
		}

		/**
		 * targetIndex is 1-based into list -1, and out-of-range values return without playing.
		 * Channels with sourceId "1111" play their streamUrl directly. For others, the chosen
		 * stream's tv URL replaces streamUrl when it is non-empty. Only URLs containing
		 * "stream_id" go on to have query parameters added and reach executivePlay.
		 */
		public void newPlayChannel(int targetIndex,boolean useSuDisplayMode){


			ChannelManager cm = mChannelManager;
			List<ChannelInfo> channels = cm.getChannelList(-1);
			if (channels == null || targetIndex < 1 || targetIndex > channels.size()) {
		        return ;
		    }
			ChannelInfo cInfo = channels.get(targetIndex - 1);
			if ("1111".equals(cInfo.sourceId)) {
				executivePlay(cInfo.streamUrl, targetIndex,useSuDisplayMode);
				return;
			}
			String channelUrl = cInfo.streamUrl;
			ChannelStreamMode stream = getChannelFromStream(cInfo);
			if (stream != null) {
				String tmpUrlString = stream.tv;
				if (!TextUtils.isEmpty(tmpUrlString)) {
					channelUrl = tmpUrlString;
				}
			}
			String location = channelUrl;
			mCurrentStream = stream;

			if(location!=null && location.contains("stream_id")){
				// start + 10 skips "stream_id" and the character after it. Example:
				// "...?stream_id=abc&x=1" gives sid "abc" once the text from "&" on is cut off.
				int start = location.indexOf("stream_id");
				String sid = null;
				if (location.length() > start + 10)
					sid = location.substring(start + 10, location.length());
				if (sid.contains("&")) {
					sid = sid.substring(0, sid.indexOf("&"));
				}
				// Expiry time: ten minutes ahead of the server-corrected clock, in seconds
				int sys_time = (int) (System.currentTimeMillis() / 1000) + 600 + differentValue;
				// The parameters are appended with "&", so location must already carry a query
				// string.
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append(location);
				strBuilder.append("&platid=10");
				strBuilder.append("&splatid=1016");
				strBuilder.append("&tm=");
				strBuilder.append(sys_time);

	            // getVideoURI keeps splatid at 1016 and appends the fixed playback parameters.
	            location = getVideoURI(strBuilder.toString());
	            // Adds tracking parameters taken from the Agnes tracker session and the package
	            // version. If the package lookup fails, these parameters are skipped and playback
	            // still goes ahead.
	            try {

					AppType app_name = AppType.IfaceBrowser;
		            PackageInfo pkaInfo = mContext.getPackageManager().getPackageInfo(
		            		mContext.getPackageName(), 0);
		            String app_ver = pkaInfo.versionName;
					Agnes agnes = Agnes.getInstance();
					App app = agnes.getApp(app_name);
					VideoPlay videoPlay = app.createVideoPlay();
		            String uuid = videoPlay.getId();
		            String liveid = cInfo.channelId;
		            // DevicesInfo.isLetvDevice switches the value from 17 to 16.
		            int hwtype = 17;
		            if(DevicesInfo.isLetvDevice()){
		            	hwtype = 16;
		            }
		            strBuilder = new StringBuilder(location);
		            strBuilder.append("&app_name=");
		            strBuilder.append(app_name);
		            strBuilder.append("&app_ver=");
		            strBuilder.append(app_ver);
		            strBuilder.append("&uuid=");
		            strBuilder.append(uuid);
		            strBuilder.append("&liveid=");
		            strBuilder.append(liveid);
		            strBuilder.append("&hwtype=");
		            strBuilder.append(hwtype);
		            location = strBuilder.toString();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	            // CDEManager turns the assembled URL into the address the player actually opens.
	            location = CDEManager.getInstance(getContext()).getPlayUrl(location);

				executivePlay(location,targetIndex,useSuDisplayMode);
			}
		}


		/**
		 * Returns early on an empty location, a missing controller, or an index past the end of
		 * list -1. If the channel is already current and playing, and the call is not forced, not
		 * a remote-layer replay and not source "1111", it only returns to the main layer. When
		 * online, the index is stored as current straight away and mChannelRunnable runs after 500
		 * ms, replacing any pending one. Example: three quick channel-up presses from 5 leave only
		 * the runnable for 8.
		 */
		void executivePlay(String location,int targetIndex,boolean useSuDisplayMode){
			if (location == null || "".equals(location)) {
	            return;
	        }
			ChannelManager cm = mChannelManager;
			if ((mMainPlayerController) == null) {
	            return;
	        }
			final List<ChannelInfo> channels = cm.getChannelList(-1);
			if(targetIndex > channels.size()) {
				return;
			}
			ChannelInfo cInfo = channels.get(targetIndex - 1);
			if (!useSuDisplayMode && targetIndex == cm.getCurrentChannelIndex("10") && mMainPlayerController.isPlaying() && !(mShowPlayControlLayer && mCurrentLayer == LayerType.LAYER_REMOTE)
					&& !"1111".equals(cInfo.sourceId)) {
	            switchLayer(LayerType.LAYER_MAIN);
	            return;
	        }

			String streamUrl = cInfo.streamUrl;
			final String title = cInfo.channelName;
			final String mLocation = location;
			StreamBean tmpstreamMode = null;

			final StreamBean streamMode = tmpstreamMode;

			if (DeviceUtil.isNetworkConnected(getContext())) {
	            // Updated before the delay, so the current index already reflects this target
	            // while its runnable is pending.
	            cm.setCurrentChannelIndex(targetIndex);

	            if (mChannelRunnable != null) {
		            this.removeCallbacks(mChannelRunnable);
	            }

				if (!useSuDisplayMode) {
	                switchLayer(LayerType.LAYER_INFO);
	                
	            }
				
				if("1111".equals(cInfo.sourceId)){
	                switchLayer(LayerType.LAYER_INFO);
				}
				final int newChannelIndex = targetIndex; 

				postDelayed(mChannelRunnable = new Runnable() {
					@Override
					public void run() {

						// From now on, resume and list events use the current channel instead of
						// the last saved name.
						mPlayLast = true;
						mChannelInfoView.hide();

						if (!useSuDisplayMode) {
							switchLayer(LayerType.LAYER_INFO);
			                cm.requestProgramListByChannel(
			                		cm.getCurrentChannel(),true);
			            }
						if (!useSuDisplayMode) {
			                mChannelSwitchPrompt.setChannelInfoText(title);
			                mChannelSwitchPrompt.setVisibility(View.VISIBLE);
			                if (mMainPlayerController != null) {
			                	mMainPlayerController.hidePrompt();
			                }
			            } else {
			                // Forced replays of a user-defined channel show the source name. Other
			                // forced replays show the loading prompt.
			                if (mChannelManager.isDefinedChannel(mChannelManager.getCurrentChannel())) {
			                    mChannelSwitchPrompt.setChannelInfoText(mChannelSettingView.getCurrentSrouceName());
			                    mChannelSwitchPrompt.setVisibility(View.VISIBLE);
			                    mMainPlayerController.hidePrompt();
			                } else {
			                    mMainPlayerController.showPrompt(0, R.string.loading_video);
			                }
			            }

			            // Clears any play, stop or switch work left from an earlier channel before
			            // scheduling new work.
			            if (mPlayRun != null) {
			                removeCallbacks(mPlayRun);
			            }

						if (mPlayRun != null) {
			                removeCallbacks(mStopRun);
			            }

			            if (changeStreamRunnable != null) {
		                    mHandler.removeCallbacks(changeStreamRunnable);
		                }

						if (mSwitchChannel != null) {
							mHandler.removeCallbacks(mSwitchChannel);
						}

						// Stops the player together with its download proxy and reports a Live
						// video-play event for the current channel.
						mStopRun = new Runnable() {
			                @Override
			                public void run() {
								VideoPlayer.Parameters.StopArgs stopArgs = new VideoPlayer.Parameters.StopArgs();
			                    stopArgs.stopDownloadProxy = true;
								if (mMainPlayerController != null)
									mMainPlayerController.stop(stopArgs);

	                        Agnes agnes = Agnes.getInstance();
	                        App app = agnes.getApp(AppType.IfaceBrowser);
	                        VideoPlay videoPlay = app.createVideoPlay();
	                        videoPlay.setLiveId(cm.getCurrentChannel().channelId);
	                        videoPlay.setType(PlayType.Live);
	                        Agnes.getInstance().report(videoPlay);


			            }
			        };

			        // Builds PlayArgs from the trimmed URL, with utp off for source "1111", and
			        // starts playback. It then reports the play. The real-played index is recorded
			        // only for other sources and only while connected. onCompletion posts this
			        // runnable again.
			        mPlayRun = new Runnable() {
			                @Override
			                public void run() {
			                    VideoPlayer.Parameters.PlayArgs pa = new VideoPlayer.Parameters.PlayArgs();
			                    pa.uri = Uri.parse(mLocation.trim());
			                    if (streamMode != null) {
			                        pa.rate = streamMode.rate;
			                    }



			                    ChannelInfo temp = mChannelManager.getCurrentChannel();
			                    if(temp!=null && temp.sourceId!=null && temp.sourceId.equals("1111")){
			                    pa.utp = false;
			                    }



			                    if (mMainPlayerController != null) {
			                    	mMainPlayerController.play(pa);
			                    }
			                    
			                    Agnes agnes = Agnes.getInstance();
		                        App app = agnes.getApp(AppType.IfaceBrowser);
		                        VideoPlay videoPlay = app.createVideoPlay();
		                        videoPlay.setLiveId(cm.getCurrentChannel().channelId);
		                        videoPlay.setType(PlayType.Live);
		                        Agnes.getInstance().report(videoPlay);
		                        
		                        if(temp!=null && temp.sourceId!=null && !temp.sourceId.equals("1111") && mConnected){
		                            mChannelManager.setRealPlayedChannelIndex(newChannelIndex);
		                            }

			                }
			            };
			            // In the default player mode the stop is posted first and the play 100 ms
			            // later, so the stop is handled before playback starts.
			            if(!BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
							if (!useSuDisplayMode) {
								post(mStopRun);
								postDelayed(mPlayRun, 100);
							} else {
								post(mStopRun);
								postDelayed(mPlayRun, 100);
							}
						}
						if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
			                if (!isFirstTimePlay) {
			                    post(mStopRun);
			                }

			                if (isFirstTimePlay) {
			                    post(mPlayRun);
			                    isFirstTimePlay = false;
			                }
			            }
					}
				}, 500);
			}
		}
		
	/**
	 * Order of choice: (1) the stream whose rate matches the rate remembered for this channel in
	 * mChannelMemory; (2) the first stream for a user-defined channel; (3) the first stream, in
	 * list order, whose rate is numerically at least mStreamRate; (4) the last stream. Returns
	 * null when there are no streams. Example: rates 800, 1300, 3000 with preference 1300 give
	 * 1300, and with preference 4000 give 3000. A non-numeric rate throws inside the try and falls
	 * to the last stream.
	 */
	private ChannelStreamMode getChannelFromStream(ChannelInfo cm) {
		ChannelStreamMode streamMode = null;
		List<ChannelStreamMode> streams = mChannelManager
				.getStreamByChannelEName(cm.channel_ename);
		if (streams != null && streams.size() > 0) {
			try {
				String memoryStreamRate = ChannelManager.mChannelMemory
						.get(cm.channel_ename);
				Logger.d(TAG, "getChannelFromStream menory = "
						+ memoryStreamRate);

				if (!TextUtils.isEmpty(memoryStreamRate)) {
					for (ChannelStreamMode channelStreamMode : streams) {
						if (channelStreamMode.rate != null
								&& channelStreamMode.rate
										.equals(ChannelManager.mChannelMemory
												.get(cm.channel_ename))) {
							return channelStreamMode;
						}
					}
				}

				if (mChannelManager.isDefinedChannel(cm)) {
					return streams.get(0);
				}

				for (ChannelStreamMode channelStreamMode : streams) {
					if (mStreamRate.equals(channelStreamMode.rate)
							|| Integer.parseInt(channelStreamMode.rate) > Integer
									.parseInt(mStreamRate)) {
						return channelStreamMode;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			streamMode = streams.get(streams.size() - 1);
		}
		return streamMode;
	}
	
	/**
	 * Returns the cached stream. When it is null, the stream is worked out from the current
	 * channel and stored.
	 */
	public ChannelStreamMode getCurrentStream() {
		if (null != mCurrentStream) {
			return mCurrentStream;
		} else {
			mCurrentStream = getChannelFromStream(mChannelManager.getCurrentChannel());
			return mCurrentStream; 
		}
	}

	/**
	 * Rewrites every "splatid=" followed by digits to splatid=1016, then appends fixed playback
	 * parameters. Example: "u?a=1&splatid=7" becomes "u?a=1&splatid=1016&playid=1&...&termid=4".
	 */
	public static String getVideoURI(String cde_url) {

	    String result_url;

	    if (cde_url.contains("splatid")) {
	        result_url = cde_url.replaceAll("splatid=\\d*", "splatid=1016");
	    }else{
	    result_url = cde_url;
	    }

	    result_url += "&playid=1&format=1&expect=1&pay=0&ostype=android&hwtype=androidos&termid=4";
	    return result_url;

	}
	
	/**
	 * Plays without forcing, so executivePlay may skip a channel that is already current and
	 * playing.
	 */
	public void playChannel(int position) {
		newPlayChannel(position, false);
	} 

	/**
	 * Stops the player together with its download proxy but, unlike stop(), leaves any scheduled
	 * runnables in place.
	 */
	private void stopChannel() {
		VideoPlayer.Parameters.StopArgs stopArgs = new VideoPlayer.Parameters.StopArgs();
        stopArgs.stopDownloadProxy = true;
		mMainPlayerController.stop(stopArgs);

	}

	/**
	 * Steps through category "10" with wrap-around. Example: with 20 channels, next from 20 goes
	 * to 1 and previous from 1 goes to 20. If the list is null or empty, the index stays 23, and
	 * newPlayChannel ignores it when list -1 is shorter.
	 */
	protected void adjustChannel(boolean isNext, boolean useSuDisplayMode) {
		int index = 23;

		ChannelManager cm = mChannelManager;
		int oIndex = cm.getCurrentChannelIndex("10");
		List<ChannelInfo> c = cm
				.getChannelList("10");
		int count = -1;
		if (c != null) {
			count = c.size();
			if (0 < count) {
				if (isNext) {
					index = oIndex + 1;
					if (index > count)
						index = 1;
				} else {
					index = oIndex - 1;
					if (index < 1)
						index = count;
				}
			}
		}
		playChannel(index);
	}

	public void adjustChannel(boolean isNext) {
		adjustChannel(isNext, true);
	}

	/**
	 * Raises or lowers the music stream by one step and shows the system volume UI.
	 */
	public void adjustVolume(boolean isUp) {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				isUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}

	@Override
	public void onChannelChanged(int changeType, Object extra) {
		// Playback reacts only when this view is visible and the network is up. Menu refreshes
		// happen either way.
		boolean canProcessEvent = isShown()
				&& DeviceUtil.isNetworkConnected(getContext());
		int index = 23;
		switch (changeType) {
		// CHANNEL_ALL_CHANGED and CHANNEL_ALL_INT do the same thing. If the player is not alive,
		// the last saved or current channel is played. If it is alive and no switch has happened
		// yet, the last saved channel is played only when its index is above 1 and it differs from
		// the current one.
		case ChannelManager.CHANNEL_ALL_CHANGED:
			if (canProcessEvent) {
				if (mMainPlayerController == null) {
		            break;
		        }
				mMainPlayerController.hidePrompt();
				if (!mMainPlayerController.isAlive()) {
					if (!mPlayLast) {
						index = mChannelManager.getIndexOfChannelInfoWithEName(mChannelManager
								.getLastChannelEName(), "10");
					} else {
						index = mChannelManager
								.getCurrentChannelIndex("10");
					}
					playChannel(index);
				} else {
					if (!mPlayLast) {
						index = mChannelManager.getIndexOfChannelInfoWithEName(mChannelManager
								.getLastChannelEName(), "10");
						if (index > 1
								&& !mChannelManager.getLastChannelEName()
										.equals(mChannelManager.getCurrentChannelEName())) {
							playChannel(index);
						}
					}
				}
			}
			// The menu is refreshed only when the selected category is the current channel's
			// category.
			if (mChannelCategoryManager.getCurrentCategoryCode().equals(mChannelManager.getCurrentChannel().channelCategory)) {
				mChannelMenu.refreshChannel(mChannelCategoryManager.getCurrentCategoryCode());
			}
			break;
		case ChannelManager.CHANNEL_COLLECTION_ADD:

			if (extra != null) {
				// The settings option label flips to "remove" only when the collected channel is
				// the one playing.
				ChannelInfo channel = mChannelManager.getCurrentChannel();

				if (channel.channelId.equals((String) extra)) {
					mChannelSettingView.setCollectionOptionValue(getResources().getString(R.string.remove_collection_menu));
				}
				if (mChannelCategoryManager.getCurrentCategoryCode() == "2") {

					mChannelMenu.refreshChannel("2");
				}
			}
			break;
		case ChannelManager.CHANNEL_COLLECTION_REMOVE:
			if (extra != null) {
				ChannelInfo channel = mChannelManager.getCurrentChannel();
				if (channel.channelId.equals((String) extra)) {
					mChannelSettingView.setCollectionOptionValue(getResources().getString(R.string.add_collection_menu));
				}

				if (mChannelCategoryManager.getCurrentCategoryCode() == "2") {
					mChannelMenu.refreshChannel("2");
				}
			}
			break;

		case ChannelManager.CHANNEL_HISTORY_ADD:


			if (extra != null) {

				if (mChannelCategoryManager.getCurrentCategoryCode() == "1") {
					mChannelMenu.refreshChannel("1");
				}
			}
			break;

		case ChannelManager.CHANNEL_ALL_INT:
			if (mMainPlayerController != null) {
				if (canProcessEvent) {
					mMainPlayerController.hidePrompt();
					if (!mMainPlayerController.isAlive()) {
						if (!mPlayLast) {
							index = mChannelManager.getIndexOfChannelInfoWithEName(mChannelManager
									.getLastChannelEName(), "10");
						} else {
							index = mChannelManager
									.getCurrentChannelIndex("10");
						}
						playChannel(index);
					} else {
						if (!mPlayLast) {
							index = mChannelManager.getIndexOfChannelInfoWithEName(mChannelManager
									.getLastChannelEName(), "10");
							if (index > 1
									&& !mChannelManager.getLastChannelEName()
											.equals(mChannelManager.getCurrentChannelEName())) {
								playChannel(index);
							}
						}
					}
				}
				if (mChannelCategoryManager.getCurrentCategoryCode().equals(mChannelManager.getCurrentChannel().channelCategory)) {
					mChannelMenu.refreshChannel(mChannelCategoryManager.getCurrentCategoryCode());
				}
			}
			break;

		// Adds the defined-channel category and refreshes the menu. The category view reloads only
		// when category "5" is selected.
		case ChannelManager.CHANNEL_DEFINED_ADD:
			mChannelCategoryManager.addDefinedCategory();
			mChannelMenu.updateCategory();
			if (mChannelCategoryManager.getCurrentCategoryCode() == "5") {
				mChannelMenu.refreshCategory(mChannelCategoryManager.getCurrentCategoryCode());
				mChannelMenu.refreshChannel("5");
			}
			break;

		case ChannelManager.CHANNEL_DEFINED_DELET:

			// When category "5" becomes empty, its category is removed and the last channel of
			// "10" plays, because the index equals that list's size. Otherwise the current index
			// is kept but capped at the size of "10". Example: index 12 with 10 channels plays 10.
			int count = mChannelManager.getChannelCount("5");
			int c = -1;
			if (count == 0) {
				mChannelCategoryManager.removeDefinedCategory();
				index = mChannelManager.getChannelCount("10");
			} else {

				index = mChannelManager.getCurrentChannelIndex();

				List<ChannelInfo> channels = mChannelManager
						.getChannelList("10");
				if (channels != null) {
					c = channels.size();
					if (c < index)
						index = c;
				}
			}
			if (mDefineManageView != null) {
				mDefineManageView.refreshData();

			}
			mChannelMenu.refreshChannel("5");
			newPlayChannel(index, false);	

			break;

		case ChannelManager.CHANNEL_DEFINED_SOURCE_DELET:

			// Replays the current channel at the rate remembered for it.
			String tempStreamRate = ChannelManager.mChannelMemory
					.get(mChannelManager.getCurrentChannelEName());
			Logger.d(TAG, "source_delet streamRate = " + tempStreamRate);
			setStreamRate(tempStreamRate);

			break;

		default:
			break;
		}
	}

	/**
	 * Runs 3 s after onError. User-defined channels that can change stream get autoChangeStream
	 * after 4 s, replacing any pending attempt. Otherwise it follows dealPlayError's failure path,
	 * but the step to the next channel waits 6000 ms for source "1111" and 1500 ms for others.
	 */
	public void switchChannel() {
		if (mChannelManager.isDefinedChannel(mChannelManager.getCurrentChannel())
				&& mChannelSettingView.canChangeStream()) {
			if (changeStreamRunnable != null) {
				mHandler.removeCallbacks(changeStreamRunnable);
			}
			mHandler.postDelayed(
					changeStreamRunnable = new Runnable() {

						@Override
						public void run() {
							mChannelSettingView.autoChangeStream();
						}
					}, 4000);
		} else {
			
		
		mChannelSwitchPrompt.setVisibility(View.GONE);
		if (mMainPlayerController != null) {
			mMainPlayerController.hidePrompt();
		}
		if (mConnected) {
			findViewById(R.id.livetv_network_error).setVisibility(View.GONE);
		} else {
			findViewById(R.id.livetv_network_error).setVisibility(View.VISIBLE);
			if (mMainPlayerController != null) {
				mMainPlayerController.hidePrompt();
			}
			mErrorChannel = -1;
		}
		
		// A second failure when the recorded channel comes round again shows play_error and clears
		// the record.
		if (mErrorChannel != -1 && mErrorChannel == mChannelManager.getCurrentChannelIndex("10")) {
			if (mMainPlayerController != null) {
				mMainPlayerController.showPrompt(1,
						R.string.play_error);
			}
			mErrorChannel = -1;
		}

		if (mErrorChannel == -1) {
			mErrorChannel = mChannelManager.getCurrentChannelIndex("10");
		}
		int delay = 1500;
		ChannelInfo cm = mChannelManager.getCurrentChannel();
		if(cm!=null && cm.sourceId!=null && cm.sourceId.equals("1111")){
		delay = 6000;
		}
		stopChannel();
		mMainPlayerController.showPrompt(
				1,
				R.string.play_error_switch_to_next);

		if (adjustRunnable != null) {
			this.removeCallbacks(adjustRunnable);
		}

		postDelayed(
				adjustRunnable = new Runnable() {
					public void run() {
						adjustChannel(true, false);
					}
				}, delay);

		}

	}

	/**
	 * When visible, online and the player is not alive, it requests index 23. newPlayChannel
	 * returns without playing when list -1 is shorter than that.
	 */
	@Override
	public void onChannelEmpty(boolean errorOccurs) {

		boolean canProcessEvent = isShown()
				&& DeviceUtil.isNetworkConnected(getContext());
		if (canProcessEvent) {
			mMainPlayerController.hidePrompt();
			if (!mMainPlayerController.isAlive()) {
				if (errorOccurs) {
					playChannel(23);
				} else {
					playChannel(23);
				}
			}
		}
	}

	@Override
	public void onProgramChanged(List<ProgramList.ProgramInfo> programInfos) {

	}

	public IFaceTVPlayerController getVideoPlayerController() {
		return mMainPlayerController;
	}


	@Override
	public void onChannelCategoryChange() {

		mChannelMenu.refreshCategory();
	}

	/**
	 * On the main layer every touch is fed to the gesture detector and consumed, so child views
	 * get no touches. On overlay layers the normal dispatch runs.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getCurrentLayer() == this) {
			mGestureDetector.onTouchEvent(ev);
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void resetDefaultDisplay() {
		Logger.d(TAG, "S50 S40" + " " + "resetDefaultDisplay"
				+ ", DECODE_FIRST_FRAME_DONE");

		mChannelSettingView.resetDisplayMode();
	}

	/**
	 * Empty rates are ignored. The rate is stored only for channels that are not user-defined.
	 * When online, the current channel is replayed with forcing, so executivePlay's same-channel
	 * shortcut does not skip it.
	 */
	public void setStreamRate(String tempStreamRate) {

		if (!TextUtils.isEmpty(tempStreamRate)) {
			Logger.d(TAG, "setStreamRate new = " + tempStreamRate + ";last = "
					+ mStreamRate);
			if (mStreamRate != tempStreamRate) {

				if (!mChannelManager.isDefinedChannel(mChannelManager
						.getCurrentChannel())) {
					mStreamRate = tempStreamRate;
				}
				Logger.d(TAG, " new  ");
				if (DeviceUtil.isNetworkConnected(getContext())) {
					newPlayChannel(
                    	    mChannelManager.getCurrentChannelIndex("10"),true);
				}
			}
		}
	}

	/**
	 * Hides the switch prompt, optionally resets the display, restarts the 3 s history countdown
	 * and ends the channel-changing state.
	 */
	@Override
	public void onPlay(MediaPlayer mp, int appErrorCode, int appErrorCodeExtra) {
			mChannelSwitchPrompt.setVisibility(View.GONE);
				if (mResetDefaultDisplay) {
	                resetDefaultDisplay();
	            }

	            addChannelHistory();

	            setChannelChangingState(false);
	}

	@Override
	public void OnBufferingStart(MediaPlayer mp, int appErrorCode,
			int appErrorCodeExtra) {

	}

	@Override
	public void OnBufferingEnd(MediaPlayer mp, int appErrorCode,
			int appErrorCodeExtra) {

	}

	@Override
	public void OnStop(MediaPlayer mp, int appErrorCode, int appErrorCodeExtra) {
		dealPlayError();
	}
	
	/**
	 * Shows the network error view when offline, updates mErrorChannel as described at its field,
	 * then stops the player and shows the switch prompt. After 1500 ms it steps to the next
	 * channel. Any step already pending is cancelled first, so repeated failures leave only one
	 * step queued.
	 */
	private void dealPlayError() {
		mChannelSwitchPrompt.setVisibility(View.GONE);
		if (mConnected) {

			findViewById(R.id.livetv_network_error).setVisibility(View.GONE);
		} else {
			findViewById(R.id.livetv_network_error).setVisibility(View.VISIBLE);
			mMainPlayerController.hidePrompt();
			mErrorChannel = -1;
		}
		if (mErrorChannel != -1
				&& mErrorChannel == mChannelManager.getCurrentChannelIndex("10")) {
			mMainPlayerController.showPrompt(
					1,
					R.string.play_error);
			mErrorChannel = -1;
		}

		if (mErrorChannel == -1) {
			mErrorChannel = mChannelManager.getCurrentChannelIndex("10");
		}
		stopChannel();
		mMainPlayerController.showPrompt(
				1,
				R.string.play_error_switch_to_next);
		if (adjustRunnable != null) {
			this.removeCallbacks(adjustRunnable);
		}
		postDelayed(adjustRunnable = new Runnable() {
			public void run() {
				adjustChannel(true, false);
			}
		}, 1500);
	}

	@Override
	public void onBufferingChange(MediaPlayer mp, int extra) {

	}

	@Override
	public void onRestart(MediaPlayer mp, int appErrorCode, int appErrorCodeExtra) {

	}

	private void setChannelChangingState(boolean state) {
		mChannelChanging = state;
	}

	/**
	 * Removing the pending message first makes each call restart the 3 s window instead of adding
	 * a second entry.
	 */
	private void addChannelHistory() {
		mHandler.removeMessages(WHAT_ADD_CHANNEL_HISTORY);
		mHandler.sendEmptyMessageDelayed(WHAT_ADD_CHANNEL_HISTORY,
				ADD_CHANNEL_HISTORY_TIME);
	}

	public void cancleAddChannelHistory() {
		mHandler.removeMessages(WHAT_ADD_CHANNEL_HISTORY);
	}

	/**
	 * After this call the controller and remote view are null and every child view is removed.
	 */
	public void releaseView() {

		mMainPlayerController.releaseView();
		mMainPlayerController.removeAllViews();
		mMainPlayerController = null;

		mRemoteControllerView.removeAllViews();
		mRemoteControllerView = null;

		removeAllViews();
	}

	/**
	 * Reports whether the menu, defined-channel, collection or settings panel is visible. The info
	 * and remote views are not checked.
	 */
	public boolean isChildViewShown() {
		return mChannelMenu.isShown() || mDefineManageView.isShown() ||

		mCollectionManageView.isShown() || mChannelSettingView.isShown();
	}

	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * Handles a successful start the same way onPlay does, and also hides any player prompt.
	 */
	@Override
	public void onPrepared() {

		if (mChannelSwitchPrompt != null) {
			mChannelSwitchPrompt.setVisibility(View.GONE);
		}

		
		if (mResetDefaultDisplay) {
            resetDefaultDisplay();
        }

        addChannelHistory();

        setChannelChangingState(false);
        
		if (mMainPlayerController != null) {
			mMainPlayerController.hidePrompt();
		}
	}

	@Override
	public void onPlaying(int percentage) {

	}

	/**
	 * Replays the same play runnable 50 ms after playback ends. Nothing is posted after stop() has
	 * set it to null.
	 */
	@Override
	public void onCompletion() {
		if (mPlayRun != null) {
			this.postDelayed(mPlayRun, 50);
		}
	}

	/**
	 * Shared pending tasks. Each is cancelled before it is replaced. mChannelRunnable, mPlayRun,
	 * mStopRun and adjustRunnable go through this view's queue, while mSwitchChannel and
	 * changeStreamRunnable go through mHandler.
	 */
	private Runnable adjustRunnable;
	private Runnable mChannelRunnable;
	private Runnable mSwitchChannel;
	private Runnable mPlayRun;
	private Runnable mStopRun;
	private Runnable changeStreamRunnable;

	@Override
	public void onError() {
		// mPlayRun is null only before the first channel runnable and after stop(). In that state,
		// switchChannel is scheduled 3 s later, and exceptions it throws are printed and ignored.
		if(mPlayRun == null) {
			mHandler.removeCallbacks(mSwitchChannel);
			mSwitchChannel = new Runnable() {
				@Override
				public void run() {
					try {
						switchChannel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mHandler.postDelayed(mSwitchChannel,3000);
		}
	}

	@Override
	public void onBuffering(int percent) {

	}

	/**
	 * Shows the loading prompt while the player buffers. onBufferEnd hides it.
	 */
	@Override
	public void onBufferStart() {
		mMainPlayerController.showPrompt(
				2,
				R.string.loading_video);
	}

	@Override
	public void onBufferEnd() {
		mMainPlayerController.hidePrompt();
	}

	@Override
	public void onSeekComplete() {
	}

	@Override
	public void onBaiduPlay() {

	}

	/**
	 * Uses dealPlayError's failure path: mErrorChannel update, player stop, switch prompt, and a
	 * step to the next channel after 1500 ms.
	 */
	@Override
	public void convertToBaiduPlayer() {
		mChannelSwitchPrompt.setVisibility(View.GONE);
		if (mConnected) {

			findViewById(R.id.livetv_network_error).setVisibility(View.GONE);
		} else {
			findViewById(R.id.livetv_network_error).setVisibility(View.VISIBLE);
			mMainPlayerController.hidePrompt();
			mErrorChannel = -1;
		}
		if (mErrorChannel != -1
				&& mErrorChannel == mChannelManager.getCurrentChannelIndex("10")) {
			mMainPlayerController.showPrompt(
					1,
					R.string.play_error);
			mErrorChannel = -1;
		}

		if (mErrorChannel == -1) {
			mErrorChannel = mChannelManager.getCurrentChannelIndex("10");
		}
		stopChannel();
		mMainPlayerController.showPrompt(
				1,
				R.string.play_error_switch_to_next);
		if (adjustRunnable != null) {
			this.removeCallbacks(adjustRunnable);
		}
		postDelayed(adjustRunnable = new Runnable() {
			public void run() {
				adjustChannel(true, false);
			}
		}, 1500);
	}

	// Fetches the given URL and returns the "location" field of its JSON response
	private String getSecondCheckUrl(String url) {
		String webUrl = "";
		String LetvUrlInfoStr = "";
		HttpGet mHttpRequest = new HttpGet(url);
		HttpClient mHttpClient;
		
		try {
			// The connection timeout is 20 s. The call blocks on the network, so on Android it
			// cannot run on the main thread.
			mHttpClient = new DefaultHttpClient();
			mHttpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpRequest);
				// A non-200 response leaves the body empty, so the JSON parse throws and the
				// method returns "". Any other failure also returns "".
				if (mHttpResponse != null && mHttpResponse.getStatusLine().
					getStatusCode() == 200) {
				LetvUrlInfoStr = EntityUtils.toString(mHttpResponse.getEntity());
			}
			webUrl = (new JSONObject(LetvUrlInfoStr)).getString("location");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webUrl;
	}
	
    public String getCurrentStreamRate() {
    	return mStreamRate;
    }
    
	/**
	 * Applies the same splatid rewrite as getVideoURI but appends nothing. Example:
	 * "a?splatid=7&b=1" becomes "a?splatid=1016&b=1".
	 */
	private String setSplatidForUrl(String channelUrl) {
		String result_url;
		
		if (channelUrl.contains("splatid")) {
			result_url = channelUrl.replaceAll("splatid=\\d*", "splatid=1016");
		} else {
			result_url = channelUrl;
		}
		
		return result_url;
	}
	
	/**
	 * Parses the stream JSON and drops entries with no platform tv URL, walking backwards so that
	 * removals do not shift entries still to be checked. It then sorts by StreamBean's natural
	 * order and picks by mStreamType. Example with three sorted entries: type 2 picks index 2,
	 * type 0 picks index 0, and other types pick index 1. A null or empty stream string, or a list
	 * that parses to nothing, gives null.
	 */
	private StreamBean getChannelFromStream(String platform, String stream, String escName) {
		StreamBean streamMode = null;
		do {
			if (!TextUtils.isEmpty(stream)) {
				List<StreamBean> streams = JsonUtil.parseStreamInfo(stream);
				if (streams != null && streams.size() > 0) {
					for (int i = streams.size() - 1; i >= 0; i--) {
						if (TextUtils.isEmpty(streams.get(i).platform.tv)) {
							streams.remove(i);
						}
					}
					Collections.sort(streams);

					int size = streams.size();

					if (2 == mStreamType) {
						return streams.get(size - 1);
					} else if (mStreamType == 0) {
						return streams.get(0);
					} else {
						if (size > 1) {
							return streams
									.get(size - 2);
						} else {
							return streams.get(size - 1);
						}
					}
				}
			}
		} while (false);
		return streamMode;
	}

}
