package com.android.letv.browser.download.manager;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Builds the intent that opens a downloaded file in SAVE_PATH with a viewer chosen by its suffix.
 */
public class DownloadFileOpenManager {

    /**
     * Suffix (lower case, no dot) to MIME type, for the suffixes getFileSort knows.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mid", "audio/midi");
        MIME_TYPES.put("xmf", "audio/midi");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("chm", "application/x-chm");
        MIME_TYPES.put("txt", "text/plain");
    }

    /**
     * Returns an ACTION_VIEW intent for SAVE_PATH + fileName. FLAG_ACTIVITY_NEW_TASK is set because
     * DownloadTask starts it from the service context.
     */
    public static Intent openFile(String fileName) {
        File file = new File(Constant.SAVE_PATH, fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(fileName));
        return intent;
    }

    /**
     * True when the file is inside SAVE_PATH and exists.
     */
    public static boolean isfileExists(String fileName) {
        return DownloadFileManager.getInstance().containsFile(fileName);
    }

    /**
     * Unknown suffixes fall back to the platform table and then to any type.
     */
    private static String getMimeType(String fileName) {
        String suffix = DownloadFileManager.getFileSuffixName(fileName).toLowerCase(Locale.US);
        String type = MIME_TYPES.get(suffix);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        }
        return type != null ? type : "*/*";
    }
}
