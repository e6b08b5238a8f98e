package com.android.letv.browser.common.modules.asynchandler;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread, now or after a delay. */
public class UIHandler {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }
}
