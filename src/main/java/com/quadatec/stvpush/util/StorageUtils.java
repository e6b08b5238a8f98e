package com.quadatec.stvpush.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the push client on the shared storage, where every app hosting the push service finds
 * the same database. Each path ends in a separator and exists once asked for.
 */
public class StorageUtils {

    private static String dir(String sub) {
        File dir = new File(Environment.getExternalStorageDirectory(), sub);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getDbDir() {
        return dir("stvpush" + File.separator + "db");
    }

    public static String getLogDir() {
        return dir("stvpush" + File.separator + "log");
    }
}
