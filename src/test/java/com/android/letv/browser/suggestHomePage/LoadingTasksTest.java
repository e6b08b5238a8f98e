/*
 * Drives the splash activity against stubbed CMS answers and checks its two side effects: the
 * suggestion database written to a fixed path under the app's databases folder, and the ad switch
 * stored in default shared preferences. splashOnly serves the version detail and the ini list,
 * then builds LoadingActivity; splash also serves the database body first. Each test waits with
 * idleUntil, since the work finishes off the main thread. The database path is fixed, so it is
 * deleted before each run and after each test.
 */
package com.android.letv.browser.suggestHomePage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.letv.browser.LoadingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The splash's other two CMS tasks: a newer suggestion database (mode 7), the ad switch (mode 8). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LoadingTasksTest extends HomeTestBase {

    /** Where the task puts it: the app's databases folder, named as on a device. */
    private static final File HOT_DB = new File("/data/data/com.android.letv.browser/databases/hot.db");

    /**
     * The database lies outside the temporary stub data, so it outlives a test unless it is
     * removed here.
     */
    @After
    public void removeDb() {
        HOT_DB.delete();
    }

    private void splash(double version) throws Exception {
        // A file left from an earlier run would satisfy the wait below at once.
        HOT_DB.delete();
        serve("suggest.example/static/hot.db", "hot suggestions v" + version);
        splashOnly(version);
    }

    private void splashOnly(double version) throws Exception {
        // The version is concatenated as a double, so 1442891300 reaches the JSON as 1.4428913E9.
        serve("suggest.example/api/v2/tv/file/detail", "{\"errno\":10000,\"data\":{\"version\":" + version
                + ",\"url\":\"http://suggest.example/static/hot.db\"}}");
        // The ad_enable entry with content 1 is what the tests wait for as a true
        // tvadvertisement_switch.
        serve("suggest.example/api/v1/ini/tvluru", "{\"errno\":10000,\"data\":[{\"describe\":\"ad_enable\",\"content\":1},"
                + "{\"describe\":\"for zoomin\",\"name\":\"js scale\",\"content\":\"ZG9jdW1lbnQ=\"}]}");
        Robolectric.buildActivity(LoadingActivity.class).setup();
    }

    @Test
    public void newerDatabaseIsDownloadedAndTheAdSwitchStored() throws Exception {
        splash(1442891300);
        idleUntil(() -> HOT_DB.exists() && HOT_DB.length() > 0
                && PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                        .getBoolean("tvadvertisement_switch", false));
        // The body served was "hot suggestions v" plus the double 1442891300, which prints as
        // 1.4428913E9.
        assertArrayEquals("hot suggestions v1.4428913E9".getBytes(), Files.readAllBytes(HOT_DB.toPath()));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "json/suggest_db.json").exists());
    }

    @Test
    public void aDatabaseThatFailsToDownloadIsFetchedAtTheNextStart() throws Exception {
        // Without the served body the download fails, while the ini answer still sets the switch.
        new File(sData, "suggest.example/static/hot.db").delete();
        splashOnly(1442891300);
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("tvadvertisement_switch", false));
        // The switch may land before the download attempt ends; the pause lets that attempt finish
        // before the next start.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        splash(1442891300);
        idleUntil(() -> HOT_DB.exists() && HOT_DB.length() > 0);
    }

    @Test
    public void olderDatabaseIsNotDownloaded() throws Exception {
        splash(1442891000);
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("tvadvertisement_switch", false));
        // Gives any download time to run before the file is checked as absent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HOT_DB.exists());
    }
}
