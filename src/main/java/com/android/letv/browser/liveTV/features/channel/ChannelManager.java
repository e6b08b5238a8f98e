/*
 * Keeps the live-TV channel catalogue as one shared instance: the full channel list, collections,
 * history, user-defined channels (sourceId "1111") and fixed shopping channels, plus each
 * channel's stream variants and program schedules. At start the lists are loaded from a content
 * provider on the Handler thread. Later they are replaced from network data through setChannelList
 * and a background thread, and background threads write them back to the provider. Changes post
 * message codes to mHandler, whose handleMessage starts database work or tells the registered
 * OnChannelListChangedListener observers. Program data comes through HttpRequestFactory with this
 * object as the callback: CA box channel names go out in batches of 20 from aliasListQueue, and
 * once that queue drains the channels in mPeedingChannelList are fetched one at a time, each
 * response removing the head and calling updateProgramList for the next. Channel positions handed
 * out and accepted are 1-based indexes into mChannelList.
 */
package com.android.letv.browser.liveTV.features.channel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.letv.browser.common.core.debug.logger.Logger;
import com.android.letv.browser.common.utils.CharUtil;
import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.http.HttpRequestCallback;
import com.android.letv.browser.liveTV.http.HttpRequestFactory;
import com.android.letv.browser.liveTV.model.CABoxChannelInfo;
import com.android.letv.browser.liveTV.model.CABoxChannelListDataInfo;
import com.android.letv.browser.liveTV.model.CABoxCurrentProgramInfoData;
import com.android.letv.browser.liveTV.model.CABoxProgramInfo;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.model.LetvCurrentProgram;
import com.android.letv.browser.liveTV.model.LetvProgramInfo;
import com.android.letv.browser.liveTV.model.LetvProgramInfoList;
import com.android.letv.browser.liveTV.model.ProgramCCTVInfo;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.model.ProgramList.ProgramInfo;
import com.android.letv.browser.liveTV.model.TVmaoProgramInfo;
import com.android.letv.browser.liveTV.model.TVmaoProgramInfoData;
import com.android.letv.browser.liveTV.util.CopiedIterator;
import com.android.letv.browser.liveTV.util.LoadAssets;
import com.android.letv.browser.liveTV.util.Utilities;
import com.android.letv.browser.sdk.api.model.ChannelInfo;
import com.android.letv.browser.sdk.api.model.ChannelWrapList.ChannelWrap;
import com.android.letv.browser.sdk.api.model.ChannelWrapList.ChannelWrap.Stream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;

public class ChannelManager implements HttpRequestCallback{
	private final static  String TAG = "ChannelManager";
	/**
	 * 1-based position of the current channel in mChannelList; getCurrentChannel returns the
	 * default channel when it is outside 1..size. The constructor restores it from preferences,
	 * and notifyChannelListChanged recomputes it after every full list change.
	 */
	private int mCurrentChannelIndex;
	/**
	 * Values kept per name in mRequestStatus; getRequestStatus reports REQUEST_END for a name that
	 * was never set.
	 */
	public final static int REQUEST_START = 1;
	public final static int REQUEST_END = 2;
	
	/**
	 * Change types passed to OnChannelListChangedListener.onChannelChanged. The same numbers are
	 * also posted as mHandler message codes from background threads, so observers are called on
	 * the Handler's thread.
	 */
	public final static int CHANNEL_ALL_CHANGED = 1;
	public final static int CHANNEL_COLLECTION_ADD = 2;
	public final static int CHANNEL_COLLECTION_REMOVE = 3;
	public final static int CHANNEL_HISTORY_ADD = 4;
	public final static int CHANNEL_ALL_INT = 5;
	public final static int CHANNEL_COLLECTION_INT = 6;
	public final static int CHANNEL_HISTORY_INT = 7;
	
	public final static int CHANNEL_DEFINED_ADD = 8;
	public final static int CHANNEL_DEFINED_DELET = 9;
	public final static int CHANNEL_DEFINED_SOURCE_DELET = 10;
	
	private SharedPreferences mPrefs;
	
	public static final long CHANNEL_NEW_TIME_MILLS = 518400000;// 6 days
	public static final long CHANNEL_NEW_FEATURE_START_MILLS = 1410751702782L;
	/**
	 * Private Handler codes start at 11 so they never collide with the public change types 1 to 10
	 * that share the same switch in handleMessage.
	 */
	private final int MSG_INIT_CHANNEL = 11;
	private final int MSG_HISTORY_CHANNEL_ADD = 12;
	private final int MSG_COLLECTION_CHANNEL_ADD = 13;
	private final int MSG_COLLECTION_CHANNEL_REMOVE = 14;	
	private final int MSG_UPDATE_CHANNEL = 15;
	private final int MSG_RESET_REFRESH_CHANNEL_LIST = 16;
	private final int MSG_UPDATE_DEFINED_FLAG = 17;
	private final int MSG_DELETE_DEFINED_FLAG = 18;
	private final int MSG_UPDATE_CURRNET_PROGRAM = 19;//update the current program of each channel
	
	/**
	 * History trim threshold used by addHistoryChannelDB; because the trim runs before the insert,
	 * the in-memory history can hold 20 entries afterwards.
	 */
	private final int MAX_CHANNEL_HISTORY_COUNT = 19;
	private final int MAX_CUSTOM_COUNT = 200;
    /**
     * Position used when no index was saved, when the saved index is 0, and after
     * setChannelListEmpty.
     */
    public final int CHANNEL_INDEX_DEFAULT = 23;
    
    /**
     * True while refreshChannelList may start the update service; it is cleared on each start and
     * set back by MSG_RESET_REFRESH_CHANNEL_LIST five seconds later.
     */
    private Boolean mRefreshList = true;
    /**
     * Fallback returned by lookups that find nothing. It has the same ename as the first shopping
     * channel, so ename searches over the full list land on that shopping entry.
     */
    private ChannelInfo mDefaultChannel;
	
	private Context mContext;
	
	/**
	 * Guarded by synchronizing on the list itself in add, remove and every notification loop.
	 */
	private List<OnChannelListChangedListener> mChannelObservers;
	/**
	 * Public live lists: callers that hold a reference see, and can disturb, every later change
	 * made here.
	 */
	public List<ChannelInfo> mChannelCollections = new ArrayList<ChannelInfo>();
	public List<ChannelInfo> mChannelHistorys = new ArrayList<ChannelInfo>();
	public List<ChannelInfo> mChannelDefined = new ArrayList<ChannelInfo>();
	
	public List<ChannelInfo> mChannelCCTV = new ArrayList<ChannelInfo>();
	public List<ChannelInfo> mChannelLetv = new ArrayList<ChannelInfo>();
	private List<ChannelInfo> mChannelShopping = new ArrayList<ChannelInfo>();
        
    /**
     * Once true, setChannelList stops posting MSG_UPDATE_CHANNEL, so only the first qualifying
     * network list is applied until setNoUpdateChannelCurrentProgram(false) is called.
     */
    private boolean mUpdateChannel = false;
	
	/**
	 * Streams of network channels only; streams of user-defined channels live in
	 * mDefinedStreamList and are chosen by refreshStream based on sourceId.
	 */
	public List<ChannelStreamMode> mStreamModes;
	/**
	 * One-shot ename set by setJumpChannel and cleared by getJumpChannelIndex when it is read.
	 */
	private String mJumpChannel = "";
	
	private static ChannelManager sInstance;
	
	private int mRealPlayedChannelIndex;
	
	private List<OnProgramListChangedListener> mProgramObservers;
	
	/**
	 * Full schedules keyed by channel ename, filled by updateLeLiveProgramList and read by the
	 * getFiltered and getLe lookups; the next map holds one current program per integer channel
	 * id.
	 */
	private Map<String, List<ProgramInfo>> mLeProgramMap;
	private Map<Integer,LetvCurrentProgram> mLeCurrentProgramMap;
	
	/**
	 * Per-name request state, REQUEST_START or REQUEST_END.
	 */
	private Map<String, Integer> mRequestStatus;
	
	/**
	 * Keyed by stream.rate. For user-defined streams built in initChannelFormDB that key is
	 * stringToMD5 of ename plus url, so repeated rows for the same url collapse into one stream.
	 */
	private Map<String,ChannelStreamMode> mDefinedStreamMap = new HashMap<String,ChannelStreamMode>();
	
	/**
	 * Static ename to remembered stream rate; it is filled from the memory column on load and
	 * written back by deleteDefinedChannelDB.
	 */
	public static Map<String, String> mChannelMemory = new HashMap<String, String>();
	
	/**
	 * Streams of the channel last passed to refreshStream. It is cleared and refilled in place,
	 * and getStreamByChannelEName may point it at mDefaultStream.
	 */
	private List<ChannelStreamMode> mCurrentSortedStream;

    private Map<String, List<ProgramInfo>> mProgramInfos;
    
    private Map<String,List<CABoxProgramInfo>> mCABoxProgramMap = new HashMap<String,List<CABoxProgramInfo>>();     
	private Map<String, List<ProgramCCTVInfo>> mProgramCCTVInfos = new HashMap<String, List<ProgramCCTVInfo>>();
    private Map<String, List<TVmaoProgramInfo>> mTVmaoProgramMap = new HashMap<String, List<TVmaoProgramInfo>>();
    private Map<String, String> mCABoxCurrentProgramMap = new HashMap<String, String>();//for CABOX 
    
    /**
     * Set when a network list replaces a non-empty list, so a pending initChannelFormDB skips
     * reloading from the database once and resets the flag.
     */
    private boolean mChannelFromNet;
    
	/**
	 * Queue of channels whose schedules still have to be fetched. updateProgramList always takes
	 * the head and records it in mCurrentChannel; the response and error handlers remove it and
	 * call updateProgramList again.
	 */
	private List<ChannelInfo> mPeedingChannelList = new ArrayList<ChannelInfo>();
	private List<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>();
	
	/**
	 * Holds no entries in the code shown here.
	 */
	private List<ChannelInfo> mNeedUpdatePrograms = new ArrayList<ChannelInfo>();
	public List<ChannelStreamMode> mDefinedStreamList = new ArrayList<ChannelStreamMode>();
	public List<ChannelStreamMode> mDefaultStream;
	
	/**
	 * Batches of at most 20 CA box channel names. currentAliasList is the batch in flight, and
	 * requestProgramListByChannel does nothing while any batch is still queued.
	 */
	public List<String> currentAliasList = null;
	public Queue<List<String>> aliasListQueue = new LinkedList<List<String>>();

    /**
     * ename to user-defined channel; it stops the same defined channel from being added twice by
     * the import and by the database load.
     */
    private Map<String, ChannelInfo> mDefinedMap = new HashMap<String, ChannelInfo>();
    
	/**
	 * Parses program times, with its time zone set to mTimeZone in the constructor.
	 */
	private SimpleDateFormat mDateFormat;
	private TimeZone mTimeZone;
	/**
	 * ename to the number of schedule requests made; onError drops a channel from the pending
	 * queue once its count is above 2.
	 */
	private Map<String, Integer> mRequestCount;
	
	private List<String> mLatestChannelNames;
	
	/**
	 * Channel whose schedule is being fetched at the moment, not the channel being played.
	 */
	private ChannelInfo mCurLoadProgram = null;
	private ChannelInfo mCurrentChannel = null;
	
    public void updateRequestStatus(String eName,int status){
		mRequestStatus.put(eName, status);
	}
	   
	/**
	 * Reports REQUEST_END for names with no entry so callers treat an unknown name as not loading.
	 */
	public int getRequestStatus(String eName){
		if(mRequestStatus.containsKey(eName)){
			return mRequestStatus.get(eName);
		}
		return ChannelManager.REQUEST_END;
	}
	
	public ChannelInfo getDefaultChannel(){
		return mDefaultChannel;
	}
	
	/**
	 * Rebuilds nine fixed channels from parallel arrays on every call, so each call returns new
	 * ChannelInfo objects; entry i of every array describes the same channel.
	 */
	public ArrayList<ChannelInfo> getHotChannelList(int state){
		String[] mHotChannelNames = new String[]{"CCTV综合","CCTV体育","CCTV电影","CCTV新闻","CCTV少儿","浙江卫视","江苏卫视","东方卫视","湖南卫视高清"};		
		String[] ids = new String[]{"1","5","6","13","14","23","24","38","112"};
		String[] numericKeys = new String[]{"","","","","","","","",""};		
		String[] streamUrls = new String[]{"http://live.g3proxy.stream.example/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=cctv5_1800&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=cctv6&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=cctvnew&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=cctvshaoer&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=zhejiang&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=jiangsu&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=dongfang&tag=live&ext=m3u8&sign=live_tv",
										  "http://live.g3proxy.stream.example/gslb?stream_id=ws_hunanwsHD_1800&tag=live&ext=m3u8&sign=live_tv"};
	
		String[] channelIds = new String[]{"133","68","137","144","146","73","89","107","305"};		
		String[] mHotChannelENames = new String[]{"cctv1","cctv5","cctv6","cctvnew","cctvshaoer","zhejiang","jiangsu","dongfang","ws_hunanwsHD"};
		String[] sourceIds = new String[]{"2","2","2","2","2","2","2","2","2"};
		
		String[] watermarkUrls = new String[]{"","","","","","","","",""};
		String[] chs = new String[]{"","","","","","","","",""};
		String[] is3Ds = new String[]{"0","0","0","0","0","0","0","0","0"};
		String[] romOnlines = new String[]{"","","","","","","","",""};
		String[] cids = new String[]{"","","","","","","","",""};
		String[] is4Ks = new String[]{"0","0","0","0","0","0","0","0","0"};
		String[] epg_urls = new String[]{"","","","","","","","",""};
		
		String[] types = new String[]{"1","1","1","1","1","1","1","1","1"};
		String[] channelCategoryIds = new String[]{"11","11","11","11","11","12","12","12","13"};
		
		String[] memorys = new String[]{"","","","","","","","",""};
		String[] beginTimes = new String[]{"2012-10-23 11:40:19","2012-09-01 19:35:29","2012-10-23 11:43:59","2012-10-23 12:53:57","2012-10-23 12:57:37","2012-09-01 20:01:40","2012-10-01 11:28:18","2012-10-23 10:59:34",""};	
		int[] isRecommends = new int[]{0,0,0,0,0,0,0,0,0};		
		
		ArrayList<ChannelInfo> mAllHotChannelList = new ArrayList<ChannelInfo>();	
		ArrayList<ChannelInfo> mHotChannelList = new ArrayList<ChannelInfo>();	
		int i;
		// The loop runs from the last array entry down, so list position 0 holds the ninth channel
		// (ename ws_hunanwsHD) and position 8 holds the first (cctv1).
		for(i = mHotChannelENames.length -1 ; i>=0; i--) {
			ChannelInfo mHotChannel = new ChannelInfo();
			mHotChannel.channelName = mHotChannelNames[i];
			mHotChannel.id = ids[i];
			mHotChannel.numericKeys = numericKeys[i];
			mHotChannel.streamUrl = streamUrls[i];
			mHotChannel.channelId = channelIds[i];
			mHotChannel.channel_ename = mHotChannelENames[i];
			mHotChannel.sourceId = sourceIds[i];
			mHotChannel.watermarkUrl = watermarkUrls[i];
			mHotChannel.ch = chs[i];
			mHotChannel.is3D = is3Ds[i];
			mHotChannel.romOnline = romOnlines[i];
			mHotChannel.cid = cids[i];
			mHotChannel.is4K = is4Ks[i];
			mHotChannel.epg_url = epg_urls[i];
			mHotChannel.type = types[i];
			mHotChannel.channelCategory = channelCategoryIds[i];
			mHotChannel.memory = memorys[i];
			mHotChannel.beginTime = beginTimes[i];
			mHotChannel.isRecommend = isRecommends[i];
			mAllHotChannelList.add(mHotChannel);
		}
		// Because of that reversed order, state 0 returns the enames ws_hunanwsHD, dongfang,
		// jiangsu; state 1 returns zhejiang, cctvshaoer, cctvnew; state 2 returns cctv6, cctv5,
		// cctv1; any other state returns an empty list.
		switch(state){
		case 0:
			for(i = 0; i <= 2;i++){
				mHotChannelList.add(mAllHotChannelList.get(i));
			}
			break;
		case 1:
			for(i = 3; i <=5; i++){
				mHotChannelList.add(mAllHotChannelList.get(i));
			}
			break;
		case 2:
			for(i = 6; i <=8;i++){
				mHotChannelList.add(mAllHotChannelList.get(i));
			}
			break;					
		}
		return mHotChannelList;
	}
	
