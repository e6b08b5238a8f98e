/*
 * Hosts a single playback engine, chosen once at construction from BaiduPlayerConfigure: either
 * the VideoPlayer or a BaiduPlayer over a BVideoView, both taken from the same inflated layout.
 * Play, stop and status calls read the same flag again each time to pick the engine, with null
 * checks so the engine that was never created is skipped. VideoPlayer events and Baidu buffer
 * events drive showing and hiding the loading prompt on PromptView, and this view is registered as
 * the Baidu engine's display-mode handler, whose changeDisplay repositions the Baidu view.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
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

/**
 * PlayerController类
 * 
 */
public class IFaceTVPlayerController extends FrameLayout implements
        VideoPlayer.StateChangeListener, BaiduPlayer.BaiduPlayerListener, BaiduPlayer.IChangeDisplayMode {

    private static final String TAG = "IFaceTVPlayerController";

    /**
     * Null when the Baidu engine is chosen at init.
     */
    private VideoPlayer mVideoPlayer;
    private PromptView mPromptView;
    private boolean mPip = false;

    /**
     * Null, with baiduView and baiduLayout, when the VideoPlayer is chosen at init.
     */
    private BaiduPlayer mBaiduPlayer;
    private BVideoView baiduView;
    RelativeLayout baiduLayout;

    /**
     * Last arguments given to play; onCompletion replays them and onBufferingChange reads their
     * uri, so both need a prior play call.
     */
    private VideoPlayer.Parameters.PlayArgs mPlayArgs;

    public IFaceTVPlayerController(Context context) {
        super(context);
        init(context);
    }

    public IFaceTVPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IFaceTVPlayerController(Context context, AttributeSet attrs,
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

        // Only one engine is set up; the other engine's fields stay null for the life of this
        // view, which is why most methods below check for null.
        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            initBaiduPlayer();
        } else {
            initVideoPlayer();
        }

    }

    private void initVideoPlayer() {
        mVideoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        mVideoPlayer.addStateChangeListener(this);
    }

    private void initBaiduPlayer() {
        baiduLayout = (RelativeLayout) findViewById(R.id.baidu_view_layout);
        baiduView = (BVideoView) findViewById(R.id.baidu_view);
        mBaiduPlayer = new BaiduPlayer(getContext(), baiduView);
        // Registers only as the display-mode handler; Baidu listener events reach this view only
        // if it is added through addBaiduPlayerListener.
        mBaiduPlayer.setIChangeDisplayMode(this);
    }

    /**
     * Unregisters from whichever engine the flag names; the null checks cover the engine that was
     * never created.
     */
    public void releaseView() {
        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            if (baiduView != null && mBaiduPlayer != null) {
                mBaiduPlayer.removeBaiduPlayerListener(this);
            }
        } else {
            if (mVideoPlayer != null) {
                mVideoPlayer.removeStateChangeListener(this);
            }
        }
    }

    /**
     * These pass-throughs need the matching engine to have been created at init.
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
     * Forces the pip flag on the caller's own object to mPip, which stays false, shows and starts
     * the configured engine, then shows the type 0 loading prompt that later play or buffer-end
     * events hide.
     */
    public void play(VideoPlayer.Parameters.PlayArgs playArgs) {

        mPlayArgs = playArgs;
        mPlayArgs.pip = mPip;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stream-type", "HLS");

        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            baiduView.setVisibility(VISIBLE);
            mBaiduPlayer.play(playArgs);
        } else {
            if (mVideoPlayer != null) {
                mVideoPlayer.setVisibility(VISIBLE);
                mVideoPlayer.play(playArgs);
            }

        }
        showPrompt(0, R.string.loading_video);

    }

    /**
     * Hides the prompt first; only the VideoPlayer branch also sets its view GONE, which the next
     * play reverses.
     */
    public void stop(VideoPlayer.Parameters.StopArgs stopArgs) {
        hidePrompt();
        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            if (mBaiduPlayer != null) {
                mBaiduPlayer.stop();
            }
        } else {
            if (mVideoPlayer != null) {
                mVideoPlayer.stop(stopArgs);
                mVideoPlayer.setVisibility(GONE);
            }
        }

    }

    public boolean isPlaying() {
        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            if (mBaiduPlayer != null) {
                return mBaiduPlayer.isPlaying();
            }
        } else {
            if (mVideoPlayer != null) {
                return mVideoPlayer.isPlaying();
            }
        }

        return false;
    }

    /**
     * The Baidu engine counts as alive whenever its instance exists; returns false when the
     * configured engine was never created.
     */
    public boolean isAlive() {
        if (BaiduPlayerConfigure.getInstance().useBaiduPlayer()) {
            if (mBaiduPlayer != null)
                return true;
        } else {
            if (mVideoPlayer != null) {
                return mVideoPlayer.isAlive();
            }
        }

        return false;
    }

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
     * new Handler() binds to the calling thread's Looper, so the hide runs on that thread after
     * the current callback returns; a thread without a Looper throws here.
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
     * When the VideoPlayer finishes, the stored arguments are played again with a type 2 prompt,
     * so an ended stream restarts.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        showPrompt(2, R.string.loading_video);
        mVideoPlayer.setVisibility(VISIBLE);
        mVideoPlayer.play(mPlayArgs);
    }

    @Override
    public void onBufferingChange(MediaPlayer mp, int percent) {
        mPromptView.updateLoadingSpeed(percent, mPlayArgs.uri.toString());
    }

    @Override
    public void onRestart(MediaPlayer mp, int what, int extra) {
        mVideoPlayer.setVisibility(GONE);
    }

    @Override
    public void onPrepared() {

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
     * Detaches baiduView, rewrites the container's margins and re-adds it so it is laid out in the
     * new bounds; the cast needs baiduLayout's parent to be a FrameLayout, and margins 100, 50,
     * 100, 50 on a container filling 1920x1080 leave 1720x980.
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

    }

}
