/*
 * Lazily creates one shared wrapper around CdeHelper, configured with a fixed parameter string,
 * and records whether the helper service is ready through the connection callbacks it registers
 * for. Callers get play URLs from it, optionally after fixed link-shell query parameters are
 * appended. The most recent play URL is stored, so stopPlay and getDownloadSpeed act on that
 * stream.
 */
package com.android.letv.browser.liveTV;

import android.content.Context;
import android.text.TextUtils;

import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;

public class CDEManager implements OnServiceConnectionListener {

    private final static String CDE_PARAMS = "port=6991&app_id=YOUR_APP_ID&ostype=android&channel_default_multi=0";
    /**
     * Created on the first getInstance call. Later calls return the same object and ignore their
     * context argument.
     */
    private static CDEManager mInstance;
    private CdeHelper mCdeHelper;
    private Context mContext;
    private boolean mCDEReady = false;
    private String mTempPlayUrl;

    private CDEManager(Context context) {
        mContext = context;
        mCdeHelper = CdeHelper.getInstance(mContext, CDE_PARAMS);
        // Registered during construction, so readiness updates apply from the first service
        // connection on.
        mCdeHelper.setOnServiceConnectionListener(this);
    }

    public static CDEManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CDEManager.class) {
                if (mInstance == null) {
                    mInstance = new CDEManager(context);
                }
            }
        }

        return mInstance;
    }

    public void startCDE() {
        mCdeHelper.start();
    }

    public String getPlayUrl(String orgUrl) {
        String url = mCdeHelper.getLinkshellUrl(orgUrl);
        // Overwritten on every call, so only the latest URL can be stopped or measured.
        mTempPlayUrl = mCdeHelper.getPlayUrl(url);
        return mTempPlayUrl;
    }

    private String addLinkShellParams(String orgUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append(orgUrl)
        .append("&");
        // Joined after "&", so orgUrl should already contain a query. For example, "x?a=1" becomes
        // "x?a=1&platid=10&...".
        sb.append("platid=10&splatid=1016&hwtype=androidos&pay=0&ostype=android&playid=1&format=1&expect=1&termid=4");
        return sb.toString();
    }

    @Override
    public void onServiceConnected() {
        // Readiness is set only if the helper reports ready at connect time; otherwise the flag
        // keeps its previous value.
        if (mCdeHelper.isReady()) {
            mCDEReady = true;
        }
    }

    @Override
    public void onServiceDisconnected(int code) {
        mCDEReady = false;

    }

    public String getPlayUrlWithLinkShellParams(String orgUrl) {
        String newUrl = addLinkShellParams(orgUrl);
        return getPlayUrl(newUrl);
    }

    public void stopCDE() {
        mCdeHelper.stop();
    }

    public void stopPlay() {
        // Does nothing before the first getPlayUrl call.
        if (!TextUtils.isEmpty(mTempPlayUrl)) {
            mCdeHelper.stopPlay(mTempPlayUrl);
        }
    }
    public boolean getCDEStatus() {
        return mCDEReady;
    }

    public long getDownloadSpeed() {
        // Returns 0 until a play URL has been obtained.
        return TextUtils.isEmpty(mTempPlayUrl) ? 0 : mCdeHelper.getDownloadSpeed(mTempPlayUrl);
    }
}
