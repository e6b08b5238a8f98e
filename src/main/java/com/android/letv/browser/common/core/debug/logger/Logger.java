/*
 * Static wrappers over android.util.Log that write every message under one tag, with the arguments
 * joined after it by spaces.
 */
package com.android.letv.browser.common.core.debug.logger;

import android.util.Log;

/** The app's log: each message is written with the arguments that follow it. */
public final class Logger {
    private static final String TAG = "LetvBrowser";

    private Logger() {
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, join(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, join(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, join(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, join(message, args));
    }

    private static String join(String message, Object... args) {
        // String.valueOf turns a null message into "null" instead of throwing.
        StringBuilder sb = new StringBuilder(String.valueOf(message));
        for (Object arg : args) {
            // Example: d("a", 1, null) writes "a 1 null"; a Throwable argument is written out as
            // its full stack trace.
            sb.append(' ').append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : arg);
        }
        return sb.toString();
    }
}
