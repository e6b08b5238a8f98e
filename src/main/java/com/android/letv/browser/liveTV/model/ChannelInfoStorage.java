/*
 * Describes one channel for storage with LiteOrm: annotated fields map to named columns under an
 * auto-increment primary key, and the class is also Serializable and Cloneable. The sourceId
 * decides the kind of channel through isCustom, isLeLive and isCaBox. isCaBox in turn makes getId
 * return tvId instead of channelId. parseBeginTime turns the beginTime text into beginTimeMillis,
 * so it must run after beginTime is set and before beginTimeMillis is read.
 */
package com.android.letv.browser.liveTV.model;

import com.android.letv.browser.liveTV.util.Utilities;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Channel information
 */
public class ChannelInfoStorage implements Serializable, Cloneable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -7622835197591599128L;

    /**
     * The ORM assigns this key itself when a row is inserted.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int primaryId;
    @Column("channelId")
    public String channelId; // Channel ID

    @Column("channel_ename")
    public String channel_ename; // Channel ename
    @Column("channelName")
    public String channelName; // Channel name

    @Column("sourceId")
    public String sourceId; // Source ID

    @Column("streamUrl")
    public String streamUrl; // Stream URL

    @Column("numericKeys")
    public String numericKeys; // Key code

    @Column("ch")
    public String ch;

    public String cid;
    public String id;
    public String channelCategory;
    public String collectionId;
    /**
     * getId uses this as the id when sourceId is SOURCEID_CABOX; if it is null there, getId
     * returns the text "null".
     */
    public Integer tvId;//cabox id
    public String hisotyId;
    public int isRecommend;
    public String watermarkUrl;

    public String romOnline;
    public boolean isInHistory;
    public String epg_url;

    public String is4K;
    public String is3D;
    public String memory;
    /**
     * Source id values tested by isCaBox ("2"), isCustom ("1111") and isLeLive ("5" or "7").
     */
    public static final String SOURCEID_CABOX = "2";// cabox channle
    public static final String SOURCEID_CUSTOM = "1111";// custom channle
    public static final String SOURCEID_LETV = "7";
    public static final String SOURCEID_5 = "5";

    public static final int SEARCH_SUGGEST_LIST_ITEM_EMPTY_HISTORY = 1;
    public static final int SEARCH_SUGGEST_LIST_ITEM_REFRESH_HOT = 2;
    public static final int SEARCH_SUGGEST_LIST_ITEM_NORMAL = 3;


    @Column("beginTime")
    public String beginTime;

    public String getSourceId()
    {
        return sourceId;
    }

    @Column("beginTimeMillis")
    public long beginTimeMillis;

    @Column("type")
    public String type;

    /**
     * Defaults to SEARCH_SUGGEST_LIST_ITEM_NORMAL, one of the three list item kinds declared
     * above.
     */
    @Column("mType")
    public int mType = SEARCH_SUGGEST_LIST_ITEM_NORMAL;

    /**
     * parse begintime
     */
    public void parseBeginTime() {
        // Null or blank text leaves beginTimeMillis untouched.
        if (beginTime == null || beginTime.trim().equals("")) {
            return;
        }
        // Every "T" is replaced by a space before parsing, and the replaced text is stored back in
        // beginTime even if parsing then fails.
        if (beginTime.contains("T")) {
            beginTime = beginTime.replace("T", " ");
        }
        SimpleDateFormat sdf = Utilities.getCommonSimpleDateFormat();
        Date date;
        // The formatter and calendar come from Utilities, so the accepted pattern and time zone
        // are set there; on a ParseException beginTimeMillis keeps its previous value.
        try {
            date = sdf.parse(beginTime);
            Calendar cal = Utilities.getCommonCalendar();
            cal.setTime(date);
            beginTimeMillis = cal.getTimeInMillis();
        } catch (ParseException e) {
        }
    }

    public ChannelInfoStorage() {
    }

    public ChannelInfoStorage(String channelName, String numericKeys, String streamUrl,
            String channel_ename) {
        this.channelName = channelName;
        this.numericKeys = numericKeys;
        this.streamUrl = streamUrl;
        this.channel_ename = channel_ename;
    }

    public String toShortString() {
        // Pads the id to at least six characters, right-aligned: id "15" with name "News" gives "{
        // 15, News}".
        return String.format("{%6s, %s}", getId(), channelName);
    }

    /**
     * get ID
     *
     * @return
     */
    public String getId() {
        // Example: sourceId "2" and tvId 15 give "15"; any other sourceId returns channelId as is,
        // possibly null.
        return (isCaBox() ? "" + tvId : channelId);
    }

    /**
     * Custom channel
     *
     * @return
     */
    public boolean isCustom() {
        return (sourceId != null && sourceId.equals(SOURCEID_CUSTOM));
    }

    /**
     * LeLive
     *
     * @return
     */
    public boolean isLeLive() {
        // True for either "5" or "7"; a null sourceId gives false here, as in isCustom and
        // isCaBox.
        return (sourceId != null && (sourceId.equals(SOURCEID_5) || sourceId.equals(SOURCEID_LETV)));
    }

    /**
     * Cabox
     *
     * @return
     */
    public boolean isCaBox() {
        return (sourceId != null && (sourceId.equals(SOURCEID_CABOX)));
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field shallowly, so the copy shares references such as tvId and
        // the strings with the original.
        return super.clone();
    }

}
