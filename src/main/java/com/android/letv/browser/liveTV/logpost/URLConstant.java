/*
 * Log endpoint addresses, one per record type. The _TRUE constants are assigned to records by
 * LogPostExecutor's builders and compared in dealResponse. Each _TEST constant has the same path
 * on a different host.
 */
package com.android.letv.browser.liveTV.logpost;

public class URLConstant {
    /**
     * These strings also act as record-type tags, so they must stay distinct for dealResponse's
     * equals checks to reset the right timestamp.
     */
    public static final String START_UP_TRUE = "http://log.tvbrowser.example/api/log/browser/startup";
    public static final String HEARTBEAT_TRUE = "http://log.tvbrowser.example/api/log/browser/heartbeat";
    public static final String LINK_TRUE      = "http://log.tvbrowser.example/api/log/browser/link";
    public static final String NAV_TRUE = "http://log.tvbrowser.example/api/log/browser/nav";
    public static final String BAIDU_SEARCH_TRUE = "http://log.tvbrowser.example/api/log/browser/baidu";
    public static final String BAIDU_VIDEO_TRUE = "http://log.tvbrowser.example/api/log/browser/baiduvideo";
    public static final String PLAY_VIDEO_TRUE = "http://log.tvbrowser.example/api/log/browser/playvideo";

    // test
    public static final String START_UP_TEST = "http://203.0.113.10/api/log/browser/startup";
    public static final String HEARTBEAT_TEST = "http://203.0.113.10/api/log/browser/heartbeat";
    public static final String LINK_TEST = "http://203.0.113.10/api/log/browser/link";
    public static final String NAV_TEST = "http://203.0.113.10/api/log/browser/nav";
    public static final String BAIDU_SEARCH_TEST = "http://203.0.113.10/api/log/browser/baidu";
	public static final String BAIDU_VIDEO_TEST = "http://203.0.113.10/api/log/browser/baiduvideo";
    public static final String PLAY_VIDEO_TEST = "http://203.0.113.10/api/log/browser/playvideo";
}
