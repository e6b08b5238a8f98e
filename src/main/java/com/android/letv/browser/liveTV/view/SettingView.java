/*
 * Builds the live TV side panel that holds player settings (display mode, stream source,
 * collection, deleting user-defined channels) and switches it to a program list for the current
 * channel. The constructor inflates the layout, registers this view as the settings listener of
 * several switchers, and gives every switcher the same FocusView so one highlight frame follows
 * focus across the panel. show() and showProgramList() fill the panel from ChannelManager and the
 * bound LiveTvView and slide it in; BACK while the program list is open returns to the settings
 * content. A stream choice goes through onSettingChanged, which stores it in the channel content
 * provider, in ChannelManager.mChannelMemory and in preferences, then hands the rate to the
 * LiveTvView. bindControlView must be called before settings changes reach the player, because
 * onSettingChanged does nothing while mControlView is null.
 */
package com.android.letv.browser.liveTV.view;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.adapter.ProgramListAdapter;
import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.features.collection.CollectionSwitcher;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.widget.FocusView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.List;

public class SettingView  extends FrameLayout implements MenuSwitcher.OnSettingChangedListener {

    /**
     * Only one confirmation dialog is tracked; both delete dialogs dismiss any dialog still
     * showing before they replace this reference.
     */
    AlertDialog mDialog = null;
    private LiveTvView mControlView;
    private MenuSwitcher mStreamSwitcher;
    private MenuSwitcher m1080PStreamSwitcher;
    private MenuSwitcher mDisMenuSwitcher;
    private MenuSwitcher hardOrSoft;
    private MenuSwitcher networkAcceleration;
    private SharedPreferences mPrefs;
    /**
     * Stream list behind the stream switcher, so switcher index i maps to element i; it is
     * replaced only by a non-empty list, so it can hold an earlier channel's streams.
     */
    private List<ChannelStreamMode> mStreamList;
    private CollectionSwitcher mCollectionSwitcher;

    private TextView mSettingView;
    private TextView mProgramView;
    private RelativeLayout mProgramLayout;
    private LinearLayout mSettingContentLayout;
    private ListView mProgramListView;
    private RelativeLayout mProgramListLayout;
    private Context mCon;
    private ChannelManager mChannelManager;
    private ProgramListAdapter mProgramAdapter;
    private FocusView mFocusView;
    private View mDeleteChannel;
    private TextView mDeleteText;
    private View mDeleteAll;
    private TextView mDeleteAllText;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        inflate(context, R.layout.livetv_setting_view, this);
        mDisMenuSwitcher = (MenuSwitcher) findViewById(R.id.displaySwitcher);
        mDisMenuSwitcher.setOnSettingChangedListener(this);
        mStreamSwitcher = (MenuSwitcher) findViewById(R.id.streamSwitcher);
        mStreamSwitcher.setOnSettingChangedListener(this);
        m1080PStreamSwitcher = (MenuSwitcher) findViewById(R.id.m1080PSwitcher);

        hardOrSoft=(MenuSwitcher) findViewById(R.id.hard_or_soft);
        networkAcceleration=(MenuSwitcher) findViewById(R.id.network_acceleration);
        networkAcceleration.setOnSettingChangedListener(this);

        // Display mode and stream mode are kept in the private "channel" preferences file.
        mPrefs = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        mCollectionSwitcher = (CollectionSwitcher) findViewById(R.id.collectionSwitcher);
        mSettingView = (TextView) findViewById(R.id.setting_tv);
        mProgramView = (TextView) findViewById(R.id.setting_program_tv);
        mProgramLayout = (RelativeLayout) findViewById(R.id.program_rl);
        mSettingContentLayout = (LinearLayout) findViewById(R.id.setting_content);
        mProgramListView = (ListView) findViewById(R.id.program_list);
        // With no programs the list shows the program_empty view in place of rows.
        mProgramListView.setEmptyView(findViewById(R.id.program_empty));
        mProgramListLayout = (RelativeLayout) findViewById(R.id.program_list_rl);
        mCon = context;
        mChannelManager = ChannelManager.getInstance(mCon);
        mDeleteChannel = findViewById(R.id.deleteChannel);
        mDeleteText = (TextView) findViewById(R.id.deleteTxt);
        mDeleteAll = findViewById(R.id.deleteAllLayout);
        mDeleteAllText = (TextView) findViewById(R.id.deleteAllTxt);

