/*
 * Holds shared keys and codes: intent extra names for passing a message list, a position and the
 * source activity, broadcast action strings for message add, delete, read, pull and update events,
 * refresh mode codes, dialog identifiers, and two extra names for sharing page data.
 */
package com.android.letv.browser;

public class Constants {

    public static final String TRANSFER_FROM = "fromactivity";
    public static final String MAINACTIVITY = "mainactivity";
    public static final String OTHERACTIVITY = "otheractivity";
    public static final String TRANSFER_MSG_LIST = "msglist";
    public static final String TRANSFER_POSITION = "position";
    public static final String TRANSFER_MSG = "msg";
    /**
     * Refresh mode codes 10, 11 and 12; each differs from the others and from the dialog codes 100
     * and 101 below.
     */
    public static final int DIRECTION_REFRESH = 10;
    public static final int UPDOWN_REFRESH = 11;
    public static final int REFRESH = 12;
    public static final String ACTION_LETVMESSAGE = "android.intent.action.LETVMESSAGE";
    public static final String ACTION_TRANSFER_MSG_LIST_ADD = "android.intent.action.LETVMESSAGE.ADD";
    public static final String ACTION_TRANSFER_MSG_LIST_DEL = "android.intent.action.LETVMESSAGE.DEL";
    public static final String ACTION_TRANSFER_MSG_LIST_ALL = "android.intent.action.LETVMESSAGE.ALL";
    public static final String ACTION_TRANSFER_MSG_LIST_READ = "android.intent.action.LETVMESSAGE.READ";
    public static final String ACTION_MESSAGE_PULL = "android.intent.action.LETVMESSAGE.PULL";
    public static final String ACTION_UPDATE = "android.intent.action.MESSAGEUPDATE";
    public static final String ACTION_MSG_SERVICE = "android.intent.action.MESSAGE_LETV_INTENT";

    public static final String ACTION_MSG_DELETED = "android.intent.action.ACTION_MSG_DELETED";

    public static final int SHOW_DELETE_DIALOG = 100;
    public static final int SHOW_LIST_DIALOG = 101;

    /**
     * Groups the extra names used to attach a favicon and a screenshot when a page is shared.
     */
    public class Browser {
        public static final String EXTRA_SHARE_FAVICON = "share_favicon";
        public static final String EXTRA_SHARE_SCREENSHOT = "share_screenshot";
    }
}
