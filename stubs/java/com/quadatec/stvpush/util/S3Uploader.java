/*
 * Stand-in for the push client's log uploader to its cloud storage (S3), a host no run here can
 * reach. Finds the day's log file as the uploader would; the upload itself cannot happen here and
 * is reported as failed.
 */
package com.quadatec.stvpush.util;

import android.content.Context;

import java.io.File;

public class S3Uploader {
    private static S3Uploader sInstance;

    public static synchronized S3Uploader getInstnce(Context context) {
        if (sInstance == null) {
            sInstance = new S3Uploader();
        }
        return sInstance;
    }

    /** 0 uploaded, 1 upload failed, 2 no log file of that day (yyyyMMdd). */
    public int uploadFile(String date) {
        File log = new File(StorageUtils.getLogDir(), date);
        if (!log.exists()) {
            return 2;
        }
        LogUtils.w("No log storage host here, " + log.getName() + " not uploaded");
        return 1;
    }
}
