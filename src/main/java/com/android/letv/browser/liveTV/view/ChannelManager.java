/*
 * Holds the live-TV channel state in one process-wide singleton: the full channel list loaded from
 * a content provider, the collection, history, local and defined sub-lists, stream modes per
 * channel, and program-guide caches keyed by channel. Changes are posted as messages to mHandler,
 * whose cases either edit the in-memory lists and notify OnChannelListChangedListener observers,
 * or start worker threads that write the provider tables. Guides are fetched through
 * HttpRequestFactory with this class as the HttpRequestCallback. onSuccess and onError first drain
 * the alias-name batches in aliasListQueue and then walk mPeedingChannelList one channel at a
 * time. Channel indexes given to callers are 1-based positions in mChannelList, and the current
 * index and English name are saved in the "channel" SharedPreferences.
 */
package com.android.letv.browser.liveTV.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.http.HttpRequestCallback;
import com.android.letv.browser.liveTV.http.HttpRequestFactory;
import com.android.letv.browser.liveTV.model.CABoxChannelInfo;
import com.android.letv.browser.liveTV.model.CABoxChannelListDataInfo;
import com.android.letv.browser.liveTV.model.CABoxCurrentProgramInfoData;
import com.android.letv.browser.liveTV.model.CABoxProgramInfo;
import com.android.letv.browser.liveTV.model.ChannelBaseStruct;
import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.model.LetvCurrentProgram;
import com.android.letv.browser.liveTV.model.LetvProgramInfo;
import com.android.letv.browser.liveTV.model.LetvProgramInfoList;
import com.android.letv.browser.liveTV.model.ProgramCCTVInfo;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.model.ProgramList;
import com.android.letv.browser.liveTV.model.TVmaoProgramInfo;
import com.android.letv.browser.liveTV.model.TVmaoProgramInfoData;
import com.android.letv.browser.liveTV.util.CopiedIterator;
import com.android.letv.browser.liveTV.util.LetvLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;

/**
 * Built only through getInstance. Handler messages and HTTP callbacks both funnel back into its
 * methods, so one instance sees every change.
 */
public class ChannelManager implements HttpRequestCallback {
    /**
     * State codes passed to notifyChannelListChanged. Codes 2, 3 and 8 to 10 also serve as
     * mHandler message codes, and they stay clear of the private MSG_ codes, which run from 11 to
     * 19.
     */
    public static final int CHANNEL_ALL_CHANGED = 1;

    public static final int CHANNEL_COLLECTION_ADD = 2;
    public static final int CHANNEL_COLLECTION_REMOVE = 3;
    public static final int CHANNEL_HISTORY_ADD = 4;
    /**
     * The _INT states announce a freshly loaded list. initChannelFormDB sends CHANNEL_ALL_INT, and
     * the history-add case sends CHANNEL_HISTORY_INT together with the whole history list.
     */
    public static final int CHANNEL_ALL_INT = 5;
    public static final int CHANNEL_COLLECTION_INT = 6;
    public static final int CHANNEL_HISTORY_INT = 7;
    public static final int CHANNEL_DEFINED_ADD = 8;
    public static final int CHANNEL_DEFINED_DELET = 9;
    public static final int CHANNEL_DEFINED_SOURCE_DELET = 10;
    /**
     * Channel indexes are 1-based, so 1 means the first entry of mChannelList. It is also the
     * fallback when the saved index is 0.
     */
    public final int CHANNEL_INDEX_DEFAULT = 1;
    /**
     * Values kept in mRequestStatus. getRequestStatus reports REQUEST_END for any title never
     * stored, so a title counts as in progress only after REQUEST_START has been put for it.
     */
    public static final int REQUEST_START = 1;
    public static final int REQUEST_END = 2;
    public static final long CHANNEL_NEW_TIME_MILLS = 518400000;
    public static final long CHANNEL_NEW_FEATURE_START_MILLS = 1410751702782L;
    private static final String TAG = "ChannelManager";

    /**
     * English name of a channel to jump to. getJumpChannelIndex reads it once and then clears it.
     */
    private String mJumpChannel = "";
    private ChannelInfo mDefaultChannel;
    /**
     * True while refreshChannelList may start the channel-list service. After a start,
     * MSG_RESET_REFRESH_CHANNEL_LIST sets it back to true 5000 ms later.
     */
    Boolean mRefreshList = true;
    private File mFile;

    /**
     * Set when setChannelList has queued a database update, so later lists do not queue another
     * one. setNoupdateChannelcurrentprogram can clear it again.
     */
    private boolean mUpdateChannel = false;
    private static ChannelManager sInstance;

