/*
 * Wraps an Android MediaPlayer in a SurfaceView that plays one stream at a time and reports its
 * progress to registered StateChangeListeners. play stores the arguments and builds the final URI
 * and buffer sizes once. stop_l then tears down any old player, and openVideo creates a new one
 * once the surface exists; the surface callback reopens or stops the player as the surface comes
 * and goes. Player callbacks update mCurrentState and pass events on to the listeners. An error
 * first retries with a URL-decoded address, then goes through MyHandler, which restarts up to
 * MAX_RESTART_TIMES per play call before giving up with OnStop.
 */
package com.android.letv.browser.liveTV.features.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.letv.browser.liveTV.features.videoplayer.porting.HelperInstance;
import com.android.letv.browser.liveTV.features.videoplayer.porting.MediaPlayerInterface;
import com.android.letv.browser.liveTV.util.Product;
import com.android.letv.browser.liveTV.util.ProductUtil;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlayer extends SurfaceView {
	private static final String TAG = "VideoPlayer";
	/**
	 * State values are compared by order in onInfo: anything below STATE_PREPARED (error, idle,
	 * preparing) counts as not yet started.
	 */
	private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               =  0;
    private static final int STATE_PREPARING          =  1;
    private static final int STATE_PREPARED           =  2;
    private static final int STATE_PLAYING            =  3;
    private static final int STATE_PLAYBACK_COMPLETED =  5;
    
    /**
     * Delay in ms before a reported error is handed to MyHandler; while such a message is pending,
     * further errors add no new one.
     */
    private static final int ERROR_CHECK_INTERVAL = 500;
    
    private static final int WHAT_PLAYER_ERROR = 1;
    private static final int WHAT_PLAYER_RESTART = 2;
    private static final int WHAT_BUFFER_WATERMARK_SET = 10;
    
    private static final int LOW_WATERMARK_DURATION = 100;
    private static final int WATERMARK_RESET_INTERVAL = 15000;
    private static final int MIN_BUFFER_DURATION = 3; // unit: s
    private static final int MAX_BUFFER_DURATION = 15; // unit: s
    private static final int PREPARE_BUFFER_DURATION = 2000;
    
    /**
     * Restarts allowed per play call; the count resets only in play, so every restart triggered by
     * MyHandler for one stream draws on the same budget.
     */
    private static final int MAX_RESTART_TIMES = 3;
    
    private static final int DEFAULT_MIN_SIZE = 512 * 1024; // 512kB
    private static final int DEFAULT_MAX_SIZE = 1536 * 1024; // 1.5MB
    
    // player specific info codes
    private static final int INFO_BUFFERING_UPDATE = 704;
    /**
     * Info code treated as the first decoded frame: it triggers changeDisplayMode and, when
     * enabled, an extra onPlay.
     */
    private static final int INFO_FIRST_FRAME = 1000;
    
    
    /**
     * onPlay can fire several times for one stream: after prepare with what and extra 0, on the
     * first two video size changes with width and height, and on the first-frame info code when
     * that echo is enabled.
     */
    public interface StateChangeListener {
        
        public void onRestart(MediaPlayer mp, int what, int extra);
        
        public void convertToBaiduPlayer();
        
        public void onCompletion(MediaPlayer mp);
        
        public void OnStop(MediaPlayer mp, int what, int extra);
        
        public void OnBufferingStart(MediaPlayer mp, int what, int extra);
        
        public void OnBufferingEnd(MediaPlayer mp, int what, int extra);

        public void onPlay(MediaPlayer mp, int what, int extra);
        
        public void onBufferingChange(MediaPlayer mp, int percentage);
    }
    
    public static class Parameters {
        
        public static class StopArgs {
            
            public boolean stopDownloadProxy;
        }
        
        public static class PlayArgs {

            public Uri uri;
            public Map<String, String> headers;
            public String rate;
            /**
             * Mutes the player in openVideo and keeps size changes from calling changeDisplayMode.
             */
            public boolean pip;
            /**
             * When true, setVideoURI appends the terminal query parameters and the .m3u8 suffix;
             * when false the uri is played as given.
             */
            public boolean utp = true;
        }
    }
    
    private MyHandler mHandler;
    
    private List<StateChangeListener> mStateChangeListeners;
	
    /**
     * The address actually played; null means setVideoURI must rebuild it, while non-null means
     * play_l reuses it, as restarts and the decoded-URI retry do.
     */
    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayerInterface mCurlHelper;
    private int mRestartTimes;
    
    private boolean mIgnoreOnVideoSizeChanged;
    
    private boolean mNeedMeasure;
    private int mTerminalID;
    private boolean mNeedSetBufferWatermark;
    private boolean mNeedSetBufferSize;
    private boolean mNeedEchoFirstFrame;
    private boolean mNeedFirstSizeChange;
    
    private int mCurrentState;
    
    /**
     * Counts video size changes since the last stop_l; only the first two notify onPlay.
     */
    private int mSizeChangedTimes;
    
    private Parameters.PlayArgs mPlayArgs;
    private Parameters.StopArgs mStopArgs;
    
    /**
     * Buffer sizes in bytes, recomputed from the stream rate whenever a new URI is built.
     */
    private int mMinSize;
    private int mMaxSize;
    
    private Context mContext;
    
    public VideoPlayer(Context context) {
		super(context);
		init(context);
	}
	
	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The ProductUtil flags are read once here and are not reassigned anywhere else in this class.
	 */
	private void init(Context context) {
	    mMinSize = DEFAULT_MIN_SIZE;
	    mMaxSize = DEFAULT_MAX_SIZE;
		mRestartTimes = 0;
		mContext = context;
		mCurrentState = STATE_IDLE;
		setFocusable(false);
        setFocusableInTouchMode(false);
        // Without this callback openVideo never gets past its early return, since that return
        // holds until mSurfaceHolder is set.
        getHolder().addCallback(mSHCallback);
        mHandler = new MyHandler(this);
        mCurlHelper = HelperInstance.getInstance().getHelper();
        mStateChangeListeners = new ArrayList<StateChangeListener>();
        
        mNeedMeasure = ProductUtil.resizeVideo(context);
        mTerminalID = ProductUtil.terminalID(context);
        mNeedSetBufferSize = ProductUtil.resizeBuffer(context);
        mNeedSetBufferWatermark = ProductUtil.checkBuffer(context);
        mNeedEchoFirstFrame = ProductUtil.firstFrame(context);
        mIgnoreOnVideoSizeChanged = ProductUtil.enterChannel(context);
        mNeedFirstSizeChange = ProductUtil.firstVideoSizeChange(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Shrinks the view by one pixel each way; for example, a 1920x1080 spec measures as
		// 1919x1079.
		if (mNeedMeasure) {
			final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
			final int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(measureWidth - 1, measureHeigth - 1);
		}
	}

	public void addStateChangeListener(StateChangeListener l) {

        mStateChangeListeners.add(l);
    }
	
	public void removeStateChangeListener(StateChangeListener l) {

	    mStateChangeListeners.remove(l);
	}
	
	public void changeDisplayMode() {
	    final MediaPlayerInterface.Parameters args = new MediaPlayerInterface.Parameters();
	    args.context = mContext;
	    args.player = mMediaPlayer;
	    args.surfaceView = VideoPlayer.this;
	    mCurlHelper.setDisplayMode(args);
	}
	
	public boolean isAlive() {
	    // True for prepared, playing and completed players, unlike isPlaying, which also asks the
	    // MediaPlayer whether it is actually running.
	    return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE;
	}
	
	public boolean isPlaying() {
	    return isInPlaybackState() && mMediaPlayer.isPlaying();
	}
	
	/**
	 * Only prepared, playing or completed states with a live player count as playback states.
	 */
	private boolean isInPlaybackState() {
	    if (mMediaPlayer == null) {
	        return false;
	    }
	    
	    switch (mCurrentState) {
	        case STATE_ERROR:
	        case STATE_IDLE:
	        case STATE_PREPARING:
	            return false;
	    }
	    
	    return true;
	}
	
	/**
	 * A new play resets the restart budget and clears mUri, so the address and buffer sizes are
	 * rebuilt from the new arguments.
	 */
	public void play(Parameters.PlayArgs playArgs) {

	    mPlayArgs = playArgs;
	    mStopArgs = null;
	    mRestartTimes = 0;
	    mUri = null;
	    play_l();
	}
	
	/**
	 * Shared by play, the restart message and the decoded-URI retry; it always tears down the old
	 * player first and rebuilds the URI only when mUri was cleared.
	 */
	private void play_l() {
	    setVisibility(VISIBLE);
	    stop_l();
	    
	    if (mUri == null) {
	        setVideoURI();
	        calculateBufferSize();
	    }
	    // If the surface isn't ready yet this returns without opening anything; surfaceCreated
	    // calls openVideo again later.
	    openVideo();
	}
	
	private void setVideoURI() {
        if (!mPlayArgs.utp) {
            
            mUri = mPlayArgs.uri;
            return;
        }
        
        // Parameters are joined with &, so mPlayArgs.uri must already carry a query string; the
        // .m3u8 suffix ends up after the last parameter value.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(mPlayArgs.uri.toString());
        
        strBuilder.append("&pay=0&ostype=android&hwtype=")
        .append(Product.getProductName())
        .append("&termid=")
        .append(mTerminalID)
        .append("&platid=10&splatid=1016")
        .append(".m3u8");
        
        // Only spaces are escaped, so the address stays a URI the player can open.
        String url = strBuilder.toString().replaceAll(" ", "%20");
        
        mUri = Uri.parse(url);
    }
	
	public void stop(Parameters.StopArgs stopArgs) {

	    // mStopArgs is set before stop_l reads it; mPlayArgs and mUri are cleared afterwards, so a
	    // later surfaceCreated finds no address and opens nothing.
	    mStopArgs = stopArgs;
	    stop_l();
	    mPlayArgs = null;
	    mUri = null;
	}
	
	public void stop_l() {
	    // Pending error, restart and watermark messages belong to the old player; clearing them
	    // keeps a late restart from reopening a stream after stop or a new play.
	    mHandler.removeMessages(WHAT_BUFFER_WATERMARK_SET);
	    mHandler.removeMessages(WHAT_PLAYER_ERROR);
	    mHandler.removeMessages(WHAT_PLAYER_RESTART);

		try {
			release();
		} catch (Exception e) {
		    // If release throws, the player is released without stopping and the reference is
		    // dropped, so the next openVideo starts fresh.
		    if (mMediaPlayer != null) {
		        mMediaPlayer.release();
		        mMediaPlayer = null;
		    }
		}

        if (mStopArgs != null && mStopArgs.stopDownloadProxy) {
            
            if (mUri != null) {
                // the download proxy is left running

            }
        }

        // Reset so that the next stream's first two size changes notify onPlay again.
        mSizeChangedTimes = 0;
        mCurrentState = STATE_IDLE;
	}
	
	private void calculateBufferSize() {
	    
	    // A missing, empty, non-numeric or non-positive rate falls back to the defaults.
	    int rate = 0;
	    try {
	        if (!TextUtils.isEmpty(mPlayArgs.rate)) {
	            rate = Integer.parseInt(mPlayArgs.rate);
	        }
        } catch (NumberFormatException e) {
        }
        
	    if (rate <= 0) {
	        mMinSize = DEFAULT_MIN_SIZE;
	        mMaxSize = DEFAULT_MAX_SIZE;
	        return;
	    }
	    
	    // rate is in kbit/s, so size in bytes = rate * 1024 * time / 8
	    mMinSize = rate * 1024 * MIN_BUFFER_DURATION / 8;
	    mMaxSize = rate * 1024 * MAX_BUFFER_DURATION / 8;
	}
	
	/**
	 * Stops before releasing; stop_l catches any exception from here and still releases the
	 * player.
	 */
	private void release() {
	    if (mMediaPlayer != null) {
	        mMediaPlayer.stop();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
	    }
	}
	
	private void openVideo() {

	    // Both an address and a surface are needed, so whichever of play_l or surfaceCreated comes
	    // last actually opens the stream.
	    if (mUri == null || mSurfaceHolder == null) {
	        return;
	    }

	    // Broadcasts a pause command to the music service and requests music-stream audio focus; a
	    // failed focus request is ignored.
	    Intent i = new Intent("com.android.music.musicservicecommand");
	    i.putExtra("command", "pause");
	    getContext().sendBroadcast(i);

	    try {
	        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
	                AudioManager.AUDIOFOCUS_GAIN);
	    } catch (Exception e) {
	    }
	    
	    try {

	            // A new MediaPlayer is made on every open, since stop_l released the previous one.
	            mMediaPlayer = new MediaPlayer();
	            mMediaPlayer.setOnPreparedListener(mPreparedListener);
	            mMediaPlayer.setOnCompletionListener(mCompletionListener);
	            mMediaPlayer.setOnErrorListener(mErrorListener);
	            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
	            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
	            mMediaPlayer.setOnInfoListener(mInfoListener);

	            mMediaPlayer.setDisplay(mSurfaceHolder);
	            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            mMediaPlayer.setScreenOnWhilePlaying(true);
	            
	            if (mPlayArgs.pip) {

	                mMediaPlayer.setVolume(0, 0);
	            }

	            mMediaPlayer.setDataSource(getContext(), mUri, mPlayArgs.headers);
	            if (mNeedSetBufferSize) {
	                // buffer size is not applied to the player
	            }
	            
	            if (mNeedSetBufferWatermark) {
	                // buffer watermarks are not applied to the player
	            }
	            
	            // Preparation is asynchronous; playback starts only in mPreparedListener.
	            mMediaPlayer.prepareAsync();
	            mCurrentState = STATE_PREPARING;
	    } catch (Exception e) {
	        // Setup failures go through the same path as player errors, so they also get the
	        // decoded-URI retry and the restart budget.
	        mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
	    }
	}
	
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts right after prepare and the state moves from PREPARED to PLAYING in
            // the same call, so onInfo accepts buffering events from here on.
            mCurrentState = STATE_PREPARED;
            mp.start();
            mCurrentState = STATE_PLAYING;
            if (mNeedSetBufferWatermark) {
                mHandler.sendEmptyMessageDelayed(WHAT_BUFFER_WATERMARK_SET, 
                        WATERMARK_RESET_INTERVAL);
            }
            
            // Listeners get onPlay with what and extra 0 here; size changes and the first frame
            // may report onPlay again.
            for(StateChangeListener l : mStateChangeListeners) {
                l.onPlay(mp, 0, 0);
            }
        }
	    };
	    
	    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // COMPLETED still counts as a playback state, so isPlaying then asks the MediaPlayer
            // itself.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            for(StateChangeListener l : mStateChangeListeners) {
                l.onCompletion(mp);
            }
        }
	    };
	    
	    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                android.util.Log.e("AndroidRuntime", "onError, what: " + what + " extra: " + extra);
                String newUri = null;
                boolean rtValue;
                try {
                    // Example: an address whose only escapes are %20 decodes to one with spaces,
                    // differs, and is replayed once; a second error on that address decodes to the
                    // same string and takes the error path.
                    newUri = URLDecoder.decode(mUri.toString(), "UTF-8");
                } catch (Exception e) {
                    // If decoding throws, the raw string is used; it equals mUri, which forces the
                    // error path.
                    newUri = mUri.toString();
                }
                
                // retry once with the decoded address before reporting the error
                if (!TextUtils.isEmpty(newUri) && !newUri.equals(mUri.toString())) {
                    mUri = Uri.parse(newUri);
                    Log.i(TAG, "mErrorListener----play again:");
                    play_l();
                	rtValue = false;
                } else {
                    mCurrentState = STATE_ERROR;
                    // Only one error message waits at a time, so a burst of errors within the 500
                    // ms window costs one restart, not several.
                    if (!mHandler.hasMessages(WHAT_PLAYER_ERROR)) {
                        final Message msg = mHandler.obtainMessage(WHAT_PLAYER_ERROR, 
                                what, 
                                extra, 
                                mp);
                        mHandler.sendMessageDelayed(msg, ERROR_CHECK_INTERVAL);
                    }
                	// True marks the error as handled for MediaPlayer, which then does not call
                	// the completion listener.
                	rtValue = true;
                }
                return rtValue;
            }
         };
        
     
        
        private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
            
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        };
        
        private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
            
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    case INFO_BUFFERING_UPDATE:
                        // Buffering codes that arrive before the player is prepared are dropped;
                        // once prepared, they fall through to default with every other code.
                        if (mCurrentState < STATE_PREPARED) {
                            break;
                        }
                    default:
                        // The first-frame code resets the display mode whether or not its onPlay
                        // echo is enabled.
                        if (what == INFO_FIRST_FRAME) {
                            changeDisplayMode();
                        }
                        switch(what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                for(StateChangeListener l : mStateChangeListeners) {
                                    l.OnBufferingStart(mp, what, extra);
                                }
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                for(StateChangeListener l : mStateChangeListeners) {
                                    l.OnBufferingEnd(mp, what, extra);
                                }
                                break;
                            case INFO_BUFFERING_UPDATE:
                                for(StateChangeListener l : mStateChangeListeners) {
                                    l.onBufferingChange(mp, extra);
                                }
                                break;
                            case INFO_FIRST_FRAME:
                                if (mNeedEchoFirstFrame) {
                                    for(StateChangeListener l : mStateChangeListeners) {
                                        l.onPlay(mp, what, extra);
                                    }
                                }
                                break;
                        }
                }
                
                return false;
            }
        };
    
        private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
            
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                
                // Counted even when size changes are ignored, so the counter keeps growing until
                // stop_l resets it.
                ++mSizeChangedTimes;
                if (!mIgnoreOnVideoSizeChanged) {
                    
                    // Only the first two size changes report onPlay, passing width and height in
                    // the what and extra slots.
                    if (mSizeChangedTimes == 1) {

                        for(StateChangeListener l : mStateChangeListeners) {
                            l.onPlay(mp, width, height);
                        }
                    } else if (mSizeChangedTimes == 2) {

                        for(StateChangeListener l : mStateChangeListeners) {
                            l.onPlay(mp, width, height);
                        }
                    }

                    // Every size change, not just the first two, reapplies the display mode unless
                    // in picture-in-picture.
                    if (!mPlayArgs.pip) {

                        changeDisplayMode();
                    }
                }
            }
        };
	
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // do nothing
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Storing the holder lets openVideo run now, or later from play_l.
            mSurfaceHolder = holder;
            openVideo();
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The surface is gone, so the player is torn down, but mPlayArgs and mUri are kept and
            // the same stream reopens in surfaceCreated.
            mSurfaceHolder = null;
            stop_l();
        }
    };
	
	/**
	 * Holds the view weakly so delayed error messages don't keep a released view alive; once the
	 * view is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {

        private WeakReference<VideoPlayer> mVideoPlayer;
        
        public MyHandler(VideoPlayer player) {
            mVideoPlayer = new WeakReference<VideoPlayer>(player);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final VideoPlayer player = mVideoPlayer.get();
            if (player == null) {
                return;
            }
            
            switch (msg.what) {
                case WHAT_PLAYER_ERROR:
                    // Example: errors during one play call cause three restarts (mRestartTimes 1,
                    // 2, 3); the fourth error reports OnStop and stops for good.
                    if (player.mRestartTimes < MAX_RESTART_TIMES) {
                        ++player.mRestartTimes;
                        // The error codes travel on as arg1 and arg2, so onRestart and OnStop see
                        // them.
                        final Message m = obtainMessage(WHAT_PLAYER_RESTART, msg.arg1, msg.arg2);
                        sendMessage(m);
                    } else {
                        for(StateChangeListener l : player.mStateChangeListeners) {
                            l.OnStop(player.mMediaPlayer, msg.arg1, msg.arg2);
                        }
                        // OnStop is sent before stop_l, while player.mMediaPlayer still refers to
                        // the failed player.
                        player.stop_l();
                    }
                    break;
                case WHAT_PLAYER_RESTART:
                    // Listeners hear onRestart before play_l rebuilds the player with the same
                    // mUri.
                    for(StateChangeListener l : player.mStateChangeListeners) {
                        l.onRestart(player.mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    player.play_l();
                    break;
            }
        }
        
    }

}