	/**
	 * Double-checked creation under the class lock. The Context passed on the first call is kept
	 * for the life of the instance, and later contexts are ignored until release clears sInstance.
	 */
	public static ChannelManager getInstance(Context context){
		if(sInstance == null){
			synchronized(ChannelManager.class){
				if(sInstance == null){
					sInstance = new ChannelManager(context);
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * mHandler is a field initializer, so it is built before this body runs with the default
	 * Handler constructor. That binds it to the Looper of the thread making the first getInstance
	 * call, and the constructor throws if that thread has none.
	 */
	private ChannelManager(Context context) {
		mContext = context;
		// Private preferences file holding the last channel index and ename and the remembered
		// stream mode.
		mPrefs = context.getSharedPreferences("channel",
				Context.MODE_PRIVATE);
		mCurrentChannelIndex = mPrefs.getInt(
				"pref_key_current_channel_index", CHANNEL_INDEX_DEFAULT);
		// A stored 0 is not a valid 1-based position, so it is treated like a missing value and
		// replaced by 23.
		if(mCurrentChannelIndex == 0){
			mCurrentChannelIndex = CHANNEL_INDEX_DEFAULT;
		}
		mChannelObservers = new ArrayList<ChannelManager.OnChannelListChangedListener>(); 
		
		mProgramObservers = new ArrayList<ChannelManager.OnProgramListChangedListener>();
		
		mStreamModes = new ArrayList<ChannelStreamMode>();
		
		mLeProgramMap = new HashMap<String, List<ProgramInfo>>();
		mLeCurrentProgramMap = new HashMap<Integer, LetvCurrentProgram>();
		mRequestStatus = new HashMap<String, Integer>();
		mCurrentSortedStream = new ArrayList<ChannelStreamMode>();
		
		mProgramInfos = new HashMap<String,List<ProgramInfo>>();		
		 
		mRequestCount = new HashMap<String, Integer>();
		mDefinedMap = new HashMap<String, ChannelInfo>();
		// The default channel, default stream and shopping channels are set up before any message
		// is posted, because the database load and the list lookups read them.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		initDefaultChannel();
		initDefaultStream();
		initShoppingChannel();
		// A resource flag picks a fixed GMT+8 zone or the device zone; mDateFormat and the
		// Calendar in updateLeLiveProgramList both use it to turn program times into millis.
		boolean  mUseGMTP8TimeZone = context.getResources().getBoolean(R.bool.livetv_use_gmtp8_time_zone);
		if(mUseGMTP8TimeZone){
			mTimeZone = TimeZone.getTimeZone("GMT+8:00");
		}else{
			mTimeZone = TimeZone.getDefault();
		}
		mDateFormat.setTimeZone(mTimeZone);
		// The database load is posted rather than called, so it runs on the Handler's thread after
		// construction finishes and after any messages already queued.
		mHandler.sendEmptyMessage(MSG_INIT_CHANNEL);
		// Asks for the current programs immediately; the answer arrives in onSuccess with
		// LETV_CURRENT_PROGRAM.
		HttpRequestFactory.createLetvCurrentProgramListRequest( ChannelManager.this);
		if(mHandler.hasMessages(MSG_UPDATE_CURRNET_PROGRAM)){
			mHandler.removeMessages(MSG_UPDATE_CURRNET_PROGRAM);
		}
		// Starts the ten-minute refresh cycle; each MSG_UPDATE_CURRNET_PROGRAM reschedules itself
		// through sendUpdateCurrentProgramDelayed.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CURRNET_PROGRAM, 600000);
	}

	/**
	 * Null listeners and listeners already registered are ignored, so each observer is called once
	 * per notification.
	 */
	public void addChannelListObserver(OnChannelListChangedListener l) {
		if(l != null) {
			synchronized (mChannelObservers) {
				if(!mChannelObservers.contains(l)) {
					mChannelObservers.add(l);
				}
			}
		}
	}
	
	public void removeChannelListObserver(OnChannelListChangedListener l) {
		synchronized (mChannelObservers) {
			if(mChannelObservers.contains(l)) {
				mChannelObservers.remove(l);
			}
		}
	}
	
	/**
	 * Collects the distinct source ids of the entries first, then strips filtered channels from
	 * the caller's list. Only when both source "2" and source "7" appear and no update has been
	 * applied is the same list posted for memory and database replacement. Example: sources
	 * {"2","5"} post nothing; {"2","7"} post once and set mUpdateChannel.
	 */
	public synchronized void setChannelList(List<ChannelWrap> channelInfoList) {
		List<String> mChannelSourceList = new ArrayList<String>();
		for(int i = 0; i < channelInfoList.size(); i++){
			if(channelInfoList.get(i).getChannelInfo() != null &&channelInfoList.get(i).getChannelInfo().getSourceId() != null){
				if(!mChannelSourceList.contains(channelInfoList.get(i).getChannelInfo().getSourceId())){
				    mChannelSourceList.add(channelInfoList.get(i).getChannelInfo().getSourceId());
				}
			}
		}
		
		filterChannel(channelInfoList);
		// The posted message carries the caller's list object itself, already filtered, which
		// updateChannelList and updateChannelDB then read on their own threads.
		if(mChannelSourceList.contains("2") && mChannelSourceList.contains("7") && !mUpdateChannel){	
			//need update db
			mUpdateChannel = true;
			Message msg = new Message();
			msg.what = MSG_UPDATE_CHANNEL;
			msg.obj = channelInfoList;
			mHandler.sendMessage(msg);
		}
	}
		
	/**
	 * Runs the refresh at once on the Handler; it reschedules the next one ten minutes later.
	 */
	public void sendUpdateCurrentProgramMsg(){
		Message msg = new Message();
		msg.what = MSG_UPDATE_CURRNET_PROGRAM;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Writes mUpdateChannel directly; passing false lets the next qualifying setChannelList post
	 * another update.
	 */
	public void setNoUpdateChannelCurrentProgram(boolean istrue){
		if(istrue != mUpdateChannel){
			mUpdateChannel = istrue;			  
		}		
	}
	
	/**
	 * Removes, through the iterator, entries whose channel name contains a fixed string. An entry
	 * whose ChannelInfo or name is null throws inside the try; it is logged and kept.
	 */
	private void filterChannel(List<ChannelWrap> channelInfos) {
		for(Iterator<ChannelWrap> it = channelInfos.iterator(); it.hasNext();) {
			ChannelWrap channelInfo = it.next();
			try {
				if(channelInfo.getChannelInfo().channelName.contains("澳洲")) {
					it.remove();
				}
			} catch(Exception e) {
				Logger.d("channelName:" + (channelInfo.getChannelInfo() == null ? null : channelInfo.getChannelInfo().channelName));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the list reference instead of copying into it. The ALL_CHANGED notification then
	 * recomputes the current index and restarts program loading.
	 */
	public synchronized void setChannelTimeUpdate(List<ChannelInfo> channelList){
		mChannelList = channelList;
		notifyChannelListChanged(CHANNEL_ALL_CHANGED, null);
	}
	
	/**
	 * The current index goes back to 23 in both branches, even when the list afterwards holds only
	 * the default channel.
	 */
	public synchronized void setChannelListEmpty(boolean isError) {
		mCurrentChannelIndex = CHANNEL_INDEX_DEFAULT;
		boolean haveDefault = false;
		if(isError) {
			synchronized (mChannelList) {
				// With isError, the default channel is removed first and put back only when
				// nothing else remains. Observers hear onChannelEmpty(true) only in that case, so
				// an error with real channels present is silent.
				mChannelList.remove(mDefaultChannel);
				if(mChannelList.isEmpty()) {
					mChannelList.add(mDefaultChannel);
					haveDefault = true;
				}
			}
			if(haveDefault) {
				synchronized (mChannelObservers) {
					for (OnChannelListChangedListener l : mChannelObservers) {
						l.onChannelEmpty(true);
					}
				}
			}
		} else {
			// Without isError, the list becomes exactly the default channel and observers are
			// always told with onChannelEmpty(false).
			synchronized (mChannelList) {
				mChannelList.clear();
				mChannelList.add(mDefaultChannel);
			}
			synchronized (mChannelObservers) {
				for (OnChannelListChangedListener l : mChannelObservers) {
					l.onChannelEmpty(false);
				}
			}
		}
		
	}
		
	/**
	 * Small change types are forwarded to observers with their value. The two full-list types
	 * instead recompute the current index, notify observers with a null value and restart program
	 * loading; other codes are ignored.
	 */
	private void notifyChannelListChanged(int type, Object value) {
		switch (type) {
			case CHANNEL_HISTORY_ADD:
			case CHANNEL_COLLECTION_ADD:
			case CHANNEL_COLLECTION_REMOVE:
			case CHANNEL_HISTORY_INT:
			case CHANNEL_COLLECTION_INT:
			case CHANNEL_DEFINED_ADD:
			case CHANNEL_DEFINED_DELET:
			case CHANNEL_DEFINED_SOURCE_DELET:
				synchronized (mChannelObservers) {
					for (OnChannelListChangedListener l : mChannelObservers) {
						l.onChannelChanged(type, value);
					}
				}
				break;
			case CHANNEL_ALL_CHANGED:
				
			case CHANNEL_ALL_INT:
				
				// CHANNEL_ALL_CHANGED falls through to this branch. getChannelList("10") appends
				// the shopping channels when they are missing, so the default ename matches the
				// first shopping entry. Example: with 40 network channels and no defined ones, the
				// current index becomes 41.
				mCurrentChannelIndex = getIndexOfChannelInfoWithEName(mDefaultChannel.channel_ename,"10");
				
				synchronized (mChannelObservers) {
					for (OnChannelListChangedListener l : mChannelObservers) {
						l.onChannelChanged(type, null);
					}
				}
				// Runs after observers are told, so they see the new list before the pending
				// schedule queue is rebuilt from it.
				handleChannelChanged();
				
				break;

			default:
				break;
		}
	}

	private void handleChannelChanged() {
		Logger.d(TAG, "handleChannelChanged()");
		// The order matters: the pending queue is rebuilt first, and initCABoxChannelList starts
		// the alias batches. The schedule chain restarts when the last batch answers.
		resetPendingProgramList();
		initCABoxChannelList();
	}
	
	/**
	 * Refills the pending queue with every non-custom channel in list order. It locks
	 * mLeProgramMap and then mChannelList, nested in that order.
	 */
	private void resetPendingProgramList() {
		Logger.d(TAG, "resetPendingProgramList()");
		mPeedingChannelList.clear();
		synchronized (mLeProgramMap) {
			synchronized(mChannelList) {
				for(ChannelInfo channel : mChannelList) {
					if(channel != null && !channel.isCustom() ) {
						mPeedingChannelList.add(channel);
					}
				}
			
				Log.i(TAG,mPeedingChannelList.size() + " = pendingChannelList.size()");
			}
		}
	}
	
	/**
	 * Returns at once while batches remain from an earlier run, so a cycle in progress is not
	 * restarted or duplicated.
	 */
	private void initCABoxChannelList() {
		if(aliasListQueue.size() > 0)
			return;
		
		if(mChannelList != null) {
			List<String> aliasList = new ArrayList<String>();
			for(ChannelInfo item : mChannelList) {
				if(item.isCaBox()){
					aliasList.add(item.channelName);
				}
			}
			aliasListQueue.clear();
			// request the current programs in batches of 20 aliases
			int loopSize = 20;
			// Example: 45 CA box names give loopCount 2, batches [0,20) and [20,40), and a
			// remainder batch [40,45); the first is polled below and two stay queued. With no CA
			// box names the queue stays empty, poll returns null and nothing is requested.
			int loopCount = aliasList.size()/loopSize;
			int i = 0;
			for(; i<loopCount; i++) {
				int fromIndex = i*loopSize;
				// subList returns views of the local aliasList, which is not changed after this
				// point, so each batch keeps its names.
				aliasListQueue.add(aliasList.subList(fromIndex, fromIndex+loopSize));
			}
			if(aliasList.size()%loopSize != 0) {
				aliasListQueue.add(aliasList.subList(i*loopSize, aliasList.size()));
			}
			// The first batch leaves the queue here. The handlers of its response poll the next
			// one, so the batches go out one after another.
			currentAliasList = aliasListQueue.poll();
			
			if (currentAliasList != null) {
				StringBuilder sb = new StringBuilder();
				// Joins the batch with commas and no spaces, e.g. ["A","B","C"] becomes "A,B,C".
				for (String aliasValue : currentAliasList) {
					if (TextUtils.isEmpty(sb.toString())) {
						sb.append(String.format("%s", aliasValue));
					} else {
						sb.append(String.format(",%s", aliasValue));
					}
				}
				HttpRequestFactory.getCurrentProgramByAliasName(this, sb.toString());
				
				// Pushes the periodic refresh ten minutes past this request.
				sendUpdateCurrentProgramDelayed();
			}
		}
	}
	
	/**
	 * Removing any pending refresh before posting keeps at most one refresh queued; 1000 * 60 * 10
	 * is 600000 ms, the same delay the constructor uses.
	 */
	private void sendUpdateCurrentProgramDelayed(){
		 if(mHandler.hasMessages(MSG_UPDATE_CURRNET_PROGRAM)){
			 mHandler.removeMessages(MSG_UPDATE_CURRNET_PROGRAM);
		 }
		 mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CURRNET_PROGRAM, 1000 * 60 * 10);
	}
	
	/**
	 * Same rules as addChannelListObserver: null and duplicates are ignored.
	 */
	public void addProgramListObserver(OnProgramListChangedListener l) {
		if(l != null) {
			synchronized (mProgramObservers) {
				if(!mProgramObservers.contains(l)) {
					mProgramObservers.add(l);
				}
			}
		}
	}
	
	public void removeProgramListObserver(OnProgramListChangedListener l) {
		synchronized (mProgramObservers) {
			if(mProgramObservers.contains(l)) {
				mProgramObservers.remove(l);
			}
		}
	}
	
	/**
	 * Calls every program observer on the calling thread with the list itself; a null list is
	 * ignored.
	 */
	public void notifyProgramListChanged(List<ProgramInfo> programInfos){
		if(programInfos != null){
			synchronized (mProgramObservers) {
				for (OnProgramListChangedListener l : mProgramObservers) {
					l.onProgramChanged(programInfos);
				}
			}
		}
	}
	 
	/**
	 * Looks up the current channel's ename in the given category and returns its 1-based position.
	 * When the current channel has no ename, the stored index is returned instead.
	 */
	public int getCurrentChannelIndex(String category) {
		String ename = getCurrentChannelEName();
		if(TextUtils.isEmpty(ename)){
			return mCurrentChannelIndex;
		}else{
			return getIndexOfChannelInfoWithEName(ename,category);
		}
	}
	
	public String getCurrentChannelEName() {
		ChannelInfo cm = getCurrentChannel();
		if(cm != null && !TextUtils.isEmpty(cm.channel_ename)){
			return cm.channel_ename;
		}
		return "";
		
	}
	
	/**
	 * Consumes the jump target: the ename is cleared before the lookup, so a second call returns
	 * the stored index. The lookup uses the full list (category -1), where a missing ename also
	 * yields the stored index.
	 */
	public int getJumpChannelIndex(){
		String ename = getJumpChannel();
		int index;
		if(TextUtils.isEmpty(ename)){
			index = mCurrentChannelIndex;
		}else{
			setJumpChannel("");
			index = getIndexOfChannelInfoWithEName(ename, -1);
		}
		return index;
	}
	
	/**
	 * Sets the index first, because getCurrentChannel reads it; an index out of range resolves to
	 * the default channel. Only a non-default ename is saved, so preferences keep the last real
	 * channel.
	 */
	public void setCurrentChannelIndex(int index) {
		mCurrentChannelIndex = index;
		String ename = getCurrentChannel().channel_ename;
		if(ename != null && !ename.equals(mDefaultChannel.channel_ename)) {
			putChannelEName(ename,index);
		}
	}
	
	/**
	 * Two separate commit calls, each writing synchronously; ename and index are stored in their
	 * own edits.
	 */
	public void putChannelEName(String ename,int index){
		mPrefs.edit()
		.putString("pref_key_current_channel_ename", ename)
		.commit();
		
		mPrefs.edit()
		.putInt("pref_key_current_channel_index", index)
		.commit();
	}
	
	/**
	 * An empty or missing stored ename falls back to the default channel's ename.
	 */
	public String getLastChannelEName(){
		 String key = mPrefs.getString("pref_key_current_channel_ename", "");
		 if(key.equals("")){
			 return mDefaultChannel.channel_ename;
		 }
		 return key;		 
	}
	
	/**
	 * Returns the 1-based position of the first entry with the ename, so a match at list index 0
	 * gives 1. Category "10" falls back to the stored index when nothing matches or the ename is
	 * null; any other category returns -1.
	 */
	public int getIndexOfChannelInfoWithEName(String ename,String category){
		int index = -1;
		// getChannelList("10") can add the default and shopping channels to mChannelList as a side
		// effect of this lookup.
		List<ChannelInfo> channelInfos = getChannelList(category);
        if("10".equals(category)){
			if(ename == null){
				index = mCurrentChannelIndex;
			}else if(channelInfos != null && channelInfos.size() != 0){
				for (int i = 0;i < channelInfos.size();i++) {
					ChannelInfo channelInfo = channelInfos.get(i);
					if (channelInfo != null && channelInfo.channelName != null) {
						if (channelInfo.channel_ename.equals(ename)) {
							return i+1;
						}
					}
				}
				index = mCurrentChannelIndex;
			}else{
				index = mCurrentChannelIndex;
			}
		}else{
			if(ename != null && channelInfos != null && channelInfos.size() != 0){
				for (int i = 0;i < channelInfos.size();i++) {
					ChannelInfo channelInfo = channelInfos.get(i);
					if (channelInfo != null && channelInfo.channelName != null) {
						if (channelInfo.channel_ename.equals(ename)) {
							return i+1;
						}
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Integer categories follow getChannelList(int): -1 behaves like "10" and falls back to the
	 * stored index. Categories 0, 1, 2, 3 and 5 return -1 when nothing matches. Category 4 and any
	 * other value reach the default branch and return -1.
	 */
	public int getIndexOfChannelInfoWithEName(String ename,int category){
		int index = -1;
		List<ChannelInfo> channelInfos = getChannelList(category);
		
		switch (category) {
			case -1:
				if(ename == null){
					index = mCurrentChannelIndex;
				}else if(channelInfos != null && channelInfos.size() != 0){
					for (int i = 0;i < channelInfos.size();i++) {
						ChannelInfo channelInfo = channelInfos.get(i);
						if (channelInfo != null && channelInfo.channelName != null) {
							if (channelInfo.channel_ename.equals(ename)) {
								return i+1;
							}
						}
					}
					index = mCurrentChannelIndex;
				}else{
					index = mCurrentChannelIndex;
				}
				break;
			case 0:
			case 1:				
			case 2:
			case 3:
			case 5:
				if(ename != null && channelInfos != null && channelInfos.size() != 0){
					for (int i = 0;i < channelInfos.size();i++) {
						ChannelInfo channelInfo = channelInfos.get(i);
						if (channelInfo != null && channelInfo.channelName != null) {
							if (channelInfo.channel_ename.equals(ename)) {
								return i+1;
							}
						}
					}
				}
				break;
			default:
				break;
		}

        return index;
	}
	
	/**
	 * Maps a 1-based position in the full list back to an ename; a position above the size returns
	 * null, and a position below 1 is outside what the lookup accepts.
	 */
	public String getChannelENameWithIndex(int index){
		String cname = null;
		List<ChannelInfo> channelInfos = getChannelList(-1);
		if(channelInfos != null && channelInfos.size() != 0){
			if(index <= channelInfos.size()){
				ChannelInfo channelInfo = channelInfos.get(index - 1);
				cname = channelInfo.channel_ename;
			}	
		}
		return cname;
	}
	
	/**
	 * Schedule of the current channel, which is the default channel when the index is out of
	 * range.
	 */
	public List<ProgramInfo> getFilteredCurrentProgramList() {
		
		ChannelInfo channelInfo = getCurrentChannel();
		
		return getFilteredProgramList(channelInfo.channel_ename);
	}

	/**
	 * Returns the stored list itself, not a copy. getCurrentProgramInfoPosition relies on that
	 * when it compares elements by identity. A null or empty ename, or an empty list, gives null.
	 */
	public List<ProgramInfo> getFilteredProgramList(String channelEName) {
		
		synchronized (mLeProgramMap) {
			if(!TextUtils.isEmpty(channelEName)) {
				List<ProgramInfo> programInfos = mLeProgramMap.get(channelEName);
				if(programInfos != null && programInfos.size() > 0){
					return programInfos;
				}
			}
			return null;
		}
	}
	
	/**
	 * An empty map is reported as null so callers test one case.
	 */
	public Map<String, List<ProgramInfo>> getProgramInfosMap() {
		if(!mProgramInfos.isEmpty()) {
			return mProgramInfos;
		} else {
			return null;
		}
	}
	
	/**
	 * Matches by ename. The string category selects the list, so a category with no entries just
	 * returns false.
	 */
	public boolean channelExist(String category,ChannelInfo channel){
		List<ChannelInfo> channelInfos = getChannelList(category);
		for(ChannelInfo channelModel : channelInfos){
			
			if(channel.channel_ename.equals(channelModel.channel_ename)){
				return true;
			}
		}
		return false;
		
	}
	
	public void clearProgramInfosByChannelEName(String key) {
		synchronized (mLeProgramMap) {
			if (mLeProgramMap != null && mLeProgramMap.size() > 0) {
				if(key != null){
					mLeProgramMap.remove(key);
				}
			}
		}
	}
	
	/**
	 * The string categories "10", "2", "1", "5" and "21" return the live shared lists. Category
	 * "11" with an empty full list returns a new one-element list holding the default channel.
	 * Every other value builds a new list of full-list entries whose channelCategory equals the
	 * string.
	 */
	public List<ChannelInfo> getChannelList(String category) {
		List<ChannelInfo> channelInfos;
		// The full list is never returned empty: it gets the default channel when empty, then the
		// shopping channels are appended whenever not all of them are present.
		if("10".equals(category)) {
			if(mChannelList.isEmpty()) {
				mChannelList.add(mDefaultChannel);
			}
			if(!mChannelList.containsAll(mChannelShopping))
				mChannelList.addAll(mChannelShopping);
			channelInfos = mChannelList;
		} else if("2".equals(category)) {
			channelInfos = mChannelCollections;
		} else if("1".equals(category)) {
			channelInfos = mChannelHistorys;
		}else if("5".equals(category)){
			channelInfos = mChannelDefined;
		}else if("21".equals(category)) {
			channelInfos = mChannelShopping;
        } else if("11".equals(category) && mChannelList.isEmpty()) {
			List<ChannelInfo> cctvs = new ArrayList<ChannelInfo>();
			cctvs.add(mDefaultChannel);
			channelInfos = cctvs;
		} else {
			// category is compared with equals on the argument, so a null category reaching this
			// branch throws.
			synchronized (mChannelList) {
				channelInfos = new ArrayList<ChannelInfo>();
				for(int i = 0; i < mChannelList.size(); i++) {
					ChannelInfo c = mChannelList.get(i);
					if(category.equals(c.channelCategory)){
					    channelInfos.add(c);
					}
				}
			}
		}
		return channelInfos;
	}

	/**
	 * The integer codes differ from the string ones: -1 is the full list with shopping appended, 0
	 * history, 1 collections, 2 CCTV, 3 mChannelLetv, 4 shopping and 5 defined. Any other value
	 * returns null.
	 */
	public List<ChannelInfo> getChannelList(int category) {
		List<ChannelInfo> channelInfos ;
		
		if( category == (-1)){
			if(!mChannelList.containsAll(mChannelShopping))
				mChannelList.addAll(mChannelShopping);
			channelInfos = mChannelList;
		}else if(category == 1){
			synchronized (mChannelCollections) {
				channelInfos = mChannelCollections;
			}
		}else if(category == 0){
			synchronized (mChannelHistorys) {
				channelInfos = mChannelHistorys;
			}
		}else if(category == 2){
			// An empty CCTV list yields a new one-element list holding the default channel, so
			// callers get at least one entry.
			if(mChannelCCTV.isEmpty()){
				List<ChannelInfo> cctvs = new ArrayList<ChannelInfo>();
				cctvs.add(mDefaultChannel);
				channelInfos = cctvs;
			}else
				channelInfos = mChannelCCTV;
		}else if(category == 3){
			synchronized (mChannelLetv) {
				channelInfos = mChannelLetv;
			}
		} else if(category == 5){
			synchronized (mChannelDefined) {
				channelInfos = mChannelDefined;
			}
		}else if(category == 4) {
			synchronized (mChannelShopping) {
				channelInfos = mChannelShopping;
			}
		} else
			channelInfos = null;
				
		return channelInfos;
	}
	
	/**
	 * Counts per category with the same string codes as getChannelList. Unknown categories are
	 * counted by matching channelCategory, and a null field means a count of 0 for the fixed
	 * lists.
	 */
	public int getChannelCount(String category) {
		int size = 0;
		if("10".equals(category)) {
			if(mChannelList != null)
				size = mChannelList.size();
		} else if("2".equalsIgnoreCase(category)) {
			// A non-empty collection list is counted one lower than its size; for example, 4
			// entries give 3.
			if(mChannelCollections != null && mChannelCollections.size() != 0) {
				size = mChannelCollections.size() -1;
			}
		} else if("1".equals(category)) {
			if(mChannelHistorys != null)
				size = mChannelHistorys.size();
		} else if("5".equals(category)){
			if(mChannelDefined != null) {
				size = mChannelDefined.size();
				// A blank first entry (null channelId) is the header row ChannelListAdapter puts in.
				if(size > 0 && mChannelDefined.get(0).channelId == null)
					size--;
			}
		} else {
			size = 0;
			for(int i = 0; i < mChannelList.size(); i++) {
				if(category.equals(mChannelList.get(i).channelCategory)) {
					size++;
				}
			}
		}
		return size;
	}
	
	/**
	 * Converts the 1-based index to a list position under the list lock. It returns the default
	 * channel rather than null when the index is out of range.
	 */
	public ChannelInfo getCurrentChannel() {
		synchronized (mChannelList) {
			if (mChannelList != null && mCurrentChannelIndex >= 1
					&& mCurrentChannelIndex <= mChannelList.size()) {
				return mChannelList.get(mCurrentChannelIndex - 1);
			}
		}
		return mDefaultChannel;
	}

	public int getCurrentChannelIndex() {
		return mCurrentChannelIndex;
	}
	
	/**
	 * An empty ename gives null, but an ename that is not found gives the default channel. Callers
	 * such as refreshStream therefore receive the default channel for unknown names.
	 */
	public ChannelInfo getChannelInfoByChannelEName(String channel_ename) {
		if(TextUtils.isEmpty(channel_ename)){
			return null;
		}
		synchronized (mChannelList) {
			for(ChannelInfo info : mChannelList){
				if(info!=null&&info.channel_ename!=null){
					if(info.channel_ename.equals(channel_ename)){
						return info;
					}
				}
			}
		}
		return mDefaultChannel;
	}
	
	/**
	 * Returns the live list last filled by refreshStream or getStreamByChannelEName.
	 */
	public List<ChannelStreamMode> getCurrentChannelStreamList() {
		return mCurrentSortedStream;
	}
	
	/**
	 * The result is mCurrentSortedStream itself. Streams of network channels are sorted with their
	 * own compareTo, while user-defined streams keep insertion order. For the default channel with
	 * no streams the single placeholder in mDefaultStream is used, and an empty ename or an
	 * unknown channel gives null.
	 */
	public List<ChannelStreamMode> getStreamByChannelEName(String ename) {
		
		if(!TextUtils.isEmpty(ename)) {
			synchronized (mStreamModes) {
				refreshStream(ename);
				Logger.d(TAG , "getStreamByChannelEName" +" size=" + mCurrentSortedStream.size());
				if(mCurrentSortedStream.size() > 0) {
					ChannelInfo cinfo= getChannelInfoByChannelEName(ename);
					if(!isDefinedChannel(cinfo)){
						Collections.sort(mCurrentSortedStream);
					}
					return mCurrentSortedStream;
				} 
			}
			
			// Once mCurrentSortedStream points at mDefaultStream, the next refreshStream clears it
			// in place and leaves it empty; the size check rebuilds the placeholder before it is
			// used again.
			if(mDefaultChannel.channel_ename.equals(ename)) {
				if(mDefaultStream.size() <= 0) {
					initDefaultStream();
				}
				mCurrentSortedStream = mDefaultStream;
				return mCurrentSortedStream;
			}
		}
		
		return null;
	}
	
	/**
	 * Clears and refills mCurrentSortedStream with the streams whose channelEname matches. A
	 * "1111" channel reads mDefinedStreamList; every other channel reads mStreamModes. Matches
	 * keep their source list order.
	 */
	public void refreshStream(String ename){
		
		mCurrentSortedStream.clear();
		Logger.d(TAG , "refreshStream" + " channelEName=" + ename);
		ChannelInfo cinfo = getChannelInfoByChannelEName(ename);
		Logger.d(TAG , "refreshStream" + " name=" + cinfo.channelName);
		if(cinfo != null && cinfo.sourceId != null && cinfo.sourceId.equals("1111")){
			for (ChannelStreamMode mode : mDefinedStreamList) {
				if(mode.channelEname.equals(ename)) {
					mCurrentSortedStream.add(mode);
				}
			}	
		}else {			
			for (ChannelStreamMode mode : mStreamModes) {
				if(mode.channelEname.equals(ename)) {
					mCurrentSortedStream.add(mode);
				}
			}
		}
	}

	/**
	 * Starts the channel-list update service at most once every five seconds: the flag is cleared
	 * on start and set back by a delayed MSG_RESET_REFRESH_CHANNEL_LIST. Calls inside that window
	 * do nothing.
	 */
	public void refreshChannelList(){
		
		synchronized (mRefreshList) {
			if(mRefreshList){
				Intent intent = new Intent("com.android.letv.browser.zhibo.action.livetv.channellist", null, mContext, com.android.letv.browser.liveTV.service.UpdateService.class);
				mContext.startService(intent);
				mRefreshList = false;
				mHandler.sendEmptyMessageDelayed(MSG_RESET_REFRESH_CHANNEL_LIST, 5000);
			}
		}

	}
	
	/**
	 * Fetches only the head of the pending queue and records it as mCurrentChannel; the response
	 * handlers remove that channel and call here again, which walks the queue one channel at a
	 * time.
	 */
	public void updateProgramList() {
		if(!mPeedingChannelList.isEmpty()){
			synchronized (mPeedingChannelList) {						
				mCurrentChannel= mPeedingChannelList.get(0);					
				requestProgramListByChannel(mCurrentChannel,false);					
			}
		}
	}
	
	/**
	 * Runs on a new thread for each call. It requests a fresh schedule when none is cached, or
	 * when the last cached program starts on a date before today.
	 */
	public void requestProgramList(final ChannelInfo channelInfo) {
		new Thread() {
			public void run() {
				List<ProgramData> pdl = channelInfo.isCaBox() ? getTVmaoProgramListByChannelName(channelInfo.channelName) : getLeProgramListByEName(channelInfo.channel_ename);
				boolean needUpdate = false;
				if (pdl == null) {
					needUpdate = true;
				} else {
					try {
						// The last program's start is formatted in GMT+8 and split into date and
						// time; only the date part is compared, as a string, with
						// Utilities.getCurrentDateString().
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
						String beginTime=null;
						String[]beginTimeStringArray=null;
						String currentTime=null;
						ProgramData mp = pdl.get(pdl.size() - 1);
						beginTime = sdf.format(mp.beginTimeMs);
						currentTime = Utilities.getCurrentDateString();
						if(beginTime != null){
							beginTimeStringArray=beginTime.split(" ");
						}
						if(beginTimeStringArray != null && beginTimeStringArray.length == 2){
							// A positive compareTo means today's date string sorts after the last
							// program's date, so the cached schedule no longer reaches today.
							if(currentTime.compareTo(beginTimeStringArray[0]) > 0){
								needUpdate = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						needUpdate = true;
					}
				}
				// CA box channels go to the CABox request, and all others to the schedule request
				// keyed by channelId and ename; either answer comes back through onSuccess or
				// onError.
				if (needUpdate) {
					if (channelInfo.isCaBox()) {
						HttpRequestFactory.createCABoxProgramList(ChannelManager.this,channelInfo, mContext);
					} else {
						HttpRequestFactory.createLetvProgramListHttpRequest( ChannelManager.this,channelInfo.channelId, channelInfo.channel_ename);	                        
					}
				}
			}
		}.start();
	}
		
	/**
	 * Does nothing while alias batches are still queued. Each call counts one more request for the
	 * ename. Le live channels are fetched. Custom channels are dropped from the pending list and
	 * the next one is tried. CA box channels are fetched only when isAllChannel is true and are
	 * otherwise dropped and the next one is tried.
	 */
	public void requestProgramListByChannel(ChannelInfo channelInfo,boolean isAllChannel) {
		if (channelInfo != null && aliasListQueue.size() == 0) {

			// Counts every attempt, including custom and CA box channels that are skipped, so
			// onError can drop a channel after its third failed request.
			if (mRequestCount.containsKey(channelInfo.channel_ename)) {
				mRequestCount.put(channelInfo.channel_ename, mRequestCount.get(channelInfo.channel_ename) + 1);
			} else {
				mRequestCount.put(channelInfo.channel_ename, 1);
			}
			// Le live is tested first, so a channel that is both Le live and CA box gets the
			// schedule request.
			if (channelInfo.isLeLive()) {
				HttpRequestFactory.createLetvProgramListHttpRequest(this,
						channelInfo.channelId, channelInfo.channel_ename);
			} else if (channelInfo.isCustom()) {
				mPeedingChannelList.remove(channelInfo);
				Log.i(TAG,"remove(" + mCurrentChannel.toShortString() + ")");

				if (!mPeedingChannelList.isEmpty()) {
					updateProgramList();
				}
			} else if (channelInfo.isCaBox() && isAllChannel) {
				HttpRequestFactory.createCABoxProgramList(this,channelInfo, mContext);
			} else if (channelInfo.isCaBox() && !isAllChannel) {
				mPeedingChannelList.remove(channelInfo);
				if (!mPeedingChannelList.isEmpty()) {
					updateProgramList();
				}
			}
		}
	}
	
	/**
	 * sourceId "1111" marks the user-defined channels everywhere in this class; a null channel or
	 * sourceId is not defined.
	 */
	public boolean isDefinedChannel(ChannelInfo cinfo){
		if(cinfo != null && cinfo.sourceId != null && cinfo.sourceId.equals("1111")){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Turns network wrappers into ChannelInfo and stream objects on a new thread, then swaps them
	 * into the shared lists. The full list becomes sorted network channels followed by the
	 * user-defined ones, and observers are told through the Handler.
	 */
	public void updateChannelList(final List<ChannelWrap> channelInfoList) {
		new Thread() {
			public void run() {
				List<ChannelWrap> allList = LoadAssets.sortChannel(channelInfoList);
				List<ChannelStreamMode> streams = new ArrayList<ChannelStreamMode>();
				List<ChannelInfo> tempList = new ArrayList<ChannelInfo>();
				mLatestChannelNames = new ArrayList<String>();		
				for (ChannelWrap channelInfo : allList) {
					boolean isTvVilid = false;
					// A wrapper without a direct stream URL is kept only if at least one of its
					// streams has a non-empty TV platform URL; otherwise it is skipped entirely.
					if(TextUtils.isEmpty(channelInfo.getStreamUrl())){
						for(Stream streamBean : channelInfo.getStreamApiModelList().getList()){
							if(!TextUtils.isEmpty(streamBean.getPlatform().getTV())){
								isTvVilid = true;
								break;
							}
						}
						if(!isTvVilid){
							continue;
						}
					} 
					ChannelInfo channel = new ChannelInfo();
					channel.numericKeys = channelInfo.getChannelInfo().numericKeys;
					channel.streamUrl = channelInfo.getStreamUrl();							
					channel.channelId = channelInfo.getChannelInfo().channelId;
					channel.channelName = channelInfo.getChannelInfo().channelName;
					channel.channel_ename = channelInfo.getChannelInfo().channel_ename;
					channel.sourceId = channelInfo.getChannelInfo().sourceId;
					channel.watermarkUrl = channelInfo.getChannelInfo().watermarkUrl;								
					channel.ch = channelInfo.getChannelInfo().ch;
					channel.is3D = channelInfo.getChannelInfo().is3D;
					channel.romOnline = channelInfo.getChannelInfo().romOnline;
					channel.cid = channelInfo.getChannelInfo().cid;
					channel.is4K = channelInfo.getChannelInfo().is4K;
					channel.epg_url = channelInfo.getChannelInfo().epg_url;
					channel.channelCategory = channelInfo.getChannelInfo().channelCategory;
					// The remembered rate comes from the static mChannelMemory, so a choice loaded
					// from the database carries over to the network copy of the channel.
					channel.memory = mChannelMemory.get(channel.channel_ename);
					channel.beginTime = channelInfo.getChannelInfo().beginTime;
					channel.isRecommend = channelInfo.getChannelInfo().isRecommend;
					for(Stream streamBean : channelInfo.getStreamApiModelList().getList()){
						 ChannelStreamMode stream = new ChannelStreamMode();
						 stream.channelEname  = channelInfo.getChannelInfo().channel_ename;
						 stream.channel_id = channel.id;
						 stream.rate = streamBean.getRate();
						 // Streams at rate "350" are left out of the stream list; the same rule
						 // applies in updateChannelDB and initChannelFormDB.
						 if(!"350".equals(stream.rate)){
							 stream.rate_type = streamBean.getRateType();
							 // A missing rate name is filled from rateToName and also written back
							 // into the wrapper's stream, so updateChannelDB, reading the same
							 // wrappers, may see the filled name.
							 if(TextUtils.isEmpty(streamBean.getRateName())){
								streamBean.setRateName(rateToName(streamBean.getRate()));
							 }
							 stream.rate_name = streamBean.getRateName();
							 stream.stream_name = streamBean.getStreamName();
							 stream.shield = streamBean.getShield();
							 stream.tv = streamBean.getPlatform().getTV();
							 stream.phone = streamBean.getPlatform().getPhone();
							 stream.pc = streamBean.getPlatform().getPC();
							 streams.add(stream);
						 }
						
					}
					mLatestChannelNames.add(channel.channelName);
					tempList.add(channel);
				}
				
				// The list is refilled in place under its lock, not replaced, so holders of the
				// list reference see the new contents.
				synchronized(mChannelList) {
					// Setting the flag only when entries were already present tells a later
					// initChannelFormDB not to overwrite network data with database rows.
					if(mChannelList.size() > 0) {
						mChannelFromNet = true;
					}
					mChannelList.clear();
					mChannelList.addAll(tempList);
					mChannelList.addAll(mChannelDefined);
				}
				
				// The stream list reference is replaced, so code that kept the old list object
				// keeps the old streams.
				synchronized (mStreamModes) {
					mStreamModes.clear();
					mStreamModes = streams;
				}
				
				// Posts CHANNEL_ALL_CHANGED rather than notifying directly, so observers run on
				// the Handler's thread and not on this worker.
				mHandler.sendEmptyMessage(CHANNEL_ALL_CHANGED);
				
			}
		}.start();
	}
	
	/**
	 * Replaces the stored network channels and all stored streams on a new thread. Rows with
	 * sourceId "1111" are kept by the where clause, while the stream table is cleared completely.
	 */
	private void updateChannelDB(final List<ChannelWrap> channelInfoList) {
		new Thread() {
			public void run() {
				List<ChannelWrap> allList = LoadAssets.sortChannel(channelInfoList);
				ContentResolver cResolver = mContext.getContentResolver();
				String where = "sourceId != '1111'";
				cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL, where, null);
				cResolver.delete(Channel.CONTENT_URI_CHANNEL_STREAM, null, null);
				for (ChannelWrap channelInfo : allList) {
					// Uses the same TV-validity rule as updateChannelList, so the database and
					// memory keep the same channels.
					boolean isTvVilid = false;
					if(TextUtils.isEmpty(channelInfo.getStreamUrl())){
						for(Stream streamBean : channelInfo.getStreamApiModelList().getList()){
							if(!TextUtils.isEmpty(streamBean.getPlatform().getTV())){
								isTvVilid = true;
								break;
							}
						}
						if(!isTvVilid){
							continue;
						}
					} 
					ContentValues values = new ContentValues(24);
					values.put("numericKeys", channelInfo.getChannelInfo().numericKeys);
					values.put("streamUrl", channelInfo.getStreamUrl());
					values.put("channelId", channelInfo.getChannelInfo().channelId);
					values.put("channelName", channelInfo.getChannelInfo().channelName);
					values.put("channel_ename", channelInfo.getChannelInfo().channel_ename);
					values.put("sourceId", channelInfo.getChannelInfo().sourceId);
					values.put("watermarkUrl", channelInfo.getChannelInfo().watermarkUrl);
					values.put("ch", channelInfo.getChannelInfo().ch);
					values.put("is3D", channelInfo.getChannelInfo().is3D);
					values.put("romOnline", channelInfo.getChannelInfo().romOnline);
					values.put("cid", channelInfo.getChannelInfo().cid);
					values.put("is4K", channelInfo.getChannelInfo().is4K);
					values.put("epg_url", channelInfo.getChannelInfo().epg_url);
					values.put("category", channelInfo.getChannelInfo().channelCategory);
					values.put("memory", mChannelMemory.get(channelInfo.getChannelInfo().channel_ename));
					values.put("beginTime", channelInfo.getChannelInfo().beginTime);
					values.put("isRecommend", channelInfo.getChannelInfo().isRecommend);
					// The row id from the returned Uri becomes the channelId column of this
					// channel's stream rows, linking each stream to the inserted channel.
					Uri uri = cResolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL, values);		
					String channelId = Long.toString(ContentUris.parseId(uri));

					for(Stream streamBean : channelInfo.getStreamApiModelList().getList()){
						ContentValues streamValues = new ContentValues(9);
						streamValues.put("channelEname", channelInfo.getChannelInfo().channel_ename);
						streamValues.put("channelId", channelId);
						streamValues.put("rate", streamBean.getRate());
						// Rate "350" rows are not inserted at all, matching the memory list.
						if(!"350".equals(streamBean.getRate())){
							streamValues.put("rate_type", streamBean.getRateType());
							if(TextUtils.isEmpty(streamBean.getRateName())){
								streamBean.setRateName(rateToName(streamBean.getRate()));
							}
							streamValues.put("rate_name", streamBean.getRateName());
							streamValues.put("stream_name", streamBean.getStreamName());
							streamValues.put("shield", streamBean.getShield());
							streamValues.put("tv", streamBean.getPlatform().getTV());
							streamValues.put("phone", streamBean.getPlatform().getPhone());
							streamValues.put("pc", streamBean.getPlatform().getPC());
							cResolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, streamValues);
						}
						
					}
				}
			}
		}.start();
	}
	
	/**
	 * Runs the database rewrite of user-defined channels on a new thread; MSG_UPDATE_DEFINED_FLAG
	 * calls it after an import.
	 */
	public void updateDefinedDB() {
		new Thread() {
			public void run() {
				addDefinedChannelToDatabase();
			}
		}.start();
	}
	
	/**
	 * Rewrites every user-defined row while holding the mChannelDefined lock. All "1111" rows are
	 * deleted, then one row is inserted per TV URL of each channel's defined streams. When the
	 * list is empty nothing is deleted or inserted.
	 */
	public void addDefinedChannelToDatabase(){
		synchronized (mChannelDefined) {
			if(mChannelDefined != null && (mChannelDefined.size() > 0) ){
				ContentResolver cResolver = mContext.getContentResolver();
				String where = "sourceId = 1111 ";
				int count = cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL, where, null);
				
				int temp = 0;
				Logger.d(TAG, "---addDefinedChannelToDatabase -delete count = " + count +"; need insert count = " +mChannelDefined.size());
				
				int size = mChannelDefined.size();
				for (int i = 0; i < size; i++) {
					// The size is read again on each pass so the index stays inside the list; the
					// loop bound itself was fixed before the loop.
					temp = mChannelDefined.size();
					if(i < temp){
						if(temp <= 0){
							break;					
						}
						ChannelInfo cm = mChannelDefined.get(i);
						List<String> urls = new ArrayList<String>();
						for (ChannelStreamMode stream : mDefinedStreamList) {
							if (stream.channelEname != null && stream.channelEname.equals(cm.channel_ename) && !TextUtils.isEmpty(stream.tv)) {
								urls.add(stream.tv);
							}
						}
						// A channel with no defined stream carrying a TV URL is stored with its
						// own streamUrl, so each defined channel yields at least one row.
						if (urls.isEmpty()) {
							urls.add(cm.streamUrl);
						}
						for (String url : urls) {
							ContentValues values = new ContentValues(24);
							values.put("streamUrl", url);
							values.put("channelName", cm.channelName);
							values.put("channel_ename", cm.channel_ename);
							values.put("sourceId", cm.sourceId);
							// The channelId column is given the channel's ename, so user-defined
							// rows are keyed by ename.
							values.put("channelId", cm.channel_ename);
							cResolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL, values);
						}
					}
				}			
			}		
		}
	}
	
	/**
	 * Posts the request so the database work is started from the Handler; the history list is
	 * changed later on a worker thread.
	 */
	public void addHistoryChannel(ChannelInfo channel) {
		Message msg = new Message();
		msg.what = MSG_HISTORY_CHANNEL_ADD;
		msg.obj = channel;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Moves a channel to the front of the history on a new thread while holding the history lock.
	 * The old row for its channelId is deleted, the list is trimmed, a new row with the current
	 * time is inserted, and CHANNEL_HISTORY_ADD is posted.
	 */
	private void addHistoryChannelDB(final ChannelInfo channelInfo) {
		new Thread() {
			public void run() {
				synchronized (mChannelHistorys) {
					ContentResolver cResolver = mContext.getContentResolver();
					String where = "channelId = ?";
					int reslut = cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, where, new String[]{String.valueOf(channelInfo.channelId)});
					// The in-memory entry is removed only when the database actually had a row;
					// the loop breaks right after the removal, so the foreach iterator is not
					// advanced over a changed list.
					if(reslut > 0){
						for(ChannelInfo channel : mChannelHistorys){
							if(channel.channelId != null && channel.channelId.equals(channelInfo.channelId)){
								mChannelHistorys.remove(channel);
								break;
							}
						}
					}
					
					// Example: 21 entries give indexes 19 and 20, so the clause becomes "channelId
					// = ? or channelId = ?". If two rows are deleted, two entries come off the
					// tail. With 20 entries one is trimmed, and the insert brings the list back to
					// 20.
					if (mChannelHistorys.size() > MAX_CHANNEL_HISTORY_COUNT) {
						String whereLast = "";
						List<String> whereLastArgs = new ArrayList<String>();
						int count = mChannelHistorys.size();
						for(int i = MAX_CHANNEL_HISTORY_COUNT; i < count; i++){
							if(i == MAX_CHANNEL_HISTORY_COUNT){
								whereLast = "channelId = ?";
							}else{
								whereLast += " or channelId = ?";
							}
							whereLastArgs.add(String.valueOf(mChannelHistorys.get(i).channelId));
						}
						int reslutLast = cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, whereLast, whereLastArgs.toArray(new String[whereLastArgs.size()]));
						if(reslutLast > 0){
							// Removes as many tail entries as rows the provider reports deleted,
							// which is assumed to match the entries named in the clause.
							for(int i = 0; i < reslutLast;i++){
								mChannelHistorys.remove(mChannelHistorys.size()-1);
							}
						}
						
					}
					ContentValues values = new ContentValues(3);
					values.put("channelId", channelInfo.channelId);
					values.put("channelEname",channelInfo.channel_ename);
					values.put("showtime", System.currentTimeMillis());
					Uri uri = cResolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, values);
					// A failed insert leaves the list without this channel and posts nothing; on
					// success historyId is taken from the new row.
					if (uri != null) {
						channelInfo.historyId = Long.toString(ContentUris
								.parseId(uri));
						mChannelHistorys.add(0, channelInfo);
						Message msg = new Message();
						msg.what = CHANNEL_HISTORY_ADD;
						msg.obj = channelInfo;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}	
	
	/**
	 * Checks for an existing collection with the same channelId on the calling thread and returns
	 * early, so a channel already collected posts nothing.
	 */
	public void addCollectionChannel(final String channelIds) {
		synchronized(mChannelCollections) {
			for(ChannelInfo channel : mChannelCollections) {
				if(channel.channelId != null && channel.channelId.equals(channelIds)) {
					return;
				}
			}
		}
		Message msg = Message.obtain();
		msg.what = MSG_COLLECTION_CHANNEL_ADD;
		msg.obj = channelIds;
		mHandler.sendMessage(msg);
	}	
	
	/**
	 * Looks up the channel by channelId in the full list on a new thread. Its row is replaced, the
	 * channel gets its collectionId, and it moves to the end of mChannelCollections. An id that is
	 * not in the full list changes nothing and notifies no one.
	 */
	private void addCollectionChannelDB(final String  channelIds) {
		new Thread() {
			public void run() {
				ContentResolver cResolver = mContext.getContentResolver();
				boolean addResult = false;
				for(ChannelInfo channel : mChannelList) {
					if(!channelIds.equals(channel.channelId)) 
						continue;
					
					String where = "channelId = ?";
					// Deleting before inserting keeps a single collection row per channelId.
					cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, where, new String[]{channelIds});
					ContentValues values = new ContentValues(3);
					values.put("channelId", channel.channelId);
					values.put("channelEname", channel.channel_ename);
					Uri uri = cResolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, values);
					addResult = true;
					channel.collectionId = Long.toString(ContentUris.parseId(uri));
					
					synchronized (mChannelCollections) {
						// Walks backwards so removals do not shift the indexes still to be
						// checked; any older entry with the same id goes before the new one is
						// appended.
						for (int i = mChannelCollections.size() - 1; i >= 0; i--) {
							if (channelIds.equals(mChannelCollections.get(i).channelId)) {
								mChannelCollections.remove(i);
							}
						}
						mChannelCollections.add(channel);
					}
					break;
				}
				
				if(addResult) {
					Message msg = new Message();
					msg.what = CHANNEL_COLLECTION_ADD;
					msg.obj = channelIds;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Takes one id or several comma-separated ids, optionally in single quotes, such as
	 * "'12','34'"; splitQuotedValues strips the quotes later.
	 */
	public void removeCollectionChannel(final String channelIds) {
		Message msg = new Message();
		msg.what = MSG_COLLECTION_CHANNEL_REMOVE;
		msg.obj = channelIds;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Deletes the listed ids from the collection table with bound parameters. Only when rows were
	 * deleted are the matching entries removed from memory and CHANNEL_COLLECTION_REMOVE posted. A
	 * null argument does nothing.
	 */
	private void removeCollectionChannelDB(final String channelIds) {
		new Thread() {
			public void run() {
				if (channelIds != null) {
					List<String> idList = splitQuotedValues(channelIds);
					ContentResolver cResolver = mContext.getContentResolver();
					// Example: "'12','34'" becomes ["12","34"] and the clause "channelId in ( ?,?
					// )".
					String where = "channelId in ( "+ placeholders(idList.size()) + " )" ;
					int reslut = cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION,where, idList.toArray(new String[idList.size()]));
					// The map is used only as a set for fast id lookups while filtering the list.
					Map<String,String> tempMap = new HashMap<String,String>();
					for(String id : idList){
						tempMap.put(id, "");
					}
					
					if(reslut > 0){
						synchronized (mChannelCollections) {
							int count = mChannelCollections.size();
							for(int i = count -1; i>= 0;i--){
								ChannelInfo cm = mChannelCollections.get(i);
								if(tempMap.containsKey(cm.channelId)){
									mChannelCollections.remove(cm);
								}
							}
						}
						Message msg = new Message();
						msg.what = CHANNEL_COLLECTION_REMOVE;
						msg.obj = channelIds;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}	
	
	/**
	 * Deletes, on a new thread, the listed names from the channel table by channel_ename and from
	 * the collection and history tables by channelEname, all with the same bound arguments. Memory
	 * is not touched here.
	 */
	private void removeDefinedChannelDB(final String channelEnames) {
		new Thread() {
			public void run() {
				ContentResolver cResolver = mContext.getContentResolver();
				List<String> enameList = splitQuotedValues(channelEnames);
				String[] args = enameList.toArray(new String[enameList.size()]);
				String marks = placeholders(enameList.size());
				String where = "channel_ename in ( "+ marks + " )" ;
				cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL,where, args);
				String  where_col = "channelEname in ( "+ marks + " )" ;
				cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, where_col, args);
				 
				String  where_his = "channelEname in ( "+ marks + " ) " ;
				cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, where_his, args);
			}
		}.start();
	}	

	/**
	 * Splits on commas, removes every single quote and trims each part. Example: "'a', 'b'" gives
	 * ["a","b"]; an empty string gives one empty value.
	 */
	private static List<String> splitQuotedValues(String values) {
		List<String> result = new ArrayList<String>();
		for (String item : values.split(",")) {
			result.add(item.replace("'", "").trim());
		}
		return result;
	}

	/**
	 * Builds the bind-marker list for an IN clause: 3 gives "?,?,?", and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
		
	/**
	 * Runs on the Looper of the thread that created the manager. Public change types arriving here
	 * become observer notifications, and private MSG_ codes start database or network work on
	 * worker threads.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHANNEL_ALL_CHANGED: {
					notifyChannelListChanged(CHANNEL_ALL_CHANGED, null);
					break;
				}
				case CHANNEL_COLLECTION_ADD:
					String channelIds = (String) msg.obj;
					notifyChannelListChanged(CHANNEL_COLLECTION_ADD,channelIds);
					break;
				case CHANNEL_COLLECTION_REMOVE:
					String chIds = (String) msg.obj;
					notifyChannelListChanged(CHANNEL_COLLECTION_REMOVE,chIds);
					break;
				case CHANNEL_HISTORY_ADD:
					ChannelInfo channelInfo = (ChannelInfo) msg.obj;
					notifyChannelListChanged(CHANNEL_HISTORY_ADD,channelInfo);
					break;
				case CHANNEL_ALL_INT:
					notifyChannelListChanged(CHANNEL_ALL_INT,null);
					break;
				case CHANNEL_COLLECTION_INT:
					notifyChannelListChanged(CHANNEL_COLLECTION_INT,null);
					break;
				case CHANNEL_HISTORY_INT:
					notifyChannelListChanged(CHANNEL_HISTORY_INT,null);
					break;
				case CHANNEL_DEFINED_ADD:
					notifyChannelListChanged(CHANNEL_DEFINED_ADD,null);
					break;
				case CHANNEL_DEFINED_DELET:
					notifyChannelListChanged(CHANNEL_DEFINED_DELET,null);
					break;
				case CHANNEL_DEFINED_SOURCE_DELET:
					notifyChannelListChanged(CHANNEL_DEFINED_SOURCE_DELET,null);
					break;
				case MSG_INIT_CHANNEL:
					initChannelFormDB();					
					break;
				case MSG_HISTORY_CHANNEL_ADD:
					if(msg.obj != null && msg.obj instanceof ChannelInfo){
						final ChannelInfo channel = (ChannelInfo) msg.obj;
						addHistoryChannelDB(channel);
					}
					break;
				case MSG_COLLECTION_CHANNEL_ADD:
					if(msg.obj != null && msg.obj instanceof String){
						final String id = (String)msg.obj;
						addCollectionChannelDB(id);
					}
					break;
				case MSG_COLLECTION_CHANNEL_REMOVE:
					if(msg.obj != null && msg.obj instanceof String){
						final String id = (String)msg.obj;
						removeCollectionChannelDB(id);
					}
					break;					
				// Both the in-memory update and the database rewrite start their own threads from
				// the same list, so they run in parallel.
				case MSG_UPDATE_CHANNEL:
					if(msg.obj != null && msg.obj instanceof List<?>){
						final List<ChannelWrap> channels = (List<ChannelWrap>)msg.obj;
						updateChannelList(channels);//update channel list and steam mode
						updateChannelDB(channels);
					}
					break;
	
				// Sets the throttle flag back so refreshChannelList may start the service again.
				case MSG_RESET_REFRESH_CHANNEL_LIST:
					synchronized (mRefreshList) {
						mRefreshList = true;						
					}
					break;	
				case MSG_UPDATE_DEFINED_FLAG:
					updateDefinedDB();
					break;	
				case MSG_DELETE_DEFINED_FLAG:
					final String channels = (String)msg.obj;
					removeDefinedChannelDB(channels);
					break;	
				// Restarts CA box batches (a no-op while a cycle is still queued), asks again for
				// current programs and reschedules itself, so it repeats every ten minutes until
				// release removes it.
				case MSG_UPDATE_CURRNET_PROGRAM:
					initCABoxChannelList();
					HttpRequestFactory.createLetvCurrentProgramListRequest( ChannelManager.this);
					sendUpdateCurrentProgramDelayed();
					break;
                default:
                    break;
				
			}

		}
	};
	
	/**
	 * Implemented by channel-list views; each call arrives on the Handler's thread or on the
	 * caller's thread, depending on the path that triggered it.
	 */
	public static interface OnChannelListChangedListener {
		public void onChannelChanged(int type, Object extra);
		
		public void onChannelEmpty(boolean isError);
	}
	
	public static interface OnProgramListChangedListener {
		public void onProgramChanged(List<ProgramInfo> programInfos);
	}
	
	/**
	 * Maps a bitrate string to a display label. "1800", "1300" and "800" each get their own label,
	 * "6000", "5000" and "3000" all give "1080P", and null or any other rate gets the same label
	 * as "1300".
	 */
	public static String rateToName(String rate) {
		if (rate != null) {
			if ("1800".equals(rate)) {
				return "超清";
			} else if ("1300".equals(rate)) {
				return "高清";
			} else if ("800".equals(rate)) {
				return "标清";
			} else if ("6000".equals(rate)) {
				return "1080P";
			} else if ("5000".equals(rate)) {
				return "1080P";
			} else if ("3000".equals(rate)) {
				return "1080P";
			}
		}
		return "高清";
	}

	/**
	 * Stores a fetched schedule for one channel and continues the pending chain even when the list
	 * is null or empty, so one empty response does not stop the walk.
	 */
	private void updateLeLiveProgramList(String channelEName,List<ProgramInfo> programList,int requestCode) {

		if (programList != null && !programList.isEmpty()) {
			Calendar calPlay = Calendar.getInstance();
			calPlay.setTimeZone(mTimeZone);
			SimpleDateFormat sdf = mDateFormat;

			// Each program turns its own time strings into playTimeMillis with the shared
			// formatter and a Calendar in mTimeZone; the current and next lookups search by these
			// millis.
			for (int i = 0; i < programList.size(); i++) {
				programList.get(i).updatePlayTimeMillis(sdf,calPlay);
			}
			
			// The old entry is removed before the new one is stored; the request for this name is
			// marked finished.
			clearProgramInfosByChannelEName(channelEName);
			updateRequestStatus(channelEName,ChannelManager.REQUEST_END);	
			mLeProgramMap.put(channelEName,programList);
			ChannelInfo ci = getChannelInfoByChannelEName(channelEName);
			if(ci != null){
				Logger.i(TAG, "[update channel's program list]-" + ci.toShortString());
			}

			ChannelInfo channelInfo = getCurrentChannel();
			if(channelInfo!=null){
				// Observers hear about the new schedule only when it belongs to the channel being
				// shown, not for background channels in the queue.
				if (channelEName.equals(channelInfo.channel_ename)) {
					notifyProgramListChanged(programList);
				}
			}
		} else {
			Logger.w(TAG, "\tNo programList is null or empty!");
		}
		if (!mPeedingChannelList.isEmpty()) {
			updateProgramList();
		}
	}

	@Override
	public void onStart(int requestCode) {
	}

	@Override
	public void onSuccess(int requestCode, String identifier, Object obj) {
		if(requestCode == HttpRequestFactory.PLAYLIST){
			List<ProgramInfo> programInfoList = (List<ProgramInfo>) obj;
			if(!mPeedingChannelList.isEmpty()) {
				if(mCurrentChannel != null) {
					mPeedingChannelList.remove(mCurrentChannel);
				}
			}
			updateLeLiveProgramList(identifier,programInfoList,requestCode);
		} else if(requestCode == HttpRequestFactory.CCTV_TVID){
			handleResponseCABoxChannelList(obj);			
		} else if(requestCode == HttpRequestFactory.PLAYLIST_CCTV) {
			handleResponseTVmaoProgramList(obj);
		} else if(requestCode == HttpRequestFactory.CURRENT_PROGRAM){
			handleResponseTVmaoCurrentProgressList(obj);
		} else if(requestCode == HttpRequestFactory.LETV_CURRENT_PROGRAM) {
			handleResponseLetvCurrentProgramList(obj);
		}
	}
	
	/**
	 * Stores each row's current program under its integer channel id, overwriting earlier answers;
	 * a null result is ignored.
	 */
	private void handleResponseLetvCurrentProgramList(Object obj){
		LetvProgramInfoList letvProgramInfoList = (LetvProgramInfoList)obj;
		List<LetvProgramInfo> infoList;
		if(letvProgramInfoList != null){
			infoList = letvProgramInfoList.getRows();
			for(LetvProgramInfo info :infoList){
				mLeCurrentProgramMap.put(info.getChannelId(), info.getCurrentProgram());
			}
		}
	}
	
	/**
	 * Returns null when no answer has arrived for that channel id.
	 */
	public LetvCurrentProgram getLetvCurrentProgram(int keyId){
		if(mLeCurrentProgramMap.containsKey(keyId)){
			return mLeCurrentProgramMap.get(keyId);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void handleResponseTVmaoCurrentProgressList(Object obj){
		List<CABoxCurrentProgramInfoData> datalist = (List<CABoxCurrentProgramInfoData>)obj;
		Iterator<CABoxCurrentProgramInfoData> it = datalist.iterator();
		while(it.hasNext()){
			CABoxCurrentProgramInfoData mdata = it.next();
			if(mdata != null){
				Iterator iterator;
				// The channel list is copied into an iterator under the lock and scanned outside
				// it, so other threads can change mChannelList during the scan.
				synchronized (mChannelList) {
					iterator = new CopiedIterator(mChannelList.iterator());
				}
				ChannelInfo channel;
				while(iterator.hasNext()){
					channel = (ChannelInfo) iterator.next();
					if(channel != null) {
						String aliasName = channel.channelName;
						if (aliasName != null && aliasName.equals(mdata.getaliasName())) {
							mCABoxCurrentProgramMap.put(aliasName,
								mdata.getCurrent().getProgramName());
							break;
						}
					}
				}
			}
		}

		// Polling here drives the batches one after another; the schedule chain starts only in the
		// branch where no batch is left.
		currentAliasList = aliasListQueue.poll();
		if (currentAliasList != null) {
			StringBuilder sb = new StringBuilder();
			for (String aliasValue : currentAliasList) {
				if (TextUtils.isEmpty(sb.toString())) {
					sb.append(String.format("%s", aliasValue));
				} else {
					sb.append(String.format(",%s", aliasValue));
				}
			}
			HttpRequestFactory.getCurrentProgramByAliasName(this, sb.toString());

		} else {
			resetPendingProgramList();
			updateProgramList();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleResponseTVmaoProgramList(Object obj){
		TVmaoProgramInfoData programListData = (TVmaoProgramInfoData) obj;
		if(programListData != null){
			List<TVmaoProgramInfo> programList = programListData.getTVmaoProgramList();
			if (programList != null && !programList.isEmpty()) {

				Collections.sort(programList);
				String aliaName = programListData.getAliasName();
				if (TextUtils.isEmpty(aliaName)) {
					Log.w(TAG, "no channel matched!");
				} else {
					// One alias read from resources is stored under a different resource alias;
					// the lookup methods apply the same substitution, so both names reach the same
					// entry.
					aliaName = aliaName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))? mContext.getResources().getString(R.string.zongyi):aliaName;
					updateRequestStatus(aliaName,ChannelManager.REQUEST_END);
					mTVmaoProgramMap.put(aliaName, programList);
				}
			} 

			if (!mPeedingChannelList.isEmpty()) {
				if(mCurrentChannel != null) {
					mPeedingChannelList.remove(mCurrentChannel);
				}
			}
			updateProgramList();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleResponseCABoxChannelList(Object obj){
		List<CABoxChannelListDataInfo> datalist = (List<CABoxChannelListDataInfo>) obj;

		Iterator<CABoxChannelListDataInfo> it = datalist.iterator();
		Iterator<CABoxChannelInfo> cit;
		String alisName = null;
		while(it.hasNext()){
			CABoxChannelListDataInfo typeItem = it.next();
			List<CABoxChannelInfo> list = typeItem.getList();
			cit = list.iterator();
			while (cit.hasNext()) {
				CABoxChannelInfo item = cit.next();
				Iterator iterator;
				synchronized (mChannelList) {
					iterator = new CopiedIterator(mChannelList.iterator());
				}
				while (iterator.hasNext()) {
					ChannelInfo ch = (ChannelInfo) iterator.next();
					// A null entry or null name in the snapshot ends the scan for that alias, so
					// channels after it are not compared.
					if (ch == null || ch.channelName == null) {
						break;
					}
					if (ch.channelName.equals(item.getAliasName())) {
						if(alisName == null){
							alisName = item.getAliasName();
						} else {
							alisName += "," + item.getAliasName();
						}
						break;
					}
				}
			}
		}	
		// Current programs are requested only when at least one alias matched a channel.
		if(!TextUtils.isEmpty(alisName))
			HttpRequestFactory.getCurrentProgramByAliasName(this,alisName);
		currentAliasList = aliasListQueue.poll();
		if (currentAliasList != null) {
			HttpRequestFactory.createCABoxChannelList(this,currentAliasList);
		} else {
			resetPendingProgramList();
			updateProgramList();
		}

	}	 

	@Override
	public void onError(int requestCode, int requestStatusCode) {
		if(mCurrentChannel != null && mCurrentChannel.channel_ename != null){
			if(mRequestCount.containsKey(mCurrentChannel.channel_ename)) {
				if(mRequestCount.get(mCurrentChannel.channel_ename) > 2) {
					mPeedingChannelList.remove(mCurrentChannel);
					updateProgramList();
				}
			}
		}
		// A failed schedule request retries the head of the queue, which is the same channel
		// unless it was just dropped; each retry raises its count by one.
		if(requestCode == HttpRequestFactory.PLAYLIST){
			updateProgramList();
		} else if(requestCode == HttpRequestFactory.CURRENT_PROGRAM){
		
			// A failed current-program batch is skipped and the next batch is sent. When none
			// remains nothing further happens, so the schedule chain is not started from this
			// path.
			currentAliasList = aliasListQueue.poll();
			if (currentAliasList != null) {
				StringBuilder sb = new StringBuilder();
				for (String aliasValue : currentAliasList) {
					if (TextUtils.isEmpty(sb.toString())) {
						sb.append(String.format("%s", aliasValue));
					} else {
						sb.append(String.format(",%s", aliasValue));
					}
				}
				HttpRequestFactory.getCurrentProgramByAliasName(this, sb.toString());
				
			} 
		}
	}

	@Override
	public void onCancel(int requestCode) {
	}
	
	/**
	 * Counts user-defined streams with this ename; the import uses it to cap streams per channel.
	 */
	public int getOneDefinedStreamSize(String channelename){
		int result = 0;
		for(ChannelStreamMode stream : mDefinedStreamList){
			if(stream.channelEname.equals(channelename)){
				result++;
			}
		}
		return result;		
	}
	
	/**
	 * Merges imported user-defined channels and streams. Nothing happens when either map is null
	 * or empty. Imported streams stop at 500 in total and six per channel, and rates already known
	 * are skipped. Success notifies observers, rewrites the defined rows and shows a toast with
	 * the number of streams added.
	 */
	public void  updateDefinedChannelDB(HashMap<String, ChannelInfo> mapList ,HashMap<String, ChannelStreamMode> streamMapList){
	
		if(mapList == null || mapList.size() <= 0 || streamMapList == null || streamMapList.size() <= 0){
			return ;
		}
		
		List<ChannelInfo> temp = new ArrayList<ChannelInfo>();
		
		Iterator<String> iterMap = mapList.keySet().iterator();
		Iterator<String> iterStreamMap = streamMapList.keySet().iterator();
		
		int streamSize = 0;
		
		// This first pass only logs the channels; the streams decide what is added.
		while (iterMap.hasNext()) {   
			ChannelInfo cm = mapList.get(iterMap.next());
			Logger.d(TAG, "----all chnnanlName=" + cm.channelName +";ename=" + cm.channel_ename );
		}
		
		synchronized (mChannelList) {					
			
			while (iterStreamMap.hasNext()) {   
				ChannelStreamMode stream = streamMapList.get   
						(iterStreamMap.next());
				   
				if(mDefinedStreamList.size() >= 500){
					break;
				}
				int curSize = getOneDefinedStreamSize(stream.channelEname);				
				// curSize is read again for each stream. Example: a channel with 5 streams offered
				// 3 new rates gains only one, because after it the count is 6 and fails the check.
				if (!mDefinedStreamMap.containsKey(stream.rate) && (curSize < 6)){
					Logger.d(TAG, "--add---stream.channelEname =" + stream.channelEname + ";size="+curSize);
					mDefinedStreamMap.put(stream.rate, stream);
					mDefinedStreamList.add(stream);
					streamSize++;
					
					// A channel is created only once, by its ename. The stream's channelEname must
					// be a key in mapList, or cm is null here.
					if(!mDefinedMap.containsKey(stream.channelEname)){
						Logger.d(TAG,"channels add ename=" + stream.channelEname+";" + mDefinedMap.containsKey(stream.channelEname));
						ChannelInfo cm = mapList.get(stream.channelEname);						
						temp.add(cm);
						mDefinedMap.put(cm.channel_ename, cm);
					}
					
				}			
			}   
			
			Logger.d(TAG, "--add---streamSize =" + streamSize);
				
			// Returns without notifying or showing a toast when every offered stream was a
			// duplicate or over a limit.
			if(streamSize <= 0){
				return ;
			}
			mChannelDefined.addAll(temp);
			mChannelList.addAll(temp);
			
			mHandler.sendEmptyMessage(CHANNEL_DEFINED_ADD);
			mHandler.sendEmptyMessage(MSG_UPDATE_DEFINED_FLAG);
			// Rebuilds mCurrentSortedStream for the channel on screen in case it gained streams.
			refreshStream(getCurrentChannelEName());
					
			String toast = String.format(mContext.getString(R.string.load_channel_form_usb), streamSize);
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		
		}
	}
	
	/**
	 * Deletes a user-defined channel or one of its streams; other source ids are ignored. When the
	 * channel has a single stream, the whole channel is removed from every list and database
	 * table. Otherwise only the remembered (or first) stream goes, and the next stream becomes the
	 * remembered one.
	 */
	public void deleteDefinedChannelDB(ChannelInfo channel) {
		
		if(channel != null && !TextUtils.isEmpty(channel.channel_ename) && !TextUtils.isEmpty(channel.sourceId)){
			if(channel.sourceId.equals("1111")){
				
				Logger.d(TAG, " deleteDefinedChannelDB "+channel.channelName);
				synchronized (mChannelList) {
					// list is mCurrentSortedStream itself. current and next are taken from it
					// before refreshStream rebuilds it at the end.
					List<ChannelStreamMode> list = getStreamByChannelEName(channel.channel_ename);
					
					ChannelStreamMode next = null;
					ChannelStreamMode current = null;
					
					int currentIndex = 0;
					if(list != null && list.size() > 0){
											
						String menory =	mChannelMemory.get(channel.channel_ename);
						Logger.d(TAG, "deleteDefinedChannelDB menory = " + menory + ";list.size()="+list.size());
						String toast = String.format(mContext.getString(R.string.delete_channel), channel.channelName);
						// Searches for the stream whose rate equals the remembered one. If none
						// matches, currentIndex ends equal to the list size and is reset to 0
						// below together with current.
						if(!TextUtils.isEmpty(menory)){
							for (ChannelStreamMode stream : list) {
								Logger.d(TAG, "deleteDefinedChannelDB stream.rate = " + stream.rate + ";tv=" + stream.tv + ";currentIndex=" + currentIndex);
								if(stream.rate != null && stream.rate.equals(mChannelMemory.get(channel.channel_ename))){
									current = stream;
									break;									
								}else{
									currentIndex++;
								}
							}
						}
						
						if(current == null ){
							current = list.get(0);
							currentIndex = 0;
						}				
								
						// Removing the last stream removes the channel from the defined list, the
						// full list, the defined map, history and collections. The stream and its
						// map key go too, and observers and a database delete are posted.
						if( list.size() == 1){
							for(int i=0;i<mChannelDefined.size();i++){
								if(channel.channelName != null && channel.channelName.equals(mChannelDefined.get(i).channelName)){
									mChannelDefined.remove(i);
									break;
								}
							}
							mChannelList.remove(channel);
							mDefinedMap.remove(channel.channel_ename);
							
							int  tempCount = mChannelHistorys.size();
							for(int i = tempCount-1; i>= 0;i--){
								ChannelInfo cm = mChannelHistorys.get(i);
								if(cm.channel_ename != null && cm.channel_ename.equals(channel.channel_ename)){
									mChannelHistorys.remove(cm);
								}									
							}
							tempCount = mChannelCollections.size();
							for(int i = tempCount-1; i>= 0;i--){
								ChannelInfo cm = mChannelCollections.get(i);
								if(cm.channel_ename != null && cm.channel_ename.equals(channel.channel_ename)){										
									mChannelCollections.remove(cm);
								}
							}
							
							mDefinedStreamList.remove(current);
							mDefinedStreamMap.remove(current.rate);				
							mHandler.sendEmptyMessage(CHANNEL_DEFINED_DELET);	
							
							// The database delete receives the channelId wrapped in single quotes,
							// which splitQuotedValues strips again.
							Message msg = new Message();
							msg.what = MSG_DELETE_DEFINED_FLAG;
							msg.obj = "'"+channel.channelId+"'";
							mHandler.sendMessage(msg);
							
							removeCollectionChannel("'"+channel.channel_ename+"'");
								
						}else{
							// The next stream wraps around: with three streams and current index
							// 2, next is index 0; with current index 0, next is index 1.
							if(currentIndex == list.size()-1){
								next = list.get(0);
							}else{
								next = list.get(currentIndex+1);
							}							
							
							mDefinedStreamList.remove(current);
							mDefinedStreamMap.remove(current.rate);				
											
							ContentResolver cResolver = mContext.getContentResolver();
							String where = "rate in ( ? )";							
							// Only the stream rows carrying the removed rate are deleted, and the
							// channel row's memory column moves to the next rate, as do
							// mChannelMemory and the preference.
							cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, where, new String[]{String.valueOf(current.rate)});
							
							ContentValues values = new ContentValues(1);					 
							Logger.d("SetingView", "nextrate = " + next.rate );
							values.put("memory", next.rate);
							cResolver.update(Channel.CONTENT_URI_CHANNEL, values, "channel_ename = ?", new String[]{channel.channel_ename});
							mChannelMemory.put(channel.channel_ename, next.rate);
							
							mPrefs.edit().putString("pref_key_stream_mode", next.rate).commit();	
							refreshStream(channel.channel_ename);
							mHandler.sendEmptyMessage(CHANNEL_DEFINED_SOURCE_DELET);
						}
					
					}
				}	
				String toast = String.format(mContext.getString(R.string.delete_channel), channel.channelName);
				Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
			}	
		}
	}
	
	/**
	 * Removes every user-defined channel from the full list, history and collections, clears all
	 * defined state and asks the Handler to delete the rows. The count and the current channel's
	 * name are read before removal so the toast can report them.
	 */
	public void deleteAllDefinedChannelDB() {
		int total = getChannelCount("5");
		String name = getCurrentChannel().channelName;
		Logger.d(TAG, " deleteAllDefinedChannelDB total="+total);		
		synchronized (mChannelList) {			
			StringBuffer channelIds = new StringBuffer();
			int count = mChannelList.size();
			for(int i = count -1; i>= 0;i--){
				ChannelInfo cm = mChannelList.get(i);
				if(cm.sourceId != null && cm.sourceId.equals("1111")){
					// Builds "'e1','e2'," while walking backwards; the trailing comma is cut
					// below.
					channelIds.append("'"+cm.channel_ename+"',");
					mChannelList.remove(cm);
				}						
			}
			for(int i = mChannelHistorys.size() -1 ;i>=0;i--){
				ChannelInfo cm = mChannelHistorys.get(i);
				if(cm.sourceId != null && cm.sourceId.equals("1111")){
					mChannelHistorys.remove(cm);
				}					
			}
			for(int i = mChannelCollections.size()-1;i>=0;i--){
				ChannelInfo cm = mChannelCollections.get(i);
				if(cm.sourceId != null && cm.sourceId.equals("1111")){						
					mChannelCollections.remove(cm);
				}	
			}							
			mDefinedStreamMap.clear();
			mDefinedStreamList.clear();			
			mDefinedMap.clear();
			mChannelDefined.clear();
			mHandler.sendEmptyMessage(CHANNEL_DEFINED_DELET);
			String temp = channelIds.toString();		
			// A length above 2 means at least one ename was collected ("'x'," is already four
			// characters); with none, no delete and no collection removal is posted.
			if(temp != null && temp.length() > 2 ){
				Message msg = new Message();
				msg.what = MSG_DELETE_DEFINED_FLAG;
				msg.obj = temp.substring(0,temp.length()-1);
				mHandler.sendMessage(msg);
				removeCollectionChannel(temp.substring(0,temp.length()-1));
			}
		}
		Toast.makeText(mContext, String.format(mContext.getString(R.string.delete_channel_all), name,total), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads channels, streams, history and collections from the provider on the Handler thread. It
	 * stops early when a network list has already arrived. Any exception ends the load at that
	 * point, and the finally block closes every cursor that was opened.
	 */
	private void initChannelFormDB() {
		ContentResolver cResolver = mContext.getContentResolver();
		Cursor channel = null;
		Cursor channelHistory = null;
		Cursor channelCollection = null;
		Cursor channelStream = null;
		ChannelInfo channelInfo = null;
		List<ChannelWrap> channelInfoList;
		List<ChannelInfo> tempList = new ArrayList<ChannelInfo>();
		try {
			channel = cResolver.query(Channel.CONTENT_ID_URI_BASE_CHANNEL,null, null, null, "id asc");
			Logger.d(TAG, " mChannelFromNet: " + mChannelFromNet);
			// The flag is consumed, so only the first load after a network update is skipped; the
			// cursor opened above is still closed in finally.
			if (mChannelFromNet) {
				// the list has already been refreshed from the network
				mChannelFromNet = false;
				return;
			}
			synchronized (mChannelList) {
				mChannelList.clear();
				mChannelDefined.clear();
				mDefinedMap.clear();
				if (channel != null && channel.getCount() > 0) {
					while (channel.moveToNext()) {
						channelInfo = new ChannelInfo();
						channelInfo.id = channel.getString(channel.getColumnIndex("id"));
						channelInfo.numericKeys = channel.getString(channel.getColumnIndex("numericKeys"));
						channelInfo.streamUrl = channel.getString(channel.getColumnIndex("streamUrl"));
						channelInfo.channelId = channel.getString(channel.getColumnIndex("channelId"));
						channelInfo.channelName = channel.getString(channel.getColumnIndex("channelName"));
						channelInfo.channel_ename = channel.getString(channel.getColumnIndex("channel_ename"));
						String channelENameTemp = channelInfo.channel_ename;
						// Channels named in LoadAssets.deleteChannelList are skipped, here and in
						// history and collections.
						if(LoadAssets.deleteChannelList.contains(channelENameTemp)){
							continue;
						}
						channelInfo.sourceId = channel.getString(channel.getColumnIndex("sourceId"));
						channelInfo.watermarkUrl = channel.getString(channel.getColumnIndex("watermarkUrl"));
						channelInfo.ch = channel.getString(channel.getColumnIndex("ch"));
						channelInfo.is3D = channel.getString(channel.getColumnIndex("is3D"));
						channelInfo.romOnline = channel.getString(channel.getColumnIndex("romOnline"));
						channelInfo.cid = channel.getString(channel.getColumnIndex("cid"));
						channelInfo.is4K = channel.getString(channel.getColumnIndex("is4K"));
						channelInfo.epg_url = channel.getString(channel.getColumnIndex("epg_url"));
						channelInfo.type = channel.getString(channel.getColumnIndex("type"));
						channelInfo.channelCategory = channel.getString(channel.getColumnIndex("category"));
						
						channelInfo.memory = channel.getString(channel.getColumnIndex("memory"));
						channelInfo.beginTime = channel.getString(channel.getColumnIndex("beginTime"));
						channelInfo.isRecommend = channel.getInt(channel.getColumnIndex("isRecommend"));
						mChannelMemory.put(channelInfo.channel_ename, channelInfo.memory);
						channelInfo.parseBeginTime();
						// Network channels from sources "5", "7" and "2" are kept for sorting;
						// rows with any other source except "1111" are dropped.
						if(channelInfo.sourceId != null && (channelInfo.sourceId.equals("5") || channelInfo.sourceId.equals("7") || channelInfo.sourceId.equals("2"))){
							tempList.add(channelInfo);
						}
						else if(channelInfo.sourceId != null && channelInfo.sourceId.equals("1111")){
							// A user-defined channel's ename is recomputed from its cleaned name
							// with stringToMD5, so several rows with the same name merge into one
							// channel, and category "5" puts it in the defined list.
							channelInfo.channelName = CharUtil.removeIllegalCharacter(channelInfo.channelName);
							channelInfo.channel_ename = CharUtil.stringToMD5(channelInfo.channelName );
							channelInfo.channelCategory = "5";
							
							if(!mDefinedMap.containsKey(channelInfo.channel_ename)){										
								mDefinedMap.put(channelInfo.channel_ename, channelInfo);
								mChannelDefined.add(channelInfo);
							}
							
							// Each row adds one stream keyed by stringToMD5 of ename plus url,
							// with rate_type "1111"; empty urls and repeated keys add nothing.
							String key = CharUtil.stringToMD5(channelInfo.channel_ename+channelInfo.streamUrl);
							
							if(!mDefinedStreamMap.containsKey(key) && !TextUtils.isEmpty(channelInfo.streamUrl)){
								ChannelStreamMode stream = new  ChannelStreamMode();
								stream.channelEname = channelInfo.channel_ename;
								stream.rate = key;
								stream.tv = channelInfo.streamUrl;
								stream.rate_type = "1111";
								mDefinedStreamList.add(stream);
								mDefinedStreamMap.put(stream.rate, stream);								
							}
						}							
					}						
				}					
				// Wrapping and unwrapping lets LoadAssets.sortChannel, which works on ChannelWrap,
				// order the database channels the same way as network ones.
				channelInfoList = toChannelList(tempList);
				channelInfoList = LoadAssets.sortChannel(channelInfoList);
				List<ChannelInfo> channelList = fromChannelList(channelInfoList);
				mChannelList.addAll(channelList);
				// Final order of the full list: sorted network channels, then user-defined, then
				// shopping channels when not all are already present.
				mChannelList.addAll(mChannelDefined);
				//add for shopping channels
				if(!mChannelList.containsAll(mChannelShopping))
					mChannelList.addAll(mChannelShopping);
				if(mChannelDefined.size() > 0){
					mHandler.sendEmptyMessage(CHANNEL_DEFINED_ADD);
				}
				// DEFINED_ADD is posted before ALL_INT, so observers learn about defined channels
				// before the full-list change recomputes the index.
				mHandler.sendEmptyMessage(CHANNEL_ALL_INT);
			}				
			
			channelStream = cResolver.query(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, null, null, null, null);
			synchronized (mStreamModes) {
				mStreamModes.clear();
				if(channelStream != null && channelStream.getCount() > 0) {
					while(channelStream.moveToNext()) {
						ChannelStreamMode stream = new ChannelStreamMode();
						stream.id = channelStream.getString(channelStream.getColumnIndex("stream_id"));
						stream.channelEname = channelStream.getString(channelStream.getColumnIndex("channelEname"));
						stream.channel_id = channelStream.getString(channelStream.getColumnIndex("channelId"));
						stream.rate = channelStream.getString(channelStream.getColumnIndex("rate"));
						// Rate "350" streams are skipped, and a missing rate name is derived from
						// rateToName.
						if(!"350".equals(stream.rate)){
							stream.rate_type = channelStream.getString(channelStream.getColumnIndex("rate_type"));
							String rateNameTemp = channelStream.getString(channelStream.getColumnIndex("rate_name"));
							if(TextUtils.isEmpty(rateNameTemp)){
								stream.rate_name = rateToName(stream.rate);
							}else{
								stream.rate_name = channelStream.getString(channelStream.getColumnIndex("rate_name"));
							}
							stream.stream_name = channelStream.getString(channelStream.getColumnIndex("stream_name"));
							stream.shield = channelStream.getString(channelStream.getColumnIndex("shield"));
							stream.phone = channelStream.getString(channelStream.getColumnIndex("phone"));
							stream.tv = channelStream.getString(channelStream.getColumnIndex("tv"));
							stream.pc = channelStream.getString(channelStream.getColumnIndex("pc"));
							// Streams of a user-defined channel go to the defined list,
							// deduplicated by stringToMD5 of ename plus TV url; all others go to
							// mStreamModes.
							if(mDefinedMap.containsKey(stream.channelEname)){
								String key = CharUtil.stringToMD5(stream.channelEname + stream.tv);
								if(!mDefinedStreamMap.containsKey(key)){
									mDefinedStreamList.add(stream);
									mDefinedStreamMap.put(key, stream);
								}
							} else {
								mStreamModes.add(stream);
							}
						}
					}
				}
			}
			// History is read newest first, by its id column in descending order, so index 0 is
			// the latest entry, matching addHistoryChannelDB, which inserts at the front.
			channelHistory = cResolver.query(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, null, null, null, "hisoty_id desc");
			Map<String,String> tempMap = new HashMap<String,String>();
			synchronized (mChannelHistorys) {
				mChannelHistorys.clear();
				tempMap.clear();
				if (channelHistory != null && channelHistory.getCount() > 0) {						
					while (channelHistory.moveToNext()) {
						channelInfo = new ChannelInfo();
						channelInfo.id = channelHistory.getString(channelHistory.getColumnIndex("id"));
						channelInfo.historyId = channelHistory.getString(channelHistory.getColumnIndex("hisoty_id"));
						channelInfo.numericKeys = channelHistory.getString(channelHistory.getColumnIndex("numericKeys"));
						channelInfo.streamUrl = channelHistory.getString(channelHistory.getColumnIndex("streamUrl"));
						channelInfo.channelId = channelHistory.getString(channelHistory.getColumnIndex("channelId"));
						channelInfo.channelName = channelHistory.getString(channelHistory.getColumnIndex("channelName"));
						channelInfo.channel_ename = channelHistory.getString(channelHistory.getColumnIndex("channel_ename"));
						String channelESnameTemp = channelInfo.channel_ename;
						if(LoadAssets.deleteChannelList.contains(channelESnameTemp)){
							continue;
						}
						channelInfo.sourceId = channelHistory.getString(channelHistory.getColumnIndex("sourceId"));
						channelInfo.watermarkUrl = channelHistory.getString(channelHistory.getColumnIndex("watermarkUrl"));
						channelInfo.ch = channelHistory.getString(channelHistory.getColumnIndex("ch"));
						channelInfo.is3D = channelHistory.getString(channelHistory.getColumnIndex("is3D"));
						channelInfo.romOnline = channelHistory.getString(channelHistory.getColumnIndex("romOnline"));
						channelInfo.cid = channelHistory.getString(channelHistory.getColumnIndex("cid"));
						channelInfo.is4K = channelHistory.getString(channelHistory.getColumnIndex("is4K"));
						channelInfo.epg_url = channelHistory.getString(channelHistory.getColumnIndex("epg_url"));
						channelInfo.type = channelHistory.getString(channelHistory.getColumnIndex("type"));
						
						// User-defined entries get the same recomputed ename as in the channel
						// load, and later duplicates of that name are skipped through tempMap.
						if(isDefinedChannel(channelInfo)){
							channelInfo.channelName = CharUtil.removeIllegalCharacter(channelInfo.channelName);
							channelInfo.channel_ename = CharUtil.stringToMD5(channelInfo.channelName );
							if(tempMap.containsKey(channelInfo.channel_ename)){
								continue;									
							}
							tempMap.put(channelInfo.channel_ename, "");
						}
						// History entries are tagged "1" and collections "2", matching the string
						// categories getChannelList uses for those lists.
						channelInfo.channelCategory = "1";
						mChannelHistorys.add(channelInfo);
					}
				}
				mHandler.sendEmptyMessage(CHANNEL_HISTORY_INT);
			}
			// tempMap is cleared again so the duplicate check for collections does not see the
			// history names.
			channelCollection = cResolver.query(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, null, null, null, null);
			synchronized (mChannelCollections) {
				tempMap.clear();
				mChannelCollections.clear();
				if (channelCollection != null
						&& channelCollection.getCount() > 0) {						
					while (channelCollection.moveToNext()) {
						channelInfo = new ChannelInfo();
						channelInfo.id = channelCollection.getString(channelCollection.getColumnIndex("id"));
						channelInfo.collectionId = channelCollection.getString(channelCollection.getColumnIndex("collection_id"));
						channelInfo.numericKeys = channelCollection.getString(channelCollection.getColumnIndex("numericKeys"));
						channelInfo.streamUrl = channelCollection.getString(channelCollection.getColumnIndex("streamUrl"));
						channelInfo.channelId = channelCollection.getString(channelCollection.getColumnIndex("channelId"));
						channelInfo.channelName = channelCollection.getString(channelCollection.getColumnIndex("channelName"));
						channelInfo.channel_ename = channelCollection.getString(channelCollection.getColumnIndex("channel_ename"));
						
						String channelESNameTemp = channelInfo.channel_ename ;
						if(LoadAssets.deleteChannelList.contains(channelESNameTemp )){
							continue;
						}
						channelInfo.sourceId = channelCollection.getString(channelCollection.getColumnIndex("sourceId"));
						channelInfo.watermarkUrl = channelCollection.getString(channelCollection.getColumnIndex("watermarkUrl"));
						channelInfo.ch = channelCollection.getString(channelCollection.getColumnIndex("ch"));
						channelInfo.is3D = channelCollection.getString(channelCollection.getColumnIndex("is3D"));
						channelInfo.romOnline = channelCollection.getString(channelCollection.getColumnIndex("romOnline"));
						channelInfo.cid = channelCollection.getString(channelCollection.getColumnIndex("cid"));
						channelInfo.is4K = channelCollection.getString(channelCollection.getColumnIndex("is4K"));
						channelInfo.epg_url = channelCollection.getString(channelCollection.getColumnIndex("epg_url"));
						channelInfo.type = channelCollection.getString(channelCollection.getColumnIndex("type"));
						
						if(isDefinedChannel(channelInfo)){
							channelInfo.channelName = CharUtil.removeIllegalCharacter(channelInfo.channelName);
							channelInfo.channel_ename = CharUtil.stringToMD5(channelInfo.channelName );
							if(tempMap.containsKey(channelInfo.channel_ename)){
								continue;
							}
							tempMap.put(channelInfo.channel_ename, "");
						}
						channelInfo.channelCategory = "2";
						mChannelCollections.add(channelInfo);
					}
				}
				mHandler.sendEmptyMessage(CHANNEL_COLLECTION_INT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(channel != null) {
				channel.close();
			}
			if(channelHistory != null) {
				channelHistory.close();
			}
			if(channelCollection != null) {
				channelCollection.close();
			}
			if(channelStream != null) {
				channelStream.close();
			}
		}
	}
	
	/**
	 * Puts each ChannelInfo into a ChannelWrap so LoadAssets.sortChannel can order them;
	 * fromChannelList below unwraps the result in the sorted order.
	 */
	private List<ChannelWrap> toChannelList(List<ChannelInfo> channelList) {
		List<ChannelWrap> channelInfoList  = new ArrayList<ChannelWrap>();
		for(ChannelInfo channel : channelList){
			ChannelWrap channellist = new ChannelWrap();
			channellist.setChannelInfo(channel);
			channelInfoList.add(channellist);
		}
		return channelInfoList;
	}
	
	private List<ChannelInfo> fromChannelList(List<ChannelWrap> channelInfoList) {
		List<ChannelInfo> channelList  = new ArrayList<ChannelInfo>();
		for(ChannelWrap channellist : channelInfoList){
			channelList.add(channellist.getChannelInfo());
		}
		return channelList;
	}
	
	/**
	 * Fallback channel with a direct stream URL in the shopping category "21"; its ename matches
	 * the first shopping channel built below.
	 */
	private void initDefaultChannel() {
		mDefaultChannel = new ChannelInfo();
		mDefaultChannel.streamUrl = "http://live.g3proxy.cdn.example/gslb?stream_id=lb_zcyyzb5_800&tag=live&ext=m3u8&sign=live_tv";
		mDefaultChannel.channelCategory = "21";
		mDefaultChannel.channel_ename = "jiayougouwu";
		mDefaultChannel.channelName = "家有购物";
	}
	
	/**
	 * Builds the fixed shopping channels in category "21". Only the first has a direct streamUrl;
	 * the others carry only urlToGetStream.
	 */
	private void initShoppingChannel() {
		ChannelInfo jiayou = new ChannelInfo();
		jiayou.channelName = "家有购物"; 
		jiayou.channel_ename = "jiayougouwu"; 
		jiayou.channelCategory = "21";
		jiayou.streamUrl = "http://live.g3proxy.cdn.example/gslb?stream_id=lb_zcyyzb5_350&tag=live&ext=m3u8&sign=live_tv";
		jiayou.urlToGetStream = "http://api.live.example/v1/stream/1007/2302?withAllStreams=0";
		mChannelShopping.add(jiayou);
		
		ChannelInfo zhongke = new ChannelInfo();
		zhongke.channelName = "中科商城"; 
		zhongke.channel_ename = "zhongkeshangcheng"; 
		zhongke.channelCategory = "21";
		zhongke.urlToGetStream = "http://api.live.example/v1/stream/1007/2649?withAllStreams=0";
		mChannelShopping.add(zhongke);
		
		ChannelInfo zoujin = new ChannelInfo();
		zoujin.channelName = "走进原产地";
		zoujin.channel_ename = "zoujinyuanchandi";
		zoujin.channelCategory = "21";
		zoujin.urlToGetStream = "http://api.live.example/v1/stream/1007/3198?withAllStreams=0";
		mChannelShopping.add(zoujin);
		
		ChannelInfo jiangxin = new ChannelInfo();
		jiangxin.channelName = "匠心工艺";
		jiangxin.channel_ename = "jiangxingongyi";
		jiangxin.channelCategory = "21";
		jiangxin.urlToGetStream = "http://api.live.example/v1/stream/1007/3250?withAllStreams=0";
		mChannelShopping.add(jiangxin);
		
		ChannelInfo gongchang = new ChannelInfo();
		gongchang.channelName = "工厂直通车";
		gongchang.channel_ename = "gongchangzhitongche";
		gongchang.channelCategory = "21";
		gongchang.urlToGetStream = "http://api.live.example/v1/stream/1007/2340?withAllStreams=0";
		mChannelShopping.add(gongchang);
		
		ChannelInfo jinri = new ChannelInfo();
		jinri.channelName = "今日热卖";
		jinri.channel_ename = "jinriremai";
		jinri.channelCategory = "21";
		jinri.urlToGetStream = "http://api.live.example/v1/stream/1007/1152?withAllStreams=0";
		mChannelShopping.add(jinri);
		
		ChannelInfo haoxiang = new ChannelInfo();
		haoxiang.channelName = "好享购物";
		haoxiang.channel_ename = "haoxianggouwu";
		haoxiang.channelCategory = "21";
		haoxiang.urlToGetStream = "http://api.live.example/v1/stream/1007/2469?withAllStreams=0";
		mChannelShopping.add(haoxiang);
		
		ChannelInfo kuaile = new ChannelInfo();
		kuaile.channelName = "快乐购";
		kuaile.channel_ename = "kuailegou";
		kuaile.channelCategory = "21";
		kuaile.urlToGetStream = "http://api.live.example/v1/stream/1007/1719?withAllStreams=0";
		mChannelShopping.add(kuaile);
		
		ChannelInfo haomai = new ChannelInfo();
		haomai.channelName = "好买手";
		haomai.channel_ename = "haomaishou";
		haomai.channelCategory = "21";
		haomai.urlToGetStream = "http://api.live.example/v1/stream/1007/2468?withAllStreams=0";
		mChannelShopping.add(haomai);
	}
	
	/**
	 * One ChannelStreamMode with default fields, used as the stream list of the default channel
	 * when it has no real streams.
	 */
	private void initDefaultStream() {
		mDefaultStream = new ArrayList<ChannelStreamMode>();
		ChannelStreamMode stream1 = new ChannelStreamMode();
		mDefaultStream.add(stream1);
	}

	/**
	 * Picks the TVmao schedule for CA box channels and the cached schedule for the others. When
	 * nothing is cached, the channel is queued and a fetch starts, and null is returned until an
	 * answer arrives.
	 */
	public List<ProgramData> getCurrentProgramListEx() {
		List<ProgramData> datas = null;
		ChannelInfo channelInfo = getCurrentChannel();
		
		if(channelInfo != null) {
			if(channelInfo.isCaBox()) {
				datas = getTVmaoProgramListByChannelName(channelInfo.channelName);
			} else {
				datas = getLeProgramListByEName(channelInfo.channel_ename);
			}
		}
		
		if(datas == null) {
			mPeedingChannelList.add(channelInfo);
			updateProgramList();
		}
		
		return datas;
	}
	
	/**
	 * Same as getCurrentProgramListEx for any given channel: a cache miss queues that channel and
	 * starts the pending chain.
	 */
	public List<ProgramData> getProgramList(ChannelInfo channelInfo) {
		List<ProgramData> datas = null;
		if(channelInfo != null) {
			if(channelInfo.isCaBox()) {
				datas = getTVmaoProgramListByChannelName(channelInfo.channelName);
			} else {
				datas = getLeProgramListByEName(channelInfo.channel_ename);
			}
		}

		if(datas == null) {
			mPeedingChannelList.add(channelInfo);
			updateProgramList();
		}

		return datas;
	}
	
	/**
	 * Converts each cached ProgramInfo with toData into a new list; null means nothing is cached
	 * for that ename.
	 */
	private List<ProgramData> getLeProgramListByEName(String ename) {
		List<ProgramData> datas = null;
		synchronized (mLeProgramMap) {
			List<ProgramInfo> piList = mLeProgramMap.get(ename);
			if(piList != null) {
				datas = new ArrayList<ProgramData>();
				for (ProgramInfo item : piList) {
					datas.add(item.toData());
				}
			}
			return datas;
		}
	}
	
	/**
	 * Uses the same resource alias substitution as handleResponseTVmaoProgramList, so the key
	 * matches the one stored.
	 */
	private List<ProgramData> getTVmaoProgramListByChannelName(String aliaName) {
		if(aliaName!= null)
			aliaName = aliaName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))? mContext.getResources().getString(R.string.zongyi) : aliaName;
		List<ProgramData> datas = null;
		synchronized (mTVmaoProgramMap) {
			List<TVmaoProgramInfo> tVmaoProgramInfoList = mTVmaoProgramMap.get(aliaName);
			if(tVmaoProgramInfoList != null) {
				datas = new ArrayList<ProgramData>();
				for (TVmaoProgramInfo item : tVmaoProgramInfoList) {
					datas.add(item.toData());
				}
			}
		}
		return datas;
	}
	
	/**
	 * Reads schedules stored by handleResponseCABoxProgramList, which are keyed by channel ename.
	 */
	private List<ProgramData> getCABoxProgramListByEname(String ename) {
		List<ProgramData> datas = null;
		synchronized (mCABoxProgramMap) {
			List<CABoxProgramInfo> piList = mCABoxProgramMap.get(ename);
			if(piList != null) {
				datas = new ArrayList<ProgramData>();
				for (CABoxProgramInfo item : piList) {
					datas.add(item.toData());
				}
			}
			return datas;
		}
	}
	
	/**
	 * Current channel's ename to current program from the cached schedule; null when none is
	 * cached or no program matches the time.
	 */
	public ProgramInfo getCurrentProgramInfo() {
		ProgramInfo pi  = null;
		String channelEname = getCurrentChannel().channel_ename;
		pi = getCurrentProgramInfoByChannelEName(channelEname);
		return pi;
	}

	/**
	 * Applies the alias substitution and returns null when no current program was recorded for the
	 * name.
	 */
	public String getCABoxCurrentProgramString(String aliaName) {
		if(aliaName != null)
			aliaName = aliaName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))? mContext.getResources().getString(R.string.zongyi): aliaName;
		if(mCABoxCurrentProgramMap !=null && mCABoxCurrentProgramMap.containsKey(aliaName)){
			return mCABoxCurrentProgramMap.get(aliaName);
		}
		return null;
	}
	
	/**
	 * Only replaces an entry that already exists; a name that was never recorded is not added.
	 */
	public void updateCABoxCurrentProgramString(String aliaName,ProgramData programData){
		if(aliaName != null)
			aliaName = aliaName.equals(mContext.getResources().getString(R.string.zongyi_gaoqing))? mContext.getResources().getString(R.string.zongyi) : aliaName;
		if(mCABoxCurrentProgramMap != null && mCABoxCurrentProgramMap.containsKey(aliaName)) {
			String oldPD = mCABoxCurrentProgramMap.get(aliaName);
			mCABoxCurrentProgramMap.put(aliaName, programData.title);
		}
    }
	
	/**
	 * Looks in the TVmao schedules under the exact key, without the alias substitution. If a list
	 * exists, a miss there returns null rather than falling back; the cached schedule is tried
	 * only when no TVmao list exists.
	 */
	public ProgramData getCurrentProgramByEName(String aliaName) {
		List<ProgramData> dataList = new ArrayList<ProgramData>();
		List<TVmaoProgramInfo> infoList = mTVmaoProgramMap.get(aliaName);
		if(infoList != null ) {
			for(TVmaoProgramInfo item : infoList) {
				dataList.add(item.toData());
			}
			ProgramData pd = getCurrentProgramData(dataList);
			if(pd != null) {
				return pd;
			} 
		} else {
			ProgramInfo pi = getCurrentProgramInfoByChannelEName(aliaName);
			if(pi != null) {
				return pi.toData();
			} 
		}
		
		return null;
	}

	/**
	 * Expects programs sorted by begin time and starts from the middle one. Example: begins 0, 10,
	 * 20, 30, 40, each lasting 10, with now = 25: middle is index 2, 25 > 20, and its end 30 > 25,
	 * so index 2 is returned. Null or empty input, or no match, returns null.
	 */
	public ProgramData getCurrentProgramData(List<ProgramData> dataList) {
		ProgramData data = null;
		if(dataList != null && dataList.size() != 0) {
			long time = Calendar.getInstance().getTimeInMillis();
			int middle = dataList.size() / 2;
			ProgramData mid = dataList.get(middle);
			// After the middle start it walks forward to the first program whose end is after now.
			// A later program that has not begun yields the one before it.
			if(time > mid.beginTimeMs) {
				for (int i = middle; i < dataList.size(); i++) {
					ProgramData item = dataList.get(i);
					if(item.endTimeMs > time) {
						return dataList.get(i);
					} else if(item.beginTimeMs > time) {
						return dataList.get(i - 1);
					}
				} 
			} else if(time < mid.beginTimeMs) {
				// Before the middle start it walks backward to the first program that began before
				// now.
				for(int i = middle; i >= 0; i--) {
					ProgramData item = dataList.get(i);
					if(item.beginTimeMs < time) {
						return item;
					}
				}
			} else {
				data = mid;
			}
		}
		return data;
	}
	
	/**
	 * Searches the cached schedule; null when none is cached.
	 */
	public ProgramInfo getCurrentProgramInfoByChannelEName(String channelEName){
		List<ProgramInfo> programInfos = getFilteredProgramList(channelEName);
		if(programInfos != null && programInfos.size() !=0){
			return getCurrentProgram(programInfos);
		}
		return null;
	}

	/**
	 * Uses start times only. Example: starts 0, 10, 20, 30, 40 and now = 25: middle index 2 starts
	 * at 20 < 25; walking forward, index 3 starts at 30 > 25, so index 2 is current. When now is
	 * past the last start the forward walk finds nothing and null is returned.
	 */
	private ProgramInfo getCurrentProgram(List<ProgramInfo> programInfos){
		long time = System.currentTimeMillis();
		ProgramInfo current = null;
	
		if(programInfos != null && programInfos.size() !=0){
			int size = programInfos.size();
			int middle = size /2;
			ProgramInfo mid = programInfos.get(middle);
			
			if(time > mid.playTimeMillis){
				for( int i = middle ; i < programInfos.size(); i++){
					ProgramInfo item = programInfos.get(i);
					if(item.playTimeMillis > time){
						current = programInfos.get(i - 1);
						break;
					}
				}
			}else if(time < mid.playTimeMillis){
				for( int i = middle; i >= 0; i--){
					ProgramInfo item = programInfos.get(i);
					if(item.playTimeMillis < time){
						current = item;
						break;
					}
				}
			}else{
				current = mid;
			}
		}
	
		return current;
	}
	
	/**
	 * Reads mProgramInfos, not mLeProgramMap, under its lock, then applies the same start-time
	 * search.
	 */
	public ProgramInfo getCurrentProgramFromAll(){
		String channelEname = getCurrentChannel().channel_ename;
		List<ProgramInfo> programInfos = null;
		synchronized (mProgramInfos) {
			if(!TextUtils.isEmpty(channelEname)) {
				programInfos = mProgramInfos.get(channelEname);				
			}
		}
		if(programInfos != null && programInfos.size() !=0){
			return getCurrentProgram(programInfos);
		}
		
		return null;
	}
	
	/**
	 * Tries the cached current program first, then the list from getCurrentProgramListEx, which
	 * can queue a fetch when nothing is cached.
	 */
	public ProgramData getCurrentProgramData() {
		ProgramData pd = null;
		String ename = getCurrentChannel().channel_ename;
		if (ename != null) {
			
			ProgramInfo pi = getCurrentProgramInfoByChannelEName(ename);
			if (pi != null) {
				pd = pi.toData();
			}

			if (pd == null) {
				pd = getCurrentProgramData(getCurrentProgramListEx());
			}
		}
		return pd;
	}
	    
	/**
	 * Tries the next program in the cached schedule, then the TVmao list found by the current
	 * channel's name.
	 */
	public ProgramData getNextProgramData() {
		ProgramData pd = null;
		String aliaName = getCurrentChannel().channelName;
		if (aliaName != null) {
			ProgramInfo pi = getNextProgramInfo();
			if (pi != null) {
				pd = pi.toData();
			}

			if (pd == null) {
				List<ProgramData> pdlist = getTVmaoProgramListByChannelName(aliaName);
				pd = getNextProgramData(pdlist);
			}
		}
		return pd;
	}

	/**
	 * Same middle-out search as getCurrentProgramData but returns the following entry. Example:
	 * begins 0 to 40 in steps of 10, now = 25: index 2 contains now, so index 3 is returned. When
	 * the last program contains now, the result is null.
	 */
	private ProgramData getNextProgramData(List<ProgramData> pdlist) {
		ProgramData next = null;
		if (pdlist != null && pdlist.size() != 0) {
			long time = Calendar.getInstance().getTimeInMillis();
			int middle = pdlist.size() / 2;
			ProgramData mid = pdlist.get(middle);
			if (time > mid.beginTimeMs) {
				for (int i = middle; i < pdlist.size(); i++) {
					ProgramData item = pdlist.get(i);
					if (item.endTimeMs > time) {
						if (i < pdlist.size() - 1) {
							next = pdlist.get(i + 1);
						}
						break;
					} else if (item.beginTimeMs > time) {
						next = pdlist.get(i);
						break;
					}
				}
			} else if (time < mid.beginTimeMs) {
				for (int i = middle; i >= 0; i--) {
					ProgramData item = pdlist.get(i);
					if (item.beginTimeMs < time) {
						next = pdlist.get(i + 1);
						break;
					}
				}
			} else {
				next = pdlist.get(middle + 1);
			}
		}

		return next;
	}

	/**
	 * Returns the first program starting after now in the current channel's cached schedule.
	 * Example: starts 0 to 40 and now = 25: walking forward from index 2, index 3 starts at 30 and
	 * is returned.
	 */
	public ProgramInfo getNextProgramInfo() {
		long time = System.currentTimeMillis();
		ProgramInfo next = null;
		List<ProgramInfo> programInfos = getFilteredCurrentProgramList();
		if(programInfos != null && programInfos.size() !=0){
			int size = programInfos.size();
			int middle = size /2;
			ProgramInfo mid = programInfos.get(middle);
		
			if(time > mid.playTimeMillis){
				for( int i = middle ; i < programInfos.size(); i++){
					ProgramInfo item = programInfos.get(i);
					if(item.playTimeMillis > time){
						next = item;
						break;
					}
				}
			} else if(time < mid.playTimeMillis) {
				for( int i = middle; i >= 0; i--){
					ProgramInfo item = programInfos.get(i);
					if(item.playTimeMillis < time){
						next = programInfos.get(i + 1);
						break;
					}
				}
			}else{
				next = programInfos.get(middle + 1);
			}

		}
		return next;
	}
	
	/**
	 * Stores the ename that getJumpChannelIndex will read and clear.
	 */
	public void setJumpChannel(String ename){
		this.mJumpChannel = ename;
	}
	
	public String getJumpChannel(){
		return this.mJumpChannel;
	}	
	
	/**
	 * Stored 1-based position; getRealPlayedChannelInfo resolves it against the full list.
	 */
	public void setRealPlayedChannelIndex(int position){
		mRealPlayedChannelIndex = position;
	}
	
	/**
	 * Matches by channelId; an empty id returns false without scanning.
	 */
	public boolean isCollectionChannel(String channelId) {
		if(!TextUtils.isEmpty(channelId)) {
			for(ChannelInfo channel : mChannelCollections){
				if(channel.channelId != null && channel.channelId.equals(channelId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same start-time search as getCurrentProgram, but when the walk finds nothing the middle
	 * entry is returned instead of null.
	 */
	private ProgramCCTVInfo getCurrentCCTVProgram(List<ProgramCCTVInfo> programInfos){
		long time = System.currentTimeMillis();
		ProgramCCTVInfo current = null;
		if(programInfos != null && programInfos.size() !=0){
			int size = programInfos.size();
			int middle = size /2;
			ProgramCCTVInfo mid = programInfos.get(middle);
			
			if(time > mid.playTimeMillis){
				for( int i = middle ; i < programInfos.size(); i++){
					ProgramCCTVInfo item = programInfos.get(i);
					if(item.playTimeMillis > time){
						return programInfos.get(i - 1);
					}
				}
			} else if(time < mid.playTimeMillis) {
				for( int i = middle; i >= 0; i--){
					ProgramCCTVInfo item = programInfos.get(i);
					if(item.playTimeMillis < time){
						return item;
					}
				}
			}
			current = mid;
		}
	
		return current;
	}
	
	/**
	 * Matches by channelId in the history list as it is now.
	 */
	public boolean isHistoryChannel(String channelId) {
		for(ChannelInfo channel : mChannelHistorys){
			if(channel.channelId != null && channel.channelId.equals(channelId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Empties and nulls the main lists and observer lists and removes the listed pending messages.
	 * Clearing sInstance makes the next getInstance build a new manager; this instance then holds
	 * null lists and is not meant to be used again.
	 */
	public void release() {
	    mCurrentChannelIndex = 0;
	    mChannelList.clear();
	    mChannelList = null;
        mChannelCollections.clear();
	    mChannelCollections = null;
	    mChannelHistorys.clear();
	    mChannelHistorys = null;
        mChannelObservers.clear();
        mChannelObservers = null;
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
        sInstance = null;
    }

	/**
	 * Looks up CCTV program lists by key; null when none are stored.
	 */
	public ProgramCCTVInfo getCurrentProgramCCTVInfoByChannelId(String channelId) {
		List<ProgramCCTVInfo> programInfos = mProgramCCTVInfos.get(channelId);
		if (programInfos != null && programInfos.size() != 0) {
			return getCurrentCCTVProgram(programInfos);
		}

		return null;
	}
	
	/**
	 * Compares rates as integers against every stream of the current channel. Example: streams 800
	 * and 1300 with current "1300" give false, since 1300 > 800. An empty list, or a rate that
	 * cannot be parsed, gives true.
	 */
	public boolean isLowestRateOnCurrentChannel(String curRate) {
		boolean isLowestRate;
		synchronized (mCurrentSortedStream) {
			if (mCurrentSortedStream.size() > 0) {
				try {
					for(ChannelStreamMode item : mCurrentSortedStream) {
						if(Integer.parseInt(curRate) > Integer.parseInt(item.rate)) {
							isLowestRate = false;
							return isLowestRate;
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
	 * Returns the rate, or with isGetRateName the rate name, of the entry just before curRate in
	 * mCurrentSortedStream's present order. If curRate is the first entry or not found, curRate
	 * itself comes back, even when a name was asked for.
	 */
	public String getLowerStreamOnCurrentChannel(String curRate, boolean isGetRateName) {
		String lowerRate = curRate;
		synchronized (mCurrentSortedStream) {
			if (mCurrentSortedStream.size() > 0) {
				for(int i = 0; i < mCurrentSortedStream.size(); i++) {
					ChannelStreamMode stream = mCurrentSortedStream.get(i);
					if(curRate.equals(stream.rate) && i > 0) {
						if(isGetRateName) {
							lowerRate = mCurrentSortedStream.get(i - 1).rate_name;
						} else {
							lowerRate = mCurrentSortedStream.get(i - 1).rate;
						}
						return lowerRate;
					}
				}
			}
		}
		return lowerRate;
	}
	
	/**
	 * Reads the current channel's sourceId, not the argument: "2" gives 2, "1111" gives 5, any
	 * other non-empty source gives 3, and an empty source gives 2.
	 */
	public int getChannelCategory(String ename){
		int status = 2;
		
		ChannelInfo cm = getCurrentChannel();
		
		String source  = cm.sourceId;		
		if(!TextUtils.isEmpty(source)){
			if(source.equals("2")){
				status = 2;				
			}else if(source.equals("1111")){
				status = 5;			//defined
			}else {
				status = 3;
			}

		}
		return status;
	}
	
	/**
	 * 1-based position of the ename in the full list; a null ename, an empty list or no match
	 * returns the current index.
	 */
	public int getChannelIdForPip(String eName){

		int index =mCurrentChannelIndex;
		List<ChannelInfo> channelInfos = getChannelList(-1);
		if(eName == null){		
			return index;
		}else if(channelInfos != null && channelInfos.size() != 0){
			for (int i = 0;i < channelInfos.size();i++) {
				ChannelInfo channelInfo = channelInfos.get(i);
				if (channelInfo != null && channelInfo.channelName != null) {
					if (channelInfo.channel_ename.equals(eName)) {
						index = i+1;
						break;
					}
				}
			}
			return index;
		}else{
			return index;
		}

	}
	
	/**
	 * Finds the current program in the CA box schedule stored under the current channel's ename;
	 * null when there is none or no program matches.
	 */
	public ProgramData getCurrentProgramList() {
		ProgramData data = null;
		List<CABoxProgramInfo> cABoxProgramInfoList = mCABoxProgramMap.get(getCurrentChannelEName());
		if(cABoxProgramInfoList != null) {
			List<ProgramData> datas = new ArrayList<ProgramData>();	
			for (CABoxProgramInfo item : cABoxProgramInfoList) {
				datas.add(item.toData());
			}
			data = getCurrentProgramData(datas);
			if(data != null) {
				return data;
			} 
		}
		return null;
		
	}

	/**
	 * Removes one key from the CCTV map when the map is non-empty and the key is not null.
	 */
	public void clearProgramCCTVInfosByLetvId(String channelEName) {
		synchronized (mProgramCCTVInfos) {
			if(mProgramCCTVInfos != null && mProgramCCTVInfos.size() > 0 && channelEName !=  null) {
				mProgramCCTVInfos.remove(channelEName);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleResponseCABoxProgramList(Object obj){
		List<CABoxProgramInfo> programList = (List<CABoxProgramInfo>) obj;
		if (programList != null && !programList.isEmpty()) {
			CABoxProgramInfo se = programList.get(0);
			if (se != null) {
				Log.d(TAG, programList.get(0).toShortString());

				Collections.sort(programList);
				Integer tvId = se.getTvId();
				ChannelInfo info = null;

				// Scans mChannelList directly, without the lock or copied iterator used by the
				// other response handlers.
				for (ChannelInfo channel : mChannelList) {
					if (channel.tvId != null && channel.tvId.equals(tvId)) {
						info = channel;
						break;
					}
				}

				if (info != null) {
					mCABoxProgramMap.put(info.channel_ename, programList);
					Log.i(TAG, "[update channel's program list]-"
							+ info.toShortString());
				} else {
					Log.w(TAG, "no channel matched!");
				}
			}
		}

		if(!mPeedingChannelList.isEmpty()) {
			if(mCurrentChannel != null) {
				mPeedingChannelList.remove(mCurrentChannel);
			}
		}
		updateProgramList();
	}

	/**
	 * Identity comparison works because getFilteredCurrentProgramList returns the stored list
	 * itself and getCurrentProgram returns one of its elements; -1 means no schedule or no current
	 * program.
	 */
	public int getCurrentProgramInfoPosition(){
		List<ProgramInfo> programInfos = getFilteredCurrentProgramList();
		if(programInfos != null && programInfos.size() !=0){
			ProgramInfo current = getCurrentProgramInfo();
			for (int i = 0; i < programInfos.size(); i++) {
				if(programInfos.get(i) == current){
					return i;
				}
				
			}
		}
		return -1;
	}

	public int getRealPlayedChannelIndex() {
		return mRealPlayedChannelIndex;
	}
	
	/**
	 * Builds ename to title for every channel in the full list, with the program_empty string when
	 * a channel has no cached current program.
	 */
	public HashMap<String, String> getCurrentProgramInfoOfEachChannel(){
		HashMap<String, String> programInfoMap = new HashMap<String, String>();
		for(int i = 0; i < mChannelList.size(); i++){
			String channelEname = mChannelList.get(i).channel_ename;
			ProgramInfo info = getCurrentProgramInfoByChannelEName(channelEname);
			if(info == null) {
				programInfoMap.put(channelEname, mContext.getString(R.string.program_empty));
			} else {
				programInfoMap.put(channelEname, info.getTitle());
			}
		}
		return programInfoMap;
	}
	
	/**
	 * Resolves the stored 1-based position; 0 or a position past the end gives the default
	 * channel.
	 */
	public ChannelInfo getRealPlayedChannelInfo(){
		if(mRealPlayedChannelIndex > 0 && mRealPlayedChannelIndex <= mChannelList.size()){
			return mChannelList.get(mRealPlayedChannelIndex - 1);
		}else{
			return mDefaultChannel;
		}
	}
	
	/**
	 * Returns the 1-based position of the first channel whose numericKeys equals the code, or 0
	 * when none matches.
	 */
	public int getIndexFromControlCode(int code){
		int id = 0;
		if(mChannelList != null && mChannelList.size() != 0){
			int size = mChannelList.size();
			for(int i=0;i< size;i++){
				int numericKeys = 0;
				try{
					// A numericKeys value that does not parse stays 0, so code 0 matches the first
					// channel without a numeric key.
					numericKeys = Integer.parseInt(mChannelList.get(i).numericKeys);
				}catch(Exception e){}
				if(code == numericKeys){
					id = i + 1;
					break;
				}
			}
		}
		return id;
	} 
	
	/**
	 * Returns the current channel's numeric key, or its 1-based position when the key is missing,
	 * unparsable or 0.
	 */
	public int getCurrentChannelControlCode() {
		int index = getCurrentChannelIndex("10");
		if(mChannelList != null && mChannelList.size() != 0){
			int numericKeys = 0;
			try{
				numericKeys = Integer.parseInt(mChannelList.get(index - 1).numericKeys);
			}catch(Exception e){}
			if(numericKeys != 0){
				index = numericKeys;
			}
		}
		return index;
	}
}
