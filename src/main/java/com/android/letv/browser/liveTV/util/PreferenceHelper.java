/*
 * Saves and reads the chosen desktop index in the app's default SharedPreferences. The preferences
 * object is looked up once and then cached in a static field. A read falls back to
 * DesktopManager.DESKTOP_TV (2) when no index has been stored yet.
 */
package com.android.letv.browser.liveTV.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.letv.browser.liveTV.desktop.DesktopManager;

public class PreferenceHelper {
    private static String KEY_DESKTOP_INDEX = "desktop_index";
    /**
     * Filled from the context of the first getDefPref call and reused afterwards, whichever
     * context later callers pass.
     */
    private static SharedPreferences mDefPref;

    /*
     * @param context
     * @return Default SharedPreferences
     */
    public static SharedPreferences getDefPref(Context context) {
        if (mDefPref == null) {
            mDefPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mDefPref;
    }

    /**
     * Set the default desktop index.
     */
    public static void setDesktopIndex(Context context, int i) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getDefPref(context).edit().putInt(KEY_DESKTOP_INDEX, i).commit();
    }    

    public static int getDesktopIndex(Context context) {
        int idx = getDefPref(context).getInt(KEY_DESKTOP_INDEX,
                DesktopManager.DESKTOP_TV);


        return idx;

    }

}
