/*
 * Stand-in for the CDE P2P proxy SDK (com.letv.pp.func.CdeHelper), which no registry serves. The
 * local proxy service is not rebuilt: no proxy runs, so the addresses it would rewrite are handed
 * back as given and the stream is fetched directly.
 */
package com.letv.pp.func;

import android.content.Context;

import com.letv.pp.listener.OnServiceConnectionListener;

public class CdeHelper {
    private static CdeHelper sInstance;

    private OnServiceConnectionListener mListener;
    private boolean mStarted;

    public static synchronized CdeHelper getInstance(Context context, String params) {
        if (sInstance == null) {
            sInstance = new CdeHelper();
        }
        return sInstance;
    }

    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        mListener = listener;
    }

    public void start() {
        mStarted = true;
        if (mListener != null) {
            mListener.onServiceConnected();
        }
    }

    public void stop() {
        mStarted = false;
        if (mListener != null) {
            mListener.onServiceDisconnected(0);
        }
    }

    /** No proxy: the address is the link itself. */
    public String getLinkshellUrl(String url) {
        return url;
    }

    /** No proxy: the address plays directly. */
    public String getPlayUrl(String url) {
        return url;
    }

    public void stopPlay(String url) {
    }

    /** The proxy never becomes ready. */
    public boolean isReady() {
        return false;
    }

    /** Nothing goes through a proxy, so it downloads nothing. */
    public long getDownloadSpeed(String url) {
        return 0;
    }
}
