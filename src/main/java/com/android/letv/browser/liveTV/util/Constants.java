/*
 * Holds shared constants for the live TV feature: intent action names, intent and preference keys,
 * and small integer codes for stream quality, display mode, empty-page states and channel
 * categories. It also holds error strings and date and time format patterns. Senders and receivers
 * compare against these exact values, so changing one changes what every user of it must agree on.
 * String codes such as the source ids need equals for comparison, while the int groups work as
 * plain switch labels.
 */
package com.android.letv.browser.liveTV.util;

public class Constants {

    public static final String CHANNELCODE = "channelcode";

    public static final String IPTVALBUMID = "iptvalbumid";
    public static final String VRSALBUMID = "vrsalbumid";

    /**
     * Broadcast action strings; sender and receiver must use the identical string, or the
     * broadcast is silently not delivered.
     */
    public static final String ACTION_START_HAND_DETECT = "com.letv.start.hand.detect";
    public static final String ACTION_STOP_HAND_DETECT = "com.letv.stop.hand.detect";
    public static final String ACTION_CHANNEL_HOVER_ENTER = "com.letv.channel.hover.enter";
    public static final String ACTION_CHANNEL_HOVER_EXIT = "com.letv.channel.hover.exit";
    public static final String HAND_DETECT_PROPERTIES = "debug.hand.detect";
    public static final String ACTION_START_SWITCH_DESKTOP = "com.letv.start.switch.desktop";
    public static final String ACTION_FINISH_SWITCH_DESKTOP = "com.letv.finish.switch.desktop";

    public static final String SYSTEM_GUIDE = "letv_system_guide";

    public static String ACTION_OPENNI_FLOAT_VIEW_SHOW = "com.letv.openni.float.view.show";

    /**
     * Preference name and keys for added channels; changing these strings leaves values stored
     * under the old keys unreachable.
     */
    public static final String PREF_NAME = "channel";
    public static final String PREF_CHANNEL_HAS_ADDED = "channel_pre_has_added";
    public static final String PREF_CHANNEL_ADD = "channel_pre_add";

    public static final String PREF_KEY_STREAM_MODE = "pref_key_stream_mode";

    public static final String PREF_KEY_DISPLAY_MODE = "pref_key_display_mode";

    public static final String PREF_KEY_CURRENT_CHANNEL_INDEX = "pref_key_current_channel_index";
    public static final String PREF_KEY_CURRENT_CHANNEL_ENAME = "pref_key_current_channel_ename";

    /**
     * Three distinct stream codes, 0 to 2; any other int matches none of them.
     */
    public static class SteamMode {
        public static final int SD = 0;
        public static final int HD = 1;
        public static final int PD = 2;
    }

    /**
     * DisplayMode is final and holds only these three codes, 0 to 2.
     */
    public final static class DisplayMode {
        public static final int Default = 0;// 默认显示模式
        public static final int Original = 1;// 原始视频(原始窗口)
        public static final int FullScreen = 2;// 全屏显示
    }

    /**
     * Each error code is a string equal to its own field name, so a logged value maps straight
     * back to the constant.
     */
    public static class ErrorCode {
        public static final String PARSE_ERROR = "PARSE_ERROR";
        public static final String NOT_SUPPORT_URL = "NOT_SUPPORT_URL";
        public static final String NEED_PAY = "NEED_PAY";
        public static final String NEED_PWD = "NEED_PWD";
        public static final String FRIEND_VIDEO = "FRIEND_VIDEO";
        public static final String CAN_NOT_PLAY = "CAN_NOT_PLAY";
    }

    /**
     * Empty-state codes run from 1 through 8 with no gaps, and none of them is 0.
     */
    public static final int EMPTY_TYPE_ON_SEARCHING = 1;
    public static final int EMPTY_TYPE_NO_RESULTS = 2;
    public static final int EMPTY_TYPE_NET_ERROR = 3;
    public static final int EMPTY_TYPE_NO_KEY = 4;
    public static final int EMPTY_TYPE_SERVER_ERROR = 5;
    public static final int EMPTY_TYPE_CONNETT_TIMEOUT = 6;
    public static final int EMPTY_TYPE_UNKNOWN_ERROR = 7;
    public static final int EMPTY_TYPE_INVALID_KEY = 8;


