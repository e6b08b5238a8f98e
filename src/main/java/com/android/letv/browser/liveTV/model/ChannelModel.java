/*
 * Serializable holder for one TV channel's data, with public fields that callers fill directly.
 * Only the begin time is derived: parseBeginTime turns the beginTime string into beginTimeMillis
 * using Utilities' shared date format and calendar.
 */
package com.android.letv.browser.liveTV.model;

import com.android.letv.browser.liveTV.util.Utilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * channel model
 * */
public class ChannelModel implements Serializable {

    /**
     * A fixed UID keeps existing serialized objects readable for as long as it stays unchanged.
     */
    private static final long serialVersionUID = -7622835197591599128L;
    public String id;
    public String channelName;
    public String streamUrl;
    public String numericKeys;
    public String channel_ename;
    public String channelId;
    public String epg_url;
    public String sourceId;
    public String collectionId;
    public String memory;
    public String beginTime;
    /**
     * Written only by parseBeginTime; it stays 0 until a parse succeeds.
     */
    public long beginTimeMillis;
    public String watermarkUrl;
    public String channelClass;
    
    public String is3D;
    public String is4K;
    
    public String romOnline;
    public String type;
    public String cid;
    public int isRecommend;
    
    public String hisotyId;// history's id
    public boolean isInHistory;
    public String ch;


    public ChannelModel() {

    }

    public ChannelModel(String channelName, String numericKeys,
            String streamUrl, String channel_ename) {
        super();
        this.channelName = channelName;
        this.numericKeys = numericKeys;
        this.streamUrl = streamUrl;
        this.channel_ename = channel_ename;
    }

    /**
     * A null, blank or unparseable beginTime leaves beginTimeMillis unchanged. A 'T' between date
     * and time is replaced with a space, which also rewrites the beginTime field itself.
     */
    public void parseBeginTime(){
    	if (null == beginTime || beginTime.trim().equals("")) {
    		return;
    	} else if (beginTime.contains("T")) {
			beginTime = beginTime.replace("T", " ");
		}
    	SimpleDateFormat sdf = Utilities.getCommonSimpleDateFormat();
    	Date beginTimeDate = null;
    	try {
    		beginTimeDate = sdf.parse(beginTime);
		} catch (ParseException e) {
			return;
		}
    	
    	// The millisecond value depends on the time zone of the calendar that Utilities supplies.
    	Calendar beginCalendar = Utilities.getCommonCalendar();
    	beginCalendar.setTime(beginTimeDate);
        beginTimeMillis = beginCalendar.getTimeInMillis(); 
    }
}
