package com.android.letv.browser;

import android.content.Context;
import android.webkit.WebSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The browser's preferences, applied to the WebSettings of every tab. */
public class BrowserSettings {

    private static BrowserSettings sInstance;

    private final Context mContext;
    private final List<WeakReference<WebSettings>> mManagedSettings = new ArrayList<WeakReference<WebSettings>>();

    private BrowserSettings(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        sInstance = new BrowserSettings(context);
    }

    public static BrowserSettings getInstance() {
        return sInstance;
    }

    /** Applies the preferences to a new tab's settings, and again whenever they change. */
    public void startManagingSettings(WebSettings settings) {
        synchronized (mManagedSettings) {
            mManagedSettings.add(new WeakReference<WebSettings>(settings));
        }
        syncSettings(settings);
    }

    private void syncSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
