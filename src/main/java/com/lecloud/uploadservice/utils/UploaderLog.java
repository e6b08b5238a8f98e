/*
 * Static wrappers over android.util.Log that put every info and error line of the upload library
 * under one tag.
 */
package com.lecloud.uploadservice.utils;

import android.util.Log;

/** The upload library's log lines, under one tag. */
public class UploaderLog {

    private static final String TAG = "UploadService";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Passes the throwable on, so Log appends its stack trace to the message.
     */
    public static void e(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }
}
