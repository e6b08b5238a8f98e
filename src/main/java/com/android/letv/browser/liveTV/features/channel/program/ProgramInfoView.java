/*
 * A channel banner showing the zero-padded channel number, the channel name, a 24-hour clock and
 * the current program line. It also handles direct numeric channel entry. The frame is GONE when
 * the ProductUtil check returns false, the same condition that disables
 * ProgramAndVolumeAdjustView. Each display shows the inner panel mProgramView and schedules it to
 * be hidden 5 s later. isShown reports that panel rather than the frame. inputChannel collects
 * digits and, 1500 ms after the last one, either plays the channel or shows an error for 1 s
 * before calling show() to restore the banner.
 */
package com.android.letv.browser.liveTV.features.channel.program;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.model.ProgramList;
import com.android.letv.browser.liveTV.util.LiveTVUtils;
import com.android.letv.browser.liveTV.util.ProductUtil;
import com.android.letv.browser.liveTV.view.LiveTvView;
import com.android.letv.browser.liveTV.widget.TimeView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

public class ProgramInfoView extends FrameLayout {

	private View mProgramView;
	private TextView mChannelNumber;
	private TextView mChannelName;
	private TextView mCurrentProgram;
	/**
	 * The layout's original number size, captured before an error message can change it; show
	 * restores it.
	 */
	private float mChannelNumberTextSize;
	private ChannelManager mChannelManager;
	private final boolean isHideChannelInfoView;

	public ProgramInfoView(Context context) {
		this(context, null);
	}

	public ProgramInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private static final String TAG = "ChannelInfoView";
	/**
	 * When true, the next digit starts a new entry and replaces whatever number is displayed.
	 */
	private boolean mIsFirstlyKeycodeInput = true;
	/**
	 * True only during the 1-second error display; digits that arrive then are dropped.
	 */
	private boolean mIsInvalidChannelNumber;
	private Context mContext;

	public ProgramInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mContext = context;
		isHideChannelInfoView = !ProductUtil
				.showRemoteControllerViewnotChannelInfoView(context);
		if (isHideChannelInfoView) {
			setVisibility(View.GONE);
		}

