/*
 * Checks that the BrowserSettings singleton pushes its text size and user agent into the
 * WebSettings of tabs already open and of tabs opened later. It also checks that resetting the
 * defaults restores both. The test writes the text_size preference directly and then asks the
 * settings object to read it again.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BrowserSettings applies text size and user agent to every open tab, and to tabs opened later. */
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
        // commit() writes synchronously, so reInitializeTextSize on the next line reads the new
        // value. LARGER shows up as a text zoom of 150 in the assertions below.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("text_size", "LARGER").commit();
        mSettings.reInitializeTextSize();
        mSettings.setUserAgent(1);
        // The tab that was current at start and the tab opened before the change must both carry
        // the new zoom and user agent.
        for (Tab tab : new Tab[] {first, second}) {
            assertEquals(150, settingsOf(tab).getTextZoom());
            assertTrue(settingsOf(tab).getUserAgentString().contains("X11; Linux"));
        }
        // This tab is opened after the changes. Its 150 zoom shows that new tabs take the current
        // setting, not only the tabs present when it changed.
        Tab third = mController.openTab("http://www.example.org/", false, true, false);
        assertEquals(150, settingsOf(third).getTextZoom());
        assertEquals(1, mSettings.getUserAgent());

        // After the reset, the first tab's zoom is back to 100 and the user agent index is back to
        // 0.
        mSettings.resetDefaultPreferences();
        assertEquals(100, settingsOf(first).getTextZoom());
        assertEquals(0, mSettings.getUserAgent());
    }
}
