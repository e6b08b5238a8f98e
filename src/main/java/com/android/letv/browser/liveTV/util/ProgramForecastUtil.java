/*
 * Shows a notice about the upcoming program in a TextView a short time before that program starts.
 * startForecastTimer asks ChannelManager for the next program and computes the delay and the
 * display time. It then starts a ForecastTimer whose onFinish shows the text and posts
 * mHideTextViewRunnable; that runnable hides the text and calls startForecastTimer again, so the
 * cycle moves from program to program. mInfo records the program already scheduled so that
 * repeated calls for it do nothing. hideForecast and releaseView clear mInfo, and releaseView also
 * cancels the timer and drops the view until getInstance supplies a new one.
 */
package com.android.letv.browser.liveTV.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.model.ProgramList.ProgramInfo;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;

import java.util.Calendar;
import java.util.Date;

public class ProgramForecastUtil {
	
	private static ProgramForecastUtil sInstance;
	
	TextView mTextView;
	/**
	 * Posted on mTextView, so removeCallbacks on that view cancels both the hide and the
	 * rescheduling. If the next program is still the one just shown, the duplicate check in
	 * startForecastTimer leaves things unchanged.
	 */
	Runnable mHideTextViewRunnable;
	
	private ChannelManager mChannelManager;
	
	private static final String TAG = "Forecast";
	private String mCurrentProgramInfoId;
	private boolean programListMark = false;
	private ForecastTimer mTimer;
	private ProgramInfo mInfo;
	Context mContext;
	
