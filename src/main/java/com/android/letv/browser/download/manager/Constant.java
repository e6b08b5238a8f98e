/*
 * Shared constants for the download code: the external-storage folder that downloads are saved in,
 * separator strings for splitting and building file names, integer codes for storage errors and
 * task events, and the category codes that DownloadFileManager.getFileSort returns.
 */
package com.android.letv.browser.download.manager;

import android.os.Environment;

import java.io.File;

public class Constant {
    // 下载文件存储路径
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator
        + "ifaceTVdownload" + File.separator;

    /**
     * DownloadFileManager uses SPLIT_D to find a suffix and SPLIT_N to build numbered names such
     * as name-1.ext. SPLIT_Z is a single backslash character.
     */
    public static final String SPLIT_D = ".", SPLIT_N = "-", SPLIT_Z = "\\";
    
    public static final int SD_CARD_NOT_FOUND = 9;
    public static final int SDCARD_NOT_ENOUGH = 100;
    public static final int FILE_HAS_BEEN_DELETED = 8;
    public static final int TASK_UPDATE_PROGRESS = 0x1;
    public static final int TASK_DOWNLOAD_START = 0x2;
    public static final int TASK_DOWNLOAD_RESUME = 0x3;
    public static final int TASK_DOWNLOAD_PAUSE = 0x4;
    public static final int TASK_DOWNLOAD_FINISH = 0x5;
    public static final int TASK_DOWNLOAD_FAILED = 0x6;
    public static final int TASK_DOWNLOAD_DELETE = 0x7;

    public static final int SORT_UNKNOWN = 0; // 未知类型的数据
    public static final int SORT_MUSIC = 1; // 音乐类型
    public static final int SORT_VIDEO = 2; // 视频类型
    public static final int SORT_APK = 3; // application 类型
    public static final int SORT_PICTURE = 4; // 图片类型
    public static final int SORT_FILE = 5; // 文档类型

}
