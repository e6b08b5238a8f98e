/*
 * Holds two constant HTTP endpoint URLs, one for live TV time and one for the channel list.
 */
package com.android.letv.browser.common.core.config;

/**
 * 系统配置类
 */
public class Configer {
    public static final String LIVE_TV_TIME_URL = "http://api.tvvendor.example/time";
    /**
     * Ends with an ampersand, so further query parameters can be appended directly.
     */
    public static final String LIVE_TV_CHANNEL_URL = "http://api.hdtv.tvvendor.example/iptv/api/live/playlist/channellist.json?sourceId=2,5,7&";
}