    /**
     * Private message codes that mHandler handles. Each one either runs a database task or updates
     * in-memory state on the handler's thread.
     */
    private final int MSG_INIT_CHANNEL = 11;
    private final int MSG_HISTORY_CHANNEL_ADD = 12;
    private final int MSG_COLLECTION_CHANNEL_ADD = 13;
    private final int MSG_COLLECTION_CHANNEL_REMOVE = 14;
    private final int MSG_UPDATE_CHANNEL = 15;
    private final int MSG_RESET_REFRESH_CHANNEL_LIST = 16;
    private final int MSG_UPDATE_DEFINED_FLAG = 17;
    private final int MSG_DELETE_DEFINED_FLAG = 18;
    private final int MSG_UPDATE_CURRNET_PROGRAM = 19;
    /**
     * The history case trims one entry when the list holds more than 19 entries before it adds. A
     * full list of 20 therefore drops to 19 and grows back to 20, as long as it holds a non-sample
     * entry.
     */
    private final int MAX_CHANNEL_HISTORY_COUNT = 19;
    private final int MAX_CUSTOM_COUNT = 200;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that first
     * calls getInstance. Worker threads post CHANNEL_COLLECTION_ADD, CHANNEL_COLLECTION_REMOVE and
     * CHANNEL_DEFINED_* here, so those list edits and observer calls run on that thread.
     */
    final Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Removes any entry with the same channel_ename first, so a channel watched again
                // moves to the end of the list instead of appearing twice.
                case MSG_HISTORY_CHANNEL_ADD:
                    synchronized (mChannelHistorys) {

                        if (msg.obj instanceof ChannelInfo) {
                            final ChannelInfo channel = (ChannelInfo) msg.obj;
                            Iterator<ChannelInfo> itr = mChannelHistorys.iterator();
                            while (itr.hasNext()) {
                                ChannelInfo channelInfo = itr.next();
                                if (channelInfo.channel_ename.equals(channel.channel_ename)) {
                                    // Removes through the list and then breaks at once, so the
                                    // iterator is never advanced after the change and cannot throw
                                    // ConcurrentModificationException.
                                    mChannelHistorys.remove(channelInfo);
                                    break;
                                }
                            }

                            // Drops the oldest entry that is not a sample channel. Sample channels
                            // are never trimmed, so a list made only of samples just grows.
                            if (mChannelHistorys.size() > MAX_CHANNEL_HISTORY_COUNT) {
                                itr = mChannelHistorys.iterator();
                                while (itr.hasNext()) {
                                    ChannelInfo channelInfo = itr.next();
                                    if (!channelInfo.isHistorySampleChannel()) {
                                        mChannelHistorys.remove(channelInfo);
                                        break;
                                    }
                                }
                            }

                            mChannelHistorys.add(channel);
                            // Observers get the live history list as obj, not a copy.
                            notifyChannelListChanged(CHANNEL_HISTORY_INT, mChannelHistorys);

                            // The database write comes after the in-memory update and runs on its
                            // own thread, so the UI sees the change before the row is stored.
                            addHistoryChannelDB(channel);
                        }

                    }
                    break;
                case MSG_INIT_CHANNEL:
                    initChannelFormDB();
                    break;
                case MSG_COLLECTION_CHANNEL_ADD:
                    addCollectionChannelDB((String) msg.obj);
                    break;
                case MSG_COLLECTION_CHANNEL_REMOVE:
                    removeColletcionChannelDB((String) msg.obj);
                    break;
                case MSG_UPDATE_CHANNEL:
                    updateChannelDB((List<ChannelBaseStruct.Channellist>) msg.obj);
                    break;
                case MSG_RESET_REFRESH_CHANNEL_LIST:
                    mRefreshList = true;
                    break;
                case MSG_UPDATE_DEFINED_FLAG:
                    updateDefinedDB();
                    break;
                case MSG_DELETE_DEFINED_FLAG:
                    removeDefinedChannelDB((String) msg.obj);
                    break;
                // Periodic refresh of guides for isCaBox() channels. The constructor and
                // SendupdateCurrentprograDelayed schedule it every 10 minutes, and
                // sendUpdateCurrentprogrammMsg triggers it at once.
                case MSG_UPDATE_CURRNET_PROGRAM:
                    new Thread() {
                        public void run() {
                            Iterator iterator;
                            synchronized (mChannelList) {
                                // The CopiedIterator is built while holding the mChannelList lock,
                                // and the walk below runs without that lock.
                                iterator = new CopiedIterator(mChannelList.iterator());
                            }
                            while (iterator.hasNext()) {
                                ChannelInfo c = (ChannelInfo) iterator.next();
                                // The contains check keeps mNeedUpdatePrograms free of duplicates
                                // across repeated refreshes.
                                if (c != null && c.isCaBox() && !mNeedUpdatePrograms.contains(c)) {
                                    mNeedUpdatePrograms.add(c);
                                }
                            }
                            // Loops over a snapshot because onError may remove entries from
                            // mNeedUpdatePrograms while the requests are running. Each
                            // requestProgramList call starts its own thread with isTimerDelay
                            // true.
                            for (ChannelInfo p : new ArrayList<ChannelInfo>(mNeedUpdatePrograms)) {
                                requestProgramList(p);
                            }
                        };
                    }.start();
                    break;
                // Sent by addCollectionChannelDB after the row is written. It replaces any entry
                // with the same channelId and appends the new one. Observers then receive the
                // channelId string rather than the ChannelInfo.
                case CHANNEL_COLLECTION_ADD: {
                    Object added = msg.obj;
                    if (msg.obj instanceof ChannelInfo) {
                        ChannelInfo info = (ChannelInfo) msg.obj;
                        synchronized (mChannelCollections) {
                            // Walks backwards so removing index i never skips the element that
                            // shifts into i.
                            for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
                                if (info.channelId != null && info.channelId.equals(mChannelCollections.get(i).channelId)) {
                                    mChannelCollections.remove(i);
                                }
                            }
                            mChannelCollections.add(info);
                        }
                        added = info.channelId;
                    }
                    notifyChannelListChanged(CHANNEL_COLLECTION_ADD, added);
                    break;
                }
                // obj is the id array from removeColletcionChannelDB. Entries whose channelId is
                // in it are removed. Observers get the ids joined by commas, for example {"a","b"}
                // becomes "a,b".
                case CHANNEL_COLLECTION_REMOVE:
                    if (msg.obj instanceof String[]) {
                        List<String> removedIds = Arrays.asList((String[]) msg.obj);
                        synchronized (mChannelCollections) {
                            for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
                                if (removedIds.contains(mChannelCollections.get(i).channelId)) {
                                    mChannelCollections.remove(i);
                                }
                            }
                        }
                    }
                    notifyChannelListChanged(CHANNEL_COLLECTION_REMOVE,
                            msg.obj instanceof String[] ? TextUtils.join(",", (String[]) msg.obj) : msg.obj);
                    break;
                // Sent by the defined-channel add and delete paths, so observers hear of those
                // changes on the handler thread. obj is always null.
                case CHANNEL_DEFINED_ADD:
                case CHANNEL_DEFINED_DELET:
                case CHANNEL_DEFINED_SOURCE_DELET:
                    notifyChannelListChanged(msg.what, null);
                    break;
            }
        }
    };
    /**
     * 1-based position of the current channel in mChannelList. It is restored from preferences in
     * the constructor and set to 0 by release.
     */
    private int mCurrentChannelIndex;
    /**
     * The last channel handed to requestProgramListByChannel. onError uses it to look up that
     * channel's attempt count.
     */
    private ChannelInfo mCurLoadProgram = null;
    private SharedPreferences mPrefs;

    public ChannelInfo getDefaultChannel() {
        return mDefaultChannel;
    }

    private ChannelInfo mCurrentChannel = null;
    boolean mChannelFromNet;
    Context mContext;

    private List<ChannelManager.OnChannelListChangedListener> mchannelObservers;

    private List<ChannelManager.OnProgramListChangedListener> mProgramObservers;
    /**
     * Static map from channel_ename to its remembered rate (the "memory" column).
     * initChannelFormDB fills it, and deleteDefinedChannelDB moves it to the next stream when a
     * remembered stream is deleted.
     */
    public static Map<String, String> mChannelMemory = new HashMap<String, String>();

    private Map<String, List<ProgramCCTVInfo>> mProgramCCTVInfos = new HashMap<String, List<ProgramCCTVInfo>>();

    /**
     * Guide lists keyed by channel_ename, filled by handleResponseCABoxProgramList and read by
     * getCurrentProgramList.
     */
    private Map<String, List<CABoxProgramInfo>> mCABoxProgramMap;

    /**
     * Guide lists keyed by alias name, which is the channel's channelName, after the
     * zongyi_gaoqing alias has been mapped to zongyi.
     */
    private Map<String, List<TVmaoProgramInfo>> mTVmaoProgramMap;

    /**
     * Guide lists keyed by channel_ename and filled by updateLeLiveProgramList. Reads and writes
     * lock this map.
     */
    private Map<String, List<ProgramList.ProgramInfo>> mLeProgramMap;

    /**
     * Current program title keyed by channelName, filled from the batched current-program replies.
     */
    private Map<String, String> mCABoxCurrentProgramMap;

    /**
     * Current program keyed by the integer channel id taken from the rows of request id 100.
     */
    private Map<Integer, LetvCurrentProgram> mLeCurrentProgramMap;

    private Map<String, Integer> mRequestStatus;

    /**
     * Channels still waiting for a guide. updateProgramList requests the head entry, and each
     * reply removes mCurrentChannel and asks for the next one.
     */
    private List<ChannelInfo> mPeedingChannelList = new ArrayList<ChannelInfo>();

    List<ChannelInfo> mChannelList = new ArrayList<>();

    /**
     * Streams of the channel last passed to refreshStream. It is cleared and refilled in place, so
     * lists handed out earlier change with it.
     */
    private List<ChannelStreamMode> mCurrentSortedStream;
    public List<ChannelStreamMode> mStreamModes;
    /**
     * Defined streams keyed by rate. Because the key is the rate alone, a second defined stream
     * with a rate already present is refused in updateDefinedChannelDB, whichever channel it
     * belongs to.
     */
    Map<String, ChannelStreamMode> mDefinedStreamMap = new HashMap<String, ChannelStreamMode>();
    public List<ChannelStreamMode> mDefinedStreamList = new ArrayList<ChannelStreamMode>();

    /**
     * Guide request attempts per channel_ename, incremented on every request. Nothing shown resets
     * it, so it counts every request ever made for that name, and onError drops a channel once the
     * count is above 2.
     */
    private Map<String, Integer> mRequestCount;
    public List<ChannelStreamMode> mDefaultStream;

    /**
     * Batches of up to 20 isCaBox() channel names waiting for a current-program request. While it
     * is not empty, initCABoxChannelList returns early and requestProgramListByChannel does
     * nothing, so per-channel guide fetching waits until the batches drain.
     */
    public Queue<List<String>> aliasListQueue = new LinkedList<List<String>>();
    List<String> currentAliasList = null;

    /**
     * Defined channels keyed by channel_ename. updateDefinedChannelDB uses it to add each channel
     * only once.
     */
    Map<String, ChannelInfo> mDefinedMap;

    public List<ChannelInfo> mChannelHistorys = new ArrayList<ChannelInfo>();

    /**
     * When the collection table is empty, initChannelFormDB puts a blank ChannelInfo here. Its
     * channelId is null, so id lookups never match it.
     */
    public List<ChannelInfo> mChannelCollections = new ArrayList<>();

    /**
     * Channels whose channelType equals ChannelFactory.LOCAL_CHANNELID. getChannelList(2) returns
     * this list.
     */
    public List<ChannelInfo> mChannelCCTV = new ArrayList<>();

    public List<ChannelInfo> mChannelLetv = new ArrayList<>();

    public List<ChannelInfo> mChannelDefined = new ArrayList<>();

    public List<String> mChannelSort = new ArrayList<>();

    /**
     * Parses guide play times in updateLeLiveProgramList. Its time zone is set to mTimeZone in the
     * constructor.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * GMT+8 when the use_gmtp8_time_zone resource is true, otherwise the device default.
     */
    private TimeZone mTimeZone;

    /**
     * isCaBox() channels refreshed by MSG_UPDATE_CURRNET_PROGRAM. onError removes a channel once
     * it has failed after more than two attempts.
     */
    private List<ChannelInfo> mNeedUpdatePrograms = new ArrayList<ChannelInfo>();

    public void updateRequestStatus(String title, int status) {
        mRequestStatus.put(title, status);
    }

    /**
     * Titles never stored count as finished, so a caller never waits on a request that was never
     * started.
     */
    public int getRequestStatus(String title) {
        if (mRequestStatus.containsKey(title)) {
            return mRequestStatus.get(title);
        }
        return REQUEST_END;
    }

    /**
     * Runs in a fixed order. The default channel and stream are built before anything can fall
     * back to them, and the time zone is set before the format is used. The database load is
     * queued through mHandler so it starts only after the constructor returns.
     */
    private ChannelManager(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences("channel", Context.MODE_PRIVATE);
        // A saved index of 0 is treated as missing and replaced by 1 below.
        mCurrentChannelIndex = mPrefs.getInt("pref_key_current_channel_index", CHANNEL_INDEX_DEFAULT);

        if (mCurrentChannelIndex == 0) {
            mCurrentChannelIndex = CHANNEL_INDEX_DEFAULT;
        }

        mchannelObservers = new ArrayList<ChannelManager.OnChannelListChangedListener>();
        mProgramObservers = new ArrayList<ChannelManager.OnProgramListChangedListener>();
        mStreamModes = new ArrayList<ChannelStreamMode>();
        mLeProgramMap = new HashMap<String, List<ProgramList.ProgramInfo>>();
        mCABoxProgramMap = new HashMap<String, List<CABoxProgramInfo>>();
        mTVmaoProgramMap = new HashMap<String, List<TVmaoProgramInfo>>();
        mCABoxCurrentProgramMap = new HashMap<String, String>();
        mLeCurrentProgramMap = new HashMap<Integer, LetvCurrentProgram>();
        mRequestStatus = new HashMap<String, Integer>();
        mCurrentSortedStream = new ArrayList<ChannelStreamMode>();
        mProgramInfos = new HashMap<String, List<ProgramList.ProgramInfo>>();
        mRequestCount = new HashMap<String, Integer>();
        mDefinedMap = new HashMap<String, ChannelInfo>();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initDefaultChannel();
        initDefaultStream();

        if (context.getResources().getBoolean(R.bool.use_gmtp8_time_zone)) {
            mTimeZone = TimeZone.getTimeZone("GMT+8:00");
        } else {
            mTimeZone = TimeZone.getDefault();
        }
        mDateFormat.setTimeZone(mTimeZone);
        mHandler.sendEmptyMessage(MSG_INIT_CHANNEL);
        // Asks for the current program of every channel at once. Its reply, request id 100, fills
        // mLeCurrentProgramMap.
        HttpRequestFactory.createLetvCurrentProgramListRequest(this);

        // Removes any pending refresh first, so only one periodic message is ever queued. 10 * 60
        // * 1000 is 600000 ms.
        if (mHandler.hasMessages(MSG_UPDATE_CURRNET_PROGRAM)) {
            mHandler.removeMessages(MSG_UPDATE_CURRNET_PROGRAM);
        }
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CURRNET_PROGRAM, 10 * 60 * 1000);
    }

    /**
     * Double-checked creation under the class lock. Only the first caller's context is kept, and
     * later contexts are ignored until release clears sInstance.
     */
    public static ChannelManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChannelManager.class) {
                if (sInstance == null) {
                    sInstance = new ChannelManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * null observers and ones already registered are ignored, so each observer is called at most
     * once per event.
     */
    public void addChannelListObserver(ChannelManager.OnChannelListChangedListener observer) {

        if (observer != null) {
            synchronized (mchannelObservers) {
                if (!mchannelObservers.contains(observer)) {
                    mchannelObservers.add(observer);
                }
            }
        }
    }

    public void removeChannelListObserver(ChannelManager.OnChannelListChangedListener observer) {

        synchronized (mchannelObservers) {
            if (mchannelObservers.contains(observer)) {
                mchannelObservers.remove(observer);
            }
        }
    }

    /**
     * set the channel list
     * 
     * @param list channel list
     * 
     */
    public synchronized void setChannelList(List<ChannelBaseStruct.Channellist> list) {
        // Collects the distinct non-null sourceIds. This runs before filterChannel, so a channel
        // that is filtered out still counts toward the sources.
        List<String> sources = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).channel == null) {
                continue;
            }
            if (null == list.get(i).channel.getSourceId()) {
                continue;
            }

            if (!sources.contains(list.get(i).channel.getSourceId())) {

                sources.add(list.get(i).channel.getSourceId());
            }
        }

        /* filter out 澳洲 channels by channelName */
        filterChannel(list);

        // Queues the database update only when both source "2" and source "7" are present and none
        // is queued yet. A list with only source "2", for example, changes nothing.
        if (sources.contains("2") && sources.contains("7") && !mUpdateChannel) {
            /* update new data to database except defined */
            mUpdateChannel = true;
            Message message = new Message();
            message.what = MSG_UPDATE_CHANNEL;
            message.obj = list;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs the guide refresh now. It does not move the 10-minute schedule.
     */
    public void sendUpdateCurrentprogrammMsg() {
        Message message = new Message();
        message.what = MSG_UPDATE_CURRNET_PROGRAM;
        mHandler.sendMessage(message);
    }

    /**
     * true stops setChannelList from queuing database updates. false lets the next list that has
     * both sources queue one again.
     */
    public void setNoupdateChannelcurrentprogram(boolean flag) {
        if (flag != mUpdateChannel) {
            mUpdateChannel = flag;
        }
    }

    /* filter out 澳洲 channels by channelName */
    private void filterChannel(List<ChannelBaseStruct.Channellist> list) {
        for (Iterator<ChannelBaseStruct.Channellist> iterator = list.iterator(); iterator.hasNext();) {
            ChannelBaseStruct.Channellist channel = iterator.next();
            if (channel.channel != null && channel.channel.channelName != null
                    && channel.channel.channelName.contains("澳洲")) {
                iterator.remove();
            }
        }
    }

    /**
     * Swaps in the caller's list object. CHANNEL_ALL_CHANGED then makes observers reload and
     * rebuilds the pending guide list and alias batches through handleChannelChanged.
     */
    public synchronized void setChannelTimeUpdate(List<ChannelInfo> channels) {
        mChannelList = channels;
        notifyChannelListChanged(CHANNEL_ALL_CHANGED, null);
    }

    /**
     * Always resets the index to 1. With empty true, the default channel is removed and put back
     * only when nothing else is left, and only that case notifies observers. For example,
     * [default, A] becomes [A] with no event. With empty false, the list becomes just the default
     * channel and observers hear onChannelEmpty(false).
     */
    public synchronized void setChannelListEmpty(boolean empty) {
        mCurrentChannelIndex = CHANNEL_INDEX_DEFAULT;
        if (empty) {
            boolean sendEvent = false;

            synchronized (mChannelList) {
                mChannelList.remove(mDefaultChannel);
                if (mChannelList.isEmpty()) {
                    mChannelList.add(mDefaultChannel);
                    sendEvent = true;
                }
            }

            if (sendEvent) {
                synchronized (mchannelObservers) {
                    for (OnChannelListChangedListener observer : mchannelObservers) {
                        observer.onChannelEmpty(true);
                    }
                }
            }
        } else {
            synchronized (mChannelList) {
                mChannelList.clear();
                mChannelList.add(mDefaultChannel);
            }
            synchronized (mchannelObservers) {

                for (OnChannelListChangedListener observer : mchannelObservers) {
                    observer.onChannelEmpty(false);
                }

            }
        }
    }

    /**
     * Full-list states call observers with a null obj and then restart guide loading. Sub-list
     * states pass obj through unchanged, and other codes are ignored. initChannelFormDB calls this
     * from its worker thread, so observers can run off the handler thread.
     */
    final void notifyChannelListChanged(int state, Object obj) {

        switch (state) {
            case CHANNEL_ALL_CHANGED:
            case CHANNEL_ALL_INT:
                synchronized (mchannelObservers) {
                    for (OnChannelListChangedListener observer : mchannelObservers) {
                        observer.onChannelChanged(state, null);
                    }
                }
                handleChannelChanged();
                break;
            case CHANNEL_COLLECTION_ADD:
            case CHANNEL_COLLECTION_INT:
            case CHANNEL_COLLECTION_REMOVE:
            case CHANNEL_HISTORY_ADD:
            case CHANNEL_HISTORY_INT:
            case CHANNEL_DEFINED_ADD:
            case CHANNEL_DEFINED_DELET:
            case CHANNEL_DEFINED_SOURCE_DELET:
                synchronized (mchannelObservers) {
                    for (OnChannelListChangedListener observer : mchannelObservers) {
                        observer.onChannelChanged(state, obj);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * The pending list is rebuilt before the alias batches start, because a batch's reply ends by
     * calling updateProgramList on that list.
     */
    private void handleChannelChanged() {
        Log.d(TAG, "handleChannelChanged()");
        resetPendingProgramList();
        initCABoxChannelList();
    }

    /**
     * Queues every channel except those where isCustom() is true. Locks mLeProgramMap and then
     * mChannelList. Any other code that takes both locks must use the same order to avoid
     * deadlock.
     */
    private void resetPendingProgramList() {
        Log.d(TAG, "resetPendingProgramList()");
        mPeedingChannelList.clear();
        synchronized (mLeProgramMap) {
            synchronized (mChannelList) {
                for (ChannelInfo c : mChannelList) {
                    if (c != null && !c.isCustom()) {
                        mPeedingChannelList.add(c);
                    }
                }
                Log.i(TAG, mPeedingChannelList.size() + " = pendingChannelList.size()");
            }
        }
    }

    /**
     * Skips when batches from an earlier run are still queued. Otherwise it splits the isCaBox()
     * names into batches of 20, sends the first at once, and leaves the rest to the reply
     * handlers.
     */
    final void initCABoxChannelList() {
        if (aliasListQueue.size() > 0 || mChannelList == null) {
            return;
        }
        List<String> aliasNames = new ArrayList<String>();
        for (ChannelInfo i : mChannelList) {
            if (i.isCaBox()) {
                aliasNames.add(i.channelName);
            }
        }
        aliasListQueue.clear();
        int i = 0;
        // For 45 names, 45 / 20 is 2, giving the views [0,20) and [20,40). The remainder step then
        // adds [40,45). For exactly 40 names no remainder batch is added.
        for (i = 0; i < aliasNames.size() / 20; i++) {
            int k = i * 20;
            aliasListQueue.add(aliasNames.subList(k, k + 20));
        }

        if (aliasNames.size() % 20 != 0) {
            i = i * 20;
            aliasListQueue.add(aliasNames.subList(i, aliasNames.size()));
        }

        currentAliasList = aliasListQueue.poll();
        if (currentAliasList != null) {

            // Joins the batch with commas; for example ["A","B"] gives "A,B". The empty-builder
            // check means that when the first name is empty, no comma goes before the next one.
            StringBuilder nameBuilder = new StringBuilder();
            for (String channelName : currentAliasList) {
                if (TextUtils.isEmpty(nameBuilder.toString())) {
                    nameBuilder.append(String.format("%s", channelName));
                } else {
                    nameBuilder.append(String.format(",%s", channelName));
                }
            }
            HttpRequestFactory.getCurrentProgramByAliasName(this, nameBuilder.toString());
            // A batch sent here also pushes the periodic refresh 10 minutes out. With no isCaBox()
            // channels, nothing is sent and the timer is left as it was.
            SendupdateCurrentprograDelayed();
        }
    }

    /**
     * Removing before reposting keeps a single pending refresh. Each call restarts the 10-minute
     * wait.
     */
    final void SendupdateCurrentprograDelayed() {
        if (mHandler.hasMessages(MSG_UPDATE_CURRNET_PROGRAM)) {
            mHandler.removeMessages(MSG_UPDATE_CURRNET_PROGRAM);
        }
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CURRNET_PROGRAM, 10 * 60 * 1000);
    }

    private void initCurrentProgramList() {
        new ArrayList<String>();
    }

    public void addProgramListObserver(ChannelManager.OnProgramListChangedListener observer) {

        if (observer != null) {
            synchronized (mProgramObservers) {
                if (!mProgramObservers.contains(observer)) {
                    mProgramObservers.add(observer);
                }
            }
        }
    }

    /**
     * A listener that is not registered is ignored.
     */
    public void removeProgramListObserver(ChannelManager.OnProgramListChangedListener observer) {

        synchronized (mProgramObservers) {
            if (mProgramObservers.contains(observer)) {
                mProgramObservers.remove(observer);
            }
        }
    }

    /**
     * Calls listeners on the caller's thread while holding the observer lock. A null list is never
     * delivered.
     */
    public void notifyProgramListChanged(List<ProgramList.ProgramInfo> programInfos) {

        if (programInfos != null) {
            synchronized (mProgramObservers) {
                for (OnProgramListChangedListener observer : mProgramObservers) {
                    observer.onProgramChanged(programInfos);
                }
            }
        }
    }

    /**
     * get current channel index
     * 
     * @return current channel index
     * 
     */

    public int getCurrentChannelIndex(String channelClassId) {
        // When the current channel has no English name, the stored index is returned unchanged.
        // Otherwise the index comes from the class list, where -1 means not found for any class
        // except "10".
        String channelEname = getCurrentChannelEName();

        if (TextUtils.isEmpty(channelEname)) {
            return mCurrentChannelIndex;
        }

        return getIndexOfChannelInfoWithEName(channelEname, channelClassId);

    }

    public int getChannelCategory(String channelClassId) {
        // The argument is ignored. sourceId empty or "2" gives 2, the defined-channel id "1111"
        // gives 4, and any other source gives 3.
        String sourceID = getCurrentChannel().sourceId;
        if (TextUtils.isEmpty(sourceID) || sourceID.equals("2")) {
            return 2;
        } else if (sourceID.equals("1111")) {
            return 4;
        } else {
            return 3;
        }
    }

    /**
     * get current channel english name
     * 
     * @return current channel english name
     * 
     */
    public String getCurrentChannelEName() {
        // Returns "" both for a null channel and for an empty name, so callers test with
        // TextUtils.isEmpty.
        ChannelInfo channelInfo = getCurrentChannel();

        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.channel_ename)) {
            return channelInfo.channel_ename;
        }

        return "";
    }

    public int getJumpChannelIndex() {

        // A jump name is used only once. It is cleared before the lookup, and a name that is not
        // found falls back to the current index.
        String channelEname = getJumpChannel();

        if (TextUtils.isEmpty(channelEname)) {
            return mCurrentChannelIndex;
        }

        setJumpChannel("");

        return getIndexOfChannelInfoWithEName(channelEname, -1);

    }

    /**
     * set current channel index
     * 
     * @param currentChannelIndex
     */

    public void setCurrentChannelIndex(int currentChannelIndex) {
        // The index is stored before getCurrentChannel reads it. An out-of-range index resolves to
        // the default channel, and the default channel's name is never persisted, so the saved
        // channel is kept.
        mCurrentChannelIndex = currentChannelIndex;

        String channelEName = getCurrentChannel().channel_ename;

        if (channelEName != null && !channelEName.equals(mDefaultChannel.channel_ename)) {
            putChannelEname(channelEName, currentChannelIndex);
        }

    }

    /**
     * The parameter shadows the field of the same name. commit writes synchronously, once for each
     * of the two keys.
     */
    public void putChannelEname(String VlaueEName, int mCurrentChannelIndex) {

        mPrefs.edit().putString("pref_key_current_channel_ename", VlaueEName).commit();
        mPrefs.edit().putInt("pref_key_current_channel_index", mCurrentChannelIndex).commit();
    }

    /**
     * Falls back to the default channel's English name when nothing has been saved yet.
     */
    public String getLastChannelEname() {
        String lastChannelEname = mPrefs.getString("pref_key_current_channel_ename", "");

        if (lastChannelEname.equals("")) {
            return mDefaultChannel.channel_ename;
        } else {
            return lastChannelEname;
        }
    }

    /**
     * Get the 1-based index of the channel with the given english name in a channel class.
     * 
     * @param ename channel english name
     * @param classId "10" all channels, "2" collection, "1" history, "5" defined,
     *            otherwise a channel class id
     * @return the index; for "10" the current index if not found, otherwise -1
     */

    public int getIndexOfChannelInfoWithEName(String ename, String classId) {
        // Both branches run the same search and differ only in the fallback. For "10" the fallback
        // is the current index, otherwise -1. getChannelList("10") puts the default channel into
        // an empty mChannelList, so that list is never empty here. Example: for [A, B, C] and B's
        // name the result is 2.
        List<ChannelInfo> infos = null;
        int id = CHANNEL_INDEX_DEFAULT;

        infos = getChannelList(classId);

        if ("10".equals(classId)) {
            if (ename == null) {
                return mCurrentChannelIndex;
            }
            if (null == infos || infos.size() == 0) {
                id = mCurrentChannelIndex;
            } else {
                for (int i = 0; i < infos.size(); i++) {
                    ChannelInfo channelInfo = infos.get(i);
                    // Entries that are null, or whose channelName is null, are skipped. The match
                    // itself is on channel_ename.
                    if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(ename)) {
                        return i + 1;
                    }
                }
                id = mCurrentChannelIndex;
            }
        } else {
            if (ename == null) {
                return -1;
            }

            if (null == infos || infos.size() == 0) {
                id = -1;
            } else {
                for (int i = 0; i < infos.size(); i++) {
                    ChannelInfo channelInfo = infos.get(i);

                    if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(ename)) {
                        return i + 1;
                    }
                }

                id = -1;

            }
        }
        return id;
    }

    /**
     * Get the 1-based index of the channel with the given english name in a channel class.
     * 
     * @param ename channel english name
     * @param ChannelCalss -1 all, 0 history, 1 collection, 2 local, 3 letv, 4 defined
     * @return the index; for -1 the current index if not found, otherwise -1
     */
    public int getIndexOfChannelInfoWithEName(String ename, int ChannelCalss) {
        // Class -1 uses the full list and falls back to the current index. Classes 0 to 4 fall
        // back to -1, and getChannelList returns null for any other class, which the default case
        // answers with -1 as well.
        List<ChannelInfo> infos = null;
        int id = CHANNEL_INDEX_DEFAULT;

        infos = getChannelList(ChannelCalss);

        switch (ChannelCalss) {
            case -1:// 全部频道
                if (ename == null) {
                    return mCurrentChannelIndex;
                }
                if (null == infos || infos.size() == 0) {
                    id = mCurrentChannelIndex;
                } else {
                    for (int i = 0; i < infos.size(); i++) {
                        ChannelInfo channelInfo = infos.get(i);
                        if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(ename)) {

                            return i + 1;
                        }
                    }
                    id = mCurrentChannelIndex;
                }
                break;
            case 0:// 历史频道
            case 1:// 关注频道
            case 2:// 本地频道
            case 3:// 乐视频道
            case 4:// 自定义频道
                if (ename == null) {
                    return -1;
                }

                if (null == infos || infos.size() == 0) {
                    id = -1;
                } else {
                    for (int i = 0; i < infos.size(); i++) {
                        ChannelInfo channelInfo = infos.get(i);

                        if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(ename)) {
                            return i + 1;
                        }
                    }

                    id = -1;

                }
                break;
            default:
                id = -1;
                break;

        }
        return id;
    }

    /**
     * Same search as class -1 above. An unknown name gives the current index rather than -1.
     */
    public int getChannelIdForPip(String ename) {
        List<ChannelInfo> infos = getChannelList(-1);
        int id = mCurrentChannelIndex;

        if (ename == null) {
            return mCurrentChannelIndex;
        }
        if (null == infos || infos.size() == 0) {
            id = mCurrentChannelIndex;
        } else {
            for (int i = 0; i < infos.size(); i++) {
                ChannelInfo channelInfo = infos.get(i);
                if (channelInfo != null && channelInfo.channelName != null && channelInfo.channel_ename.equals(ename)) {
                    return i + 1;
                }
            }
            id = mCurrentChannelIndex;
        }
        return id;
    }

    /**
     * index is 1-based and must be at least 1. An index past the end gives null, and so does an
     * empty list.
     */
    public String getChannelEnameWithIndex(int index) {
        List<ChannelInfo> infos = getChannelList(-1);
        String ename = null;
        if (null == infos || infos.size() == 0) {
            return null;
        } else if (index <= infos.size()) {

            return infos.get((index - 1)).channel_ename;
        }

        return ename;
    }

    /**
     * Reads the guide cached under the current English name, converts it to ProgramData and picks
     * the entry on air now. Returns null when nothing is cached or no entry matches the clock.
     */
    public ProgramData getCurrentProgramList() {
        String channelEname = getCurrentChannelEName();

        List<CABoxProgramInfo> lists = mCABoxProgramMap.get(channelEname);

        ProgramData programData = null;

        if (lists != null) {
            List<ProgramData> caboxProgramData = new ArrayList<>();

            for (CABoxProgramInfo info : lists) {
                caboxProgramData.add(info.toData());
            }

            programData = getCurrentProgramData(caboxProgramData);

            if (programData != null) {
                return programData;
            }
        }
        return null;

    }

    public List<ProgramList.ProgramInfo> getFiltedCurrentProgramList() {
        String channelEname = getCurrentChannel().channel_ename;
        return getFiltedProgramList(channelEname);

    }

    /**
     * Returns the cached list object itself, or null for an empty name or a missing or empty list.
     */
    public List<ProgramList.ProgramInfo> getFiltedProgramList(String channelEname) {
        synchronized (mLeProgramMap) {
            if (!TextUtils.isEmpty(channelEname)) {
                List<ProgramList.ProgramInfo> lists = mLeProgramMap.get(channelEname);

                if (lists != null && lists.size() > 0) {
                    return lists;
                }
            }

            return null;
        }
    }

    /**
     * Returns the live map, or null while it is empty.
     */
    public Map<String, List<ProgramList.ProgramInfo>> getProgramInfosMap() {
        if (!mProgramInfos.isEmpty()) {
            return mProgramInfos;
        }
        return null;
    }

    /**
     * Matches on channel_ename, which must be non-null in channelInfo. For "10" the call may put
     * the default channel into an empty mChannelList.
     */
    public boolean channelExist(String classId, ChannelInfo channelInfo) {
        List<ChannelInfo> infos = getChannelList(classId);
        for (int i = 0; i < infos.size(); i++) {
            ChannelInfo info = infos.get(i);

            if (channelInfo.channel_ename.equals(info.channel_ename))
                return true;
        }
        return false;
    }

    public void clearProgramInfosByChannelEname(String channelEname) {
        synchronized (mLeProgramMap) {
            if (mLeProgramMap != null && mLeProgramMap.size() > 0) {
                if (channelEname != null) {
                    mLeProgramMap.remove(channelEname);
                }
            }
        }
    }

    public void clearProgramCCTVInfosByLetvId(String letvId) {
        synchronized (mProgramCCTVInfos) {
            if (mProgramCCTVInfos != null && mProgramCCTVInfos.size() > 0) {
                if (letvId != null) {
                    mProgramCCTVInfos.remove(letvId);
                }
            }
        }
    }

    /**
     * "10" returns the live mChannelList and puts the default channel into it when it is empty.
     * "2", "1" and "5" return the live sub-lists. Any other id returns a new list of the
     * mChannelList entries with that channelClass. "11" differs only in returning [default] when
     * mChannelList is empty, while another id such as "7" returns an empty list.
     */
    public List<ChannelInfo> getChannelList(String channelClassId) {
        List<ChannelInfo> channelList;

        if ("10".equals(channelClassId)) {
            if (mChannelList.isEmpty()) {
                mChannelList.add(mDefaultChannel);
            }

            channelList = mChannelList;

        } else if ("2".equals(channelClassId)) {
            channelList = mChannelCollections;
        } else if ("1".equals(channelClassId)) {
            channelList = mChannelHistorys;
        } else if ("5".equals(channelClassId)) {
            channelList = mChannelDefined;
        } else if ("11".equals(channelClassId)) {
            if (mChannelList.isEmpty()) {
                channelList = new ArrayList<ChannelInfo>();
                channelList.add(mDefaultChannel);
            } else {
                synchronized (mChannelList) {
                    channelList = new ArrayList<ChannelInfo>();
                    for (int i = 0; i < mChannelList.size(); i++) {
                        ChannelInfo channelInfo = mChannelList.get(i);

                        if (channelClassId.equals(channelInfo.channelClass)) {
                            channelList.add(channelInfo);
                        }
                    }
                }
            }
        } else {
            synchronized (mChannelList) {
                channelList = new ArrayList<ChannelInfo>();
                for (int i = 0; i < mChannelList.size(); i++) {
                    ChannelInfo channelInfo = mChannelList.get(i);

                    if (channelClassId.equals(channelInfo.channelClass)) {
                        channelList.add(channelInfo);
                    }
                }
            }
        }

        return channelList;
    }

    /**
     * -1 and 2 return the live list, or a temporary list holding only the default channel when it
     * is empty. 0, 1, 3 and 4 return live sub-lists, and any other value gives null. The locks
     * cover only reading the reference, so callers iterate the live list without a lock.
     */
    public List<ChannelInfo> getChannelList(int channelClassId) {
        List<ChannelInfo> channelList = null;

        if (channelClassId == -1) {
            if (mChannelList.isEmpty()) {
                channelList = new ArrayList<ChannelInfo>();
                channelList.add(mDefaultChannel);
            } else {
                channelList = mChannelList;
            }

        } else if (channelClassId == 1) {
            synchronized (mChannelCollections) {
                channelList = mChannelCollections;
            }
        } else if (channelClassId == 0) {
            synchronized (mChannelHistorys) {
                channelList = mChannelHistorys;
            }
        } else if (channelClassId == 2) {
            if (mChannelCCTV.isEmpty()) {
                channelList = new ArrayList<ChannelInfo>();
                channelList.add(mDefaultChannel);
            } else {
                channelList = mChannelCCTV;
            }
        } else if (channelClassId == 3) {
            synchronized (mChannelLetv) {
                channelList = mChannelLetv;
            }
        } else if (channelClassId == 4) {
            synchronized (mChannelDefined) {
                channelList = mChannelDefined;
            }
        }
        return channelList;
    }

    /* the collection count leaves out one entry of its list */
    public int getChannelCount(String channelClassId) {
        int size = 0;
        // The full list is counted as it is, without adding the default channel.
        if ("10".equals(channelClassId)) {
            if (mChannelList != null) {
                size = mChannelList.size();
            }
        } else if ("2".equalsIgnoreCase(channelClassId)) {
            if (mChannelCollections != null && mChannelCollections.size() != 0) {
                size = mChannelCollections.size() - 1;
            }
        } else if ("1".equals(channelClassId)) {
            if (mChannelHistorys != null) {
                size = mChannelHistorys.size();
            }
        } else if ("5".equals(channelClassId)) {
            if (mChannelDefined != null) {
                size = mChannelDefined.size();
                // A blank first entry (null channelId) is the header row ChannelListAdapter puts in.
                if (size > 0 && mChannelDefined.get(0).channelId == null) {
                    size--;
                }
            }
        } else {
            // Any other id counts the mChannelList entries whose channelClass equals it.
            for (int i = 0; i < mChannelList.size(); i++) {
                if (channelClassId.equals(mChannelList.get(i).channelClass)) {
                    size++;
                }
            }
        }

        return size;
    }

    /**
     * get current channel
     * 
     * @return current channel information
     * 
     */
    public ChannelInfo getCurrentChannel() {
        // Indexes outside 1..size, including 0 after release or a stale saved value, give the
        // default channel. Example: index 5 with 3 channels gives the default.
        synchronized (mChannelList) {
            if (mChannelList != null) {
                if (mCurrentChannelIndex >= CHANNEL_INDEX_DEFAULT && mCurrentChannelIndex <= mChannelList.size()) {
                    return mChannelList.get(mCurrentChannelIndex - 1);
                }
            }
            return mDefaultChannel;
        }
    }

    /**
     * get current channel index
     * 
     * @return current channel index
     * 
     */
    public int getCurrentChannelIndex() {
        return mCurrentChannelIndex;
    }

    /**
     * get channel by english name
     * 
     * @return channel information, or the default channel if none matches
     * 
     */
    public ChannelInfo getChannelInfoByChannelEname(String cname) {
        // An empty name gives null, while a name with no match gives mDefaultChannel.
        // updateChannelDB relies on that difference to tell "not in the table" apart. Every entry
        // must have a non-null channel_ename.
        if (TextUtils.isEmpty(cname)) {
            return null;
        }
        synchronized (mChannelList) {
            for (ChannelInfo info : mChannelList) {
                if (info.channel_ename.equals(cname)) {
                    return info;
                }
            }
        }
        return mDefaultChannel;
    }

    public List<ChannelStreamMode> getCurrentChannelStreamList() {
        // The live list, whose contents change on the next refreshStream.
        return mCurrentSortedStream;
    }

    /**
     * get stream by channel english name
     * 
     * @return stream modes
     * 
     */
    public List<ChannelStreamMode> getStreamByChannelEname(String cname) {
        // Rebuilds the stream list under the mStreamModes lock. Streams of defined channels keep
        // their insertion order, and others are sorted by ChannelStreamMode's natural order.
        if (TextUtils.isEmpty(cname)) {
            return null;
        }
        synchronized (mStreamModes) {
            refreshStream(cname);
            LetvLog.d(TAG, "getStreamByChannelEname size=" + mCurrentSortedStream.size());
            if (mCurrentSortedStream.size() > 0) {
                if (!isDefinedChannel(getChannelInfoByChannelEname(cname)))
                    Collections.sort(mCurrentSortedStream);
                return mCurrentSortedStream;
            }
        }

        // Only the default channel falls back to mDefaultStream, which is rebuilt when empty. Any
        // other channel without streams gives null.
        if (mDefaultChannel.channel_ename.equals(cname)) {
            if (mDefaultStream.size() <= 0) {
                initDefaultStream();
            }

            mCurrentSortedStream = mDefaultStream;

            return mCurrentSortedStream;
        }

        return null;

    }

    /**
     * Defined channels take their streams from mDefinedStreamList and all others from
     * mStreamModes, matched by channelEname. It does not lock on its own, and
     * getStreamByChannelEname calls it while holding mStreamModes.
     */
    public void refreshStream(String channelEname) {
        mCurrentSortedStream.clear();
        LetvLog.d(TAG, "refreshStream channelEname=" + channelEname);
        ChannelInfo info = getChannelInfoByChannelEname(channelEname);
        LetvLog.d(TAG, "refreshStream name=" + info.channelName);
        if (info != null && info.sourceId != null && info.sourceId.equals("1111")) {
            for (ChannelStreamMode stream : mDefinedStreamList) {
                if (stream.channelEname.equals(channelEname)) {
                    mCurrentSortedStream.add(stream);
                }
            }
        } else {
            for (ChannelStreamMode mode : mStreamModes) {
                if (mode.channelEname.equals(channelEname)) {
                    mCurrentSortedStream.add(mode);
                }
            }
        }
    }

    /**
     * Starts the channel-list service at most once per 5000 ms. Calls within that window do
     * nothing until MSG_RESET_REFRESH_CHANNEL_LIST sets the flag back to true.
     */
    public void refreshChannelList() {
        synchronized (mRefreshList) {
            if (mRefreshList) {
                Intent intent = new Intent("com.android.letv.browser.zhibo.action.livetv.channellist");
                mContext.startService(intent);

                mRefreshList = false;
                mHandler.sendEmptyMessageDelayed(MSG_RESET_REFRESH_CHANNEL_LIST, 5000);
            }
        }

    }

    /**
     * onChannelChanged gets a state constant and an obj. obj is null for full-list and
     * defined-channel changes, a channelId for collection adds, comma-joined ids for removals, and
     * the history list for history changes.
     */
    public interface OnChannelListChangedListener {
        public void onChannelChanged(int state, Object obj);

        public void onChannelEmpty(boolean empty);

        public void onChannelError(int error);
    };

    /**
     * Receives the new guide of the current channel whenever updateLeLiveProgramList stores one
     * for it.
     */
    public interface OnProgramListChangedListener {
        public void onProgramChanged(List<ProgramList.ProgramInfo> infos);
    };

    /**
     * The head of the pending list becomes mCurrentChannel and is requested with isTimerDelay
     * false. Each reply removes mCurrentChannel and calls this again, so the chain runs until the
     * list is empty.
     */
    public void updateProgramList() {
        if (!mPeedingChannelList.isEmpty()) {

            synchronized (mPeedingChannelList) {
                mCurrentChannel = mPeedingChannelList.get(0);
                requestProgramListByChannel(mCurrentChannel, false);
            }
        }
    }

    /**
     * Starts a new thread for each call, with isTimerDelay true. That is the only path that
     * fetches guides for isCaBox() channels.
     */
    public void requestProgramList(ChannelInfo channelInfo) {
        new Thread() {
            public void run() {
                requestProgramListByChannel(channelInfo, true);
            };
        }.start();
    }

    public void requestProgramListByChannel(ChannelInfo channel, boolean isTimerDelay) {
        if (channel == null) {
            return;
        }

        // Nothing is requested while current-program batches are still queued. The last batch's
        // handler restarts the chain.
        if (aliasListQueue.size() != 0) {
            return;
        }
        // Counts the attempt before sending, so the first failure sees a count of 1.
        if (mRequestCount.containsKey(channel.channel_ename)) {
            int count = mRequestCount.get(channel.channel_ename) + 1;
            mRequestCount.put(channel.channel_ename, count);
        } else {
            mRequestCount.put(channel.channel_ename, 1);
        }
        mCurLoadProgram = channel;
        // For isLeLive() channels, updateLeLiveProgramList later uses the requestUrl of the reply
        // as this channel_ename.
        if (channel.isLeLive()) {
            HttpRequestFactory.createLetvProgramListHttpRequest(this, channel.channelId, channel.channel_ename);
        } else if (channel.isCustom()) {
            mPeedingChannelList.remove(channel);
            Log.i(TAG, "remove(" + mCurrentChannel.toShortString() + ")");

            if (!mPeedingChannelList.isEmpty()) {
                updateProgramList();
            }
        } else if (channel.isCaBox() && isTimerDelay) {
            HttpRequestFactory.createCABoxProgramList(ChannelManager.this, channel, mContext);
        } else if (channel.isCaBox() && !isTimerDelay) {
            mPeedingChannelList.remove(channel);

            if (!mPeedingChannelList.isEmpty()) {
                updateProgramList();
            }
        }
    }

    public boolean isDefinedChannel(ChannelInfo channelInfo) {
        if (channelInfo != null) {
            if (channelInfo.sourceId != null && channelInfo.sourceId.equals("1111")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs setChannelList off the caller's thread. setChannelList is synchronized on this
     * instance, so such updates run one at a time.
     */
    public void updateChannelList(List<ChannelBaseStruct.Channellist> channellist) {
        Runnable run = new Runnable() {
            public void run() {
                setChannelList(channellist);
            }
        };
        new Thread(run).start();
    }

    @Override
    public void onStart(int requestId) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestId, String requestUrl, Object obj) {
        // Id 5 is a channel guide, stored by updateLeLiveProgramList after mCurrentChannel leaves
        // the pending list. Id 26 is a channel list and id 25 a guide keyed by alias. Id 27 holds
        // current programs for a name batch, and id 100 current programs keyed by channel id.
        if (requestId == 5) {
            if (!mPeedingChannelList.isEmpty() && mCurrentChannel != null) {
                mPeedingChannelList.remove(mCurrentChannel);
            }
            updateLeLiveProgramList(requestUrl, (List<ProgramList.ProgramInfo>) obj, requestId);
        } else if (requestId == 26) {
            handleResponseCABoxChannelList(obj);
        } else if (requestId == 25) {
            handleResponseTVmaoProgramList(obj);
        } else if (requestId == 27) { // get current program
            handleResponseTVmaoCurrentProgressList(obj);
        } else if (requestId == 100) { // get letv current program
            handleResponseLetvCurrentProgramList(obj);
        }
    }

    /**
     * One entry per row. A later row with the same channel id overwrites the earlier one.
     */
    private void handleResponseLetvCurrentProgramList(Object obj) {
        LetvProgramInfoList infoslist = (LetvProgramInfoList) obj;
        if (infoslist != null) {
            List<LetvProgramInfo> programList = infoslist.getRows();

            for (LetvProgramInfo info : programList) {
                mLeCurrentProgramMap.put(info.getChannelId(), info.getCurrentProgram());
            }

        }
    }

    /**
     * null for channel ids missing from the last reply.
     */
    public LetvCurrentProgram getLetvCurrentProgram(int id) {
        if (mLeCurrentProgramMap.containsKey(id)) {
            return mLeCurrentProgramMap.get(id);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void handleResponseTVmaoCurrentProgressList(Object obj) {

        // Each entry is matched to the first channel whose channelName equals its alias name, and
        // that program's name is stored under the channelName.
        List<CABoxCurrentProgramInfoData> infoData = (List<CABoxCurrentProgramInfoData>) obj;
        for (CABoxCurrentProgramInfoData data : infoData) {
            if (data != null) {
                Iterator iterator = null;
                synchronized (mChannelList) {
                    iterator = new CopiedIterator(mChannelList.iterator());
                }
                while (iterator.hasNext()) {
                    ChannelInfo i = (ChannelInfo) iterator.next();
                    if (i == null) {
                        continue;
                    }
                    String name = i.channelName;
                    if (name != null && name.equals(data.getaliasName())) {

                        mCABoxCurrentProgramMap.put(name, data.getCurrent().getProgramName());

                        break;
                    }
                }
            }
        }

        // Sends the next name batch. When the queue is empty, the pending list is rebuilt and the
        // per-channel guide chain starts, so guides wait until all batches have replied.
        currentAliasList = aliasListQueue.poll();
        if (currentAliasList != null) {

            StringBuilder nameBuilder = new StringBuilder();
            for (String channelName : currentAliasList) {
                if (TextUtils.isEmpty(nameBuilder.toString())) {
                    nameBuilder.append(String.format("%s", channelName));
                } else {
                    nameBuilder.append(String.format(",%s", channelName));
                }
            }
            HttpRequestFactory.getCurrentProgramByAliasName(this, nameBuilder.toString());
        } else {
            resetPendingProgramList();
            updateProgramList();
        }

    }

    /**
     * Converts each entry's play time using mDateFormat and a Calendar in mTimeZone. It then
     * replaces the cache entry for requestUrl, which serves as the English name, and marks it
     * REQUEST_END. Program observers hear only when that name is the current channel's.
     */
    private void updateLeLiveProgramList(String requestUrl, List<ProgramList.ProgramInfo> programInfos, int requestId) {
        ChannelInfo info = null;
        if (programInfos != null && !programInfos.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(mTimeZone);
            SimpleDateFormat format = mDateFormat;
            for (int i = 0; i < programInfos.size(); i++) {
                programInfos.get(i).updatePlayTimeMillis(format, calendar);
            }
            clearProgramInfosByChannelEname(requestUrl);
            updateRequestStatus(requestUrl, REQUEST_END);

            mLeProgramMap.put(requestUrl, programInfos);

            info = getChannelInfoByChannelEname(requestUrl);
            if (info != null) {
                Log.i(TAG, "[update channel's program list]-" + info.toShortString());
            }

            ChannelInfo channelInfo = getCurrentChannel();
            if (channelInfo != null && requestUrl.equals(channelInfo.channel_ename)) {
                notifyProgramListChanged(programInfos);
            }
        } else {
            Log.w(TAG, "\tNo programList is null or empty!");
        }
        // The chain continues even when the reply was empty, so one empty guide does not stall the
        // other channels.
        if (!mPeedingChannelList.isEmpty()) {
            updateProgramList();
        }
    }

    /**
     * Sorts the entries and stores them under the alias name. The zongyi_gaoqing alias is mapped
     * to zongyi, and the getters do the same, so both names share one cache entry. The current
     * pending channel is always removed before the chain continues.
     */
    private void handleResponseTVmaoProgramList(Object obj) {
        TVmaoProgramInfoData data = (TVmaoProgramInfoData) obj;
        if (data != null) {
            List<TVmaoProgramInfo> infos = data.getTVmaoProgramList();
            if (infos != null && !infos.isEmpty()) {
                Collections.sort(infos);
                String aliasName = data.getAliasName();

                if (!TextUtils.isEmpty(aliasName)) {
                    if (aliasName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))) {
                        aliasName = mContext.getResources().getString(R.string.zongyi);
                    }

                    updateRequestStatus(aliasName, REQUEST_END);
                    mTVmaoProgramMap.put(aliasName, infos);
                } else {
                    Log.w(TAG, "no channel matched!");
                }
            }
            if (!mPeedingChannelList.isEmpty() && mCurrentChannel != null) {
                mPeedingChannelList.remove(mCurrentChannel);
            }
            updateProgramList();
        }
    }

    /**
     * The channel is found by the tvId of the entry that was first before sorting. The sorted list
     * is stored under that channel's English name.
     */
    private void handleResponseCABoxProgramList(Object obj) {
        @SuppressWarnings("unchecked")
        List<CABoxProgramInfo> categroyInfos = (List<CABoxProgramInfo>) obj;
        if (categroyInfos != null && !categroyInfos.isEmpty()) {
            CABoxProgramInfo categroy = categroyInfos.get(0);
            if (categroy != null) {
                Log.d(TAG, ((CABoxProgramInfo) categroyInfos.get(0)).toShortString());
                Collections.sort(categroyInfos);

                Integer tvId = categroy.getTvId();
                ChannelInfo channelInfo = null;

                for (Iterator<ChannelInfo> iter = mChannelList.iterator(); iter.hasNext();) {
                    ChannelInfo i = iter.next();
                    if (i.tvId != null && i.tvId.equals(tvId)) {
                        channelInfo = i;
                        break;
                    }
                }

                if (channelInfo != null) {

                    mCABoxProgramMap.put(channelInfo.channel_ename, categroyInfos);
                    Log.i(TAG, "[update channel's program list]-" + channelInfo.toShortString());
                } else {
                    Log.w(TAG, "no channel matched!");
                }
            }
        }
        if (!mPeedingChannelList.isEmpty() && mCurrentChannel != null) {
            mPeedingChannelList.remove(mCurrentChannel);
        }
        updateProgramList();
    }

    /**
     * Gathers every alias in the reply that equals some channel's channelName into one
     * comma-joined request. A null channel or null channelName stops the scan for that alias.
     */
    private void handleResponseCABoxChannelList(Object obj) {
        @SuppressWarnings("unchecked")
        List<CABoxChannelListDataInfo> category = (List<CABoxChannelListDataInfo>) obj;
        String channelsAliasNames = null;
        List<CABoxChannelInfo> caboxList = new ArrayList<CABoxChannelInfo>();

        for (Iterator<CABoxChannelListDataInfo> categoryIterator = category.iterator(); categoryIterator.hasNext();) {
            List<CABoxChannelInfo> curr = categoryIterator.next().getList();
            for (Iterator<CABoxChannelInfo> caboxIterator = curr.iterator(); caboxIterator.hasNext();) {
                CABoxChannelInfo currCabox = caboxIterator.next();
                Iterator iterator = null;

                synchronized (mChannelList) {
                    iterator = new CopiedIterator(mChannelList.iterator());
                }

                while (iterator.hasNext()) {
                    ChannelInfo i = (ChannelInfo) iterator.next();
                    if (i == null) {
                        break;
                    }
                    if (i.channelName == null) {
                        break;
                    }
                    if (i.channelName.equals(currCabox.getAliasName())) {

                        if (channelsAliasNames == null) {
                            channelsAliasNames = currCabox.getAliasName();
                        } else {
                            channelsAliasNames += "," + currCabox.getAliasName();
                        }
                        break;
                    }
                }

            }
        }

        if (!TextUtils.isEmpty(channelsAliasNames)) {

            HttpRequestFactory.getCurrentProgramByAliasName(this, channelsAliasNames);
        }

        // The next batch is requested as a channel list. When none remains, the per-channel guide
        // chain starts.
        currentAliasList = aliasListQueue.poll();
        if (currentAliasList != null) {

            HttpRequestFactory.createCABoxChannelList(ChannelManager.this, currentAliasList);
        } else {
            resetPendingProgramList();
            updateProgramList();
        }
    }

    @Override
    public void onError(int requestId, int statusCode) {
        // A channel is dropped from both queues only after more than two attempts. Example:
        // attempts 1 and 2 fail and updateProgramList retries the head, then attempt 3 fails with
        // a count of 3 and the channel is removed.
        if (mCurLoadProgram != null && mCurLoadProgram.channel_ename != null && mRequestCount.containsKey(mCurLoadProgram.channel_ename)) {
            int count = mRequestCount.get(mCurLoadProgram.channel_ename);
            if (count > 2) {
                mNeedUpdatePrograms.remove(mCurLoadProgram);
                mPeedingChannelList.remove(mCurLoadProgram);
                // For id 5 the call below already continues the chain, so it is skipped here to
                // avoid requesting twice.
                if (requestId != 5) {
                    updateProgramList();
                }
            }
        }
        if (requestId == 5) {
            updateProgramList();
        } else if (requestId == 27) {
            currentAliasList = aliasListQueue.poll();
            if (currentAliasList != null) {

                StringBuilder nameBuilder = new StringBuilder();
                for (String channelName : currentAliasList) {
                    if (TextUtils.isEmpty(nameBuilder.toString())) {
                        nameBuilder.append(String.format("%s", channelName));
                    } else {
                        nameBuilder.append(String.format(",%s", channelName));
                    }
                }
                HttpRequestFactory.getCurrentProgramByAliasName(this, nameBuilder.toString());
            } else {
                resetPendingProgramList();
                updateProgramList();
            }
        }
    }

    @Override
    public void onCancel(int requestId) {
    }

    /**
     * 
     * @param ename
     * @return count of streams of one defined channel
     */
    public int getOneDefinedStreamSize(String ename) {
        int tempCount = 0;
        for (ChannelStreamMode stream : mDefinedStreamList) {
            if (stream.channelEname.equals(ename)) {
                tempCount++;
            }
        }
        return tempCount;
    }

    /**
     * Both maps must be non-empty, and listChannel must hold every channelEname named in listMode.
     * Streams are added until 500 defined streams exist. Each channel takes at most 6 streams, and
     * a stream whose rate is already in mDefinedStreamMap is refused.
     */
    public void updateDefinedChannelDB(HashMap<String, ChannelInfo> listChannel, HashMap<String, ChannelStreamMode> listMode) {
        if (null != listChannel && listChannel.size() > 0 && null != listMode && listMode.size() > 0) {
            int streamSize = 0;
            int currentNum = 0;

            List<ChannelInfo> list = new ArrayList<>();

            Iterator<String> channelName = listChannel.keySet().iterator();
            Iterator<String> modeName = listMode.keySet().iterator();

            while (channelName.hasNext()) {
                ChannelInfo chl = listChannel.get(channelName.next());
                LetvLog.d(TAG, "----all chnnanlName=" + chl.channelName + ";ename=" + chl.channel_ename);
            }

            // Holds the mChannelList lock while both defined lists and the main list change, so
            // readers that lock the list never see a half-added set.
            synchronized (mChannelList) {

                while (modeName.hasNext()) {
                    ChannelStreamMode mode = listMode.get(modeName.next());

                    if (mDefinedStreamList.size() >= 500) {
                        break;
                    }

                    currentNum = getOneDefinedStreamSize(mode.channelEname);

                    // Example: a channel with 5 streams accepts one more. At 6, its remaining
                    // streams are skipped.
                    if (!mDefinedStreamMap.containsKey(mode.rate) && currentNum < 6) {
                        LetvLog.d(TAG, "--add---stream.channelEname =" + mode.channelEname + ";size=" + currentNum);

                        mDefinedStreamMap.put(mode.rate, mode);
                        mDefinedStreamList.add(mode);
                        streamSize++;

                        if (!mDefinedMap.containsKey(mode.channelEname)) {
                            LetvLog.d(TAG,
                                    "channels add ename=" + mode.channelEname + ";" + (mDefinedMap.containsKey(mode.channelEname)));
                            ChannelInfo info = listChannel.get(mode.channelEname);

                            list.add(listChannel.get(mode.channelEname));
                            mDefinedMap.put(info.channel_ename, info);
                        }

                    }
                }
                LetvLog.d(TAG, "--add---streamSize =" + streamSize);

                // When nothing was accepted, the method returns without notifying, writing or
                // showing a toast.
                if (streamSize <= 0) {
                    return;
                } else {
                    mChannelDefined.addAll(list);
                    mChannelList.addAll(list);
                }

                // Observers are notified through the handler, and MSG_UPDATE_DEFINED_FLAG rewrites
                // the defined rows in the database. The current stream list is refreshed in case
                // the playing channel gained streams.
                mHandler.sendEmptyMessage(CHANNEL_DEFINED_ADD);// 刷新频道列表
                mHandler.sendEmptyMessage(MSG_UPDATE_DEFINED_FLAG);
                refreshStream(getCurrentChannelEName());
                String loadSucess = mContext.getString(R.string.load_channel_form_usb);
                String showChannelAddToast = String.format(loadSucess, streamSize);
                // Toast.makeText is called on this thread, so the caller needs a thread with a
                // Looper.
                Toast.makeText(mContext, showChannelAddToast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only on defined channels, those with sourceId "1111" and a non-empty name. A channel
     * with one stream is deleted entirely. Otherwise only the remembered stream is deleted, and
     * the memory moves to the next stream.
     */
    public void deleteDefinedChannelDB(ChannelInfo cn) {
        if (null == cn || TextUtils.isEmpty(cn.channel_ename) || TextUtils.isEmpty(cn.sourceId)) {
            return;
        } else if (cn.sourceId.equals("1111")) {
            LetvLog.d(TAG, " deleteDefinedChannelDB " + cn.channelName);

            synchronized (mChannelList) {
                List<ChannelStreamMode> list = getStreamByChannelEname(cn.channel_ename);

                if (list != null && list.size() > 0) {
                    String memory = mChannelMemory.get(cn.channel_ename);
                    LetvLog.d(TAG, "deleteDefinedChannelDB menory = " + memory + ";list.size()=" + list.size());

                    int currentIndex = 0;

                    ChannelStreamMode cur = null;
                    // The remembered rate picks which stream to delete. Without a memory or a
                    // matching rate, the first stream is used.
                    if (!TextUtils.isEmpty(memory)) {// 获得记忆的清晰度
                        for (Iterator<ChannelStreamMode> iterator = list.iterator(); iterator.hasNext();) {
                            ChannelStreamMode stream = iterator.next();
                            LetvLog.d(TAG, "deleteDefinedChannelDB stream.rate = " + stream.rate + ";tv=" + stream.tv
                                    + ";currentIndex=" + currentIndex);
                            if (null != stream.rate && stream.rate.equals(mChannelMemory.get(cn.channel_ename))) {
                                cur = stream;
                                break;
                            }
                            currentIndex++;
                        }
                    }

                    if (null == cur) {
                        cur = list.get(0);
                        currentIndex = 0;
                    }

                    // Deleting the last stream deletes the channel from every list and from the
                    // defined-flag and collection tables.
                    if (list.size() == 1) {
                        // Removes the first entry of mChannelDefined with the same channelName.
                        for (int i = 0; i < mChannelDefined.size(); i++) {
                            if (cn.channelName != null && cn.channelName.equals(mChannelDefined.get(i).channelName)) {
                                mChannelDefined.remove(i);
                                break;
                            }
                        }
                        mChannelList.remove(cn);
                        mDefinedMap.remove(cn.channel_ename);

                        // 删除历史频道中的频道
                        for (int i = mChannelHistorys.size() - 1; i >= 0; i--) {
                            ChannelInfo info = mChannelHistorys.get(i);
                            if (info.channel_ename != null && info.channel_ename.equals(cn.channel_ename)) {
                                mChannelHistorys.remove(info);
                            }
                        }
                        // 删除关注频道中的
                        for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
                            ChannelInfo info = mChannelCollections.get(i);
                            if (info.channel_ename != null && info.channel_ename.equals(cn.channel_ename)) {
                                mChannelCollections.remove(info);
                            }
                        }
                        mDefinedStreamList.remove(cur);
                        mDefinedStreamMap.remove(cur.rate);
                        mHandler.sendEmptyMessage(CHANNEL_DEFINED_DELET);// 刷新频道列表
                        Message msg = new Message();
                        msg.what = MSG_DELETE_DEFINED_FLAG;
                        // The id is wrapped in single quotes with inner quotes doubled, as
                        // parseIdList expects. For example a'b becomes 'a''b'.
                        msg.obj = "'" + cn.channelId.replace("'", "''") + "'";
                        mHandler.sendMessage(msg);

                        // The collection delete receives the English name as the id list.
                        this.removeColletcionChannel("'" + cn.channel_ename.replace("'", "''") + "'");

                    } else {

                        ChannelStreamMode nextStream = null;

                        // The next stream wraps around. With 3 streams, deleting index 2 moves the
                        // memory to index 0, and deleting index 0 moves it to index 1.
                        if (currentIndex == list.size() - 1) {
                            nextStream = list.get(0);
                        } else {
                            nextStream = list.get(currentIndex + 1);
                        }

                        mDefinedStreamList.remove(cur);
                        mDefinedStreamMap.remove(cur.rate);// 清晰度列表中的删除
                        // remove stream and update memory in database
                        ContentResolver cr = mContext.getContentResolver();
                        String deleteRate = "rate in ( ? )";
                        cr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, deleteRate,
                                new String[] { String.valueOf(cur.rate) });
                        ContentValues updateValues = new ContentValues(1);
                        LetvLog.d("SetingView", "nextrate = " + nextStream.rate);
                        updateValues.put("memory", nextStream.rate);
                        cr.update(Channel.CONTENT_URI_CHANNEL,
                                updateValues,
                                "channel_ename=?", new String[] { cn.channel_ename });
                        mChannelMemory.put(cn.channel_ename, nextStream.rate);

                        mPrefs.edit().putString("pref_key_stream_mode", nextStream.rate).commit();
                        refreshStream(cn.channel_ename);
                        mHandler.sendEmptyMessage(CHANNEL_DEFINED_SOURCE_DELET);

                    }
                }
            }

            String deleteResultStr = mContext.getString(R.string.delete_channel);
            String showChannelDelToast = String.format(deleteResultStr, cn.channelName);
            Toast.makeText(mContext, showChannelDelToast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * delete All DefinedChannel From DB And update
     * 
     */
    public void deleteAllDefinedChannelDB() {
        // The count and the current channel's name are taken before anything is removed, so the
        // toast reports the state before the deletion.
        int currentNum = getChannelCount("5");
        StringBuffer sb = new StringBuffer();
        String name = getCurrentChannel().channelName;

        LetvLog.d(TAG, " deleteAllDefinedChannelDB total=" + currentNum);

        synchronized (mChannelList) {
            // delete defined from channel list
            for (int i = mChannelList.size() - 1; i >= 0; i--) {
                ChannelInfo info = mChannelList.get(i);
                if (info.sourceId != null && info.sourceId.equals("1111")) {
                    // Builds a list like 'a','b',. A null name becomes 'null'.
                    sb.append("'" + String.valueOf(info.channel_ename).replace("'", "''") + "',");
                    mChannelList.remove(info);
                }
            }
            for (int i = mChannelHistorys.size() - 1; i >= 0; i--) {
                ChannelInfo info = mChannelHistorys.get(i);
                if (info.sourceId != null && info.sourceId.equals("1111")) {

                    mChannelHistorys.remove(info);
                }
            }

            // 删除关注频道中的
            for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
                ChannelInfo info = mChannelCollections.get(i);
                if (info.sourceId != null && info.sourceId.equals("1111")) {
                    mChannelCollections.remove(info);
                }
            }

            mDefinedStreamMap.clear();
            mDefinedStreamList.clear();
            mDefinedMap.clear();
            mChannelDefined.clear();
            mHandler.sendEmptyMessage(CHANNEL_DEFINED_DELET);// 刷新频道列表

            String str = sb.toString();
            // The shortest possible entry, '', plus a comma, is 3 characters, so a length above 2
            // means at least one name. The trailing comma is cut off before the string is used as
            // an id list.
            if (null != str && str.length() > 2) {
                Message msg = new Message();
                msg.what = MSG_DELETE_DEFINED_FLAG;
                msg.obj = str.substring(0, str.length() - 1);
                mHandler.sendMessage(msg);

                this.removeColletcionChannel(str.substring(0, str.length() - 1));
            }

        }
        String deleteAllResult = mContext.getString(R.string.delete_channel_all);
        String showChannelAllDel = String.format(deleteAllResult, name, currentNum);
        Toast.makeText(mContext, showChannelAllDel, Toast.LENGTH_SHORT).show();

    }

    /**
     * Runs on its own thread. Rows are inserted only when the union of the current and new lists
     * is larger than the new list. That test depends on ChannelInfo's equals and hashCode.
     * Example: current {A, B, C} and new {A, B} gives 3 > 2, so the update proceeds. Identical
     * lists, or an empty current list, insert nothing.
     */
    final void updateChannelDB(List<ChannelBaseStruct.Channellist> channellist) {

        new Thread() {
            public void run() {
                List<ChannelInfo> needUpdate = new ArrayList<ChannelInfo>();
                List<ChannelInfo> nowChannelList = fromChannellist(channellist);

                int result = 0;

                Set<ChannelInfo> slist = new HashSet<ChannelInfo>();
                slist.addAll(mChannelList);
                slist.addAll(nowChannelList);

                if (slist.size() > nowChannelList.size()) {
                    ContentResolver cv = mContext.getContentResolver();
                    // 重新插入频道
                    ContentValues values = new ContentValues(24);

                    needUpdate.addAll(nowChannelList);

                    for (int i = 0; i < needUpdate.size(); i++) {
                        ChannelInfo lastInfo = null;

                        ChannelInfo info = needUpdate.get(i); // 取新频道中 频道
                        // While the index is still 1, the target is the last saved channel,
                        // otherwise the current channel. When a new entry matches it, the index
                        // becomes that entry's 1-based position in the new list and is saved.
                        if (mCurrentChannelIndex == CHANNEL_INDEX_DEFAULT) {
                            lastInfo = getChannelInfoByChannelEname(getLastChannelEname());
                        } else {
                            lastInfo = getCurrentChannel();
                        }

                        if (info.channel_ename != null && info.channel_ename.equals(lastInfo.channel_ename)) {
                            mCurrentChannelIndex = i + 1;
                            putChannelEname(lastInfo.channel_ename, mCurrentChannelIndex);
                        }

                        ChannelInfo db_info = getChannelInfoByChannelEname(info.channel_ename);// 查找目前频道表中是否有此频道

                        // A row is inserted only when the English name is unknown, which the
                        // lookup reports as the default channel, or when the stored entry has no
                        // sourceId.
                        if (null == db_info || db_info == mDefaultChannel || TextUtils.isEmpty(db_info.sourceId)) {// 频道表中无此频道，执行插入
                            values.clear();
                            values.put(Channel.CHNNAEL_SORT, info.id);
                            values.put(Channel.CHANNEL_STREAM_URL, info.streamUrl);
                            values.put(Channel.CHANNEL_TYPE, info.channelType);
                            values.put(Channel.CHANNEL_NAME, info.channelName);
                            values.put(Channel.CHANNEL_ENAME, info.channel_ename);
                            // ch, channelClass and showTypes are written wrapped in double quotes;
                            // for example ch x is stored as "x".
                            values.put(Channel.CHANNEL_CH,
                                    new StringBuilder().append("\"").append(info.ch).append("\"").toString());
                            values.put(Channel.CHANNEL_SOURCEID, info.sourceId);
                            values.put(Channel.CHANNEL_CLASS,
                                    new StringBuilder().append("\"").append(info.channelClass).append("\"").toString());
                            values.put(Channel.CHANNEL_EPGURL, info.epg_url);
                            values.put(Channel.CHANNEL_ID, info.channelId);
                            values.put(Channel.CHANNEL_PICURL, info.picUrl);
                            values.put(Channel.CHANNEL_NUMERICKEYS, info.numericKeys);
                            values.put(Channel.CHANNEL_ALLOWTYPE,
                                    new StringBuilder().append("\"").append(info.showTypes).append("\"").toString());
                            values.put(Channel.CHANNEL_MEMORY, info.memory);
                            values.put(Channel.CHANNEL_TV_ID, info.tvId);
                            values.put(Channel.CHANNEL_POPULAR, info.popular);
                            values.put(Channel.CHANNEL_SUBJECT, info.subject);
                            values.put(Channel.CHANNEL_TRUE, info.checkTrue);
                            values.put(Channel.CHANNEL_LANMU, info.is_lanmu);
                            values.put(Channel.CHANNEL_SAMPLE, info.isSample);

                            cv.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL, values);

                            result++;
                        }
                    }

                    Log.d(TAG, "UpdateChannelDB result =" + result);

                }
            };
        }.start();

    }

    /**
     * Runs on its own thread. It walks backwards and keeps each entry whose name still resolves to
     * a defined channel in mChannelList. The i >= size check covers the list shrinking during the
     * walk. Entries with an empty name are skipped, so they are kept, and the database is then
     * rewritten from what remains.
     */
    public void updateDefinedDB() {
        new Thread() {
            @Override
            public void run() {// remove defined channels no longer in the channel list
                int defineSize = mChannelDefined.size();

                for (int i = defineSize - 1; i >= 0; i--) {

                    if (i >= mChannelDefined.size()) {
                        continue;
                    }
                    ChannelInfo info = mChannelDefined.get(i);
                    if (info == null || TextUtils.isEmpty(info.channel_ename)) {
                        continue;
                    }
                    ChannelInfo channelInfo = getChannelInfoByChannelEname(info.channel_ename);//判断频道列表中有无此频道
                    if (isDefinedChannel(channelInfo)) {
                        continue;
                    }

                    mChannelDefined.remove(info);
                }
                addDefinedChannelToDatabase();
            };
        }.start();
    }

    /**
     * Deletes every defined row and inserts one row per stream URL (the stream's tv field) for
     * each defined channel. A channel without streams gets one row with its streamUrl. Example: a
     * channel with 3 streams produces 3 rows, and channelId is written as the English name.
     */
    public void addDefinedChannelToDatabase() {
        synchronized (mChannelDefined) {
            if (null != mChannelDefined && mChannelDefined.size() > 0) {
                // delete defined from channel db
                ContentResolver cr = mContext.getContentResolver();
                int deleteSize = cr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL, "sourceId = 1111 ", null);

                int size = mChannelDefined.size();
                LetvLog.d(TAG, "---addDefinedChannelToDatabase" + " -delete count = " + deleteSize + "; need insert count = "
                        + size);
                // Insert into Channel Table
                for (int i = 0; i < size; i++) {
                    // Returns if the list shrank during the loop, leaving the rows that were
                    // inserted before that point.
                    if (i >= mChannelDefined.size()) {
                        return;
                    }

                    ChannelInfo info = mChannelDefined.get(i);

                    List<String> urls = new ArrayList<String>();
                    for (ChannelStreamMode stream : mDefinedStreamList) {
                        if (stream.channelEname != null && stream.channelEname.equals(info.channel_ename) && !TextUtils.isEmpty(stream.tv)) {
                            urls.add(stream.tv);
                        }
                    }
                    if (urls.isEmpty()) {
                        urls.add(info.streamUrl);
                    }
                    for (String url : urls) {
                        ContentValues values = new ContentValues(24);
                        values.put("streamUrl", url);
                        values.put("channelName", info.channelName);
                        values.put("channel_ename", info.channel_ename);

                        values.put("sourceId", info.sourceId);
                        values.put("channelId", info.channel_ename);

                        cr.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL, values);
                    }
                }
            }
        }
    }

    /**
     * Posts the add so the history list is only edited on the handler thread.
     */
    public void addHistoryChannel(ChannelInfo channelInfo) {
        Message msg = new Message();
        msg.what = MSG_HISTORY_CHANNEL_ADD;
        msg.obj = channelInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * 
     * save channel to the history table
     * 
     * @param channelInfo
     */
    final void addHistoryChannelDB(ChannelInfo channelInfo) {
        // Deleting by channelId before inserting keeps a single history row per channel. The
        // insert runs on its own thread.
        new Thread() {
            public void run() {
                final ChannelInfo channelInfo1 = channelInfo;

                ContentResolver cr = mContext.getContentResolver();

                cr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, Channel.CHANNEL_ID + " = ?",
                        new String[] { String.valueOf(channelInfo1.channelId) });

                ContentValues values = new ContentValues(24);
                values.put(Channel.CHANNEL_ID, channelInfo1.channelId);
                values.put(Channel.CHNNAEL_SORT, channelInfo1.id);
                values.put(Channel.CHANNEL_STREAM_URL, channelInfo1.streamUrl);
                values.put(Channel.CHANNEL_TYPE, channelInfo1.channelType);
                values.put(Channel.CHANNEL_NAME, channelInfo1.channelName);
                values.put(Channel.CHANNEL_ENAME, channelInfo1.channel_ename);
                values.put(Channel.CHANNEL_CH,
                        new StringBuilder().append("\"").append(channelInfo1.ch).append("\"").toString());
                values.put(Channel.CHANNEL_SOURCEID, channelInfo1.sourceId);
                values.put(Channel.CHANNEL_CLASS,
                        new StringBuilder().append("\"").append(channelInfo1.channelClass).append("\"").toString());
                values.put(Channel.CHANNEL_DIC, channelInfo1.dic);
                values.put(Channel.CHANNEL_MEMORY, channelInfo1.memory);
                values.put(Channel.CHANNEL_ALLOWTYPE,
                        new StringBuilder().append("\"").append(channelInfo1.showTypes).append("\"").toString());
                values.put(Channel.CHANNEL_NUMERICKEYS, channelInfo1.numericKeys);
                values.put(Channel.CHANNEL_SUBJECT, channelInfo1.subject);
                values.put(Channel.CHANNEL_EPGURL, channelInfo1.epg_url);
                values.put(Channel.CHANNEL_POPULAR, channelInfo1.popular);
                values.put(Channel.CHANNEL_REQUEST_ID, channelInfo1.request_id);
                values.put(Channel.CHANNEL_WATERMARK, channelInfo1.watermarkUrl);

                // 插入 history 列表
                cr.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, values);

            };
        }.start();

    }

    /**
     * Returns early when the channelId is already collected. Otherwise the database write and the
     * list update run through the handler and a worker thread.
     */
    public void addCollectionChannel(String channelId) {
        synchronized (mChannelCollections) {
            Iterator<ChannelInfo> it = mChannelCollections.iterator();
            ChannelInfo temp = null;
            while (it.hasNext()) {
                temp = it.next();
                if (temp.channelId != null && temp.channelId.equals(channelId)) {// 已经在列表中存在
                    return;
                }
            }
        }

        Message msg = Message.obtain();
        msg.what = MSG_COLLECTION_CHANNEL_ADD;
        msg.obj = channelId;
        mHandler.sendMessage(msg);
    }

    /**
     * Copies the full channel row into the collection table, replacing any row with the same
     * channelId. An unknown channelId does nothing. On success, CHANNEL_COLLECTION_ADD carries the
     * ChannelInfo back to the handler thread, where the list is updated and observers are
     * notified.
     */
    final void addCollectionChannelDB(String channelId) {
        new Thread() {
            public void run() {
                ChannelInfo collectionInfo = null;
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(Channel.CONTENT_ID_URI_BASE_CHANNEL, null, Channel.CHANNEL_ID + "=?",
                        new String[] { String.valueOf(channelId) }, null);

                if (cursor == null) {
                    return;
                }

                if (cursor.moveToFirst()) {

                    collectionInfo = ChannelFactory.createChannelInfoByCursor(cursor);
                }

                cursor.close();

                if (collectionInfo == null) {
                    return;
                }

                cr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, Channel.CHANNEL_ID + " = ?",
                        new String[] { String.valueOf(channelId) });

                ContentValues values = new ContentValues(24);

                values.put(Channel.CHANNEL_ID, channelId);
                values.put(Channel.CHNNAEL_SORT, collectionInfo.id);
                values.put(Channel.CHANNEL_STREAM_URL, collectionInfo.streamUrl);
                values.put(Channel.CHANNEL_TYPE, collectionInfo.channelType);
                values.put(Channel.CHANNEL_NAME, collectionInfo.channelName);
                values.put(Channel.CHANNEL_ENAME, collectionInfo.channel_ename);
                values.put(Channel.CHANNEL_CH,
                        new StringBuilder().append("\"").append(collectionInfo.ch).append("\"").toString());
                values.put(Channel.CHANNEL_SOURCEID, collectionInfo.sourceId);
                values.put(Channel.CHANNEL_CLASS,
                        new StringBuilder().append("\"").append(collectionInfo.channelClass).append("\"").toString());
                values.put(Channel.CHANNEL_DIC, collectionInfo.dic);
                values.put(Channel.CHANNEL_ALLOWTYPE,
                        new StringBuilder().append("\"").append(collectionInfo.showTypes).append("\"").toString());
                values.put(Channel.CHANNEL_NUMERICKEYS, collectionInfo.numericKeys);
                values.put(Channel.CHANNEL_MEMORY, collectionInfo.memory);
                values.put(Channel.CHANNEL_SUBJECT, collectionInfo.subject);
                values.put(Channel.CHANNEL_POPULAR, collectionInfo.popular);
                values.put(Channel.CHANNEL_EPGURL, collectionInfo.epg_url);
                // 插入 COLLECTION 列表
                cr.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, values);

                Message msg = Message.obtain();
                msg.what = CHANNEL_COLLECTION_ADD;
                msg.obj = collectionInfo;
                mHandler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * The argument is a comma-separated list of ids, each optionally in single quotes, as the
     * delete methods above build it.
     */
    public void removeColletcionChannel(String channelId) {
        Message msg = new Message();
        msg.what = MSG_COLLECTION_CHANNEL_REMOVE;
        msg.obj = channelId;
        mHandler.sendMessage(msg);
    }

    final void removeColletcionChannelDB(String channelId) {
        new Thread() {
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                // Example: "'a','b'" becomes ["a","b"] and the clause "channelId in (?,?)". There
                // is one placeholder per id, and the values are bound as arguments.
                String[] ids = parseIdList(channelId);
                cr.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION,
                        Channel.CHANNEL_ID + " in " + "(" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
                        ids);
                // The parsed ids go back to the handler thread, where CHANNEL_COLLECTION_REMOVE
                // removes them from the in-memory list.
                Message msg = Message.obtain();
                msg.what = CHANNEL_COLLECTION_REMOVE;
                msg.obj = ids;
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Parses ids the same way as the collection delete and removes matching rows from the
     * defined-flag table on its own thread.
     */
    final void removeDefinedChannelDB(String channelId) {

        new Thread() {
            public void run() {
                ContentResolver cr = mContext.getContentResolver();
                String[] ids = parseIdList(channelId);
                int deleteSize = cr.delete(Channel.CONTENT_ID_URI_BASE_DEFINED_CHANNEL_FLAG,
                        Channel.CHANNEL_ID + " in " + "(" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
                        ids);
                LetvLog.d(TAG, "---removeDefinedChannelDB" + " -delete count = " + deleteSize);
            }
        }.start();

    }

    /**
     * Splits on commas outside single quotes. Quotes toggle quoting, and a doubled quote inside
     * quotes yields one quote. Unquoted tokens lose leading and trailing whitespace, while quoted
     * ones are kept as written. Example: "'a''b', c " gives ["a'b", "c"].
     */
    private static String[] parseIdList(String ids) {
        List<String> values = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        String text = ids == null ? "" : ids;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                    current.append(c);
                    i++;
                } else {
                    quoted = !quoted;
                    wasQuoted = true;
                }
            } else if (c == ',' && !quoted) {
                values.add(wasQuoted ? current.toString() : current.toString().trim());
                current.setLength(0);
                wasQuoted = false;
            } else if (quoted || !Character.isWhitespace(c) || current.length() > 0) {
                current.append(c);
            }
        }
        values.add(wasQuoted ? current.toString() : current.toString().trim());
        return values.toArray(new String[values.size()]);
    }

    /**
     * 1800, 1300 and 800 each have their own label, and 6000, 5000 and 3000 all map to 1080P. null
     * and any other rate fall back to the label used for 1300.
     */
    public static String rateToName(String rate) {
        if (null != rate) {
            if ("1800".equals(rate)) {
                return "超清";
            } else if ("1300".equals(rate)) {
                return "高清";
            } else if ("800".equals(rate)) {
                return "标清";
            } else if ("6000".equals(rate) || "5000".equals(rate) || "3000".equals(rate)) {
                return "1080P";
            }
        }
        return "高清";
    }

    /**
     * Runs on its own thread. It reloads the channel, collection and history lists and the stream
     * modes from the provider. The four cursors are read in order, and a null cursor ends the load
     * after closing the cursors still open. A null channel cursor returns before any list is
     * cleared.
     */
    final void initChannelFormDB() {
        new Thread() {
            public void run() {
                Cursor cursor = null;
                Cursor cursorStream = null;
                Cursor cursorHistory = null;
                Cursor cursorCol = null;
                ContentResolver cr = mContext.getContentResolver();

                mChannelMemory.clear();

                cursor = cr.query(Channel.CONTENT_URI_CHANNEL, null, null, null, Channel.CHNNAEL_SORT);

                cursorStream = cr.query(Channel.CONTENT_URI_CHANNEL_STREAM, null, null, null, null);

                cursorHistory = cr.query(Channel.CONTENT_URI_CHANNEL_HISTORY, null, null, null, null);

                cursorCol = cr.query(Channel.CONTENT_URI_CHANNEL_COLLECTION, null, null, null, null);

                // 获得频道列表
                if (cursor == null) {
                    if (cursorStream != null) {
                        cursorStream.close();
                    }
                    if (cursorHistory != null) {
                        cursorHistory.close();
                    }
                    if (cursorCol != null) {
                        cursorCol.close();
                    }
                    return;
                }

                if (mChannelList == null)
                    mChannelList = new ArrayList<ChannelInfo>();
                else
                    mChannelList.clear();

                if (mChannelCollections == null)
                    mChannelCollections = new ArrayList<ChannelInfo>();
                else
                    mChannelCollections.clear();

                if (mChannelHistorys == null)
                    mChannelHistorys = new ArrayList<ChannelInfo>();
                else
                    mChannelHistorys.clear();

                if (cursor.moveToFirst()) {
                    synchronized (mChannelList) {
                        do {
                            ChannelInfo channelInfo = ChannelFactory.createChannelInfoByCursor(cursor);

                            // A row that yields no ChannelInfo is skipped, and continue still
                            // reaches moveToNext in the while condition.
                            if (channelInfo == null) {
                                continue;
                            }

                            mChannelList.add(channelInfo);

                            if (!TextUtils.isEmpty(channelInfo.memory)) {
                                mChannelMemory.put(channelInfo.channel_ename, channelInfo.memory);
                            }

                            if (ChannelFactory.LOCAL_CHANNELID.equals(channelInfo.channelType)) {
                                mChannelCCTV.add(channelInfo);
                            }

                        } while (cursor.moveToNext());
                    }
                }

                cursor.close();

                // 获得已选频道列表
                if (cursorCol == null) {
                    if (cursorStream != null) {
                        cursorStream.close();
                    }
                    if (cursorHistory != null) {
                        cursorHistory.close();
                    }
                    return;
                }

                if (cursorCol.moveToFirst()) {
                    do {

                        ChannelInfo channelInfo = ChannelFactory.createChannelInfoByCursor(cursorCol);

                        mChannelCollections.add(channelInfo);

                    } while (cursorCol.moveToNext());
                }

                // With no collection rows, a blank ChannelInfo is put at index 0. Counts and
                // lookups by channelId allow for it.
                if (mChannelCollections.size() < 1) {
                    ChannelInfo channelInfo = new ChannelInfo();
                    mChannelCollections.add(0, channelInfo);
                }
                cursorCol.close();

                // 历史频道列表
                if (cursorHistory == null) {
                    if (cursorStream != null) {
                        cursorStream.close();
                    }
                    return;
                }

                if (cursorHistory.moveToFirst()) {
                    do {
                        ChannelInfo channelInfo = ChannelFactory.createChannelInfoByCursor(cursorHistory);

                        mChannelHistorys.add(channelInfo);

                    } while (cursorHistory.moveToNext());
                }
                cursorHistory.close();

                // 清晰度列表
                if (cursorStream == null) {
                    return;
                }

                ChannelStreamMode stream;

                if (cursorStream.moveToFirst()) {
                    synchronized (mStreamModes) {
                        do {

                            stream = ChannelFactory.createStreamModeByCursor(cursorStream);
                            mStreamModes.add(stream);

                        } while (cursorStream.moveToNext());
                    }
                }
                cursorStream.close();

                // Observers are notified only when at least one channel loaded, and they are
                // called from this worker thread.
                if (mChannelList.size() > 0) {
                    notifyChannelListChanged(CHANNEL_ALL_INT, null);
                }
            }
        }.start();
    }

    /**
     * Wraps each ChannelInfo in a Channellist. Channellist is an inner class, so each one needs
     * its own ChannelBaseStruct instance.
     */
    final List<ChannelBaseStruct.Channellist> toChannellist(List<ChannelInfo> list) {
        List<ChannelBaseStruct.Channellist> out = new ArrayList<ChannelBaseStruct.Channellist>();
        for (Iterator<ChannelInfo> iterator = list.iterator(); iterator.hasNext();) {
            ChannelInfo i = iterator.next();
            ChannelBaseStruct base = new ChannelBaseStruct();
            ChannelBaseStruct.Channellist channelList = base.new Channellist();
            channelList.channel = i;
            out.add(channelList);
        }
        return out;
    }

    /**
     * Unwraps each entry's channel. A null channel is kept as a null element.
     */
    final List<ChannelInfo> fromChannellist(List<ChannelBaseStruct.Channellist> list) {
        List<ChannelInfo> out = new ArrayList<ChannelInfo>();
        for (Iterator<ChannelBaseStruct.Channellist> iterator = list.iterator(); iterator.hasNext();) {
            out.add(iterator.next().channel);
        }
        return out;
    }

    /**
     * Builds the fallback channel returned whenever the list is empty or an index is out of range.
     * Its class is "11" and its sourceId is "2", so getChannelCategory reports 2 for it.
     */
    private void initDefaultChannel() {

        String result = mContext.getString(R.string.default_channel);
        StringBuilder url = new StringBuilder();

        url.append("http://live.cdn.example/gslb").append("?").append("stream_id=cctv1").append("&").append("tag=live")
                .append("&").append("ext=m3u8").append("&").append("sign=live_tv").append("&").append("platid=10")
                .append("&").append("splatid=1016");
        mDefaultChannel = new ChannelInfo(result, "1", url.toString(), "cctv1");
        mDefaultChannel.id = "1";
        mDefaultChannel.channelId = "133";
        mDefaultChannel.channelClass = "11";
        mDefaultChannel.sourceId = "2";
        mDefaultChannel.watermarkUrl = "";
        mDefaultChannel.channelName = result;
        mDefaultChannel.ch = "";
        mDefaultChannel.epg_url = "http://www.tvmao.com/servlet/EPGData?c=CCTV1&d=0&v=YOUR_CLIENT_ID&pwd=YOUR_PASSWORD";

    }

    /**
     * One stream at rate "800" for the default channel's English name, so getStreamByChannelEname
     * can serve the fallback channel.
     */
    private void initDefaultStream() {
        mDefaultStream = new ArrayList<ChannelStreamMode>();
        ChannelStreamMode mode = new ChannelStreamMode();
        mode.id = "1";
        mode.channelEname = "cctv1";
        mode.channel_id = "133";
        mode.rate = "800";
        mode.rate_type = "flv_1000";
        mode.rate_name = "标清";
        mode.stream_name = "cctv1";
        mode.shield = "0";
        StringBuilder url = new StringBuilder();
        url.append("http://live.cdn.example/gslb").append("?").append("stream_id=cctv1").append("&").append("tag=live")
                .append("&").append("ext=m3u8").append("&").append("sign=live_tv");
        mode.tv = url.toString();
        url = new StringBuilder();
        url.append("http://live.cdn.example/gslb").append("?").append("stream_id=cctv1").append("&").append("tag=live")
                .append("&").append("ext=xml");
        mode.pc = url.toString();
        mDefaultStream.add(mode);

    }

    /**
     * 
     * @return program list which is used to show program UI
     */
    public List<ProgramData> getCurrentProgramListEx() {
        // isCaBox() channels read the alias cache, and others read the guide cached by English
        // name. On a miss the channel is queued and the chain is started, which may add the same
        // channel more than once, and null is returned until the reply arrives.
        List<ProgramData> lists = null;
        ChannelInfo channel = getCurrentChannel();
        if (channel != null) {
            if (channel.isCaBox()) {
                lists = getTVmaoProgramListByChannelname(channel.channelName);
            } else {
                lists = getLeProgramListByEname(channel.channel_ename);
            }
        }
        if (lists == null) {
            mPeedingChannelList.add(channel);
            updateProgramList();
        }
        return lists;
    }

    /**
     * Same as getCurrentProgramListEx, but for the given channel instead of the current one.
     */
    public List<ProgramData> getProgramList(ChannelInfo channel) {
        List<ProgramData> lists = null;
        if (channel != null) {
            if (channel.isCaBox()) {
                lists = getTVmaoProgramListByChannelname(channel.channelName);
            } else {
                lists = getLeProgramListByEname(channel.channel_ename);
            }
        }
        if (lists == null) {
            mPeedingChannelList.add(channel);
            updateProgramList();
        }
        return lists;
    }

    /**
     * Converts each cached entry to ProgramData while holding the map lock. Returns null when
     * nothing is cached.
     */
    private List<ProgramData> getLeProgramListByEname(String ename) {
        synchronized (mLeProgramMap) {
            List<ProgramList.ProgramInfo> lists = mLeProgramMap.get(ename);
            List<ProgramData> programData = null;
            if (lists != null) {
                programData = new ArrayList<ProgramData>();
                for (ProgramList.ProgramInfo info : lists) {
                    programData.add(info.toData());
                }
            }
            return programData;
        }
    }

    /**
     * Maps the zongyi_gaoqing alias to zongyi so it reads the same entry the response handler
     * stored.
     */
    private List<ProgramData> getTVmaoProgramListByChannelname(String aliasName) {
        if (aliasName != null && aliasName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))) {
            aliasName = mContext.getResources().getString(R.string.zongyi);
        }
        synchronized (mTVmaoProgramMap) {
            List<TVmaoProgramInfo> lists = mTVmaoProgramMap.get(aliasName);

            List<ProgramData> programData = null;
            if (lists != null) {
                programData = new ArrayList<ProgramData>();
                for (TVmaoProgramInfo info : lists) {
                    programData.add(info.toData());
                }
            }
            return programData;
        }
    }

    @SuppressWarnings("unused")
    private List<ProgramData> getCABoxProgramListByEname(String ename) {
        synchronized (mCABoxProgramMap) {
            List<CABoxProgramInfo> lists = mCABoxProgramMap.get(ename);

            List<ProgramData> programData = null;
            if (lists != null) {
                programData = new ArrayList<ProgramData>();
                for (CABoxProgramInfo info : lists) {
                    programData.add(info.toData());
                }
            }
            return programData;
        }
    }

    public ProgramList.ProgramInfo getCurrentProgramInfo() {
        return getCurrentProgramInfoByChannelEname(getCurrentChannel().channel_ename);
    }

    /**
     * Maps the alias the same way and returns null for names with no stored title.
     */
    public String getCABoxCurrentProgramString(String aliasName) {
        if (aliasName != null && aliasName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))) {
            aliasName = mContext.getResources().getString(R.string.zongyi);
        }

        if (mCABoxCurrentProgramMap != null && mCABoxCurrentProgramMap.containsKey(aliasName)) {
            return mCABoxCurrentProgramMap.get(aliasName);
        } else {
            return null;
        }

    }

    /**
     * Only replaces titles already stored. A name that is not yet a key is ignored.
     */
    public void updateCABoxCurrentProgramString(String aliasName, ProgramData data) {
        if (aliasName != null && aliasName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))) {
            aliasName = mContext.getResources().getString(R.string.zongyi);
        }
        if (mCABoxCurrentProgramMap != null && mCABoxCurrentProgramMap.containsKey(aliasName)) {
            mCABoxCurrentProgramMap.get(aliasName);
            mCABoxCurrentProgramMap.put(aliasName, data.title);
        }
    }

    /**
     * The argument is first used as an alias key. Only when no alias list exists does it fall back
     * to the guide cached by English name. An alias list with no current entry gives null without
     * that fallback.
     */
    public ProgramData getCurrentProgramByEname(String channelName) {

        List<TVmaoProgramInfo> lists = mTVmaoProgramMap.get(channelName);
        if (lists != null) {
            List<ProgramData> programData = new ArrayList<ProgramData>();
            for (TVmaoProgramInfo info : lists) {
                programData.add(info.toData());
            }
            ProgramData pNow = getCurrentProgramData(programData);
            if (pNow != null) {
                return pNow;
            }
        } else {
            ProgramList.ProgramInfo pi = getCurrentProgramInfoByChannelEname(channelName);
            if (pi != null) {
                return pi.toData();
            }
        }
        return null;
    }

    /**
     * Expects the list sorted by begin time and starts from the middle entry. Example with
     * hour-long programs at 8:00, 9:00 and 10:00: at 9:30 the middle entry ends after now, so the
     * 9:00 program is returned. At 8:30 the backward scan returns 8:00, and before 8:00 the result
     * is null.
     */
    public ProgramData getCurrentProgramData(List<ProgramData> lists) {
        if (lists != null) {
            String log = "size() = " + lists.size();
        }
        if (lists == null || lists.size() == 0) {
            return null;
        }

        long millis = Calendar.getInstance().getTimeInMillis();
        int current = lists.size() / 2;
        ProgramData p1 = lists.get(current);
        if (millis <= p1.beginTimeMs) {
            if (millis < p1.beginTimeMs) {
                for (int i = current; i >= 0; i--) {
                    ProgramData p2 = lists.get(i);
                    if (p2.beginTimeMs < millis) {
                        return p2;
                    }
                }
            } else
                return p1;
        } else {
            // Walking forward, the first entry that ends after now is current. If an entry already
            // starts after now, the one before it is taken.
            for (int i = current; i < lists.size(); i++) {
                ProgramData p2 = lists.get(i);
                if (p2.endTimeMs > millis) {
                    return lists.get(i);
                } else if (p2.beginTimeMs > millis) {

                    return lists.get(i - 1);
                }
            }
        }

        return null;
    }

    /**
     * Reads only the guides cached by English name. null when none is cached.
     */
    public ProgramList.ProgramInfo getCurrentProgramInfoByChannelEname(String channelEname) {
        List<ProgramList.ProgramInfo> programInfos = getFiltedProgramList(channelEname);
        if (programInfos == null || programInfos.size() == 0) {
            return null;
        }

        return getCurrentProgram(programInfos);
    }

    /**
     * Uses start times only: the current program is the last one that starts before now. Example
     * with starts at 8, 9 and 10: at 9:30 the forward scan meets 10 and returns 9. At 10:30 no
     * later start exists, so the result is null.
     */
    private ProgramList.ProgramInfo getCurrentProgram(List<ProgramList.ProgramInfo> progList) {
        if (progList == null || progList.size() == 0) {
            return null;
        }

        long millis = System.currentTimeMillis();
        int current = progList.size() / 2;
        ProgramList.ProgramInfo p1 = progList.get(current);
        if (millis <= p1.playTimeMillis) {
            if (millis < p1.playTimeMillis) {
                for (int i = current; i >= 0; i--) {
                    ProgramList.ProgramInfo p2 = progList.get(i);
                    if (p2.playTimeMillis < millis) {
                        return p2;
                    }
                }
            } else
                return p1;
        } else {
            for (int i = current; i < progList.size(); i++) {
                if (progList.get(i).playTimeMillis > millis) {
                    return progList.get(i - 1);
                }
            }
        }

        return null;
    }

    /**
     * Guide lists keyed by English name, read by getProgramInfosMap and getCurrentProgramFromAll.
     */
    private Map<String, List<ProgramList.ProgramInfo>> mProgramInfos;

    /**
     * Same selection as getCurrentProgram, applied to mProgramInfos for the current channel.
     */
    public ProgramList.ProgramInfo getCurrentProgramFromAll() {

        String ename = getCurrentChannel().channel_ename;
        List<ProgramList.ProgramInfo> progList = null;
        synchronized (mProgramInfos) {
            if (!TextUtils.isEmpty(ename)) {
                progList = mProgramInfos.get(ename);
            }
        }
        if (progList == null || progList.size() == 0) {
            return null;
        }

        return getCurrentProgram(progList);
    }

    /**
     * Compares by identity, which works because getCurrentProgram returns an element of the same
     * cached list. -1 when there is no list or no current entry.
     */
    public int getCurrentProgramInfoPosition() {
        List<ProgramList.ProgramInfo> no = getFiltedCurrentProgramList();
        if (no == null || no.size() == 0) {
            return -1;
        }
        ProgramList.ProgramInfo currentProgram = getCurrentProgramInfo();
        for (int i = 0; i < no.size(); i++) {
            if (no.get(i) == currentProgram) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tries the guide cached by English name first. Otherwise it uses the general path, which may
     * queue a fetch and give null this time.
     */
    public ProgramData getCurrentProgramData() {
        String ename = getCurrentChannel().channel_ename;
        if (ename == null) {
            return null;
        }
        ProgramList.ProgramInfo info = getCurrentProgramInfoByChannelEname(ename);
        ProgramData d = null;
        if (info != null) {
            d = info.toData();
        }

        if (d == null) {
            d = getCurrentProgramData(getCurrentProgramListEx());
        }
        return d;
    }

    /**
     * Next program from the cache by English name, otherwise from the alias cache by channelName.
     */
    public ProgramData getNextProgramData() {

        String channelName = getCurrentChannel().channelName;
        if (channelName == null) {
            return null;
        }
        ProgramList.ProgramInfo info = getNextProgramInfo();
        ProgramData d = null;
        if (info != null) {
            d = info.toData();
        }

        if (d == null) {
            List<ProgramData> lists = getTVmaoProgramListByChannelname(channelName);
            d = getNextProgramData(lists);
        }
        return d;
    }

    /**
     * Returns the entry after the current one. Example with starts at 8, 9 and 10 hours long: at
     * 9:30 the 9:00 entry ends after now, so 10:00 is returned. When the current entry is the last
     * one, the result is null.
     */
    private ProgramData getNextProgramData(List<ProgramData> lists) {
        if (lists == null || lists.size() == 0) {
            return null;
        }

        long millis = Calendar.getInstance().getTimeInMillis();
        int current = lists.size() / 2;
        ProgramData p1 = lists.get(current);
        if (millis <= p1.beginTimeMs) {
            if (millis < p1.beginTimeMs) {
                for (int i = current; i >= 0; i--) {
                    ProgramData p2 = lists.get(i);
                    if (p2.beginTimeMs < millis) {
                        return lists.get(i + 1);
                    }
                }
            } else {
                return lists.get(current + 1);
            }
        } else {
            for (int i = current; i < lists.size(); i++) {
                ProgramData p2 = lists.get(i);
                if (p2.endTimeMs > millis) {
                    return i < lists.size() - 1 ? lists.get(i + 1) : null;
                } else if (p2.beginTimeMs > millis) {
                    return lists.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first program starting after now. Example with starts at 8, 9 and 10: at 8:30
     * the middle start is later, so the backward scan finds 8 and returns index 1, the 9:00
     * program.
     */
    public ProgramList.ProgramInfo getNextProgramInfo() {
        long millis = System.currentTimeMillis();
        List<ProgramList.ProgramInfo> programInfos = getFiltedCurrentProgramList();

        if (programInfos == null || programInfos.size() == 0) {
            return null;
        }

        int current = programInfos.size() / 2;
        ProgramList.ProgramInfo p1 = programInfos.get(current);
        if (millis > p1.playTimeMillis) {
            for (int i = current; i < programInfos.size(); i++) {
                ProgramList.ProgramInfo p2 = programInfos.get(i);
                if (p2.playTimeMillis > millis) {
                    return p2;
                }
            }
        } else if (millis < p1.playTimeMillis) {
            for (int i = current; i >= 0; i--) {
                ProgramList.ProgramInfo p3 = programInfos.get(i);
                if (p3.playTimeMillis < millis) {
                    return programInfos.get(i + 1);
                }
            }
        } else {
            return programInfos.get(current + 1);
        }

        return null;
    }

    /**
     * Maps each channel's English name to its current title, or to the program_empty string. Only
     * the guides cached by English name are used, and when two channels share a name, the later
     * one wins.
     */
    public HashMap<String, String> getCurrentProgramInfoOfEachChannel() {
        HashMap<String, String> result = new HashMap<String, String>();

        for (int i = 0; i < mChannelList.size(); i++) {
            String ename = mChannelList.get(i).channel_ename;
            ProgramList.ProgramInfo pi = getCurrentProgramInfoByChannelEname(ename);
            if (pi == null) {
                result.put(ename, mContext.getString(R.string.program_empty));
            } else {
                result.put(ename, pi.getTitle());
            }
        }

        return result;
    }

    /**
     * A second 1-based index kept apart from mCurrentChannelIndex. It starts at 0, which
     * getRealPlayedChannelInfo answers with the default channel.
     */
    private int mRealPlayedChannelIndex;

    /**
     * set jump Channel
     * 
     */
    public void setJumpChannel(String mJumpChannel) {
        this.mJumpChannel = mJumpChannel;
    }

    /**
     * get jump Channel
     * 
     */
    public String getJumpChannel() {
        return mJumpChannel;
    }

    public int getRealPlayedChannelIndex() {
        return mRealPlayedChannelIndex;
    }

    public void setRealPlayedChannelIndex(int channelIndex) {
        mRealPlayedChannelIndex = channelIndex;
    }

    /**
     * Indexes outside 1..size give the default channel.
     */
    public ChannelInfo getRealPlayedChannelInfo() {
        if (mRealPlayedChannelIndex <= 0 || mRealPlayedChannelIndex > mChannelList.size()) {
            return mDefaultChannel;
        }

        return mChannelList.get(mRealPlayedChannelIndex - 1);
    }

    /**
     * Returns the 1-based index of the first channel whose numericKeys parse to controlCode, or 0.
     * Unparsable keys count as 0, so a controlCode of 0 matches the first such channel.
     */
    public int getIndexFromControlCode(int controlCode) {
        if (mChannelList == null || mChannelList.size() == 0) {
            return 0;
        }
        int size = mChannelList.size();
        for (int i = 0; i < size; i++) {
            int channelCode = 0;
            try {
                channelCode = Integer.parseInt(mChannelList.get(i).numericKeys);
            } catch (Exception e) {
            }
            if (controlCode == channelCode) {
                return i + 1;
            }
        }

        return 0;
    }

    /**
     * Falls back to the index itself when numericKeys is missing, unparsable or 0. Example: index
     * 3 with keys "15" gives 15, and with null keys gives 3.
     */
    public int getCurrentChannelControlCode() {
        int index = getCurrentChannelIndex("10");
        if (mChannelList == null || mChannelList.size() == 0) {
            return index;
        }
        int code = 0;
        try {
            code = Integer.parseInt(mChannelList.get(index - 1).numericKeys);
        } catch (Exception e) {

        }
        if (code == 0) {
            code = index;
        }
        return code;
    }

    /**
     * Empty ids are never collected. The blank placeholder entry has a null channelId, so it never
     * matches.
     */
    public boolean isCollectionChannel(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return false;
        }
        ChannelInfo temp;
        Iterator<ChannelInfo> it = mChannelCollections.iterator();
        while (it.hasNext()) {
            temp = it.next();
            if (temp.channelId != null && temp.channelId.equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the list keyed by channelId and picks the current entry, or null when no list is
     * cached.
     */
    public ProgramCCTVInfo getCurrentProgramCCTVInfoByChannelId(String channelId) {

        List<ProgramCCTVInfo> progList = mProgramCCTVInfos.get(channelId);

        if (progList == null || progList.size() == 0) {
            return null;
        }

        return getCurrentCCTVProgram(progList);
    }

    /**
     * Like getCurrentProgram, but returns the middle entry when no match is found. Example with
     * starts at 8, 9 and 10: at 10:30 nothing starts later, so the 9:00 entry is returned.
     */
    private ProgramCCTVInfo getCurrentCCTVProgram(List<ProgramCCTVInfo> progList) {
        if (progList == null || progList.size() == 0) {
            return null;
        }

        long millis = System.currentTimeMillis();
        int current = progList.size() / 2;
        ProgramCCTVInfo p1 = progList.get(current);
        if (millis > p1.playTimeMillis) {
            for (int i = current; i < progList.size(); i++) {
                if (progList.get(i).playTimeMillis > millis) {
                    return progList.get(i - 1);
                }
            }
        } else if (millis < p1.playTimeMillis) {
            for (int i = current; i >= 0; i--) {
                ProgramCCTVInfo p2 = progList.get(i);
                if (p2.playTimeMillis < millis) {
                    return p2;
                }
            }
        } else {
            return p1;
        }

        return p1;
    }

    /**
     * true when no stream of the current channel has a lower numeric rate. Example with streams
     * 800 and 1300: "800" gives true and "1300" gives false. An empty list or a rate that does not
     * parse also gives true.
     */
    public boolean isLowestRateOnCurrentChannel(String rate) {
        synchronized (mCurrentSortedStream) {
            if (mCurrentSortedStream.size() > 0) {
                try {
                    for (ChannelStreamMode mode : mCurrentSortedStream) {
                        if (Integer.parseInt(rate) > Integer.parseInt(mode.rate)) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;

    }

    /**
     * Returns the stream just before the matching rate in mCurrentSortedStream order, as its
     * rate_name when showCH is set. The rate comes back unchanged when it is first or not found.
     */
    public String getLowerStreamOnCurrentChannel(String rate, boolean showCH) {
        synchronized (mCurrentSortedStream) {
            if (mCurrentSortedStream.size() > 0) {
                for (int i = 0; i < mCurrentSortedStream.size(); i++) {
                    if (rate.equals(mCurrentSortedStream.get(i).rate)) {
                        if (i > 0) {

                            if (showCH) {
                                return mCurrentSortedStream.get(i - 1).rate_name;
                            }

                            return mCurrentSortedStream.get(i - 1).rate;
                        }
                    }
                }
            }
        }
        return rate;
    }

    /**
     * Compares channelId for each history entry. A null argument matches nothing.
     */
    public boolean isHistoryChannel(String channelId) {

        Iterator<ChannelInfo> it = mChannelHistorys.iterator();
        while (it.hasNext()) {
            ChannelInfo info = it.next();
            if (info.channelId != null && info.channelId.equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears and nulls the lists and observer lists, removes the queued messages and drops the
     * singleton. The instance must not be used afterwards, and the next getInstance builds a fresh
     * one.
     */
    public void release() {
        mCurrentChannelIndex = 0;
        mChannelList.clear();
        mChannelList = null;
        mChannelCollections.clear();
        mChannelCollections = null;
        mChannelHistorys.clear();
        mChannelHistorys = null;
        mchannelObservers.clear();
        mchannelObservers = null;
        mProgramObservers.clear();
        mProgramObservers = null;
        mRefreshList = true;
        mHandler.removeMessages(MSG_INIT_CHANNEL);
        mHandler.removeMessages(MSG_COLLECTION_CHANNEL_ADD);
        mHandler.removeMessages(MSG_COLLECTION_CHANNEL_REMOVE);
        mHandler.removeMessages(MSG_HISTORY_CHANNEL_ADD);
        mHandler.removeMessages(MSG_UPDATE_CHANNEL);
        mHandler.removeMessages(MSG_RESET_REFRESH_CHANNEL_LIST);
        mHandler.removeMessages(MSG_UPDATE_CURRNET_PROGRAM);
        mHandler.removeMessages(CHANNEL_COLLECTION_ADD);
        mHandler.removeMessages(CHANNEL_COLLECTION_REMOVE);
        mHandler.removeMessages(CHANNEL_DEFINED_ADD);
        mHandler.removeMessages(CHANNEL_DEFINED_DELET);
        mHandler.removeMessages(CHANNEL_DEFINED_SOURCE_DELET);
        sInstance = null;
    }
}
