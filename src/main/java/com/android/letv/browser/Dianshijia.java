/*
 * Launches a fixed external package or, when it is not installed, queues a download of its APK
 * into the shared download folder. A lazily created singleton keeps a flag that stops a second
 * download from being queued, along with the resolved file name. The launcher asks the package
 * manager for a launch intent, then either starts it or hands one DownloadInfo to both the
 * download manager and the download database.
 */
package com.android.letv.browser;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.letv.browser.download.database.DownloadDataManager;
import com.android.letv.browser.download.manager.Constant;
import com.android.letv.browser.download.manager.DownLoadManager;
import com.android.letv.browser.download.manager.DownloadFileManager;
import com.android.letv.browser.download.manager.DownloadInfo;

public class Dianshijia {

    public static final String DIANSHIJIA_LETV_APK_NAME = "tvlive2_feishi_2.5.1_release.apk";
    public static final String DIANSHIJIA_LETV_APK_URL = "http://download.dianshijia.cn/tvlive/apk/2.5.1/tvlive2_feishi_2.5.1_release.apk";
    public static final String DIANSHIJIA_LETV_PACKAGE_NAME = "com.elinkway.tvlive2";

    private static Dianshijia instance = null;
    /**
     * Set after the first queued download and never reset here, so later calls on the same
     * instance only show the waiting toast.
     */
    private boolean isUserDownload = false;
    private String fileName = null;

    private Dianshijia() {}

    public static Dianshijia getDianshijiaInstance() {
        if (instance == null) {
            synchronized(Dianshijia.class){
                if (instance == null) {
                    instance = new Dianshijia();
                }
            }
        }
        return instance;
    }


    public void startDianshijiaLetv(Context mContext) {
        Intent it = mContext.getPackageManager().getLaunchIntentForPackage(DIANSHIJIA_LETV_PACKAGE_NAME);
        if (it != null) {
            mContext.startActivity(it);
        } else {
            if (!isUserDownload) {
                DownloadInfo downloadInfo = new DownloadInfo();
                // Asks the file manager for a name within the save folder for the fixed APK name;
                // the returned name, not the constant, goes into both the task and fileName.
                String readName = DownloadFileManager.getFileName(
                        DIANSHIJIA_LETV_APK_NAME,
                        Constant.SAVE_PATH
                );
                downloadInfo.url = DIANSHIJIA_LETV_APK_URL;
                downloadInfo.folderName = Constant.SAVE_PATH;
                downloadInfo.fileName = readName;
                fileName = readName;
                downloadInfo.startTime = System.currentTimeMillis();
                // The task is queued first, and its database row is created afterwards from the
                // same DownloadInfo.
                DownLoadManager.getInstance().addDownloadTask(downloadInfo);
                DownloadDataManager.getInstance().getDownloadDatabaseTools().createDownloadItem(downloadInfo);

                Toast.makeText(mContext,R.string.downloading_and_waiting, Toast.LENGTH_SHORT).show();
                isUserDownload = true;
            } else {
                // A repeat request while the first download is pending gets the same toast and
                // queues nothing.
                Toast.makeText(mContext,R.string.downloading_and_waiting, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
