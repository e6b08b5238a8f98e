/*
 * Thin wrapper over android.util.Log that puts every line under one tag. String.valueOf turns a
 * null message into "null" instead of passing null to Log.
 */
package com.quadatec.stvpush.util;

import android.util.Log;

/**
 * The push client's log, under one tag.
 */
public class LogUtils {
    private static final String TAG = "StvPush";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Logs the throwable's message with its stack trace; a throwable without a message logs
     * "null".
     */
    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
