/*
 * Passes each message unchanged to android.util.Log, at debug or error level.
 */
package com.android.letv.browser.liveTV.util;

import android.util.Log;

/** Live TV's debug log. */
public class LetvLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