		inflate(context, R.layout.livetv_view_program_info, this);
		mProgramView = findViewById(R.id.program_info);
		mCurrentProgram = (TextView) findViewById(R.id.program_current);
		mChannelName = (TextView) findViewById(R.id.channel_name);
		mChannelNumber = (TextView) findViewById(R.id.channel_number);
		mChannelNumberTextSize = mChannelNumber.getTextSize();
		mChannelManager = ChannelManager.getInstance(context);
		((TimeView) findViewById(R.id.timeview)).show24Format(true, null);
	}

	public void show() {
		if (!isHideChannelInfoView) {
			// Restores the number size, which the invalid-entry branch replaces with the
			// channel-name size.
			mChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mChannelNumberTextSize);
			ProgramData currentProgram = mChannelManager
					.getCurrentProgramData();
			ProgramData nextProgram = mChannelManager.getNextProgramData();
			showProgramInfo(currentProgram, nextProgram);
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean isShown() {
		// Reports the inner panel, so once the 5-second task hides it this returns false, even
		// though the frame itself is still VISIBLE.
		return mProgramView != null ? mProgramView.isShown() : false;
	}

	public void hide() {
		if (!isHideChannelInfoView) {
			// Only the inner panel is hidden and the frame stays visible, so show or inputChannel
			// can bring the panel back by toggling the panel alone.
			mProgramView.setVisibility(View.GONE);
		}
	}

	/**
	 * For a channel whose sourceId is "2", the program comes from getCurrentProgramFromAll and the
	 * info argument is ignored; otherwise info supplies the title and play time. If the channel is
	 * null, both stay empty and the no-info text is shown.
	 */
	private void showProgramInfo(ProgramList.ProgramInfo info) {
		setVisibility(View.VISIBLE);
		mProgramView.setVisibility(View.VISIBLE);
		mChannelNumber
				.setText(""
						+ LiveTVUtils.addChannelNumPrefixWithZero(mChannelManager
								.getCurrentChannelIndex("10")));
		// Cancels the pending hide so the 5-second count starts from this display.
		if (mProgramRunnable != null)
			removeCallbacks(mProgramRunnable);

		ChannelInfo channel = mChannelManager.getCurrentChannel();
		String videoName = "";
		String playTime = "";
		if (channel != null) {
			if ("2".equals(channel.sourceId)) {
				ProgramList.ProgramInfo pinfo = mChannelManager
						.getCurrentProgramFromAll();
				if (pinfo != null) {
					videoName = pinfo.name;
					playTime = pinfo.getPlayTime();
				}
			} else if (info != null) {
				videoName = info.getTitle();
				playTime = info.getPlayTime();
			}
		}
		setCurrentProgramInfo(videoName, playTime);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		ChannelInfo channelInfo = mChannelManager.getCurrentChannel();

		mChannelName.setCompoundDrawables(null, null, null, null);
		mChannelName.setText(channelInfo != null ? channelInfo.channelName : "");

		mProgramView.setVisibility(View.VISIBLE);

		// After 5000 ms only the inner panel is hidden; the frame and its text remain as they are.
		postDelayed(mProgramRunnable = new Runnable() {
			@Override
			public void run() {
				mProgramView.setVisibility(View.GONE);
			}
		}, 5000);

	}

	/**
	 * An empty name gives the no-info string. Otherwise the line reads "playing : name " followed
	 * by the play time from index 11 onward; for example, a 16-character time contributes its last
	 * 5 characters.
	 */
	private void setCurrentProgramInfo(String videoName, String playTime) {
		StringBuilder programInfoBuilder = new StringBuilder("");
		if (!TextUtils.isEmpty(videoName)) {
			programInfoBuilder.append(getContext().getString(
					R.string.program_on_playing));
			programInfoBuilder.append(" : ");
			programInfoBuilder.append(videoName);
			programInfoBuilder.append(" ");
			if (!TextUtils.isEmpty(playTime) && (playTime.length() > 11)) {
				programInfoBuilder.append(playTime.substring(11));
			}
		} else {
			programInfoBuilder.append(getContext().getString(
					R.string.noprograminfo));
		}
		mCurrentProgram.setText(programInfoBuilder.toString());
	}

	/**
	 * The program line is chosen in this order. First comes the ProgramData title with begin and
	 * end times. Next is the cached string for this channel name, unless the category is "5". Then
	 * comes getLetvCurrentProgram's title, unless the category is "5" or "21". Last is the no-info
	 * text. With no current channel the line is empty.
	 */
	private void showProgramInfo(ProgramData c, ProgramData nextProgramData) {
		setVisibility(View.VISIBLE);
		mProgramView.setVisibility(View.VISIBLE);
		mChannelNumber
				.setText(""
						+ LiveTVUtils.addChannelNumPrefixWithZero(mChannelManager
								.getCurrentChannelIndex("10")));
		if (mProgramRunnable != null)
			removeCallbacks(mProgramRunnable);
		StringBuilder programInfoBuilder = new StringBuilder("");
		ChannelInfo channel = mChannelManager.getCurrentChannel();

		if (channel != null) {
			if (c != null) {
				programInfoBuilder.append(getContext().getString(
						R.string.program_on_playing));
				programInfoBuilder.append(" : ");
				programInfoBuilder.append(c.title);
				programInfoBuilder.append(" ");
				programInfoBuilder.append(c.getBeginTime());
				programInfoBuilder.append(" -- ");
				programInfoBuilder.append(c.getEndTime());
				// Stores the built text under the channel name, so a later display without current
				// ProgramData can fall back to it through the branch below.
				mChannelManager.updateCABoxCurrentProgramString(
						channel.channelName, c);
			} else if (!"5".equals(channel.channelCategory)
					&& mChannelManager.getCABoxCurrentProgramString(channel.channelName) != null) {
				programInfoBuilder.append(mChannelManager
						.getCABoxCurrentProgramString(channel.channelName));
			} else if (!"5".equals(channel.channelCategory)
					&& !"21".equals(channel.channelCategory)
					&& (mChannelManager.getLetvCurrentProgram(Integer.valueOf(channel.channelId)) != null)
					&& (mChannelManager.getLetvCurrentProgram(Integer.valueOf(channel.channelId))
							.getTitle() != null)){
				programInfoBuilder
						.append(mChannelManager.getLetvCurrentProgram(
								Integer.valueOf(channel.channelId).intValue()).getTitle());
			} else {
				programInfoBuilder.append(getContext().getString(
						R.string.noprograminfo));
			}
		}
		mCurrentProgram.setText(programInfoBuilder.toString());
		// Selection is what allows a marquee-ellipsized TextView to scroll a long program line.
		mCurrentProgram.setSelected(true);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		ChannelInfo channelInfo = mChannelManager.getCurrentChannel();

		mChannelName.setCompoundDrawables(null, null, null, null);
		mChannelName.setText(channelInfo != null ? channelInfo.channelName : "");

		mProgramView.setVisibility(View.VISIBLE);

		postDelayed(mProgramRunnable = new Runnable() {
			@Override
			public void run() {
				mProgramView.setVisibility(View.GONE);
			}
		}, 5000);

	}

	private Runnable mProgramRunnable;
	private Runnable mChannelInputRunnable;

	/**
	 * Digits are accepted only while the displayed text has at most 3 characters. After "123" one
	 * more digit makes "1234", and later digits are ignored until the entry commits.
	 */
	public void inputChannel(final LiveTvView liveTvView, int keycode) {
		if (mChannelNumber.getText().length() <= 3) {

			mProgramView.setVisibility(View.VISIBLE);
			if (mChannelInputRunnable != null) {
				removeCallbacks(mChannelInputRunnable);
			}

			// The first digit overwrites the shown channel number and switches to the input
			// colour.
			if (mIsFirstlyKeycodeInput) {
				mChannelNumber.setText(String.valueOf(keycode));
				int color = mContext.getResources().getColor(
						R.color.livetv_channel_info_input_number_color);
				mChannelNumber.setTextColor(color);
				mIsFirstlyKeycodeInput = false;
			} else {
				// This flag is true only after a first digit has been taken, so during the error
				// display every digit returns here.
				if (mIsInvalidChannelNumber) {
					return;
				}

				mChannelNumber.append(String.valueOf(keycode));
			}

			try {
				// Each digit cancels and reschedules the commit, so typing 1 and then 2 within 1.5
				// s commits 12.
				postDelayed(mChannelInputRunnable = new Runnable() {
					@Override
					public void run() {
						int controlCode = Integer.parseInt(mChannelNumber
								.getText().toString());
						int channelId = controlCode;
						// Valid numbers run from 1 to getChannelCount("10"). With 80 channels, "0"
						// and "85" both take the error branch.
						if (channelId != 0
								&& channelId <= mChannelManager
										.getChannelCount("10")) {
							liveTvView.mLastChannelSwitchMethod = 2; // 记录切台方式，直接输台号
							liveTvView.playChannel(channelId);
							String ename = mChannelManager
									.getChannelENameWithIndex(channelId);
							if (ename.equals(mChannelManager.getDefaultChannel().channel_ename)) {
								mChannelManager.putChannelEName(ename,
										channelId);
							}

							int color = mContext.getResources().getColor(
									R.color.livetv_channel_info_normal_number_color);
							mChannelNumber.setTextColor(color);

							// The next digit starts a fresh entry.
							mIsFirstlyKeycodeInput = true;
						} else {
							// The error text is shown at the channel-name size; the later show()
							// puts the original number size back.
							float size = mContext
									.getResources()
									.getDimensionPixelSize(
											R.dimen.livetv_channel_info_channel_name_text_size);
							mChannelNumber.setTextSize(
									TypedValue.COMPLEX_UNIT_PX, size);
							mChannelNumber.setText(R.string.channel_error);
							mIsInvalidChannelNumber = true;

							// After 1000 ms the flags are reset and show() redraws the real
							// channel number along with the current program.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									int color = mContext
											.getResources()
											.getColor(
													R.color.livetv_channel_info_normal_number_color);
									mChannelNumber.setTextColor(color);

									mIsFirstlyKeycodeInput = true;
									mIsInvalidChannelNumber = false;
									show();
								}
							}, 1000);
						}

					}
				}, 1500);
			} catch (Exception e) {
			}
		}
	}

}
