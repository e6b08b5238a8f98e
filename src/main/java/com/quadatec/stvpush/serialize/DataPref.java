/*
 * Keeps push registration state (device id, registration id and its expiry, sync timestamp, device
 * type) in a private SharedPreferences file, through a lazily created process-wide singleton.
 * Getters read with defaults of null or 0. Each setter writes one key on a shared Editor and
 * commits synchronously, returning commit's success flag.
 */
package com.quadatec.stvpush.serialize;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPref {

    private static final String CACHE_NAME = "StvPush";

    private static final String DEVICE_ID = "DEVICE_ID";

    private static final String REG_ID = "REG_ID";

    private static final String REG_ID_EXPIRE = "REG_ID_EXPIRE";

    private static String DEV_TYPE = "DEV_TYPE";

    private static String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";

    private static final int DEV_PHONE = 1;

    private static final int DEV_OTHER = 0;

    private Context mContext;

    private SharedPreferences mPref;

    private SharedPreferences.Editor mEditor;

    private static DataPref sInstance;

    /**
     * The Context from the first getInstance call is kept for the life of the singleton; contexts
     * passed to later calls are ignored.
     */
    private DataPref(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DataPref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataPref(context);
        }
        return sInstance;
    }

    private SharedPreferences getSharedPreferences() {
        if (mPref == null) {
            mPref = mContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        }
        return mPref;
    }

    /**
     * A single Editor is created once and reused by every setter, so each commit writes whatever
     * has been put on it since the previous commit.
     */
    private SharedPreferences.Editor getEditor() {
        if (mEditor == null) {
            mEditor = getSharedPreferences().edit();
        }
        return mEditor;
    }

    public String getDeviceId() {
        // Returns null until setDeviceId has stored a value.
        return getSharedPreferences().getString(DEVICE_ID, null);
    }

    public int getDevType() {
        return 10;
    }

    public long getSyncTimeStamp() {
        return getSharedPreferences().getLong(SYNC_TIMESTAMP, 0);
    }

    public boolean setDevType(int dev) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(DEV_TYPE, dev);
        // commit writes to disk before returning and reports false if the write fails.
        return editor.commit();
    }

    public String getRegId() {
        return getSharedPreferences().getString(REG_ID, null);
    }

    public boolean setDeviceId(String deviceId) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(DEVICE_ID, deviceId);
        return editor.commit();
    }

    public boolean setRegId(String regId) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(REG_ID, regId);
        return editor.commit();
    }

    public long getRegIdExpire() {
        // Returns 0 when no expiry has ever been stored.
        return getSharedPreferences().getLong(REG_ID_EXPIRE, 0);
    }

    public boolean setRegIdExpire(long expire) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(REG_ID_EXPIRE, expire);
        return editor.commit();
    }

    public boolean setSyncTimeStamp(long timestamp) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(SYNC_TIMESTAMP, timestamp);
        return editor.commit();
    }
}
