package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.letv.browser.provider.BrowserContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BrowserSettings applies the settings to every open tab and clears the browser's data for real. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BrowserSettingsTest {

    private BrowserActivity mActivity;
    private Controller mController;
    private BrowserSettings mSettings;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        mController = Browser.getBrowserApp().getController();
        mSettings = BrowserSettings.getInstance();
    }

    private WebSettings settingsOf(Tab tab) {
        return tab.getWebView().getSettings();
    }

    @Test
    public void textSizeAndUserAgentApplyToEveryTabAndResetPutsThemBack() {
        Tab first = mController.getCurrentTab();
        Tab second = mController.openTab("http://www.example.com/", false, true, false);
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("text_size", "LARGER").commit();
        mSettings.reInitializeTextSize();
        mSettings.setUserAgent(1);
        for (Tab tab : new Tab[] {first, second}) {
            assertEquals(150, settingsOf(tab).getTextZoom());
            assertTrue(settingsOf(tab).getUserAgentString().contains("X11; Linux"));
        }
        Tab third = mController.openTab("http://www.example.org/", false, true, false);
        assertEquals(150, settingsOf(third).getTextZoom());
        assertEquals(1, mSettings.getUserAgent());

        mSettings.resetDefaultPreferences();
        assertEquals(100, settingsOf(first).getTextZoom());
        assertEquals(0, mSettings.getUserAgent());
    }

    @Test
    public void clearingRemovesHistoryCookiesAndCache() {
        DataController.getInstance(mActivity).updateVisitedHistory("http://www.example.com/");
        CookieManager.getInstance().setCookie("http://www.example.com/", "id=1");
        WebView view = mController.getCurrentTopWebView();
        Cursor before = mActivity.getContentResolver().query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        assertTrue(before.getCount() > 0);
        before.close();

        mSettings.clearHistory();
        mSettings.clearCookies();
        mSettings.clearCache();

        Cursor c = mActivity.getContentResolver().query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertNull(CookieManager.getInstance().getCookie("http://www.example.com/"));
        assertTrue(shadowOf(view).wasClearCacheCalled());
    }
}
