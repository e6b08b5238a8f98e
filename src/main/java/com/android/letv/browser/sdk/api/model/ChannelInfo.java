/*
 * Describes one live TV channel both as a row of the channel_info table, mapped through the ORM
 * annotations, and as an API model filled from JSON. parseJson copies a fixed set of keys into
 * public fields, while beginTimeMillis is only derived later, when parseBeginTime reads beginTime
 * as UTC+8 wall-clock time. The sourceId string decides which of isCustom, isLeLive and isCaBox
 * holds, and getId uses the same check to choose between tvId and channelId as the channel's
 * identifier.
 */
package com.android.letv.browser.sdk.api.model;

import com.android.letv.browser.common.core.internet.ApiModel;
import com.android.letv.browser.common.utils.JsonUtils;
import com.android.letv.browser.common.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * 频道类
 */
@Table("channel_info")
public class ChannelInfo extends ApiModel implements Serializable, Cloneable {
    private static final long serialVersionUID = -7622835197591599128L;
    /**
     * Assigned by the ORM's auto-increment on insert; neither constructor nor parseJson sets it.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int primary_id;    //数据库自增主键

    /**
     * search_type标签对应的值
     */
    @Column("search_type")
    public int mSearchType = SEARCH_SUGGEST_LIST_ITEM_NORMAL;

    /**
     * Identifier returned by getId for every source except the set-top box one; parseJson stores
     * it as text, so a JSON number 12 becomes "12".
     */
    @Column("channelId")
    public String channelId;

    /**
     * 1111(自定义直播源) 2(数字机顶盒)
     */
    @Column("sourceId")
    public String sourceId;

    /**
     * 频道名称
     */
    @Column("channelName")
    public String channelName;

    /**
     * 开始时间
     */
    @Column("beginTime")
    public String beginTime;

    /**
     * 开始时间,long型
     */
    @Column("beginTimeMillis")
    public long beginTimeMillis;

    /**
     * Has no column annotation and nothing in this class sets it; it is not what getId returns.
     */
    public String id;

    @Column("cid")
    public String cid;

    /**
     * 数字机顶盒对接使用
     */
    @Column("tvId")
    public Integer tvId;

    /**
     * parseJson fills this from the key "romOnLine" with a capital L, which differs from the
     * column name.
     */
    @Column("romOnline")
    public String romOnline;

    @Column("is3D")
    public String is3D;

    public String urlToGetStream;

    public String collectionId;

    @Column("type")
    public String type;

    /**
     * 历史记录id
     */
    public String historyId;

    /**
     * 确定是否是历史
     */
    @Column("isInHistory")
    public boolean isInHistory = false;

    @Column("watermarkUrl")
    public String watermarkUrl;

    @Column("is4K")
    public String is4K;

    @Column("channel_ename")
    public String channel_ename;

    @Column("epg_url")
    public String epg_url;

    @Column("ch")
    public String ch;

    @Column("channelCategory")
    public String channelCategory;

    /**
     * 推荐台标志
     */
    @Column("isRecommend")
    public int isRecommend;

    @Column("memory")
    public String memory;
    
    /**
     * 当前频道对应的modifyTime
     */
    @Column("modifyTime")
    public String modifyTime;
    
    
    @Column("numericKeys")
    public String numericKeys;
    
    @Column("streamUrl")
    public String streamUrl;

    /**
     * 自定义直播源
     */
    public final static String SOURCEID_CUSTOM = "1111";

    /**
     * Together with SOURCEID_5, makes isLeLive return true.
     */
    public final static String SOURCEID_LETV = "7";

    public final static String SOURCEID_5 = "5";

    /**
     * 数字机顶盒
     */
    public final static String SOURCEID_CABOX = "2";

    /**
     * Values for mSearchType; new instances start at the normal item, 3.
     */
    public final static int SEARCH_SUGGEST_LIST_ITEM_EMPTY_HISTORY = 1; // 空历史记录
    public final static int SEARCH_SUGGEST_LIST_ITEM_REFRESH_HOT = 2; // 刷新热词
    public final static int SEARCH_SUGGEST_LIST_ITEM_NORMAL = 3; // 普通列表项
    
    public final static String CHANNEL_TABLE_NAME = "channel_info";
    public final static String CHANNEL_NAME = "channelName";
    public final static String MODIFY_TIME = "modifyTime";
    
    /**
     * All fields keep their defaults; sourceId stays null, so every source check returns false
     * until it is set.
     */
    public ChannelInfo() {

    }

    /**
     * Sets only these four fields; sourceId stays null, so getId returns channelId, which is also
     * still null.
     */
    public ChannelInfo(String channelName, String numericKeys, String streamUrl, String channel_ename) {
		super();
		this.channelName = channelName;
		this.numericKeys = numericKeys;
		this.streamUrl = streamUrl;
		this.channel_ename = channel_ename;
	}