    /**
     * Channel list types use 0 and 1 for history and collection and 2 to 5 for live lists.
     * CHANNEL_TYPE_ALL uses -1, so it cannot collide with any single type.
     */
    public static final int CHANNEL_TYPE_HISTROY = 0;
    public static final int CHANNEL_TYPE_COLLECTION = 1;
    // 直播频道列表的类型
    public static final int CHANNEL_TYPE_CCTV = 2;
    public static final int CHANNEL_TYPE_LETV = 3;
    public static final int CHANNEL_TYPE_SHOPPING = 4;
    public static final int CHANNEL_TYPE_DEFINED = 5;
    public static final int CHANNEL_TYPE_ALL = -1;

    public static final int CHANNEL_TYPE_SUM = 5;
    public static final int REFLECTED_TYPE_COMMON = 0;
    public static final int REFLECTED_TYPE_SPECIAL = 1;

    public static final String LETV_ACTION_CHANNEL = "com.letv.external.launch.channeldetail";
    public static final String LETV_PLAY_ACTION = "com.letv.external.launch.play";
    public static final String SINGER = "singer";

    /**
     * Keys for the eth0 and wlan0 IP addresses and the local MAC, written in dotted property-name
     * form.
     */
    public static final String IP_ETH0 = "dhcp.eth0.ipaddress";
    public static final String IP_WLAN0 = "dhcp.wlan0.ipaddress";
    public static final String MAC = "net.local.mac";

    public static final String CATEGORY_SPECIAL_SINGER = "special_singer";
    /**
     * SimpleDateFormat patterns: PLAY_TIME_FORMAT gives 19 characters, the date and then the
     * 24-hour time with seconds. PLAY_TIME_FORMAT_M drops the seconds (16 characters), and
     * PLAY_DATA_FORMAT keeps only the 10-character date.
     */
    public static final String PLAY_DATA_FORMAT = "yyyy-MM-dd";
    public static final String PLAY_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String PLAY_TIME_FORMAT_M = "yyyy-MM-dd HH:mm";
    /**
     * Play parameter keys, each value identical to its field name.
     */
    public static final String PLAY_ALBUMID = "PLAY_ALBUMID";
    public static final String PLAY_VID = "PLAY_VID";
    public static final String PLAY_CATEGORYID = "PLAY_CATEGORYID";
    public static final String PLAY_STREAM_NAME = "PLAY_STREAM_NAME";
    public static final String PLAY_STREAM_CODE = "PLAY_STREAM_CODE";
    public static final String PLAY_ALBUMNAME = "PLAY_ALBUMNAME";
    public static final String PLAY_VIDEONAME = "PLAY_VIDEONAME";
    public static final String PLAY_VIEWPIC = "PLAY_VIEWPIC";
    public static final String PLAY_VIDEO_SERIESNUM = "PLAY_VIDEO_SERIESNUM";
    public static final String PLAY_VIDEO_SERIESSUM = "PLAY_VIDEO_SERIESSUM";
    public static final String PLAY_VIDEO_DURATION = "PLAY_VIDEO_DURATION";
    public static final String PLAY_VIDEO_NAME = "PLAY_VIDEO_NAME";
    public static final String PLAY_ISALBUM = "PLAY_ISALBUM";
    public static final String PLAY_ISVIDEO = "PLAY_ISVIDEO";
    public static final String PLAY_SHORTVID = "PLAY_SHORTVID";
    public static final String IS_BACK_SELF = "IS_BACK_SELF";
    public static final String CHANNEL_INDEX = "channelIndex";

    /**
     * Zero-padded 24-hour HH:mm strings, so sorting them as text also sorts them by time: "06:00"
     * < "18:00" < "23:59".
     */
    public static final String DATE_CHANGED = "23:59";
    public static final String DAYTONIGHT = "18:00";
    public static final String NIGHTTODAY = "06:00";

