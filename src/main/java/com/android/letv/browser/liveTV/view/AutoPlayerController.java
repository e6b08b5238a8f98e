/*
 * Hosts two playback engines in one inflated layout, a VideoPlayer and a BaiduPlayer over a
 * BVideoView, and routes play, stop and status calls to whichever one currentPlayer selects. It
 * listens to both engines and turns their buffering, playing and stop events into showing or
 * hiding the loading prompt on PromptView. A background timer ticks once per second while the
 * prompt reports loading and, after enough ticks, switches playback to the Baidu engine on the UI
 * thread. Switching in either direction stops the active engine, records the choice in
 * BaiduPlayerConfigure and in shared preferences, then replays the last stored play arguments, so
 * play must have run first.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.baiduplayer.BaiduPlayer;
import com.android.letv.browser.liveTV.features.baiduplayer.BaiduPlayerConfigure;
import com.android.letv.browser.liveTV.features.videoplayer.VideoPlayer;
import com.baidu.cyberplayer.core.BVideoView;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * PlayerController类
 * 
 */
public class AutoPlayerController extends FrameLayout implements
        VideoPlayer.StateChangeListener, BaiduPlayer.BaiduPlayerListener, BaiduPlayer.IChangeDisplayMode {

    private static final String TAG = "AutoPlayerController";

    /**
     * Values for currentPlayer; with any other value, play starts neither engine, stop does
     * nothing to either, and isAlive reports true.
     */
    public static final int USE_VIDEO_PLAYER = 0;
    public static final int USE_BAIDU_PLAYER = 1;

    private VideoPlayer mVideoPlayer;
    private PromptView mPromptView;
    private boolean mPip = false;

    private BaiduPlayer mBaiduPlayer;
    private BVideoView baiduView;
    RelativeLayout baiduLayout;

    /**
     * Starts on the VideoPlayer whatever the saved preference says; only the two convert methods
     * change it.
     */
    public int currentPlayer = USE_VIDEO_PLAYER;
    /**
     * Last arguments passed to play, reused by the convert methods, by onCompletion and by
     * onBufferingChange; null until the first play call.
     */
    private VideoPlayer.Parameters.PlayArgs mPlayArgs;
    /**
     * Seconds counted by the fallback timer while loading; read and written on the executor
     * thread.
     */
    private int mCurrentTimmer = 0;

    /**
     * Single worker thread for the fallback timer; releaseView shuts it down.
     */
    ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);

    public AutoPlayerController(Context context) {
        super(context);
        init(context);
    }

    public AutoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoPlayerController(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        setFocusable(false);
        setFocusableInTouchMode(false);
        LayoutInflater.from(context).inflate(R.layout.livetv_ifacetv_play_view,
                this);

        mPromptView = (PromptView) findViewById(R.id.prompt);

        // Both engines are created up front so either can be switched to later without inflating
        // again.
        initVideoPlayer();
        initBaiduPlayer();

        // Falls back to the Baidu player once loading has lasted more than 15 seconds
        exec.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread once a second after a one-second delay; the count
                // grows only on ticks where the prompt is loading and is cleared only when it
                // passes 15, so the switch fires on the 16th loading tick, and loading seconds
                // from separate loads add up.
                if (mPromptView.isLoading()) {
                    mCurrentTimmer++;
                    if (mCurrentTimmer > 15) {
                        mCurrentTimmer = 0;
                        // Player and view calls must run on the UI thread, so the switch is posted
                        // to this view instead of running on the timer thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                convertToBaiduPlayer();
                            }
                        });
                    }
                }

            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private void initVideoPlayer() {
        mVideoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        mVideoPlayer.addStateChangeListener(this);
    }

    private void initBaiduPlayer() {
        baiduLayout = (RelativeLayout) findViewById(R.id.baidu_view_layout);
        baiduView = (BVideoView) findViewById(R.id.baidu_view);
        mBaiduPlayer = new BaiduPlayer(getContext(), baiduView);
        mBaiduPlayer.setIChangeDisplayMode(this);
        mBaiduPlayer.addBaiduPlayerListener(this);
    }

    /**
     * Stops the timer at once, then unregisters this controller from the engine that
     * BaiduPlayerConfigure currently names, which is read here rather than currentPlayer.
     */
    public void releaseView() {
        exec.shutdownNow();
        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            if (baiduView != null && mBaiduPlayer != null) {
                mBaiduPlayer.removeBaiduPlayerListener(this);
            }
        } else {
            mVideoPlayer.removeStateChangeListener(this);
        }
    }

    /**
     * Outside listeners are handed straight to the engine, so callers receive engine events
     * alongside this controller.
     */
    public void addStateChangeListener(VideoPlayer.StateChangeListener l) {
        mVideoPlayer.addStateChangeListener(l);
    }

    public void addBaiduPlayerListener(BaiduPlayer.BaiduPlayerListener listener) {
        mBaiduPlayer.addBaiduPlayerListener(listener);
    }

    public void removeStateChangeListener(VideoPlayer.StateChangeListener l) {
        mVideoPlayer.removeStateChangeListener(l);
    }

    public void removeBaiduPlayerListener(BaiduPlayer.BaiduPlayerListener listener) {
        mBaiduPlayer.removeBaiduPlayerListener(listener);
    }

    /**
     * Stores the arguments and forces their pip flag to mPip, which stays false, on the caller's
     * own object; shows the selected engine's view and hides the other, starts it, then shows the
     * type 0 loading prompt that the engine's later play or buffer-end events hide.
     */
    public void play(VideoPlayer.Parameters.PlayArgs playArgs) {

        mPlayArgs = playArgs;
        mPlayArgs.pip = mPip;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stream-type", "HLS");

        if (currentPlayer == USE_BAIDU_PLAYER) {
            baiduView.setVisibility(VISIBLE);
            mVideoPlayer.setVisibility(INVISIBLE);
            mBaiduPlayer.play(playArgs);
        } else if (currentPlayer == USE_VIDEO_PLAYER) {
            mVideoPlayer.setVisibility(VISIBLE);
            baiduView.setVisibility(INVISIBLE);
            mVideoPlayer.play(playArgs);
        }
        showPrompt(0, R.string.loading_video);

    }

    /**
     * Hides the prompt first; the Baidu branch leaves its view visible while the VideoPlayer
     * branch sets the player GONE, which the next play reverses.
     */
    public void stop(VideoPlayer.Parameters.StopArgs stopArgs) {
        hidePrompt();
        if (currentPlayer == USE_BAIDU_PLAYER) {
            if (mBaiduPlayer != null) {
                mBaiduPlayer.stop();
            }
        } else if (currentPlayer == USE_VIDEO_PLAYER) {
            if (mVideoPlayer != null) {
                mVideoPlayer.stop(stopArgs);
                mVideoPlayer.setVisibility(GONE);
            }
        }

    }

    public boolean isPlaying() {
        if (currentPlayer == USE_BAIDU_PLAYER) {
            return mBaiduPlayer.isPlaying();
        } else if (currentPlayer == USE_VIDEO_PLAYER) {
            return mVideoPlayer.isPlaying();
        }

        return false;
    }

    /**
     * The Baidu engine counts as alive whenever its instance exists.
     */
    public boolean isAlive() {
        if (currentPlayer == USE_BAIDU_PLAYER) {
            return mBaiduPlayer != null;
        } else if (currentPlayer == USE_VIDEO_PLAYER) {
            return mVideoPlayer.isAlive();
        }

        return true;
    }

    /**
     * Picks the engine by the global BaiduPlayerConfigure flag, not by currentPlayer; the convert
     * methods set both together.
     */
    public void changeDisplayMode() {
        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            mBaiduPlayer.changeDisplayMode();
        } else {
            mVideoPlayer.changeDisplayMode();
        }
    }

    public void showPrompt(int Type, int strId) {
        mPromptView.showPrompt(Type, strId);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the hide is queued on that thread and
     * runs after the current callback returns; calling this from a thread without a Looper throws.
     */
    public void hidePrompt() {
        final Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                mPromptView.hidePrompt();
            }
        });
    }

    @Override
    public void onPlay(MediaPlayer mp, int width, int height) {
        hidePrompt();
    }

    @Override
    public void OnBufferingStart(MediaPlayer mp, int what, int extra) {
        showPrompt(2, R.string.loading_video);
    }

    @Override
    public void OnBufferingEnd(MediaPlayer mp, int what, int extra) {
        hidePrompt();
    }

    @Override
    public void OnStop(MediaPlayer mp, int what, int extra) {
        hidePrompt();
    }

    /**
     * When the VideoPlayer finishes, the same stored arguments are played again with a type 2
     * prompt, so an ended stream restarts instead of staying stopped.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        showPrompt(2, R.string.loading_video);
        mVideoPlayer.setVisibility(VISIBLE);
        mVideoPlayer.play(mPlayArgs);
    }

    @Override
    public void onBufferingChange(MediaPlayer mp, int percent) {
        // Needs mPlayArgs with a non-null uri, so play must have been called before buffering
        // events arrive.
        mPromptView.updateLoadingSpeed(percent, mPlayArgs.uri.toString());
    }

    @Override
    public void onRestart(MediaPlayer mp, int what, int extra) {
        mVideoPlayer.setVisibility(GONE);
    }

    @Override
    public void onPrepared() {
        hidePrompt();
    }

    @Override
    public void onPlaying(int postion) {
        hidePrompt();
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onBufferStart() {
        showPrompt(2, R.string.loading_video);
    }

    @Override
    public void onBufferEnd() {
        hidePrompt();
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onBaiduPlay() {

    }

    /**
     * Detaches baiduView, rewrites the container's margins and re-adds it so the view is laid out
     * in the new bounds; the cast needs baiduLayout's parent to be a FrameLayout. For example,
     * margins 100, 50, 100, 50 on a container filling a 1920x1080 parent leave 1720x980.
     */
    @Override
    public void changeDisplay(int left, int top, int right, int bottom) {
        baiduLayout.removeAllViews();
        FrameLayout.LayoutParams rllp = (FrameLayout.LayoutParams) baiduLayout
                .getLayoutParams();
        rllp.leftMargin = left;
        rllp.rightMargin = right;
        rllp.topMargin = top;
        rllp.bottomMargin = bottom;
        baiduLayout.setLayoutParams(rllp);
        baiduLayout.addView(baiduView);
    }

    @Override
    public void convertToBaiduPlayer() {
        // Stops the VideoPlayer with stopDownloadProxy set and hides the prompt directly, since
        // this runs on the UI thread.
        if (mVideoPlayer != null) {
            VideoPlayer.Parameters.StopArgs stopArgs = new VideoPlayer.Parameters.StopArgs();
            stopArgs.stopDownloadProxy = true;
            mVideoPlayer.stop(stopArgs);
            mVideoPlayer.setVisibility(GONE);
            mPromptView.hidePrompt();
        }

        currentPlayer = USE_BAIDU_PLAYER;
        // Sets the global flag, then stores 1 under the preference key; commit writes it
        // synchronously before playback restarts with the stored arguments.
        BaiduPlayerConfigure.getInstance().setUseBaiduPlayer(true);
        SharedPreferences sf = getContext().getSharedPreferences(
                "baidu_player_sharepreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("baidu_default_setting", 1);
        editor.commit();
        play(mPlayArgs);
    }

    /**
     * Mirror of convertToBaiduPlayer: stops the Baidu engine, shows the VideoPlayer, clears the
     * flag, stores 0 and replays mPlayArgs.
     */
    public void convertToVideoPlayer() {

        if (mBaiduPlayer != null) {
            mBaiduPlayer.stop();
            mVideoPlayer.setVisibility(VISIBLE);
        }

        currentPlayer = USE_VIDEO_PLAYER;
        BaiduPlayerConfigure.getInstance().setUseBaiduPlayer(false);
        SharedPreferences sf = getContext().getSharedPreferences(
                "baidu_player_sharepreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("baidu_default_setting", 0);
        editor.commit();
        play(mPlayArgs);
    }

}
