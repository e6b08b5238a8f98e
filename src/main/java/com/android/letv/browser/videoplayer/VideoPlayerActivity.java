/*
 * Plays a video delivered as an array of segment URLs, optionally preceded by an ad, on a
 * SurfaceView with a remote-key driven overlay. getIntentData fills the state from intent extras.
 * Each surface creation posts SURFACE_CREATE, whose handler calls startPlay, and every
 * onCompletion calls startPlay again until the list runs out; then history is saved and the
 * activity finishes. mCurrentPart is bumped after each start, so it points one past the playing
 * segment, and mCurrentPos sums earlier segments so shown times cover the whole video. A format
 * change fetches new segments with FLVCDTask and relaunches this activity at the current part and
 * offset.
 */
package com.android.letv.browser.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.MarqueeText;
import com.android.letv.browser.R;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.liveTV.logpost.LogPostExecutor;
import com.android.letv.browser.liveTV.widget.CustomToast;
import com.android.letv.browser.playhistory.data.PlayHistoryDBTools;
import com.android.letv.browser.playhistory.data.PlayHistoryItem;
import com.android.letv.browser.suggestHomePage.CustomHomePageAbilitys;
import com.android.letv.browser.videoplayer.ability.FLVCDTask;
import com.android.letv.browser.videoplayer.ability.Response;
import com.android.letv.browser.videoplayer.mediaplayer.VideoPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class VideoPlayerActivity extends Activity implements
		VideoPlayer.VideoPlayerListener, FormatListView.OnFormatSelectedListener, FLVCDTask.RequestCallBack {
	/**
	 * Message codes for mHandler; every timer, fade, countdown and playback restart in this
	 * activity runs through these on the main thread.
	 */
	private static final int FADE_OUT = 0;
	private static final int UPDATE_CLOCK = 1;
	private static final int FADE_CLOCK = 2;
	private static final int ERROR = 3;
	private static final int SHOW_LOADING = 4;
	private static final int GET_SPEED = 5;
	private static final int SURFACE_CREATE = 6;
	private static final int HIDE_FORMATLIST = 7;
	private static final int SHOW_TOAST = 8;
	private static final int START_COUNTDOWN = 9;
	public static final long kb = (long) 1 << 10;
	public static final long mb = (long) 1 << 20;
	public static final long gb = (long) 1 << 30;
	/**
	 * Bit counts of a kilobyte, megabyte and gigabyte (1 << 13 is 1024 * 8); getSpeedString
	 * compares a bits-per-second value against these, while the lowercase constants above are
	 * plain byte units.
	 */
	public static final long kB = (long) 1 << 13;
	public static final long mB = (long) 1 << 23;
	public static final long gB = (long) 1 << 33;
	/**
	 * Segment duration in ms (about 16.7 minutes) above which a seek key moves the thumb by fixed
	 * per-mille steps instead of by about ten seconds.
	 */
	private static final long MIN_LIMIT = 1000000;
	private VideoPlayer mPlayer;
	private SurfaceView mSurface;
	private RelativeLayout mTopInfo;
	private TextView mDuration;
	private TextView mSystemClock;
	private TextView mAdCountDown;
	private RelativeLayout mController;
	private LetvControllerSeekBar mProgress;
	private LinearLayout mCenterLoading;
	private TextView mNetSpeedView;
	private ImageView mFlag;
	private MarqueeText mFileName;
	private ProgressBar mLoading;
	private FormatListView mFormatView;
	private Animation mAnimBottomIn;
	private Animation mAnimBottomOut;
	private Animation mAnimAlphaIn;
	private Animation mAnimAlphaOut;
	private Animation mAnimTopIn;
	private Animation mAnimTopOut;
	/**
	 * Whole-video playback time in ms (mCurrentPos plus the offset inside the current segment);
	 * this is the position stored in play history.
	 */
	private int mCurrentTime;
	private int mCurrentPos; // 之前各分段的总时长
	private int mVideoDuration; // 视频长度
	/**
	 * Total interface byte count at the previous GET_SPEED sample; zero means no sample has been
	 * taken yet.
	 */
	private long mPreSize;
	/**
	 * Time of the last Back press that only showed the exit toast; a second press within 2000 ms
	 * exits.
	 */
	private long mExitTime;
	private boolean isPaused = false;
	private boolean isShowFlag = false;
	private boolean isControllerShown = false;
	/**
	 * Set by a seek key's ACTION_DOWN step so that only a matching ACTION_UP triggers afterSeek.
	 */
	private boolean mKeyFlag = false;
	/**
	 * One past the index of the segment now playing, because startPlay increments it after each
	 * start; -1 until the first start, and 0 while the ad plays.
	 */
	private int mCurrentPart = -1;
	/**
	 * Offset in ms inside the playing segment; on a fresh start onPrepared seeks here to resume.
	 */
	private int mCurrentPartTime;
	private String mVideoName;
	private String[] mVideoList;
	private String[] mFormatList;
	private String[] mFormatCodeList;
	private String mCurrentFormat;
	private String mUA;
	private String mThumbUrl;
	private String mUrl;
	private Bitmap mScreenShot;
	private PlayHistoryDBTools mDBTools;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private CustomToast mToast;
	private FLVCDTask mTask;
	int num = 1;
	/**
	 * True until the first onPrepared after a new intent or a surface rebuild, so the resume seek
	 * in onPrepared happens once.
	 */
	private boolean isFirtStart = true;
	/**
	 * Set on segment completion so the next startPlay adds the finished segment's length to
	 * mCurrentPos.
	 */
	private boolean isPlayNext = false;
	/**
	 * When true, onPause treats leaving as backgrounding; cleared before a deliberate exit or a
	 * format relaunch, and set again in onStart.
	 */
	private boolean isHomekey = true;
	private String mHeaders;
	private AudioManager mAudioManager;
	/**
	 * isAD is true while the ad plays (controller disabled, taps and keys other than Back
	 * ignored); isExit stops the ad countdown once exiting.
	 */
	private boolean isAD = true, isExit = false;
	private String mADUrl;
	private String mADClickThrough;
	private int mADDuration;
	private int mDeviceHeight;
	private int mDeviceWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);
		// Must run before initMediaPlayer below, which hands the header string read from the
		// intent to the player.
		getIntentData(getIntent());
		mToast = new CustomToast(this);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mDeviceHeight = getWindowManager().getDefaultDisplay().getHeight();
		mDeviceWidth = getWindowManager().getDefaultDisplay().getWidth();
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mSurface = (SurfaceView) findViewById(R.id.mSurfaceView);
		// Playback does not start here: the SurfaceCallBack posts SURFACE_CREATE once the surface
		// exists, and that message calls startPlay.
		mSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurface.getHolder().setKeepScreenOn(true);
		mSurface.getHolder().addCallback(new SurfaceCallBack());
		initMediaPlayer();
		mTopInfo = (RelativeLayout) findViewById(R.id.mTopInfo);
		mController = (RelativeLayout) findViewById(R.id.mController);
		mProgress = (LetvControllerSeekBar) findViewById(R.id.progress);
		mCenterLoading = (LinearLayout) findViewById(R.id.center_loading);
		mNetSpeedView = (TextView) findViewById(R.id.net_speed);
		mFlag = (ImageView) findViewById(R.id.flag);
		mLoading = (ProgressBar) findViewById(R.id.loadingProgress);
		mFileName = (MarqueeText) findViewById(R.id.filename_tv);
		mSystemClock = (TextView) findViewById(R.id.system_clock_tv);
		mAdCountDown = (TextView) findViewById(R.id.ad_countdown);
		mDuration = (TextView) findViewById(R.id.duration_tv);
		mFormatView = (FormatListView) findViewById(R.id.mFormatView);
		mFormatView.setOnFormatSelectedListener(this);
		// The seek thumb is a bitmap with the time drawn on it; it starts at zero and is redrawn
		// on each progress update.
		mProgress.setThumb(writeOnDrawable("00:00:00"));
		mDBTools = new PlayHistoryDBTools(this);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mPlayer != null) {
					// SeekBar progress is per mille of the current segment, so 500 on a 600000 ms
					// segment seeks to 300000 ms.
					int position = (int) (seekBar.getProgress() / 1000.0 * mPlayer
							.getDuration());
					mPlayer.seekTo(position);
				}
				mHandler.sendEmptyMessageDelayed(FADE_OUT, 1000);
				isPaused = false;
				hideFlag();
				showLoading();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the player's progress updates and the pending fade so neither moves the
				// thumb or hides the controller while the user drags.
				mPlayer.stopUpdateProgress();
				mHandler.removeMessages(FADE_OUT);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// The label shows whole-video time, so the offset of earlier segments is added
					// to the in-segment position.
					mProgress
							.setThumb(writeOnDrawable(stringForTime((int) (progress / 1000.0 * mPlayer
									.getDuration()) + mCurrentPos)));
				}
			}
		});

		mSurface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while the ad plays.
				if (isAD) {
					return;
				}
				if (mPlayer.isCreated() && mPlayer.isPrepared()) {
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
						isPaused = true;
						showPause();
						mHandler.removeMessages(FADE_OUT);
						showController(false);
					} else {
						mPlayer.restart();
						isPaused = false;
						hideFlag();
						mHandler.sendEmptyMessageDelayed(FADE_OUT, 3000);
					}
				}
			}
		});
		initAnim();
		// Both messages reschedule themselves (every 30 s and every 500 ms) and are removed in
		// onDestroy.
		mHandler.sendEmptyMessage(UPDATE_CLOCK);
		mHandler.sendEmptyMessage(GET_SPEED);
	}

	/**
	 * Creates the player with this activity as its listener and the surface holder as display;
	 * used on creation and whenever the player was dropped.
	 */
	private void initMediaPlayer() {
		mPlayer = new VideoPlayer(this, mHeaders);
		mPlayer.setVideoPlayerListener(this);
		mPlayer.setDisplay(mSurface.getHolder());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A relaunch with new extras (see onSuccess) reuses this instance: the old player is
		// stopped and startPlay resumes at the part the intent names, with onPrepared seeking to
		// its saved offset.
		getIntentData(intent);
		if (mPlayer != null) {
			mPlayer.stop();
		} else {
			initMediaPlayer();
		}
		startPlay(mCurrentPart);
		initPlayUi();
	}

	/**
	 * Used while the ad plays: isAD blocks taps, keys other than Back, progress updates and error
	 * handling.
	 */
	private void disableController() {
		isAD = true;
		mProgress.setEnabled(false);
	}

	private void enableController() {
		isAD = false;
		mProgress.setEnabled(true);
	}

	/**
	 * Hides the overlay and starts the once-a-second START_COUNTDOWN loop that updates the
	 * remaining-seconds label.
	 */
	private void showAdCountDown() {
		mAdCountDown.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(START_COUNTDOWN);
		mController.setVisibility(View.GONE);
		mTopInfo.setVisibility(View.GONE);
		mFlag.setVisibility(View.GONE);
	}

	private void dismissCountDown() {
		// Acts only when the label is visible, so the call from onPrepared for each later segment
		// does nothing.
		if (mAdCountDown.isShown()) {
			mAdCountDown.setVisibility(View.GONE);
			mHandler.removeMessages(START_COUNTDOWN);
		}
	}

	private void getIntentData(Intent intent) {
		if (intent != null) {
			mVideoName = intent.getStringExtra("file_name");
			mVideoDuration = intent.getIntExtra("duration", 0);
			mVideoList = intent
					.getStringArrayExtra("videoList");
			mADUrl = intent.getStringExtra("ad_url");
			mADClickThrough = intent
					.getStringExtra("clickthrough");
			mUA = intent.getStringExtra("ua");
			mThumbUrl = intent.getStringExtra("video_capture");
			mUrl = intent.getStringExtra("url");
			mHeaders = intent.getStringExtra("headers");
			// The thumbnail is fetched off the main thread; mScreenShot keeps its previous value
			// until the fetch finishes, and savePlayHistory stores whatever it holds at that
			// moment.
			new Thread(new Runnable() {

				@Override
				public void run() {
					mScreenShot = CustomHomePageAbilitys.getBitmap(mThumbUrl);
				}
			}).start();
			mCurrentPart = intent.getIntExtra("part",
					-1);
			mCurrentPartTime = intent.getIntExtra(
					"current_part_time", 0);
			mFormatList = intent.getStringArrayExtra("formatList");
			mFormatCodeList = intent
					.getStringArrayExtra("formatCodeList");
			mCurrentFormat = intent
					.getStringExtra("currentFormat");
			Log.v("VideoPlayerActivity", "mCurrentFormat " + mCurrentFormat);
			// A single-segment video has nothing before it, so the previous-segments offset is
			// forced to 0.
			if (mVideoList != null && mVideoList.length == 1) {
				mCurrentPos = 0;
			} else {
				mCurrentPos = intent.getIntExtra(
						"prev_total_time", 0);
			}
			// Without a segment list there is nothing to play; exit finishes the activity after a
			// one second delay.
			if (mVideoList == null) {
				exit();
			}
			// Re-arms the resume seek in onPrepared for the part and offset just read.
			isFirtStart = true;
		}
	}

	private void initFormatList() {
		if (mFormatList != null) {
			mFormatView.setData(mFormatList, mFormatCodeList, mCurrentFormat);
			showFormatList();
		}
	}

	private void initAnim() {
		mAnimBottomOut = AnimationUtils.loadAnimation(this,
				R.anim.bottom_slip_out);
		mAnimBottomIn = AnimationUtils.loadAnimation(this,
				R.anim.bottom_slip_in);
		mAnimTopIn = AnimationUtils.loadAnimation(this, R.anim.top_slip_in);
		mAnimTopOut = AnimationUtils.loadAnimation(this, R.anim.top_slip_out);
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		mAnimAlphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
	}

	/**
	 * Shows the clock for the half-hour chime from UPDATE_CLOCK; once it has faded in, FADE_CLOCK
	 * is scheduled 3 s later. Skipped during the ad.
	 */
	private void alarm() {
		if (isAD) {
			return;
		}
		mSystemClock.setVisibility(View.VISIBLE);
		mSystemClock.startAnimation(mAnimAlphaIn);
		mAnimAlphaIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessageDelayed(FADE_CLOCK, 3000);
			}
		});
	}

	private void hideClock() {
		mSystemClock.clearAnimation();
		mSystemClock.startAnimation(mAnimAlphaOut);
		mAnimAlphaOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Keeps the clock if the controller, which also shows it, was opened during the
				// fade.
				if (!isControllerShown) {
					mSystemClock.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// isHomekey is false when the activity leaves on purpose (Back exit or format relaunch),
		// so only other departures reach this block.
		if (isHomekey) {
			// With no usable player there is nothing to resume, so the stop is reported and the
			// activity finishes instead of pausing.
			if (mPlayer == null || mPlayer.isReleased() || !mPlayer.isCreated()) {
				LogPostExecutor.getInstance()
						.stopPlayVideoHeart(mVideoName, mUrl);
				finish();
			} else {
				// Pauses in place and leaves the controller visible, so the user returns to a
				// paused frame.
				if (mPlayer.isPrepared() && mPlayer.isPlaying()) {
					mPlayer.pause();
					isPaused = true;
					showPause();
					mHandler.removeMessages(FADE_OUT);
					showController(false);
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		isHomekey = true;
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the player and stops the two self-rescheduling loops so the handler stops
		// updating views after destruction.
		super.onDestroy();
		if (mPlayer != null) {
			if (!mPlayer.isReleased()) {
				mPlayer.release();
			}
			mPlayer = null;
		}
		mHandler.removeMessages(UPDATE_CLOCK);
		mHandler.removeMessages(GET_SPEED);
	}

	/**
	 * Formats milliseconds as HH:MM:SS, e.g. 3725000 ms is 3725 s and gives 01:02:05; hours are
	 * not wrapped at 24.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to the shared builder, so it is emptied first; callers must stay
		// on the main thread.
		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}

	/**
	 * Slides the controller and top bar out; fill-after keeps them at the end position, and they
	 * are set GONE only if nothing reopened them or paused playback meanwhile.
	 */
	private void hideController() {
		isControllerShown = false;
		mAnimBottomOut.setFillAfter(true);
		mController.clearAnimation();
		mController.startAnimation(mAnimBottomOut);
		mTopInfo.clearAnimation();
		mTopInfo.startAnimation(mAnimTopOut);
		mSystemClock.startAnimation(mAnimTopOut);
		mAnimTopOut.setFillAfter(true);
		mAnimBottomOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isControllerShown && !isPaused) {
					mController.setVisibility(View.GONE);
					mTopInfo.setVisibility(View.GONE);
					mSystemClock.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Does nothing if already shown. While the controller is shown, onPlaying queues FADE_OUT on
	 * each tick, and FADE_OUT hides it unless playback is paused.
	 */
	private void showController(final boolean hasToFade) {
		if (!isControllerShown) {
			mHandler.removeMessages(FADE_OUT);
			isControllerShown = true;
			mController.setVisibility(View.VISIBLE);
			mTopInfo.setVisibility(View.VISIBLE);
			mSystemClock.setVisibility(View.VISIBLE);
			mAnimBottomIn.setFillAfter(true);
			mController.clearAnimation();
			mController.startAnimation(mAnimBottomIn);
			mTopInfo.clearAnimation();
			mTopInfo.startAnimation(mAnimTopIn);
			mSystemClock.startAnimation(mAnimTopIn);
			mAnimTopIn.setFillAfter(true);
			mAnimBottomIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isControllerShown && hasToFade) {
						mHandler.sendEmptyMessageDelayed(FADE_OUT, 3000);
					}
				}
			});
		}
	}

	/**
	 * Setting isShowFlag first lets a pending hideFlag fade-out see that the flag is wanted, and
	 * dropping SHOW_LOADING keeps the spinner from covering it.
	 */
	private void showPause() {
		isShowFlag = true;
		mHandler.removeMessages(SHOW_LOADING);
		mFlag.setBackgroundResource(R.drawable.ic_tip_pause);
		showFlag();
	}

	private void showFF() {
		isShowFlag = true;
		mHandler.removeMessages(SHOW_LOADING);
		mFlag.setBackgroundResource(R.drawable.ic_play_speed);
		showFlag();
	}

	private void showFR() {
		isShowFlag = true;
		mHandler.removeMessages(SHOW_LOADING);
		mFlag.setBackgroundResource(R.drawable.ic_play_retreat);
		showFlag();
	}

	/**
	 * The flag and the loading spinner share the centre of the screen; the flag wins.
	 */
	private void showFlag() {
		if (mLoading.isShown()) {
			dismissLoading();
		}
		if (!mFlag.isShown()) {
			mFlag.setVisibility(View.VISIBLE);
			mFlag.startAnimation(mAnimAlphaIn);
		}
	}

	private void hideFlag() {
		isShowFlag = false;
		mFlag.startAnimation(mAnimAlphaOut);
		mAnimAlphaOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isShowFlag) {
					mFlag.setVisibility(View.GONE);
				}
			}
		});
	}

	private long mLastTime;

	/**
	 * Moves the thumb forward without seeking; afterSeek seeks on key release. On segments longer
	 * than MIN_LIMIT a press moves 10 per mille (36 s on a 3600000 ms segment), or 20 when the
	 * previous press was under 200 ms ago and the thumb already sits 30 minutes or more from the
	 * segment start. Shorter segments move about ten seconds: a 600000 ms segment gives 10000 /
	 * 600000 * 1000 = 16 per mille.
	 */
	private void setFF() {
		isSeeking = true;
		mPlayer.stopUpdateProgress();
		mHandler.removeMessages(FADE_OUT);
		showFF();
		int duration = mPlayer.getDuration();
		int step;
		if (duration > MIN_LIMIT) {
			int lastPos = 0;
			long curTime = System.currentTimeMillis();
			if (mLastTime == 0) {
				lastPos = mProgress.getProgress();
			}
			if (curTime - mLastTime < 200) {
				if ((mProgress.getProgress() - lastPos) / 1000f * duration >= 60 * 30 * 1000) {
					step = 20;
				} else {
					step = 10;
				}
			} else {
				step = 10;
			}
			mLastTime = curTime;
		} else {
			step = (int) (10 * 1000.0f / mPlayer.getDuration() * 1000);
		}
		int progress = mProgress.getProgress();
		// Clamps at 1000, the end of the segment.
		if (progress + step < 1000) {
			progress += step;
		} else {
			progress = 1000;
		}
		mProgress.setProgress(progress);
		int position = (int) (progress / 1000.0 * mPlayer.getDuration());
		// The thumb label adds earlier segments so it shows whole-video time.
		mProgress.setThumb(writeOnDrawable(stringForTime(mCurrentPos + position)));
	}

	/**
	 * Mirror of setFF with negative steps; the same 200 ms timing and 30-minute rule choose
	 * between -10 and -20 per mille, and short segments step back about ten seconds.
	 */
	private void setFR() {
		isSeeking = true;
		mPlayer.stopUpdateProgress();
		mHandler.removeMessages(FADE_OUT);
		showFR();
		int duration = mPlayer.getDuration();
		int step;
		if (duration > MIN_LIMIT) {
			int lastPos = 0;
			long curTime = System.currentTimeMillis();
			if (mLastTime == 0) {
				lastPos = mProgress.getProgress();
			}
			if (curTime - mLastTime < 200) {
				if ((mProgress.getProgress() - lastPos) / 1000f * duration >= 60 * 30 * 1000) {
					step = -20;
				} else {
					step = -10;
				}
			} else {
				step = -10;
			}
			mLastTime = curTime;
		} else {
			step = -(int) (10 * 1000.0f / mPlayer.getDuration() * 1000);
		}
		int progress = mProgress.getProgress();
		// Clamps the thumb at 0, the start of the segment.
		if (progress + step > 0) {
			progress += step;
		} else {
			progress = 0;
		}
		mProgress.setProgress(progress);
		int position = (int) (progress / 1000.0 * mPlayer.getDuration());
		mProgress.setThumb(writeOnDrawable(stringForTime(mCurrentPos + position)));
	}

	/**
	 * Commits the thumb position set by setFF or setFR: resets the press timer so the next press
	 * starts with the small step, seeks within the segment, and shows the spinner until onPlaying
	 * dismisses it.
	 */
	private void afterSeek() {
		mLastTime = 0;
		int duration = mPlayer.getDuration();
		int progress = mProgress.getProgress();
		int pos = (int) ((progress / 1000.0) * duration);
		mPlayer.seekTo(pos);
		mHandler.sendEmptyMessageDelayed(FADE_OUT, 1000);
		hideFlag();
		showLoading();
	}

	private String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		Date date = new Date(System.currentTimeMillis());
		String hms = sdf.format(date);
		return hms;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first Back, or one more than two seconds after the last, only warns; a second
			// within 2000 ms saves history and finishes.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				mToast.setOwnText(R.string.exit_player);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
				mExitTime = System.currentTimeMillis();
			} else {
				isExit = true;
				savePlayHistory();
				mToast.setOwnText(R.string.is_exiting);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
				// Cleared so the onPause that follows finish neither pauses nor finishes again.
				isHomekey = false;
				LogPostExecutor.getInstance()
						.stopPlayVideoHeart(mVideoName, mUrl);
				finish();
				mToast.cancel();
			}
			break;
		default:
			value = super.onKeyDown(keyCode, event);
			break;
		}
		return value;

	}

	private void savePlayHistory() {
		// Nothing is saved before the first start. The stored part is mCurrentPart - 1, the index
		// of the playing segment, matching the "part" extra that getIntentData reads back.
		if (mCurrentPart != -1) {
			PlayHistoryItem item = new PlayHistoryItem();
			item.setUrl(mUrl);
			item.setTitle(mVideoName);
			if (mCurrentTime < 0) {
				mCurrentTime = 0;
			}
			item.setCurrentTime(mCurrentTime);
			// Total time is taken from the duration label, so it is stored as the formatted
			// HH:MM:SS string.
			item.setTotalTime(mDuration.getText().toString());
			item.setSaveTime(System.currentTimeMillis());
			item.setScreenShot(mScreenShot);
			item.setPrevTotalTime(mCurrentPos);
			item.setCurrentFormat(mCurrentFormat);
			item.setCurrentPartTime(mCurrentPartTime);
			item.setCurrentPart(mCurrentPart - 1);
			mDBTools.insertPlayHistoryDataBase(item);
		}
	}

	private void setStreamVolume(int volume) {
		// Only the sign matters: each call raises or lowers the music stream one step and shows
		// the system volume UI.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				volume > 0 ? AudioManager.ADJUST_RAISE
						: AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}

	private void hideFormatList() {
		mFormatView.setVisibility(View.INVISIBLE);
		mHandler.removeMessages(HIDE_FORMATLIST);
	}

	/**
	 * Restarts the 5 s auto-hide timer each time the list is shown.
	 */
	private void showFormatList() {
		if (mHandler.hasMessages(HIDE_FORMATLIST)) {
			mHandler.removeMessages(HIDE_FORMATLIST);
		}
		mHandler.sendEmptyMessageDelayed(HIDE_FORMATLIST, 5000);
		mFormatView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean value = true;
		int keyCode = event.getKeyCode();
		// During the ad every key except Back is swallowed.
		if (isAD && keyCode != KeyEvent.KEYCODE_BACK) {
			return value;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mFormatView.isShown()) {
				hideFormatList();
			} else {
				showFormatList();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && mFormatView.isShown()) {
			hideFormatList();
		} else if (mFormatView.isShown() && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT 
				&& keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			// While the format list is visible every key except the seek keys goes to it; seek
			// keys fall through, hide the list and seek.
			mFormatView.formartListDispatchKeyEvent(event);
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if (mFormatView.isShown()) {
					hideFormatList();
				}
				// The first seek press only reveals the controller; once it is shown and the
				// player is prepared, each ACTION_DOWN steps the thumb and the release performs
				// one seek.
				if (isControllerShown && mPlayer.isPrepared()) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						mKeyFlag = true;
						setFR();
					} else {
						if (mKeyFlag) {
							afterSeek();
							mKeyFlag = false;
						}
					}
				} else {
					showController(true);
				}
				value = super.dispatchKeyEvent(event);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if (mFormatView.isShown()) {
					hideFormatList();
				}
				if (isControllerShown && mPlayer.isPrepared()) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						mKeyFlag = true;
						setFF();
					} else {
						if (mKeyFlag) {
							afterSeek();
							mKeyFlag = false;
						}
					}
				} else {
					showController(true);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Ignored while isSeeking, which stays set from the first seek step until the
				// player reports onSeekComplete.
				if (!isSeeking
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mPlayer.isCreated()) {
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
							isPaused = true;
							showPause();
							mHandler.removeMessages(FADE_OUT);
							showController(false);
						} else {
							mPlayer.restart();
							isPaused = false;
							hideFlag();
							mHandler.sendEmptyMessageDelayed(FADE_OUT, 3000);
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					setStreamVolume(1);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					setStreamVolume(-1);
				}
				break;
			default:
				value = super.dispatchKeyEvent(event);
				break;
			}
		}
		return value;
	}

	/**
	 * Decodes the time-box image, copies it into a mutable ARGB_8888 bitmap so a Canvas can draw
	 * on it, and writes the text at the dimension-resource offsets; a new bitmap is built on every
	 * call, including every progress tick.
	 */
	private Drawable writeOnDrawable(String text) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.playbar_time_box);
		Bitmap bmpScaled = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		float textSize = getResources().getDimension(
				R.dimen.thumb_position_font_size);
		int fontX = (int) getResources().getDimension(
				R.dimen.thumb_position_font_x);
		int fontY = (int) getResources().getDimension(
				R.dimen.thumb_position_font_y);
		paint.setTextSize(textSize);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(bmpScaled);
		canvas.drawText(text, fontX, fontY, paint);
		Drawable newThumb = new BitmapDrawable(getResources(), bmpScaled);
		return newThumb;
	}

	/**
	 * Normal playback shows the format list and controller; during the ad the overlay and flag are
	 * hidden.
	 */
	private void initPlayUi() {
		showLoading();
		mFileName.setText(mVideoName);
		if (!isAD) {
			initFormatList();
			showController(true);
		} else {
			hideController();
			hideFormatList();
			mFlag.setVisibility(View.GONE);
		}
	}

	private void showToast(int resId) {
		mToast.setOwnText(resId);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * Stops and releases the player at once; reporting the stop and finishing run from a Runnable
	 * posted one second later.
	 */
	private void exit() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogPostExecutor.getInstance().stopPlayVideoHeart(
							mVideoName, mUrl);
					finish();
				}
			}, 1000);
		}
	}

	/**
	 * Cancels any delayed SHOW_LOADING; the spinner stays hidden while a pause or seek flag is up.
	 */
	private void showLoading() {
		mHandler.removeMessages(SHOW_LOADING);
		if (!isShowFlag) {
			mCenterLoading.setVisibility(View.VISIBLE);
		}
	}

	private void dismissLoading() {
		mCenterLoading.setVisibility(View.GONE);
	}

	private void dismissFlag() {
		mFlag.setVisibility(View.GONE);
	}

	@Override
	public void onPrepared() {
		// Resumes once per intent or surface rebuild, clamping a saved offset past the end to the
		// segment length.
		if (isFirtStart && mCurrentPartTime != 0) {
			if (mCurrentPartTime > mPlayer.getDuration()) {
				mCurrentPartTime = mPlayer.getDuration();
			}
			mPlayer.seekTo(mCurrentPartTime);
		}
		isPlayNext = false;
		isFirtStart = false;
		dismissLoading();
		Log.v("VideoPlayerActivity", "onPrepared mCurrentPart " + mCurrentPart);
		// mCurrentPart is 0 only after the ad starts (startPlay increments -1 to 0), so this is
		// the ad: its own length is shown and the countdown begins.
		if (mCurrentPart == 0) {
			mADDuration = mPlayer.getDuration();
			mDuration.setText(stringForTime(mADDuration));
			showAdCountDown();
		} else {
			dismissCountDown();
			// An intent duration of 0 falls back to the player's length for this segment.
			if (mVideoDuration == 0) {
				mVideoDuration = mPlayer.getDuration();
			}
			mDuration.setText(stringForTime(mVideoDuration));
		}
		// Here the surface keeps full width and takes its height from the video's aspect ratio,
		// capped at screen height. On a 1920x1080 screen (rate 0.5625) a 1920x800 video (rate
		// 0.4167) gets 1920x800, while a 640x480 video (rate 0.75) gets the full 1920x1080. Other
		// devices always get a full-screen size.
		if (DevicesInfo.isLetvDevice()) {
			int videoHeight = mPlayer.getVideoHeight();
			int videoWidth = mPlayer.getVideoWidth();
			float deviceRate = mDeviceHeight / (float) mDeviceWidth;
			int height, width;
			if (videoWidth == 0 || videoHeight == 0) {
				height = mDeviceHeight;
				width = mDeviceWidth;
			} else {
				float rate = videoHeight / (float) videoWidth;
				if (rate > deviceRate) {
					height = mDeviceHeight;
				} else {
					height = (int) (mDeviceWidth * rate);
				}
				width = mDeviceWidth;
			}
			mSurface.getHolder().setFixedSize(width, height);
		} else {
			mSurface.getHolder().setFixedSize(mDeviceWidth, mDeviceHeight);
		}
	}

	/**
	 * Plays either the ad or the segment at mCurrentPart; index only decides which, and whether
	 * the list is used up. Index -1 with a non-empty ad URL plays the ad and leaves mCurrentPart
	 * at 0, so the ad's completion calls startPlay(0) for the first segment.
	 */
	private void startPlay(int index) {
		Log.v("VideoPlayerActivity", "index " + index);
		if (mPlayer == null) {
			initMediaPlayer();
		}
		if (mVideoList != null && index < mVideoList.length) {
			if (index != -1 || mADUrl == null || mADUrl.equals("")) {
				enableController();
				// After a segment finishes, the player's length, read before the next start, is
				// added to the running offset; the check against 0 keeps the ad's length out.
				if (isPlayNext && mCurrentPart != 0) {
					mCurrentPos += mPlayer.getDuration();
				}
				// No ad: the first start goes straight to segment 0.
				if (mCurrentPart == -1) {
					mCurrentPart = 0;
				}
				mPlayer.start(mVideoList[mCurrentPart]);
				LogPostExecutor.getInstance()
						.startPlayVideoHeart(mVideoName, mUrl);
			} else {
				mPlayer.start(mADUrl);
				disableController();
			}
			// Always advances, so from here mCurrentPart is one past the segment now playing.
			mCurrentPart++;
			initPlayUi();
		} else {
			// Past the last segment: save where playback ended and close.
			savePlayHistory();
			finish();
			LogPostExecutor.getInstance().stopPlayVideoHeart(mVideoName, mUrl);
		}
	}

	@Override
	public void onCompletion() {
		Log.v("VideoPlayerActivity", "onCompletion");
		if (mPlayer == null) {
			LogPostExecutor.getInstance().stopPlayVideoHeart(mVideoName, mUrl);
			finish();
		} else {
			// Marks the switch so startPlay adds the finished segment to mCurrentPos.
			isPlayNext = true;
			startPlay(mCurrentPart);
		}
	}

	@Override
	public void onPlaying(int postion) {
		// Ad ticks and ticks during a seek leave the thumb alone, so a thumb moved by the seek
		// keys is not pulled back.
		if (!isAD && !isSeeking) {
			isPaused = false;
			int duration = mPlayer.getDuration();
			if (duration > 0) {
				// Long math: postion * 1000 in int would overflow past 2147483 ms (about 35.8
				// minutes). For example 90000 ms of a 600000 ms segment gives 150 per mille.
				long progress = (postion * 1000L) / duration;
				mProgress.setProgress((int) progress);
				mCurrentTime = mCurrentPos + postion;
				mCurrentPartTime = postion;
				mProgress.setThumb(writeOnDrawable(stringForTime(mCurrentTime)));
			}
			dismissLoading();
			if (isShowFlag) {
				dismissFlag();
			}
			if (isControllerShown) {
				// Each tick while the controller is shown queues another FADE_OUT 3 s out, so
				// during playback the controller hides about 3 s after it appears.
				mHandler.sendEmptyMessageDelayed(FADE_OUT, 3000);
			}
			if (mFlag.isShown()) {
				mFlag.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 累加 /proc/self/net/dev 中各网卡的字节数，读取失败返回 -1
	private long getTotalDataBytes(boolean Transmit) {
		// Reads the per-interface counters of the kernel network statistics file; the first two
		// lines are headers and are skipped.
		FileReader fr = null;
		BufferedReader br = null;
		long Data = 0;
		try {
			fr = new FileReader("/proc/self/net/dev");
			br = new BufferedReader(fr);
			String readLine;
			int line = 0;
			while ((readLine = br.readLine()) != null) {
				line++;
				if (line <= 2)
					continue;
				// A space is prepended so the split always leaves an empty first element. So
				// index 1 is the receive-bytes column and index 9 the transmit-bytes column.
				String[] DataPart = (" " + readLine.split(":")[1]).split("\\s+");
				if (Transmit)
					Data += Long.parseLong(DataPart[1]);
				else {
					Data += Long.parseLong(DataPart[9]);
				}
			}
			fr.close();
			br.close();
		} catch (IOException e) {
			return -1;
		}
		return Data;
	}

	/**
	 * Takes a rate in bits per second and shows it in bytes: dividing by kB (8192) turns bits into
	 * kilobytes. For example, 51200 bytes in a 500 ms sample becomes 819200 bits/s and shows 100.0
	 * KB/s; above 100 of a unit the decimal is dropped, and below kB the value is divided by 8 and
	 * shown as whole bytes.
	 */
	public static String getSpeedString(long speed) {
		String str;
		if (speed >= gB) {
			str = String.format("%.1f GB/s", speed / (float) gB);
		} else if (speed >= mB) {
			float mSpeed = (speed / (float) mB);
			if (mSpeed > 100) {
				str = String.format("%.0f MB/s", mSpeed);
			} else {
				str = String.format("%.1f MB/s", mSpeed);
			}
		} else if (speed >= kB) {
			float kSpeed = (speed / (float) kB);
			if (kSpeed > 100) {
				str = String.format("%.0f KB/s", kSpeed);
			} else {
				str = String.format("%.1f KB/s", kSpeed);
			}
		} else {
			str = String.format("%d B/s", speed / 8);
		}
		return str;
	}

	@Override
	public void onError() {
		// Errors while the ad plays are ignored; otherwise the toast goes through the handler and
		// exit finishes a second later.
		if (!isAD) {
			mHandler.sendEmptyMessage(SHOW_TOAST);
			exit();
		}
	}

	@Override
	public void onBuffering(int percent) {
		// The buffer percent is scaled to the bar's 0 to 1000 range.
		mProgress.setSecondaryProgress(percent * 10);
	}

	@Override
	public void onBufferStart() {
		showLoading();
	}

	@Override
	public void onBufferEnd() {
		dismissLoading();
	}

	/**
	 * Created on the main thread, so all messages and the posted exit run there and share the
	 * activity's fields without locking.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				// Paused playback keeps the controller up.
				if (!isPaused && isControllerShown) {
					hideController();
				}
				break;
			case UPDATE_CLOCK:
				String currentTime = getCurrentTime();
				mSystemClock.setText(currentTime);
				// The clock is HH:mm, so these match the top and half of each hour; with a 30 s
				// tick that minute can trigger the alarm twice.
				if (currentTime.endsWith("00") || currentTime.endsWith("30")) {
					alarm();
				}
				sendEmptyMessageDelayed(UPDATE_CLOCK, 30000);
				break;
			case FADE_CLOCK:
				hideClock();
				break;
			case ERROR:
				exit();
				break;
			case SHOW_LOADING:
				mCenterLoading.setVisibility(View.VISIBLE);
				break;
			case GET_SPEED:
				long total = getTotalDataBytes(true)
						+ getTotalDataBytes(false);
				// Sampled every 500 ms, so the delta times 2 is per second, and times 8 gives the
				// bits getSpeedString expects. The first sample only primes mPreSize.
				if (mPreSize != 0) {
					String speed = getSpeedString((total - mPreSize) * 2 * 8);
					mNetSpeedView.setText(speed);
				}
				mPreSize = total;
				sendEmptyMessageDelayed(GET_SPEED, 500);
				break;
			case SURFACE_CREATE:
				// The surface was recreated after surfaceDestroyed released the player: drop it,
				// step mCurrentPart back to the part that was playing, and re-arm the resume seek
				// so startPlay replays that part from mCurrentPartTime.
				if (mPlayer != null && mPlayer.isReleased() && mCurrentPart >= 0) {
					mPlayer = null;
					mCurrentPart--;
					isFirtStart = true;
				}
				startPlay(mCurrentPart);
				break;
			case HIDE_FORMATLIST:
				if (mFormatView.isShown()) {
					mFormatView.setVisibility(View.GONE);
				}
				break;
			case SHOW_TOAST:
				showToast(R.string.play_error);
				break;
			case START_COUNTDOWN:
				if (!isExit) {
					if (isAD) {
						int currentPostion;
						if (mPlayer != null) {
							currentPostion = mPlayer.getCurrentPosition();
						} else {
							currentPostion = 0;
						}
						// Remaining ad time in ms; the label shows whole seconds, e.g. 14500 ms
						// shows 14, and the loop stops once 1000 ms or less remain.
						int last = mADDuration - currentPostion;
						if (last > 1000) {
							sendEmptyMessageDelayed(START_COUNTDOWN, 1000);
							String countdown = getResources().getString(
									R.string.ad_count_down);
							countdown = String
									.format(countdown, last / 1000);
							mAdCountDown.setText(countdown);
						} else {
							mADDuration = 0;
							dismissCountDown();
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onSeekComplete() {
		// Re-enables the progress updates in onPlaying and the centre-key pause.
		isSeeking = false;
	}

	@Override
	public void onFormatSelected() {
		resetFormatListStatus();
	}

	@Override
	public void onFormatChanged(String formartCode) {
		// Choosing the current format does nothing; otherwise a running lookup is cancelled before
		// a new one starts for the chosen code.
		if (!formartCode.equals(mCurrentFormat)) {
			if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
				mTask.cancel(true);
			}
			mTask = new FLVCDTask(mUrl, formartCode, this, this);
			mTask.execute((Void) null);
			resetFormatListStatus();
		}
	}

	@Override
	public void onSuccess(Response response) {
		// Relaunches this activity with the new format's segments, passing the playing segment
		// index (mCurrentPart - 1), the earlier-segments offset and the offset inside the segment
		// so playback resumes in place; isHomekey is cleared so any resulting onPause neither
		// pauses nor finishes.
		showLoading();
		isHomekey = false;
		isPlayNext = false;
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.putExtra("file_name", response.getTitle());
		intent.putExtra("duration", response.getDuration());
		intent.putExtra("videoList", response.getVideoList());
		intent.putExtra("ua", mUA);
		intent.putExtra("video_capture", response.getThumbUrl());
		intent.putExtra("url", mUrl);
		intent.putExtra("formatList", response.getFormatList());
		intent.putExtra("formatCodeList",
				response.getFormatCodeList());
		intent.putExtra("currentFormat",
				response.getCurrentFormat());
		intent.putExtra("part", mCurrentPart - 1);
		intent.putExtra("prev_total_time", mCurrentPos);
		int part = mCurrentPart - 1;
		Log.v("VideoPlayerActivity", "part " + part);
		intent.putExtra("current_part_time", mCurrentPartTime);
		startActivity(intent);
	}

	@Override
	public void onError(com.android.letv.browser.videoplayer.ability.Error error) {
		// Current playback continues; only a toast reports the failed lookup.
		showToast(R.string.change_format_error);
	}

	/**
	 * Keeps the format list on screen for another 5 s after each selection or change.
	 */
	private void resetFormatListStatus() {
		if (mHandler.hasMessages(HIDE_FORMATLIST)) {
			mHandler.removeMessages(HIDE_FORMATLIST);
		}
		mHandler.sendEmptyMessageDelayed(HIDE_FORMATLIST, 5000);
	}

	/**
	 * True from the first seek-key step until onSeekComplete.
	 */
	private boolean isSeeking = false;

	class SurfaceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.v("AndroidRuntime", "surfaceCreated");
			// Posted rather than started here, so startPlay runs from the handler after this
			// callback returns.
			mHandler.sendEmptyMessage(SURFACE_CREATE);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v("AndroidRuntime", "surfaceDestroyed");
			if (mPlayer != null) {
				// Releases the player along with the surface; SURFACE_CREATE later rebuilds it and
				// replays the same part.
				mPlayer.release();
			}
		}

	}
}
