/*
 * Checks application start-up and the splash screen. The Browser application is the app singleton,
 * creates BrowserSettings, starts the download service and leaves save_live false. LoadingActivity
 * starts BrowserActivity and finishes only after a delay.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.letv.browser.download.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {

    @Test
    public void applicationStartsItsPartsAndTheSplashOpensTheBrowser() {
        Browser app = (Browser) RuntimeEnvironment.getApplication();
        assertTrue(app == Browser.getBrowserApp());
        assertNotNull(BrowserSettings.getInstance());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Reading with a default of true means a false result shows the value was stored as false,
        // not merely absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("save_live", true));

        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        assertTrue(splash.get().findViewById(R.id.bg_view) instanceof ImageView);
        assertNotNull(splash.get().findViewById(R.id.app_loading_test));
        // Nothing is started at creation, because the switch to the browser waits on a delayed
        // message.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

        // One second of looper time is enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
