/*
 * Holds fixed download settings as constants, behind a singleton that is created lazily with
 * double-checked locking. The singleton has no state, so getInstance only returns one shared empty
 * object.
 */
package com.android.letv.browser.download.manager;

/**
 * 可配置的信息保存在此类 主要是便于扩展，保存诸如最大下载个数等
 * 
 */
public class DownloadSettings {

    private DownloadSettings() {
    }

    /**
     * DownLoadManager's cap starts from its own values, 3 and limited, not from these.
     */
    public static final int DOWNLOAD_TASK_NUMBER = 2;
    public static final boolean DOWNLOAD_TASK_NUMBER_LIMIT = false; //默认不限制

    private static DownloadSettings instance = null;

    public static DownloadSettings getInstance() {
        if (instance == null) {
            synchronized (DownloadSettings.class) {
                if (instance == null) {
                    instance = new DownloadSettings();
                }
            }
        }
        return instance;
    }
}
