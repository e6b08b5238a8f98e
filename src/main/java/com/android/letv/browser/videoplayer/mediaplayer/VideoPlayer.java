/*
 * Wraps one Android MediaPlayer and reports its life cycle to a single VideoPlayerListener.
 * start(path) works on a new thread: it resets or recreates the player, optionally builds request
 * headers from Base64-encoded JSON values, sets the data source and display, then calls
 * prepareAsync. onPrepared starts playback, records the duration and begins a Handler loop that
 * reports the position once a second. Completion, from onCompletion or from the position passing
 * the recorded duration, clears the prepared flag, stops the loop and notifies the listener.
 * setVideoPlayerListener and setDisplay must be called before start, because the callbacks call
 * mListener without a check and the thread reads mHolder.
 */
package com.android.letv.browser.videoplayer.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import com.android.letv.browser.liveTV.logpost.LogPostExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener {

	private static final int UPDATE_PROGRESS = 0;

	private boolean isReleased = false;
	private boolean mIsPrepared = false;
	private boolean isCompletion = false;

	/**
	 * JSON object text whose values are Base64-encoded header values; when it is null or empty,
	 * start uses the path alone.
	 */
	private String mHeaders;
	private Context mContext;
	private SurfaceHolder mHolder;
	private MediaPlayer mMedia;
	private VideoPlayerListener mListener;
	/**
	 * -1 until onPrepared reads the real duration in milliseconds.
	 */
	private int mDuration = -1;
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that created
	 * this object, and progress callbacks arrive there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_PROGRESS:
				// When the player is not playing, nothing is reposted and the loop ends; restart
				// and onSeekComplete post the message again.
				if (mMedia.isPlaying()) {
					if (!isCompletion) {
						mListener.onPlaying(mMedia.getCurrentPosition());
						sendEmptyMessageDelayed(0, 1000);
					}
					// Forces completion when the position goes past the duration recorded in
					// onPrepared. For example, with a duration of 60000, a position of 60200 calls
					// doCompletion without waiting for onCompletion.
					if (mMedia.getCurrentPosition() > mDuration){
						doCompletion();
					}
				}
				break;

			default:
				break;
			}
		}

	};

	public interface VideoPlayerListener {
		public void onPrepared();

		public void onPlaying(int time);

		public void onError();

		public void onBuffering(int percent);

		public void onBufferStart();

		public void onBufferEnd();

		public void onSeekComplete();

		void onCompletion();
	}

	public void setVideoPlayerListener(VideoPlayerListener listener) {
		mListener = listener;
	}

	public VideoPlayer(Context context, String headers) {
		mContext = context;
		mHeaders = headers;
		mMedia = new MediaPlayer();
		mMedia.setOnPreparedListener(this);
		mMedia.setOnErrorListener(this);
		mMedia.setOnBufferingUpdateListener(this);
		mMedia.setOnInfoListener(this);
		mMedia.setOnSeekCompleteListener(this);
		mMedia.setOnCompletionListener(this);
		mIsPrepared = false;
	}

	public void setDisplay(SurfaceHolder holder) {
		mHolder = holder;
	}

	public int getCurrentPosition() {
		return mMedia == null ? 0 : mMedia.getCurrentPosition();
	}

	public int getVideoWidth() {
		return mMedia.getVideoWidth();
	}

	public int getVideoHeight() {
		return mMedia.getVideoHeight();
	}

	public int getDuration() {
		return mMedia == null ? 0 : mMedia.getDuration();
	}

	public void release() {
		if (mMedia != null) {
			if (mIsPrepared && !mMedia.isPlaying()) {
				mMedia.stop();
			}
			// After this, mMedia is null: the getters that check for null return 0 or false, but
			// getVideoWidth, getVideoHeight and reset must not be called until start has created a
			// new player.
			isReleased = true;
			mMedia.reset();
			mMedia.release();
			mMedia = null;
		}
		// Removes any pending tick, so the handler does not run against a released player.
		mHandler.removeMessages(UPDATE_PROGRESS);
	}

	public void reset() {
		// Clears the flag so that isPlaying, stop and restart treat the player as unprepared until
		// the next onPrepared.
		mIsPrepared = false;
		mMedia.stop();
		mMedia.reset();
	}

	public boolean isReleased() {
		return isReleased;
	}

	public boolean isCreated() {
		return mMedia != null;
	}

	public void pause() {
		if (mMedia != null) {
			if (mMedia.isPlaying()) {
				mMedia.pause();
			}
		}
		LogPostExecutor.getInstance().pausePlayVideoHeart();
	}

	public boolean isPlaying() {
		return mMedia == null ? false : (mIsPrepared ? mMedia.isPlaying()
				: false);
	}

	public void stop() {
		if (mMedia != null && mIsPrepared) {
			mMedia.stop();
		}
	}

	public void restart() {
		if (mMedia != null && mIsPrepared) {
			if (!mMedia.isPlaying()) {
				mMedia.start();
				// Playback was paused, so the progress loop had stopped; this restarts it.
				mHandler.sendEmptyMessage(0);
			}
		}
		LogPostExecutor.getInstance().resumePlayVideoHeart();
	}

	public void seekTo(int msec) {
		if (mMedia != null) {
			mMedia.seekTo(msec);
		}
	}

	public void stopUpdateProgress() {
		mHandler.removeMessages(UPDATE_PROGRESS);
	}

	public void start(final String path) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (null != mMedia) {
						// Reuses the existing player after a reset; after release, a new one is
						// built and given the same six listeners as in the constructor.
						mMedia.reset();
					} else {
						mMedia = new MediaPlayer();
						mMedia.setOnPreparedListener(VideoPlayer.this);
						mMedia.setOnErrorListener(VideoPlayer.this);
						mMedia.setOnBufferingUpdateListener(VideoPlayer.this);
						mMedia.setOnInfoListener(VideoPlayer.this);
						mMedia.setOnSeekCompleteListener(VideoPlayer.this);
						mMedia.setOnCompletionListener(VideoPlayer.this);
					}
					
					if (null != mHeaders && !mHeaders.equals("")) {
						JSONObject json = new JSONObject(mHeaders);
						Iterator<String> it = json.keys();
						Map<String, String> headers = new HashMap<String, String>();
						while (it.hasNext()) {
							String key = it.next();
							if (json.has(key)) {
								try {
									// Each value is Base64-decoded with DEFAULT flags and turned
									// into a String using the platform default charset. A
									// JSONException on one key skips only that key, but a decode
									// failure falls through to the outer catch and reports
									// onError.
									String value = new String(Base64.decode(json.getString(key), Base64.DEFAULT));
									headers.put(key, value);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						Uri uri = Uri.parse(path);
						// Headers can only be passed through the Context and Uri overload, so the
						// path is parsed into a Uri in this branch only.
						mMedia.setDataSource(mContext, uri, headers);
					} else {
						mMedia.setDataSource(path);
					}
					
					mMedia.setDisplay(mHolder);
					// Returns at once; onPrepared or onError follows later. Any exception above
					// calls onError on this background thread.
					mMedia.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mListener.onError();
				} catch (SecurityException e) {
					e.printStackTrace();
					mListener.onError();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mListener.onError();
				} catch (IOException e) {
					e.printStackTrace();
					mListener.onError();
				} catch (Exception e) {
					e.printStackTrace();
					mListener.onError();
				}
			}
		}.start();
	}
	
	public boolean isPrepared() {
		return mIsPrepared;
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		// The listener is notified before playback starts and before mIsPrepared is set, so
		// isPlaying and isPrepared called from inside that callback still return false.
		mListener.onPrepared();
		Log.v("csl", "onPrepared");
		mDuration = mMedia.getDuration();
		mMedia.start();
		isCompletion = false;
		mIsPrepared = true;
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		mListener.onError();
		mIsPrepared = false;
		// Returning false makes MediaPlayer also call onCompletion, so an error is followed by
		// doCompletion and the listener's onCompletion.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
		mListener.onBuffering(arg1);
	}

	@Override
	public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
		switch (arg1) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			mListener.onBufferStart();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mListener.onBufferEnd();
			break;
		default:
			break;
		}
		// Returns true for every info code, including the ones that are ignored.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer arg0) {
		// Playback resumes after any completed seek, even if the player was paused before the
		// seek.
		arg0.start();
		mHandler.sendEmptyMessage(0);
		mListener.onSeekComplete();

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		doCompletion();
	}

	private void doCompletion(){
		// Setting isCompletion stops the loop from reposting, and clearing mIsPrepared makes
		// restart do nothing until start prepares the player again.
		isCompletion = true;
		mIsPrepared = false;
		stopUpdateProgress();
		mListener.onCompletion();
	}
}
