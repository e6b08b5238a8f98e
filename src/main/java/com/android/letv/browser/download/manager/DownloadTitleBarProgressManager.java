/*
 * Holds a lazily created shared instance that exposes a Handler. The Handler runs on the Looper of
 * the thread that created the instance and ignores every message, since its switch has only a
 * default case.
 */
package com.android.letv.browser.download.manager;

import android.os.Handler;
import android.os.Message;

public class DownloadTitleBarProgressManager {

    private static DownloadTitleBarProgressManager instance;

    public static DownloadTitleBarProgressManager getInstance() {
        if( instance == null) {
            synchronized (DownloadTitleBarProgressManager.class) {
                instance = new DownloadTitleBarProgressManager();
            }
        }
        return instance;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default :
                    break;
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }
}
