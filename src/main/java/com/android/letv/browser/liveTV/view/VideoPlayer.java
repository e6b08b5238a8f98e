/*
 * A SurfaceView that plays one stream at a time through an Android MediaPlayer, forwards player
 * events to registered StateChangeListeners and retries after errors. play stores the arguments
 * and calls play_l, which tears down any previous player with stop_l, builds the stream address
 * and buffer sizes, then calls openVideo. openVideo proceeds only once both a URI and a surface
 * holder exist, so a play requested before the surface is ready starts from surfaceCreated. Errors
 * go through MyHandler, which after a delay restarts via play_l up to three times, then reports
 * OnStop and stops. Per-device behaviour flags are read once in init.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.letv.browser.liveTV.porting.HelperInstance;
import com.android.letv.browser.liveTV.porting.MediaPlayerInterface;
import com.android.letv.browser.liveTV.util.Product;
import com.android.letv.browser.liveTV.util.ProductUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlayer extends SurfaceView {

    private static final String TAG = "VideoPlayer";

    private Context mContext;
    SurfaceHolder mSurfaceHolder;
    private Uri mUri;
    MediaPlayer mMediaPlayer;
    /**
     * Recomputed by calculateBufferSize on each new play; the defaults apply whenever no positive
     * rate is supplied.
     */
    private int mMinSize = DEFAULT_MIN_SIZE;
    private int mMaxSize = DEFAULT_MAX_SIZE;

    /**
     * 512 * 1024 = 524288 bytes, and 1024 * 1024 * 3 / 2 = 1572864 bytes.
     */
    private static final int DEFAULT_MIN_SIZE = 512 * 1024;
    private static final int DEFAULT_MAX_SIZE = 1024 * 1024 * 3 / 2;
    /**
     * Milliseconds between an error and its handling; because mErrorListener posts only when no
     * error message is pending, a burst of errors within this window is handled once.
     */
    private static final int ERROR_CHECK_INTERVAL = 500;
    /**
     * Seconds of stream at the given rate used to size the minimum and maximum buffers.
     */
    private static final int MIN_BUFFER_DURATION = 3;
    private static final int MAX_BUFFER_DURATION = 15;
    private static final int LOW_WATERMARK_DURATION = 100;

    /**
     * Restarts allowed after errors before playback is abandoned; the count resets only in play,
     * not in restarts.
     */
    private static final int MAX_RESTART_TIMES = 3;

    /**
     * States are ordered integers, and onInfo compares against STATE_PREPARED, so new values must
     * keep that order.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    int mCurrentState = STATE_IDLE;

    private static final int PREPARE_BUFFER_DURATION = 2000;
    private static final int WATERMARK_RESET_INTERVAL = 15000;
    private static final int WHAT_PLAYER_ERROR = 1;
    private static final int WHAT_PLAYER_RESTART = 2;
    private static final int WHAT_BUFFER_WATERMARK_SET = 10;

    /**
     * Iterated with for-each in every callback, so adding or removing a listener from inside a
     * callback would throw ConcurrentModificationException.
     */
    List<StateChangeListener> mStateChangeListeners;
    private MediaPlayerInterface mHelper;
    MyHandler mHandler;
    Parameters.PlayArgs mPlayArgs;
    private Parameters.StopArgs mStopArgs;

    /**
     * Counts restarts since the last call to play; play_l leaves it unchanged so retries
     * accumulate.
     */
    int mRestartTimes = 0;

    private boolean mNeedSetBufferSize;
    boolean mNeedSetBufferWatermark;
    boolean mNeedEchoFirstFrame;
    boolean mIgnoreOnVideoSizeChanged;
    private boolean mNeedFirstSizeChange;
    private boolean mNeedMeasure;

    /**
     * Counts onVideoSizeChanged calls for the current player; stop_l resets it so each new player
     * starts from one.
     */
    int mSizeChangedTimes = 0;
    private int mTerminalID;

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

    private void init(Context context) {
        mContext = context;
        mCurrentState = STATE_IDLE;

        setFocusable(false);
        setFocusableInTouchMode(false);
        // Surface lifetime drives playback: creation opens the pending video and destruction stops
        // it.
        getHolder().addCallback(mSHCallback);

        mHandler = new MyHandler(this);

        mHelper = HelperInstance.getInstance().getHelper();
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
        if (mNeedMeasure) {
            // Reports one pixel less than the offered size in each dimension, so 1920 by 1080
            // becomes 1919 by 1079.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) - 1,
                    MeasureSpec.getSize(heightMeasureSpec) - 1);
        }
    }

    public void addStateChangeListener(StateChangeListener listener) {
        mStateChangeListeners.add(listener);
    }

    public void removeStateChangeListener(StateChangeListener listener) {
        mStateChangeListeners.remove(listener);
    }

    public void changeDisplayMode() {
        MediaPlayerInterface.Parameters para = new MediaPlayerInterface.Parameters();
        para.context = mContext;
        para.player = mMediaPlayer;
        para.surfaceView = this;
        mHelper.setDisplayMode(para);
    }

    /**
     * True from PREPARING onward, including PREPARED and PLAYBACK_COMPLETED, unlike
     * isInPlaybackState which excludes PREPARING.
     */
    public boolean isAlive() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE;
    }

    public boolean isPlaying() {
        // The state check comes first so MediaPlayer.isPlaying is never called on a null player or
        // one still preparing.
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    private boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }

    /**
     * Clearing mUri forces play_l to rebuild the address and buffer sizes from the new arguments;
     * args must not be null, since setVideoURI and openVideo dereference them.
     */
    public void play(Parameters.PlayArgs args) {
        mPlayArgs = args;
        mStopArgs = null;
        mRestartTimes = 0;
        mUri = null;
        play_l();
    }

    /**
     * Shared by play and by restarts; on a restart mUri is still set, so the same address and
     * buffer sizes are reused.
     */
    final void play_l() {
        setVisibility(View.VISIBLE);
        stop_l();
        if (mUri == null) {
            setVideoURI();
            calculateBufferSize();
        }
        openVideo();
    }

    public void stop(Parameters.StopArgs args) {
        // Stored before stop_l because stop_l reads mStopArgs.
        mStopArgs = args;
        stop_l();

        mPlayArgs = null;
        // Clearing mUri makes a later surfaceCreated do nothing, since openVideo returns when no
        // URI is set.
        mUri = null;
    }

    public void stop_l() {
        // Dropping queued messages keeps an error or restart from the old player from reopening
        // the stream after a stop.
        mHandler.removeMessages(WHAT_BUFFER_WATERMARK_SET);
        mHandler.removeMessages(WHAT_PLAYER_ERROR);
        mHandler.removeMessages(WHAT_PLAYER_RESTART);

        try {
            // If MediaPlayer.stop throws, for example an IllegalStateException in the wrong state,
            // release is skipped, so the catch still releases the player and clears the field.
            release();
        } catch (Exception ex) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        if (mStopArgs != null && mStopArgs.stopDownloadProxy && mUri != null) {

        }

        mSizeChangedTimes = 0;

        mCurrentState = STATE_IDLE;
    }

    /**
     * The rate is read as an integer and multiplied by 1024 / 8 to give bytes per second; rate
     * "2000" gives 2000 * 1024 * 3 / 8 = 768000 and 2000 * 1024 * 15 / 8 = 3840000. Empty,
     * non-numeric or non-positive rates fall back to the defaults, and the int arithmetic
     * overflows for very large rates.
     */
    private void calculateBufferSize() {
        int rateValue = 0;
        try {
            if (!TextUtils.isEmpty(mPlayArgs.rate)) {
                rateValue = Integer.parseInt(mPlayArgs.rate);
            }
        } catch (NumberFormatException ex) {
        }

        if (rateValue <= 0) {
            mMinSize = DEFAULT_MIN_SIZE;
            mMaxSize = DEFAULT_MAX_SIZE;
        } else {
            mMinSize = rateValue * 1024 * MIN_BUFFER_DURATION / 8;
            mMaxSize = rateValue * 1024 * MAX_BUFFER_DURATION / 8;
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                int h) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // If play was called before the surface existed, mUri is already set and this call
            // starts the stream.
            mSurfaceHolder = holder;
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // mPlayArgs and mUri are kept, so a surface created later reopens the same stream.
            mSurfaceHolder = null;
            stop_l();
        }
    };

    private void setVideoURI() {
        // Non-utp URIs are used unchanged; utp URIs get query parameters appended and are played
        // through the local utp proxy, which takes the address base64-encoded.
        if (!mPlayArgs.utp) {
            mUri = mPlayArgs.uri;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(mPlayArgs.uri.toString());
            sb.append("&pay=0&ostype=android&hwtype=");
            sb.append(Product.getProductName());
            sb.append("&termid=").append(mTerminalID);
            sb.append("&platid=10&splatid=1016");
            // The suffix goes after all the added parameters, at the very end of the address.
            sb.append(".m3u8");

            String url = "http://127.0.0.1:6990/play?type=box&enc=base64&ext=m3u8&url="
                    + Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
            if (mPlayArgs.pip) {
                url += "&pip=1";
            }
            mUri = Uri.parse(url);
        }
    }

    final void openVideo() {
        // Returns silently when the URI or surface is missing; playback then waits for
        // surfaceCreated or another play.
        if (mUri == null || mSurfaceHolder == null) {
            return;
        }

        // Asks the music service to pause, then takes audio focus without a listener; focus
        // failures are ignored.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getContext().sendBroadcast(i);
        try {
            AudioManager am = (AudioManager) getContext().getSystemService(
                    Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception ex) {
        }

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer
                    .setOnVideoSizeChangedListener(mVideoSizeChangedListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);

            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);

            if (mPlayArgs.pip) {
                // Picture-in-picture streams play muted.
                mMediaPlayer.setVolume(0, 0);
            }
            mMediaPlayer.setDataSource(getContext(), mUri, mPlayArgs.headers);

            if (mNeedSetBufferSize) {
            }
            if (mNeedSetBufferWatermark) {
            }
            // Preparation completes asynchronously in mPreparedListener; the state stays PREPARING
            // until then.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception ex) {
            // Setup failures join the same delayed retry path as player errors.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    0);
        }
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as preparation ends, and listeners get onPlay with what and
            // extra both zero.
            mCurrentState = STATE_PREPARED;
            mp.start();
            mCurrentState = STATE_PLAYING;

            if (mNeedSetBufferWatermark)
                mHandler.sendEmptyMessageDelayed(WHAT_BUFFER_WATERMARK_SET,
                        WATERMARK_RESET_INTERVAL);
            for (StateChangeListener l : mStateChangeListeners) {
                l.onPlay(mp, 0, 0);
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            for (StateChangeListener l : mStateChangeListeners) {
                l.onCompletion(mp);
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("AndroidRuntime", "onError, what: " + what + " extra: " + extra);
            // Carries what and extra into the handler message; returning true stops MediaPlayer
            // from also calling the completion listener.
            mCurrentState = STATE_ERROR;
            if (!mHandler.hasMessages(WHAT_PLAYER_ERROR)) {
                Message message = mHandler.obtainMessage(WHAT_PLAYER_ERROR, what, extra, mp);
                mHandler.sendMessageDelayed(message, ERROR_CHECK_INTERVAL);
            }
            return true;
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
                case 704:
                    // Buffering and 704 events before PREPARED are dropped by this break; from
                    // PREPARED onward they fall through into default, where the inner switch
                    // dispatches them.
                    if (mCurrentState < STATE_PREPARED) {
                        break;
                    }
                default:
                    // 704 and 1000 are vendor-specific info codes
                    if (what == 1000) {
                        // Runs whether or not mNeedEchoFirstFrame is set; that flag only controls
                        // the onPlay echo below.
                        changeDisplayMode();
                    }
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            for (StateChangeListener l : mStateChangeListeners) {
                                l.OnBufferingStart(mp, what, extra);
                            }
                            break;

                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            for (StateChangeListener l : mStateChangeListeners) {
                                l.OnBufferingEnd(mp, what, extra);
                            }
                            break;

                        case 704:
                            for (StateChangeListener l : mStateChangeListeners) {
                                l.onBufferingChange(mp, extra);
                            }
                            break;

                        case 1000:
                            if (mNeedEchoFirstFrame) {
                                for (StateChangeListener l : mStateChangeListeners) {
                                    l.onPlay(mp, what, extra);
                                }
                            }
                            break;
                    }
            }
            // Returning false reports the info as not handled to MediaPlayer.
            return false;
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Counted before the ignore check, so ignored calls still advance the count; only the
            // first two calls reach listeners, as onPlay with width and height.
            mSizeChangedTimes++;
            if (mIgnoreOnVideoSizeChanged)
                return;

            if (mSizeChangedTimes == 1) {
                for (StateChangeListener l : mStateChangeListeners) {
                    l.onPlay(mp, width, height);
                }
            } else if (mSizeChangedTimes == 2) {
                for (StateChangeListener l : mStateChangeListeners) {
                    l.onPlay(mp, width, height);
                }
            }

            // Each non-ignored size change reapplies the display mode, except for
            // picture-in-picture playback.
            if (!mPlayArgs.pip) {
                changeDisplayMode();
            }
        }
    };

    public static class Parameters {

        public static class PlayArgs {
            public Uri uri;
            public Map<String, String> headers;
            public String rate;
            /**
             * Streams go through the local proxy address unless a caller clears this.
             */
            public boolean utp = true;
            public boolean pip;
        }

        public static class StopArgs {
            public boolean stopDownloadProxy;
        }
    }

    /**
     * onPlay arrives with three argument meanings: zeros after preparation, width and height from
     * size changes, and what and extra from info 1000.
     */
    public interface StateChangeListener {

        public void OnBufferingStart(MediaPlayer mp, int what, int extra);

        public void OnBufferingEnd(MediaPlayer mp, int what, int extra);

        public void onPlay(MediaPlayer mp, int what, int extra);

        public void OnStop(MediaPlayer mp, int errorMsg, int httpErrCode);

        public void onCompletion(MediaPlayer mp);

        public void onBufferingChange(MediaPlayer mp, int bufBytes);

        public void onRestart(MediaPlayer mp, int what, int extra);

        public void convertToBaiduPlayer();
    }

    static class MyHandler extends Handler {

        /**
         * A weak reference lets delayed messages outlive the view without holding it; once it is
         * collected, messages are dropped.
         */
        private WeakReference<VideoPlayer> mVideoPlayer;

        public MyHandler(VideoPlayer helper) {
            mVideoPlayer = new WeakReference<VideoPlayer>(helper);
        }

        public void handleMessage(Message msg) {
            VideoPlayer player = mVideoPlayer.get();
            if (player == null) {
                return;
            }

            switch (msg.what) {
                case VideoPlayer.WHAT_PLAYER_ERROR:
                    // Each of the first three handled errors posts an immediate restart; the
                    // fourth reports OnStop with the original what and extra and stops.
                    if (player.mRestartTimes < VideoPlayer.MAX_RESTART_TIMES) {
                        player.mRestartTimes++;
                        sendMessage(obtainMessage(VideoPlayer.WHAT_PLAYER_RESTART, msg.arg1, msg.arg2));
                    } else {
                        for (StateChangeListener l : player.mStateChangeListeners) {
                            l.OnStop(player.mMediaPlayer, msg.arg1, msg.arg2);
                        }
                        player.stop_l();
                    }
                    break;

                case VideoPlayer.WHAT_PLAYER_RESTART:
                    for (StateChangeListener l : player.mStateChangeListeners) {
                        l.onRestart(player.mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    // Listeners hear onRestart before play_l replaces the player, so the
                    // MediaPlayer they receive is the failed one.
                    player.play_l();
                    break;
            }
        }
    }

}