	/**
	 * parseJson does not call this, so beginTimeMillis stays at its old value until a caller runs
	 * it after parsing. Null or blank beginTime is skipped.
	 */
	public void parseBeginTime() {
        if (beginTime != null && !beginTime.trim().equals("")) {
            if (beginTime.contains("T")) {
                // Every "T" is replaced, so a text with a T between date and time fits the
                // pattern; beginTime keeps this rewrite even if parsing then fails.
                beginTime = beginTime.replace("T", " ");
            }
            SimpleDateFormat sdf = getCommonSimpleDateFormat();
            Date date = null;
            try {
                date = sdf.parse(beginTime);
                // The Calendar round trip yields the same millisecond value as date.getTime(); the
                // zone set on the calendar does not shift the instant.
                Calendar cal = getCommonCalendar();
                cal.setTime(date);
                beginTimeMillis = cal.getTimeInMillis();
            } catch (ParseException e) {
                // 格式不符时保留原值
            }
        }
    }

    /**
     * Builds a new formatter on each call, since one SimpleDateFormat instance must not be shared
     * between threads. Text is read as UTC+8 wall-clock time, so 20:00:00 maps to 12:00:00 UTC on
     * the same day.
     */
    public static SimpleDateFormat getCommonSimpleDateFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return dateFormat;
    }

    /**
     * Current time in a calendar set to UTC+8, so fields such as the hour are read in that zone.
     */
    public static Calendar getCommonCalendar() {
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        Calendar calPlay = Calendar.getInstance();
        calPlay.setTimeZone(timeZone);
        return calPlay;
    }

    /**
     * The id is right-aligned to six characters and never cut: id "12" with name "A" gives "{
     * 12, A}".
     */
    public String toShortString() {
        return String.format("{%6s, %s}", getId(), channelName);
    }

    public String getId() {
        // For set-top box channels an unset tvId turns into the text "null"; for other sources
        // channelId is returned as is, possibly null.
        return isCaBox() ? "" + tvId : channelId;
    }

    /**
     * Each source check compares sourceId with fixed strings and is false when it is null, so at
     * most one of the three checks holds for a channel.
     */
    public boolean isCustom() {
        if(sourceId!=null && sourceId.equals(SOURCEID_CUSTOM))
            return true;
        return false;
    }

    public boolean isLeLive() {
        if(sourceId!=null && (sourceId.equals(SOURCEID_5) || sourceId.equals(SOURCEID_LETV))){
            return true;
        }
        return false;
    }

    public boolean isCaBox() {
        if(sourceId!=null && sourceId.equals(SOURCEID_CABOX))
            return true;
        return false;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Input that is not a JSON object is ignored. A key that is absent or JSON null leaves its
     * field unchanged, so parsing onto an existing instance merges values instead of resetting
     * them. tvId, type, streamUrl and beginTimeMillis are never set here.
     */
    @Override
    public void parseJson(String json) throws JSONException {
        if (JsonUtils.isJsonObject(json)) {
            JsonObject jsonObject = JsonUtils.getJsonObject(json);

            if (jsonObject != null && jsonObject.has("channelName")) {
                JsonElement jele = jsonObject.get("channelName");
                // The emptiness test runs on the JSON form, which keeps the quotes of a string
                // value; the stored value comes from getAsString, without quotes.
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    channelName = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("channelId")) {
                JsonElement jele = jsonObject.get("channelId");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    channelId = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("beginTime")) {
                JsonElement jele = jsonObject.get("beginTime");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    beginTime = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("is3D")) {
                JsonElement jele = jsonObject.get("is3D");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    is3D = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("romOnLine")) {
                JsonElement jele = jsonObject.get("romOnLine");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    romOnline = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("cid")) {
                JsonElement jele = jsonObject.get("cid");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    cid = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("sourceId")) {
                JsonElement jele = jsonObject.get("sourceId");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    sourceId = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("watermarkUrl")) {
                JsonElement jele = jsonObject.get("watermarkUrl");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    watermarkUrl = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("is4K")) {
                JsonElement jele = jsonObject.get("is4K");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    is4K = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("channel_ename")) {
                JsonElement jele = jsonObject.get("channel_ename");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    channel_ename = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("epg_url")) {
                JsonElement jele = jsonObject.get("epg_url");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    epg_url = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("ch")) {
                JsonElement jele = jsonObject.get("ch");
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
                    ch = jele.getAsString();
                }
            }

            if (jsonObject != null && jsonObject.has("isRecommend")) {
                JsonElement jele = jsonObject.get("isRecommend");
                // Unlike the other keys this tests getAsString, so an empty string value is
                // skipped; getAsInt then accepts a number or numeric text such as "1".
                if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.getAsString())) {
                	isRecommend = jele.getAsInt();
                }
            }
            
            if (jsonObject != null && jsonObject.has("numericKeys")) {
            	JsonElement jele = jsonObject.get("numericKeys");
            	if (!jele.isJsonNull() && !StringUtils.isEmpty(jele.toString())) {
            		numericKeys = jele.getAsString();
            	}
            }
        }
    }
}
