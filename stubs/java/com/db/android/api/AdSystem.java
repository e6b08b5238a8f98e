/*
 * Stand-in for the outside ad SDK's AdSystem (com.db.android.api), which no registry serves.
 * An ad service is not rebuilt here: it keeps the keys and channel it was started with and serves
 * no ads.
 */
package com.db.android.api;

import android.content.Context;

public class AdSystem {
    private static AdSystem sInstance;
    private static boolean sLogState;

    private final Context mContext;
    private String mAppKey;
    private String mChannel;

    private AdSystem(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AdSystem getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdSystem(context);
        }
        return sInstance;
    }

    public void init(String appKey, String secretKey, String channel) {
        mAppKey = appKey;
        mChannel = channel;
    }

    public static void setLogState(boolean on) {
        sLogState = on;
    }
}
