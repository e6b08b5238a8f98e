package com.android.letv.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.android.letv.browser.provider.BrowserContract;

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
        settings.setTextSize(getTextSize());
        settings.setUserAgentString(USER_AGENTS[getUserAgent()]);
    }

    // Settings (SettingView) and the history screen

    /** Preference keys: text_size as SettingView writes it; user_agent the index into USER_AGENTS. */
    static final String PREF_TEXT_SIZE = "text_size";
    static final String PREF_USER_AGENT = "user_agent";

    /** One user agent per entry of R.array.useragents; null keeps the WebView's own. */
    private static final String[] USER_AGENTS = {
        null,
        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36",
        "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E188a Safari/601.1",
    };

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private WebSettings.TextSize getTextSize() {
        try {
            return WebSettings.TextSize.valueOf(getPreferences().getString(PREF_TEXT_SIZE, "NORMAL"));
        } catch (IllegalArgumentException e) {
            return WebSettings.TextSize.NORMAL;
        }
    }

    /** Applies the preferences again to the settings of every tab still open. */
    private void syncManagedSettings() {
        synchronized (mManagedSettings) {
            for (int i = mManagedSettings.size() - 1; i >= 0; i--) {
                WebSettings settings = mManagedSettings.get(i).get();
                if (settings == null) {
                    mManagedSettings.remove(i);
                } else {
                    syncSettings(settings);
                }
            }
        }
    }

    /** The WebViews of the browser's open tabs. */
    private List<WebView> getTabWebViews() {
        List<WebView> views = new ArrayList<WebView>();
        Controller controller = Browser.getBrowserApp() == null ? null : Browser.getBrowserApp().getController();
        if (controller != null) {
            for (Tab tab : controller.getTabs()) {
                if (tab.getWebView() != null) {
                    views.add(tab.getWebView());
                }
            }
        }
        return views;
    }

    /** Reads text_size again and applies it to every tab. */
    public void reInitializeTextSize() {
        syncManagedSettings();
    }

    public int getUserAgent() {
        int index = getPreferences().getInt(PREF_USER_AGENT, 0);
        return index >= 0 && index < USER_AGENTS.length ? index : 0;
    }

    /** Stores the index into R.array.useragents and applies its user agent to every tab. */
    public void setUserAgent(int index) {
        getPreferences().edit().putInt(PREF_USER_AGENT, index).commit();
        syncManagedSettings();
    }

    /** Puts the preferences this class applies back to their defaults and applies them to every tab. */
    public void resetDefaultPreferences() {
        getPreferences().edit().putString(PREF_TEXT_SIZE, "NORMAL").putInt(PREF_USER_AGENT, 0).commit();
        syncManagedSettings();
    }

    public void clearCache() {
        for (WebView view : getTabWebViews()) {
            view.clearCache(true);
        }
    }

    public void clearDatabases() {
        WebStorage.getInstance().deleteAllData();
    }

    public void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** Deletes every row of the browser's history. */
    public void clearHistory() {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(BrowserContract.History.CONTENT_URI, null, null);
    }

    public void clearFormData() {
        WebViewDatabase.getInstance(mContext).clearFormData();
        for (WebView view : getTabWebViews()) {
            view.clearFormData();
        }
    }

    public void clearPasswords() {
        WebViewDatabase.getInstance(mContext).clearUsernamePassword();
        WebViewDatabase.getInstance(mContext).clearHttpAuthUsernamePassword();
    }

    public void clearLocationAccess() {
        GeolocationPermissions.getInstance().clearAll();
    }
}
