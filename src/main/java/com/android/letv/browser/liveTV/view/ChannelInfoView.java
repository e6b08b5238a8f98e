/*
 * A live-TV overlay that shows the current channel number, channel name and now-playing program,
 * and takes numeric channel entry from remote keys. show() reads the current program from the
 * shared ChannelManager, fills the inner program panel and posts a task that hides that panel
 * after five seconds. inputChannel collects digits and, after 1.5 seconds with no new key, either
 * plays the channel on the given LiveTvView or shows an error for one second and then restores the
 * panel. Two flags carry the entry state between key presses and the delayed tasks. When
 * ProductUtil disables the panel, the view starts GONE and show() and hide() do nothing.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.model.ProgramList;
import com.android.letv.browser.liveTV.util.CharUtil;
import com.android.letv.browser.liveTV.util.ProductUtil;
import com.android.letv.browser.liveTV.widget.TimeView;

public class ChannelInfoView extends FrameLayout {
    private static final String TAG = "ChannelInfoView";
    private TextView mChannelName;
    private TextView mCurrentProgram;
    /**
     * Layout text size captured at construction, so show() can undo the size change made by the
     * error message.
     */
    private float mChannelNumberTextSize;
    /**
     * Pending auto-hide task, kept so each new showing cancels the earlier timer; otherwise an old
     * timer could hide a freshly shown panel early.
     */
    private Runnable mProgramRunnable;
    /**
     * Pending commit of the typed digits; it is removed and reposted on every key, so the
     * 1.5-second wait restarts with each digit.
     */
    private Runnable mChannelInputRunnable;

    Context mContext;
    ChannelManager mChannelManager;
    View mProgramView;
    TextView mChannelNumber;
    /**
     * True when the next digit starts a new number and replaces the displayed text, rather than
     * appending to it.
     */
    boolean mIsFirstlyKeycodeInput = true;
    /**
     * Set while the error message is displayed; digits after the first are ignored until the
     * one-second reset clears it.
     */
    boolean mIsInvalidChannelNumber;
    private final boolean mHideChannelInfoView;

    public ChannelInfoView(Context context) {
        this(context, null);
    }

    public ChannelInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The product check is inverted: the panel is hidden when the remote-controller view is
        // shown instead.
        mHideChannelInfoView = !ProductUtil.showRemoteControllerViewnotChannelInfoView(context);
        if (mHideChannelInfoView) {
            setVisibility(View.GONE);
        }
        View.inflate(context, R.layout.channelinfo_view, this);

        mProgramView = findViewById(R.id.program_info);
        mCurrentProgram = (TextView) findViewById(R.id.program_current);
        mChannelName = (TextView) findViewById(R.id.channel_name);
        mChannelNumber = (TextView) findViewById(R.id.channel_number);
        // Read before any input or error path changes the size.
        mChannelNumberTextSize = mChannelNumber.getTextSize();
        mChannelManager = ChannelManager.getInstance(context);

        TimeView timeView = (TimeView) findViewById(R.id.timeview);
        boolean is24Format = true;
        timeView.show24Format(is24Format, null);
    }

    public void show() {
        if (!mHideChannelInfoView) {
            mChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mChannelNumberTextSize);
            showProgramInfo(mChannelManager.getCurrentProgramData(), mChannelManager.getNextProgramData());
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports only the inner program panel, so after auto-hide the view counts as not shown even
     * though the frame itself stays VISIBLE.
     */
    public boolean isShown() {
        return null != mProgramView ? mProgramView.isShown() : false;
    }

    public void hide() {
        if (!mHideChannelInfoView) {
            // Hides only the inner panel; the frame's own visibility is left unchanged.
            mProgramView.setVisibility(View.GONE);
        }
    }

    private void showProgramInfo(ProgramList.ProgramInfo currentProgram) {
        setVisibility(View.VISIBLE);
        mProgramView.setVisibility(View.VISIBLE);
        // The number shown is the current index for "10", formatted through CharUtil.
        mChannelNumber.setText(""+CharUtil.integerToString(mChannelManager.getCurrentChannelIndex("10")));
        if (mProgramRunnable != null) {
            removeCallbacks(mProgramRunnable);
        }
        {
            String title = "";
            String time = "";
            ChannelInfo channelInfo = mChannelManager.getCurrentChannel();
            if (channelInfo != null) {

                // Channels with sourceId "2" take their program from getCurrentProgramFromAll and
                // ignore the argument; all other channels use the argument.
                if ("2".equals(channelInfo.sourceId)) {
                    ProgramList.ProgramInfo info = mChannelManager.getCurrentProgramFromAll();
                    if (info != null) {
                        title = info.name;
                        time = info.getPlayTime();
                    }
                } else {
                    if (currentProgram != null) {
                        title = currentProgram.getTitle();
                        time = currentProgram.getPlayTime();
                    }
                }
            }
            setCurrentProgramInfo(title ,time);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        ChannelInfo channel = mChannelManager.getCurrentChannel();
        mChannelName.setCompoundDrawables(null, null, null, null);
        mChannelName.setText(channel.channelName);
        mProgramView.setVisibility(View.VISIBLE);
        mProgramRunnable = new Runnable() {
            @Override
            public void run() {
                mProgramView.setVisibility(View.GONE);
            }
        };
        // The panel hides itself 5000 ms after the last showing.
        postDelayed(mProgramRunnable, 5000);
    }

    private void setCurrentProgramInfo(String title, String time) {
        StringBuilder programInfo = new StringBuilder("");

        if (!TextUtils.isEmpty(title)) {

            programInfo.append(getContext().getString(R.string.program_on_playing));
            programInfo.append(" : ");
            programInfo.append(title);
            programInfo.append(" ");

            // Only the characters from index 11 onward are shown. A 16-character time keeps its
            // last 5 characters; a time of 11 characters or fewer adds nothing.
            if (!TextUtils.isEmpty(time) && time.length() > 11) {
                programInfo.append(time.substring(11));
            }
        } else {
            programInfo.append(getContext().getString(R.string.noprograminfo));
        }
        mCurrentProgram.setText(programInfo.toString());
    }

    public void inputChannel(final LiveTvView liveTvView, int keyCode) {
        // Once the displayed text is longer than three characters, further keys are dropped.
        if (mChannelNumber.getText().length() > 3) {
            return;
        }

        mProgramView.setVisibility(View.VISIBLE);
        if(mChannelInputRunnable != null) {
            removeCallbacks(mChannelInputRunnable);
        }

        int color = 0;
        // The first key replaces the displayed current-channel number and switches to the input
        // colour.
        if (mIsFirstlyKeycodeInput) {
            mChannelNumber.setText(String.valueOf(keyCode));

            color = mContext.getResources().getColor(R.color.channel_info_input_number_color);
            mChannelNumber.setTextColor(color);
            mIsFirstlyKeycodeInput = false;
        } else {
            if (mIsInvalidChannelNumber) {
                return;
            } else {
                mChannelNumber.append(String.valueOf(keyCode));
            }
        }

        try {
            mChannelInputRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs 1.5 s after the last digit and reads whatever text has accumulated by
                    // then.
                    int index = Integer.parseInt(mChannelNumber.getText().toString());
                    // Valid numbers run from 1 to getChannelCount("10"). With 120 channels, "0"
                    // and "121" both take the error branch.
                    if(index != 0 && index <= mChannelManager.getChannelCount("10")) {
                        // Records on the LiveTvView that this switch came from typed digits
                        // (method 2).
                        liveTvView.mLastChannelSwitchMethod = 2;
                        liveTvView.playChannel(index);
                        String channelEname = mChannelManager.getChannelEnameWithIndex(index);
                        // The index is stored with putChannelEname only when the chosen channel's
                        // ename equals the default channel's ename.
                        if(channelEname.equals(mChannelManager.getDefaultChannel().channel_ename)) {
                            mChannelManager.putChannelEname(channelEname, index);
                        }

                        int color = mContext.getResources().getColor(R.color.channel_info_normal_number_color);
                        mChannelNumber.setTextColor(color);
                        // The next digit starts a fresh number; the text size stays as is, since
                        // only the error branch changes it.
                        mIsFirstlyKeycodeInput = true;
                    } else {
                        // The error text is drawn at the channel-name size; show() later restores
                        // the saved number size.
                        float size = mContext.getResources().getDimensionPixelSize(R.dimen.channel_info_channel_name_text_size);
                        mChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        mChannelNumber.setText(R.string.channel_error);

                        mIsInvalidChannelNumber = true;

                        // After one second both flags are reset, and show() restores the text size
                        // and redraws the current channel number over the error text.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int color = mContext.getResources().getColor(R.color.channel_info_normal_number_color);
                                mChannelNumber.setTextColor(color);
                                mIsFirstlyKeycodeInput = true;
                                mIsInvalidChannelNumber = false;
                                show();
                            }
                        }, 1000);
                    }
                }
            };
            postDelayed(mChannelInputRunnable, 1500);
        } catch (Exception e) {
        }
    }

    /**
     * Used by show(). Its program text comes from the first available of: the current program, the
     * cached CA-box string, the Letv program, and a "no program info" message.
     */
    private void showProgramInfo(ProgramData currentProgram, ProgramData nextProgram) {
        setVisibility(View.VISIBLE);
        mProgramView.setVisibility(View.VISIBLE);
        mChannelNumber.setText(""+CharUtil.integerToString(mChannelManager.getCurrentChannelIndex("10")));
        if(mProgramRunnable != null) {
            removeCallbacks(mProgramRunnable);
        }

        {
            StringBuilder programInfo = new StringBuilder("");
            ChannelInfo channel = mChannelManager.getCurrentChannel();

            if (channel != null) {
                if (currentProgram != null) {
                    programInfo.append(getContext().getString(R.string.program_on_playing));
                    programInfo.append(" : ");
                    programInfo.append(currentProgram.title);
                    programInfo.append(" ");
                    programInfo.append(currentProgram.getBeginTime());
                    programInfo.append(" -- ");
                    programInfo.append(currentProgram.getEndTime());
                    // Caches the program string per channel name, so later calls without program
                    // data can fall back to it.
                    mChannelManager.updateCABoxCurrentProgramString(channel.channelName, currentProgram);

                } else {
                    // Channels of class "5" skip both fallbacks and get the "no program info"
                    // text. Integer.valueOf throws NumberFormatException if channelId is not
                    // numeric.
                    if (!"5".equals(channel.channelClass) && null != mChannelManager.getCABoxCurrentProgramString(channel.channelName)) {
                        programInfo.append(mChannelManager.getCABoxCurrentProgramString(channel.channelName));
                    } else if (!"5".equals(channel.channelClass) && mChannelManager.getLetvCurrentProgram(Integer.valueOf(channel.channelId)) != null && null != mChannelManager.getLetvCurrentProgram(Integer.valueOf(channel.channelId)).getTitle()) {
                        programInfo.append(mChannelManager.getLetvCurrentProgram(Integer.valueOf(channel.channelId).intValue()).getTitle());
                    } else {
                        programInfo.append(getContext().getString(R.string.noprograminfo));
                    }
                }
            }
            mCurrentProgram.setText(programInfo.toString());
            // Selection is what lets a TextView with marquee ellipsizing scroll long program text.
            mCurrentProgram.setSelected(true);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        ChannelInfo channel = mChannelManager.getCurrentChannel();
        mChannelName.setCompoundDrawables(null, null, null, null);
        // With no current channel, the name is cleared rather than left showing the previous
        // channel.
        mChannelName.setText(channel != null ? channel.channelName : "");
        mProgramView.setVisibility(View.VISIBLE);
        mProgramRunnable = new Runnable() {
            @Override
            public void run() {
                mProgramView.setVisibility(View.GONE);
            }
        };
        postDelayed(mProgramRunnable, 5000);
    }
}
