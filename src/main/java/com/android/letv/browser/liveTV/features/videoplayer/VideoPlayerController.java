/*
 * Frames a VideoPlayer with a prompt view inflated from a layout and turns player events into
 * prompt changes: play and buffering start show a loading prompt, while onPlay, buffering end and
 * OnStop hide it. It registers itself as a listener when constructed and forwards other listeners
 * to the player. When a stream completes, it replays the last play arguments, so playback
 * continues until stop is called. setPIP must come before play, since play copies the flag into
 * the arguments.
 */
package com.android.letv.browser.liveTV.features.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.view.PromptView;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerController extends FrameLayout implements
		VideoPlayer.StateChangeListener {

    private static final String TAG = "VideoPlayerController";

    private boolean mPip = false;

    private VideoPlayer mVideoPlayer;
    private PromptView mPromptView;
    /**
     * The last arguments passed to play; onCompletion replays them and onBufferingChange reads
     * their uri, so both need play to have run first.
     */
    private VideoPlayer.Parameters.PlayArgs mPlayArgs;

    public VideoPlayerController(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerController(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setFocusable(false);
        setFocusableInTouchMode(false);
        LayoutInflater.from(context).inflate(R.layout.livetv_video_play_view,
                this);
        mPromptView = (PromptView) findViewById(R.id.prompt);
        mVideoPlayer = (VideoPlayer) findViewById(R.id.video);
        mVideoPlayer.addStateChangeListener(this);
    }

    @Override
    public void convertToBaiduPlayer() {
    }

    /**
     * Detaches only this controller; listeners added through addStateChangeListener stay
     * registered.
     */
    public void releaseView() {

        mVideoPlayer.removeStateChangeListener(this);
    }

    public void addStateChangeListener(
            com.android.letv.browser.liveTV.features.videoplayer.VideoPlayer.StateChangeListener l) {
        mVideoPlayer.addStateChangeListener(l);
    }

    public void removeStateChangeListener(
            com.android.letv.browser.liveTV.features.videoplayer.VideoPlayer.StateChangeListener l) {
        mVideoPlayer.removeStateChangeListener(l);
    }

    public void play(VideoPlayer.Parameters.PlayArgs playArgs) {

        mPlayArgs = playArgs;
        // Overwrites the caller's pip flag with this controller's setting.
        mPlayArgs.pip = mPip;
        Map<String, String> headergMap = new HashMap<String, String>();
        headergMap.put("stream-type", "HLS");
        mVideoPlayer.setVisibility(View.VISIBLE);
        mVideoPlayer.play(mPlayArgs);
        showPrompt(0, R.string.loading_video);
    }

    public void stop(VideoPlayer.Parameters.StopArgs stopArgs) {

        hidePrompt();
        mVideoPlayer.stop(stopArgs);
        mVideoPlayer.setVisibility(View.GONE);
    }

    public boolean isPlaying() {
        return mVideoPlayer.isPlaying();
    }

    public boolean isAlive() {
        return mVideoPlayer.isAlive();
    }

    public void changeDisplayMode() {
        mVideoPlayer.changeDisplayMode();
    }

    public void setPIP(boolean pip) {

        mPip = pip;
        if (mPip) {

            // These z-order flags put the video surface above the window for picture-in-picture.
            mVideoPlayer.setZOrderOnTop(true);
            mVideoPlayer.setZOrderMediaOverlay(true);
            mPromptView.setPIP(true);
        }
    }

    public void showPrompt(int type, int resId) {

        mPromptView.showPrompt(type, resId);
    }

    public void hidePrompt() {
        mPromptView.hidePrompt();
    }

    @Override
    public void onPlay(MediaPlayer mp, int what, int extra) {
        hidePrompt();
    }

    @Override
    public void onRestart(MediaPlayer mp, int what, int extra) {

        // VideoPlayer.play_l makes the view visible again right after this, within the same
        // restart message.
        mVideoPlayer.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Restarts the same stream from the stored arguments, with the loading prompt shown.
        showPrompt(2, R.string.loading_video);
        mVideoPlayer.setVisibility(View.VISIBLE);
        mVideoPlayer.play(mPlayArgs);
    }

    @Override
    public void OnStop(MediaPlayer mp, int what, int extra) {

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
    public void onBufferingChange(MediaPlayer mp, int percentage) {

        // The percentage is the extra value of the player's buffering-update info code.
        mPromptView.updateLoadingSpeed(percentage, mPlayArgs.uri.toString());
    }
}
