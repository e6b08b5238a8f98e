/*
 * Wraps a VideoPlayer and a PromptView, both inflated from one layout, and forwards play and stop
 * calls to the player. It registers itself as the player's state listener and shows or hides the
 * prompt as playback starts, buffers, completes or stops. play stores its arguments so that
 * onCompletion can replay the same stream and onBufferingChange can read its URI. setPIP should
 * come before play, because play copies the picture-in-picture flag into the arguments.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.view.PromptView.PromptType;
import com.android.letv.browser.liveTV.view.VideoPlayer.StateChangeListener;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerController extends FrameLayout implements StateChangeListener {

	private static final String TAG = "VideoPlayerController";

	private VideoPlayer mVideoPlayer;

	private PromptView mPromptView;

	private VideoPlayer.Parameters.PlayArgs mPlayArgs;

	/**
	 * Copied into each PlayArgs at play time, so a change made after play only affects the next
	 * call.
	 */
	private boolean mPip = false;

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
		// Inflation attaches the children to this view and must happen before the findViewById
		// lookups below.
		LayoutInflater.from(context).inflate(R.layout.video_play_view, this);
		mPromptView = (PromptView) findViewById(R.id.prompt);
		mVideoPlayer = (VideoPlayer) findViewById(R.id.video);
		// The controller stays registered until releaseView removes it.
		mVideoPlayer.addStateChangeListener(this);
	}

	public void releaseView() {
		mVideoPlayer.removeStateChangeListener(this);
	}

	public void addStateChangeListener(StateChangeListener l) {
		mVideoPlayer.addStateChangeListener(l);
	}

	public void removeStateChangeListener(StateChangeListener l) {
		mVideoPlayer.removeStateChangeListener(l);
	}

	public void play(VideoPlayer.Parameters.PlayArgs obj) {
		this.mPlayArgs = obj;
		// Writes into the caller's args object, which is also kept for replay on completion.
		mPlayArgs.pip = mPip;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("stream-type", "HLS");
		mVideoPlayer.setVisibility(View.VISIBLE);
		mVideoPlayer.play(obj);
		// Shown after the play request; onPlay or OnStop hides it again.
		showPrompt(PromptType.LOADING, R.string.loading_video);
	}

	public void stop(VideoPlayer.Parameters.StopArgs obj) {
		hidePrompt();
		mVideoPlayer.stop(obj);
		// The surface is hidden only after the player has been told to stop.
		mVideoPlayer.setVisibility(View.GONE);
	}

	public boolean isPlaying() {
		return mVideoPlayer.isPlaying();
	}

	public boolean isAlive() {
		return mVideoPlayer.isAlive();
	}

	@Override
	public void convertToBaiduPlayer() {

	}

	public void changeDisplayMode() {
		mVideoPlayer.changeDisplayMode();
	}

	/**
	 * Passing false only clears the flag; a Z order or prompt PIP mode set earlier is not reset
	 * here.
	 */
	public void setPIP(boolean mPip) {
		this.mPip = mPip;
		if (mPip) {
			//LePIP：设置Z order，图像可以显示于最顶层
			mVideoPlayer.setZOrderOnTop(true);
			mVideoPlayer.setZOrderMediaOverlay(true);
			mPromptView.setPIP(true);

		}
	}

	public void showPrompt(PromptType type, int resid) {
		mPromptView.showPrompt(type, resid);
	}

	public void hidePrompt() {
		mPromptView.hidePrompt();
	}

	@Override
	public void onPlay(MediaPlayer mp, int extra, int tpye) {
		hidePrompt();
	}

	@Override
	public void OnBufferingStart(MediaPlayer mp, int extra, int bufferPer) {
		showPrompt(PromptType.SPEED, R.string.loading_video);
	}

	@Override
	public void OnBufferingEnd(MediaPlayer mp, int extra, int bufValue) {
		hidePrompt();
	}

	@Override
	public void OnStop(MediaPlayer mp, int extra, int tpye) {
		hidePrompt();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Replays the stored args, so play must have run at least once before a completion
		// arrives, or mPlayArgs is null.
		showPrompt(PromptType.SPEED, R.string.loading_video);
		mVideoPlayer.setVisibility(View.VISIBLE);
		mVideoPlayer.play(mPlayArgs);
	}

	@Override
	public void onBufferingChange(MediaPlayer mp, int speed) {
		// Relies on mPlayArgs and its uri being set by an earlier play call.
		mPromptView.updateLoadingSpeed(speed, mPlayArgs.uri.toString());

	}

	@Override
	public void onRestart(MediaPlayer mp, int isStartBuffing, int from) {
		// Restart hides the video surface; the next play or completion makes it visible again.
		mVideoPlayer.setVisibility(View.GONE);
	}

}