        hardOrSoft.setOnSettingChangedListener(this);
        mDeleteChannel.setOnFocusChangeListener(new FocusChangeListener());
        mDeleteAll.setOnFocusChangeListener(new FocusChangeListener());
        mProgramLayout.setOnFocusChangeListener(new FocusChangeListener());

        mDeleteChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteOneDialog();
            }
            
        });

        mDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });

        mProgramLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgramList();
            }
        });

        // The shared focus frame follows the selected row; if the frame is hidden, it is shown and
        // anchored 500 ms later, but only if the panel is still visible by then.
        mProgramListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                    int position, long id) {
                if (mFocusView.isShown()) {
                    mFocusView.setAnthorView(view);
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShown()) {
                                mFocusView.showSettingMenuProgramFocus();
                                mFocusView.setAnthorView(view);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mProgramListView.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                        int position, long id) {
                    // Clicking a program only shows a message; it starts no playback.
                    Toast.makeText(getContext(), R.string.setting_program_no_playback, Toast.LENGTH_LONG).show();
                }
            });

        mProgramListView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Scroll the list up when moving above the first visible item
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (mProgramListView.getSelectedItemPosition() == mProgramListView.getFirstVisiblePosition()) {
                        mProgramListView.setSelection(mProgramListView.getSelectedItemPosition() - 1);
                        ret = true;
                    }
                }
                return ret;
            }
        });

        // Called last because it hands the focus view to every switcher, and all of them must
        // already be found.
        setFocusView((FocusView) findViewById(R.id.channel_focus_view));
    }

    /**
     * All six switchers share this one FocusView, so focus movement anywhere in the panel moves
     * the same frame.
     */
    private void setFocusView(FocusView view) {
        mFocusView = view;
        mDisMenuSwitcher.setFocusView(view);
        mStreamSwitcher.setFocusView(view);
        m1080PStreamSwitcher.setFocusView(view);
        hardOrSoft.setFocusView(view);
        networkAcceleration.setFocusView(view);
        mCollectionSwitcher.setFocusView(view);
    }

    public void showProgramList() {
        // hide() plays the slide-out only if the panel was showing and then sets it GONE; the
        // content is swapped while it is gone, and the slide-in below brings it back.
        hide();
        mFocusView.setVisibility(View.GONE);
        mSettingContentLayout.setVisibility(View.GONE);
        mProgramListLayout.setVisibility(View.VISIBLE);
        // The "|" appended to the title sets it off from the program title that becomes visible
        // next.
        mSettingView.setText(getResources().getString(R.string.player_setting) + "|");
        mProgramView.setVisibility(View.VISIBLE);

        // The adapter is created once and reused, so later calls only replace its data.
        if (mProgramAdapter == null) {
            mProgramAdapter = new ProgramListAdapter(getContext());
        }

        List<ProgramData> mProgramList = mChannelManager.getCurrentProgramListEx();
        mProgramAdapter.setProgramList(mProgramList);
        mProgramListView.setAdapter(mProgramAdapter);
        mProgramAdapter.notifyDataSetChanged();

        startAnimation(AnimationUtils.loadAnimation(getContext(),
            R.anim.livetv_right_slip_in));
        setVisibility(View.VISIBLE);

        // With no program list, focus goes to the panel itself; otherwise the current program is
        // marked in the adapter and selected in the list.
        if (mChannelManager.getCurrentProgramListEx() == null) {
            mFocusView.setVisibility(View.GONE);
            requestFocus();
        } else {
            ProgramData currentProgram = mChannelManager.getCurrentProgramData(mProgramList);
            mProgramAdapter.setCurrentProgramInfo(currentProgram);                  
            mProgramListView.requestFocus();

            int currentPos = getCurrentProgramPos(mProgramList, currentProgram);
            mProgramListView.setSelection(currentPos);
        }
    }

    /**
     * Scans the whole list with no break, so the last entry whose begin time equals the current
     * program's wins; for begin times [8:00, 9:00, 9:00] and a current 9:00 program, the result is
     * 2. A null current program gives 0, and the list must be non-null when the program is
     * non-null.
     */
    private int getCurrentProgramPos(List<ProgramData> mProgramList, ProgramData currentProgram) {
        int ret = 0;
        if (currentProgram == null) {
            ret = 0;
        } else {
            ProgramData item;
            for (int i = 0; i < mProgramList.size(); i++) {
                item = mProgramList.get(i);
                if (currentProgram.getBeginTime().equals(item.getBeginTime())) {
                    ret = i;
                }
            }
        }
        return ret;
    }

    /**
     * Asks before removing user-defined channels; the message is filled with the current channel's
     * name and the count ChannelManager returns for "5".
     */
    public void showDeleteAllDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        AlertDialog.Builder build = new AlertDialog.Builder(mCon);
        build.setMessage("" + String.format(mCon
            .getString(R.string.player_setting_delete_all_tip),
            mChannelManager.getCurrentChannel().channelName,
            mChannelManager.getChannelCount("5")));
        build.setCancelable(true);
        build.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the data is deleted here; the dialog closes by the builder's default
                // behaviour and the stream switcher is not refreshed.
                mChannelManager.deleteAllDefinedChannelDB();
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDialog = build.create();
        mDialog.show();
    }

    /**
     * The message names either the channel, when it has at most one stream, or the numbered
     * defined source now playing.
     */
    public void showDeleteOneDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        String content = null;
        // Captured as final so the confirm handler refreshes the switcher for this channel even
        // though the current channel may change after deletion.
        final String channelEname = mChannelManager.getCurrentChannel().channel_ename;
        List<ChannelStreamMode> video_Streams=mChannelManager.getStreamByChannelEName(channelEname);
        if(video_Streams==null||video_Streams.size()<=1){
            content=String.format(mCon.getString(R.string.player_setting_delete_tip), mChannelManager.getCurrentChannel().channelName);
        }else {
            // Index is 1-based, as are the labels built in setStreamDataForSwitcher: with stream
            // rates [a, b, c] and remembered rate b, the loop stops at b and index is 2; with no
            // remembered rate it stays 1.
            int index = 1;
            String rate = ChannelManager.mChannelMemory.get(mChannelManager.getCurrentChannel().channel_ename);
            if (!TextUtils.isEmpty(rate)) {
                for (ChannelStreamMode item : video_Streams) {
                    if (item.rate != null && item.rate.equals(ChannelManager.mChannelMemory.get(channelEname))) break;
                    index++;
                }
            }
            content=String.format(mCon.getString(R.string.player_setting_delete_tip),
                    mCon.getString(R.string.player_defined_source)+index);
        }

        AlertDialog.Builder build = new AlertDialog.Builder(mCon);
        build.setMessage("" + content);
        build.setCancelable(true);
        build.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete, then rebuild the stream switcher from the channel's remaining streams;
                // if none remain, setStreamDataForSwitcher hides the switcher.
                mChannelManager.deleteDefinedChannelDB(mChannelManager.getCurrentChannel());
                mDialog.dismiss();
                setStreamDataForSwitcher(mChannelManager.getStreamByChannelEName(channelEname),
                                         ChannelManager.mChannelMemory.get(channelEname));
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        mDialog = build.create();
        mDialog.show();
    }

    /**
     * Does nothing while already visible, so repeated calls neither re-animate the panel nor
     * reload it.
     */
    public void show() {
        if (!isShown()) {

            // false keeps focus where it is, because focus is requested on the collection switcher
            // when the slide-in ends.
            hideProgram(false);

            ChannelManager channelManager = ChannelManager.getInstance(getContext());
            ChannelInfo currentChannel = channelManager.getCurrentChannel();
            if (currentChannel != null
                    && !TextUtils.isEmpty(currentChannel.channel_ename)
                    && "letv_1080P".endsWith(currentChannel.channel_ename)) {
                mStreamSwitcher.setVisibility(View.GONE);
                m1080PStreamSwitcher.setVisibility(View.VISIBLE);
            } else {
                mStreamSwitcher.setVisibility(View.VISIBLE);
                m1080PStreamSwitcher.setVisibility(View.GONE);
            }

            // With no current stream, an empty rate matches no entry, so the switcher selects
            // index 0.
            if (mControlView.getCurrentStream() != null) {
                setStreamDataForSwitcher(channelManager.getCurrentChannelStreamList(),
                        mControlView.getCurrentStream().rate);
            } else {
                setStreamDataForSwitcher(channelManager.getCurrentChannelStreamList(), "");
            }

            // User-defined channels can be deleted
            if (currentChannel != null && !TextUtils.isEmpty(currentChannel.sourceId)
                    && "1111".equals(currentChannel.sourceId)) {
                mDeleteChannel.setVisibility(View.VISIBLE);
                mDeleteAll.setVisibility(View.VISIBLE);
                mStreamSwitcher.setMenuLable(getResources().getString(R.string.player_defined_label));
            } else {
                mDeleteChannel.setVisibility(View.GONE);
                mDeleteAll.setVisibility(View.GONE);
                mStreamSwitcher.setMenuLable(getResources().getString(R.string.player_setting_stream));
            }
            // The collection switcher is given the opposite of the channel's current collection
            // state.
            if (currentChannel != null && channelManager.isCollectionChannel(currentChannel.channelId)) {
                mCollectionSwitcher.setCollection(false);
            } else {
                mCollectionSwitcher.setCollection(true);
            }
            setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.livetv_right_slip_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Focus is requested only after the slide-in ends, so the focus frame appears
                    // at the switcher's final position.
                    mCollectionSwitcher.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            startAnimation(anim);
        }
    }
    
    /**
     * Restores the settings content and title; true also moves focus to the program entry so BACK
     * from the list lands on it.
     */
    private void hideProgram(boolean bShowSettingView) {
        mSettingContentLayout.setVisibility(View.VISIBLE);
        mProgramListLayout.setVisibility(View.GONE);
        mSettingView.setText(getResources().getString(R.string.player_setting));
        mProgramView.setVisibility(View.GONE);

        if (bShowSettingView) {
            mProgramLayout.requestFocus();
        }
    }

    /**
     * True only when the current channel has two or more streams; null or a single stream gives
     * false.
     */
    public boolean canChangeStream(){
        List<ChannelStreamMode> mChannelStreams=mChannelManager.getCurrentChannelStreamList();
        return mChannelStreams!=null&&mChannelStreams.size()>1;
    }

    /**
     * Rebuilds the switcher from the current stream list so its index matches the playing stream
     * before asking it to move to another entry.
     */
    public void autoChangeStream() {
        if (mControlView.getCurrentStream() != null) {
            setStreamDataForSwitcher(mChannelManager.getCurrentChannelStreamList(),
                    mControlView.getCurrentStream().rate);
        } else {
            setStreamDataForSwitcher(mChannelManager.getCurrentChannelStreamList(), "");
        }
        mStreamSwitcher.changeStream();
    }

    /**
     * Returns the label at the switcher's index, so it relies on labels already set through
     * setStreamDataForSwitcher.
     */
    public String getCurrentSrouceName(){
        String[] array=mStreamSwitcher.getArrayData();
        int mIndex=mStreamSwitcher.getIndex();
        return array[mIndex].toString();
    }
    /**
     * Builds one label per stream and selects the entry whose rate equals streamRate; when several
     * match, the last wins, and with no match, or a null or empty rate, entry 0 is chosen. A null
     * or empty list hides and disables the switcher and leaves mStreamList unchanged.
     */
    private void setStreamDataForSwitcher(List<ChannelStreamMode> list,
            String streamRate) {
        String[] sList = null;
        int selectItem = 0;
        if (list != null && list.size() > 0) {
            mStreamList = list;
            sList = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                ChannelStreamMode item = list.get(i);
                // Defined channels get numbered labels starting at 1, as in "defined source 1",
                // "defined source 2", whatever each stream's rate name is.
                if (mChannelManager.isDefinedChannel(mChannelManager.getCurrentChannel())) {
                    sList[i] = getResources().getString(R.string.player_defined_source) + (i + 1);
                } else {
                    // The three known rate names are replaced by localized resource strings; any
                    // other trimmed name is shown as it is.
                    String temString=item.rate_name.trim();
                    if(temString.equals("标清")){
                        sList[i]=getResources().getString(R.string.player_stream_SD);
                    }else if(temString.equals("高清")){
                        sList[i]=getResources().getString(R.string.player_stream_HD);
                    }else if(temString.equals("超清")){
                        sList[i]=getResources().getString(R.string.player_stream_PD);
                    }else{
                        sList[i]=temString;
                    }
                }
                if (streamRate != null && streamRate.equals(item.rate)) {
                    selectItem = i;
                }
            }
            mStreamSwitcher.setEnabled(true);
            // The stream switcher is not re-shown while the 1080P switcher is visible, because
            // show() lets only one of the two appear.
            if (m1080PStreamSwitcher.getVisibility() != View.VISIBLE) {
                mStreamSwitcher.setVisibility(View.VISIBLE);
            }
            mStreamSwitcher.setArrayData(sList);
            mStreamSwitcher.setValue(selectItem);
        } else {
            mStreamSwitcher.setVisibility(View.GONE);
            mStreamSwitcher.setEnabled(false);
        }
    }

    public void hide() {
        if (mFocusView != null) {
            mFocusView.setVisibility(View.GONE);
        }
        // The slide-out is played only when the panel is on screen; the visibility is set to GONE
        // either way.
        if (isShown()) {
            startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.livetv_right_slip_out));
        }
        setVisibility(View.GONE);
    }

    /**
     * Must run before onSettingChanged can act, since both branches there need mControlView; it
     * also restores both switchers from preferences.
     */
    public void bindControlView(LiveTvView control) {
        mControlView = control;
        String strIndex = mPrefs.getString("pref_key_display_mode", "0");
        int index = 0;
        // A stored value with any non-digit is replaced by the default "0", and the switcher is
        // set to 0.
        if (strIndex.matches("\\d*")) {
            index = Integer.parseInt(strIndex);
        } else {
            resetDisplayMode();
        }
        mDisMenuSwitcher.setValue(index);
        
        // onSettingChanged writes a stream rate into this key, so a value that is not all digits
        // causes a reset to "1" here and index stays 0.
        strIndex = mPrefs.getString("pref_key_stream_mode", "1");
        index = 0;
        if (!TextUtils.isEmpty(strIndex) && strIndex.matches("\\d*")) {
            index = Integer.parseInt(strIndex);
        } else {
            resetStreamMode();
        }
        mStreamSwitcher.setValue(index);
    }

    @Override
    public void onSettingChanged(View parent, int index) {
        // A display change is saved as the index text before the player controller is told to
        // change display mode.
        if (parent == mDisMenuSwitcher && mControlView != null) {
            mPrefs.edit().putString("pref_key_display_mode", "" + index).commit();
            mControlView.getVideoPlayerController().changeDisplayMode();
        } else if (parent == mStreamSwitcher && mControlView != null 
                && mStreamList != null && index < mStreamList.size()) {
            String streamRate = mStreamList.get(index).rate;            

            // The chosen rate is written to the "memory" column of every channel row whose
            // channel_ename matches the current channel, so it persists across runs.
            ContentResolver cResolver = mCon.getContentResolver();
            ContentValues cvs = new ContentValues(1);
            cvs.put("memory", streamRate);
            cResolver.update(Channel.CONTENT_URI_CHANNEL, cvs, "channel_ename=?",
                    new String[] { mChannelManager.getCurrentChannel().channel_ename });
            // The in-memory map is updated too, so showDeleteOneDialog and other readers of
            // mChannelMemory see the new rate without querying the provider.
            ChannelManager.mChannelMemory.put(mChannelManager.getCurrentChannel ().channel_ename, streamRate);

            mPrefs.edit().putString("pref_key_stream_mode", streamRate).commit();
            // The player is told last, after all three stores hold the new rate.
            mControlView.setStreamRate(streamRate);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        // BACK while the program list is showing returns to the settings content in place of
        // closing the panel; the key-up that follows falls through, because by then the list is
        // gone.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mProgramListLayout.isShown()) {
            hide();
            hideProgram(true);
            // The slide-in is replayed after hide() set the panel GONE, and the focus frame is
            // anchored to the program entry but kept hidden until focus moves again.
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.livetv_right_slip_in));
            setVisibility(View.VISIBLE);
            mFocusView.setAnthorView(mProgramLayout);
            mFocusView.setVisibility(View.GONE);
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right are passed to the superclass but always reported as handled, so they
        // never reach parent views or the activity.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            super.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Writes "0" to preferences and the switcher together so both agree.
     */
    public void resetDisplayMode() {
        mPrefs.edit().putString("pref_key_display_mode", "0").commit();
        mDisMenuSwitcher.setValue(0);
    }
    
    /**
     * Stores "1" and sets the stream switcher to index 1.
     */
    public void resetStreamMode() {
        mPrefs.edit().putString("pref_key_stream_mode", "1").commit();
        mStreamSwitcher.setValue(1);
    }
    
    public void setCollectionOptionValue (String optionValue) {
        mCollectionSwitcher.setValue(optionValue);
    }

    /**
     * Mirrors focus into the selected state of the matching delete label, then moves the shared
     * focus frame to the focused view, or shows it there after 500 ms if it is hidden and the
     * panel is still visible.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (v.getId() == R.id.deleteChannel) {
                mDeleteText.setSelected(hasFocus);
            } else if (v.getId() == R.id.deleteAllLayout) {
                mDeleteAllText.setSelected(hasFocus);
            }
            if (hasFocus) {
                if (mFocusView.isShown()) {
                    mFocusView.moveFocus(v);
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShown()) {
                                mFocusView.showSettingMenuFocus();
                                mFocusView.setAnthorView(v);
                            }
                        }
                    }, 500);
                }
            }
        }
    }
}
