/*
 * Stand-in for the Agnes analytics SDK (com.letv.tracker2.agnes.Agnes), which no registry serves.
 * An analytics service is not rebuilt: the tracker keeps its hardware type, area and context and
 * sends nothing.
 */
package com.letv.tracker2.agnes;

import android.content.Context;

import com.letv.tracker2.enums.AppType;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.HwType;

public class Agnes {
    private static Agnes sInstance;

    private final HwType mHwType;
    private final Area mArea;
    private Context mContext;

    private Agnes(HwType hwType, Area area) {
        mHwType = hwType;
        mArea = area;
    }

    public static synchronized Agnes getInstance(HwType hwType, Area area) {
        if (sInstance == null) {
            sInstance = new Agnes(hwType, area);
        }
        return sInstance;
    }

    /** The tracker made by the first getInstance(HwType, Area), or a plain one if none was. */
    public static synchronized Agnes getInstance() {
        if (sInstance == null) {
            sInstance = new Agnes(null, null);
        }
        return sInstance;
    }

    public App getApp(AppType type) {
        return new App(type);
    }

    /** Sends nothing. */
    public void report(VideoPlay videoPlay) {
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }
}