    public static final String START_UTP = "start_utp";
    public static final String START_LIVTV = "start_livetv";
    public static final String UTP_SETTING = "utp_setting";
    public static final String FIRST_INIT = "first_init";
    public static final String FIRSTBOOT_INFO = "first_boot_info";
    public static final String IS_NEW_FIELD = "IS_NEW_FIELD";
    public static final String HW_SW = "HW_SW";

    public static final String CONFIGURATION_CHANGE = "configuration_change";
    public static final String CONFIGURATION_NAME = "configuration";

    /**
     * Custom TimeZone ID for a fixed offset eight hours ahead of GMT.
     */
    public static final String TIMEZONE = "GMT+8:00";
    /**
     * In SimpleDateFormat, kk counts hours 1–24 and HH counts 0–23, so midnight shows as 24:00
     * with m24 but 00:00 with m24_FROM_0. The hh in m12 is the 1–12 hour, with no AM/PM marker.
     */
    public static final String m24 = "kk:mm";
    public static final String m12 = "hh:mm";
    public static final String m24_FROM_0 = "HH:mm";
    // 格式年月日
    public static final String mYMD = "yyyyMMdd";

    /**
     * Charset name for URL encoding; every Java platform supports UTF-8, so encoding with this
     * name cannot fail for an unsupported charset.
     */
    public static final String DEFAULT_URL_ENCODER_CHARSET = "UTF-8";

    /**
     * -1 lies outside the 0/1 left-right pair, so it can mark a direction that could not be
     * determined.
     */
    public static final int SWITCH_DIRECTION_ERROR = -1;
    public static final int SWITCH_DIRECTION_LEFT = 0;
    public static final int SWITCH_DIRECTION_RIGHT = 1;
    public static final int REPORT_TYPE_DESKTOP_SEARCH = 1;
    public final static int REPORT_TYPE_GLOBAL_SEARCH = 2;

    public static final String ACTION_APP_BADGE_MESSAGE_UPDATE = "android.intent.action.LETV_BADGE_MESSAGE.UPDATE";
    public static final int APP_BADGE_MSG_TYPE_DIGIT = 0;
    public static final int APP_BADGE_MSG_TYPE_TEXT = 1;

    /**
     * RECOMMEND_POP_TYPE_UNKNOW uses -1, so it never equals the auto (1) or manual (2) code.
     */
    public static final int RECOMMEND_POP_TYPE_UNKNOW = -1;
    public static final int RECOMMEND_POP_TYPE_AUTO = 1;
    public static final int RECOMMEND_POP_TYPE_MANUL = 2;

    /**
     * Source ids are strings, not ints; compare them with equals, because == compares references.
     */
    public static final String CHANNEL_SOURCEID_LETV_5 = "5";
    public static final String CHANNEL_SOURCEID_LETV_7 = "7";
    public static final String CHANNEL_SOURCEID_CCTV = "2";// 央视频道
    public static final String CHANNEL_SOURCEID_DEFINED = "1111";

    /** 1080p模式 */
    public static final String CHANNEL_1080P_STREAM_TYPE = "flv_1080p3m";
    /**
     * Stream type and channel name for the 1080p mode; DEFAULT_CHANNEL_STREAM_TYPE is the default
     * stream type.
     */
    public static final String CHANNEL_1080P_ENAME = "letv_1080P";
    public static final String DEFAULT_CHANNEL_STREAM_TYPE = "flv_1300";

    /**
     * Constants
     * 2D模式的返回值
     */
    public static final String FRC_3DMODE_2D = "0";

    public static final String ACTION_DIALOG_DISMISS = "com.letv.launcher.dialog.dismiss";
    public static final String LIVEADDRESS = "http://live.gslb.example/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1016";
    public static final String LIVEADDRESS_EPGURL = "http://www.tvmao.com/servlet/EPGData?c=CCTV1&d=0&v=YOUR_APP_ID&pwd=YOUR_PASSWORD";

}
