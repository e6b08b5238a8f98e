/*
 * DownloadTask's Handler calls these for progress and state changes. Progress carries bytes
 * including resumed ones, a percent or -1, and the bytes of the last second.
 */
package com.android.letv.browser.download.manager;

public interface IDownload {
    void updateDownloadProgress(int downloadedSize, int percent, int downloadSpeed, String diff);
    void downloadStart();
    void downloadResume();
    void downloadPause();
    void downloadFail();
    void downloadFinish();
    void delete();
    void fileHasBeenDeleted();
    void sdCardNotExists();
}