	/**
	 * 预告节目提前时间(秒)
	 */
	public static final int FORECAST_MINUTE = 180;
	private ProgramForecastUtil(Context context,  ChannelManager channelManager, TextView textView){
		mContext = context;
		mChannelManager = channelManager;
		mTextView = textView;
		mHideTextViewRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (mTextView == null) {
					return;
				}
				mTextView.setVisibility(View.GONE);
				startForecastTimer();
			}
		};
	}

	/**
	 * 单例模式
	 * @return
	 */
	public static ProgramForecastUtil getInstance(Context context, ChannelManager channelManager, TextView textView) {
		// Only the arguments of the first call are kept, except that a view is taken again after
		// releaseView. Later context and manager arguments are ignored.
		if (sInstance == null) {
			sInstance = new ProgramForecastUtil(context, channelManager, textView);
		} else if (sInstance.mTextView == null) {
			sInstance.mTextView = textView;
		}
		return sInstance;
	}

	/**
	 * 启动预告定时器类 
	 */
	public synchronized void startForecastTimer() {
		ProgramInfo info = mChannelManager.getNextProgramInfo();
		
		// 没有下一个节目时隐藏预告并取消定时器
		if (info == null) {
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			return;
		}
		
		// Same start time and title as the program already scheduled, so the running timer is kept
		// and not restarted.
		if (mInfo != null && mInfo.playTimeMillis == info.playTimeMillis && mInfo.title.equals(info.title)) {
			return;
		}
		// This must be set before calculateForecastTriggerMillis runs, because that method reads
		// mInfo.durationMillis.
		mInfo = info;
	    LetvLog.d(TAG, "Forecast ProgramInfo: " + info.title);
	    long playTimeMillis = info.playTimeMillis;
		long[] result = null;
		try {
			result = calculateForecastTriggerMillis(playTimeMillis);
		} catch (PlayTimeInvalidException e) {
			LetvLog.d(TAG, "Forecast: play time string cannot convert to Date");
			return;
		}
		long triggetMillis = result[0];
		long lastMillis = result[1];
		// The interval only sets how often onTick runs, and onTick does nothing, so only the total
		// delay matters.
		long interval = calculateInterval();
		if (mTimer == null) {
			mTimer = new ForecastTimer(triggetMillis, interval, info, lastMillis);
			
		}else {
			// 如果已经存在,取消之前的预告定时器
			mTimer.cancel();
			mTimer = null;
			if (mTextView != null) {
				mTextView.removeCallbacks(mHideTextViewRunnable);
				mTextView.setVisibility(View.GONE);
			}
			mTimer = new ForecastTimer(triggetMillis, interval, info, lastMillis);
		} 
		mTimer.start();
	}

	
	/**
	 * Get trigger time millis and last time millis 
	 * @param playTimeMillis
	 * @return
	 */
	private long[] calculateForecastTriggerMillis(long playTimeMillis) {
		
		// A start time of -1 means it is unknown; startForecastTimer catches the exception and
		// returns without starting a timer.
		if (-1 == playTimeMillis) {
			throw new PlayTimeInvalidException();
		}
		long currentMillis = System.currentTimeMillis();
		long[] result = new long[2];
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(playTimeMillis);
		LetvLog.d(TAG, "Forecast Play    Time: " + new Date(c.getTimeInMillis()));
		LetvLog.d(TAG, "Forecast Play    millis: " + c.getTimeInMillis());
		// Example: the program starts in 600000 ms (10 min), which is more than 180000 ms, so the
		// trigger is 420000 ms and the display time is the smaller of the duration and 180000. If
		// it starts in 60000 ms, the else branch shows the notice after 1000 ms for 60000 ms, that
		// is, until the start.
		if (playTimeMillis - currentMillis > FORECAST_MINUTE * 1000) {
			c.add(Calendar.SECOND, -FORECAST_MINUTE);
			long trigger = c.getTimeInMillis() - currentMillis;
			result[0] = trigger;
			//时长不少于3分钟时 固定显示3分钟
		    if (mInfo.durationMillis >= FORECAST_MINUTE * 1000) {
				result[1] = FORECAST_MINUTE * 1000;
			}else {
				result[1] = mInfo.durationMillis;
			}
			
		} else {
			long trigger = playTimeMillis - currentMillis;
			//距离播出时间为0时 显示时长设为2秒
			if (trigger == 0) {
				// This only changes the display time stored in result[1]; the delay is fixed at
				// one second below.
				trigger += 2000;
			}
			result[0] = 1000;
			result[1] = trigger;
		}
		LetvLog.d(TAG, "Forecast Trigger Time: " + new Date(c.getTimeInMillis()));
		LetvLog.d(TAG, "Forecast Trigger millis: " + result[0]);
		LetvLog.d(TAG, "Forecast last Millis " + result[1]);
		return result;
	}
	
	/**
	 * 自定义预告定时器类
	 */
	class ForecastTimer extends CountDownTimer {

		private ProgramInfo info;
		/**
		 * Milliseconds the notice stays visible after onFinish shows it.
		 */
		private long lastMillis;
		
		public ForecastTimer(long millisInFuture, long countDownInterval, ProgramInfo info, long lastMillis) {
			this(millisInFuture, countDownInterval);
			this.info = info;
			this.lastMillis = lastMillis;
		}
		
		

		public ForecastTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);		
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Formats the program_forecast resource string with the program title.
			String showText = String.format(mContext.getString(R.string.program_forecast), info.getTitle());
			if (mTextView != null && showText != null) {
				mTextView.setText(showText);
				mTextView.setVisibility(View.VISIBLE);
				LetvLog.d(TAG, "Forecast Is Show " + mTextView.isShown());
				LetvLog.d(TAG, "Forecast ShowText " + showText);
				LetvLog.d(TAG, "Forecast show Millis " + lastMillis);
				mTextView.postDelayed(mHideTextViewRunnable, lastMillis);
			}
			
		}
	}

	/**
	 * 返回预告定时器的计时间隔
	 * @return
	 */
	public static long calculateInterval() {
		// Two minutes, that is, 120000 ms.
		return 2 * 60 * 1000;
	}
	
	/**
	 * 强制隐藏预告
	 */
	public void hideForecast() {
		// This acts only while the view is on screen, and it leaves the timer running. Clearing
		// mInfo lets the next startForecastTimer call schedule the same program again.
		if (mTextView != null && mTextView.isShown()) {
			mTextView.setVisibility(View.GONE);
			mTextView.removeCallbacks(mHideTextViewRunnable);
			mInfo = null;
		}
	}
	
	public void releaseView() {
		if (mTextView != null) {
			mTextView.setVisibility(View.GONE);
			mTextView.removeCallbacks(mHideTextViewRunnable);
			mTextView = null;
		}
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mInfo = null;
	}
	
	/**
	 * Unchecked, so calculateForecastTriggerMillis needs no throws clause.
	 */
	class PlayTimeInvalidException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
}
