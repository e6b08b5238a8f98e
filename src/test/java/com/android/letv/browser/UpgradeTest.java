/*
 * Runs the about page's upgrade check against StubServer, which answers from files written under a
 * temporary data directory by host and path. startServer registers UpgradeProfileHandler and
 * starts the server once for the whole class. setUp deletes the APK files earlier tests left and
 * builds a new browser, and each test then serves the versions it needs before calling openAbout.
 * The check and the download both finish asynchronously, so openAbout and the download wait poll
 * with short sleeps between looper idles.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.letv.browser.upgrade.UpgradeAbility;
import com.android.letv.browser.upgrade.UpgradeDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StubServer;
import stubs.UpgradeProfileHandler;

/**
 * The about page asks the upgrade service whether a newer version exists: a newer one is offered
 * and downloaded; the same one is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UpgradeTest {

    private static StubServer sServer;
    private static File sData;
    private BrowserActivity mBrowser;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        UpgradeProfileHandler.register(sServer);
        // Port 80 is the port a plain http URL uses when none is given.
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        File apks = new File(sData, "api.upgrade.example/apk/com.ifacetv.browser");
        // The directory exists only after a test has served a file; emptying it stops one test's
        // versions from reaching the next test's check.
        if (apks.isDirectory()) {
            for (File f : apks.listFiles()) {
                f.delete();
            }
        }
        mBrowser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /**
     * Writes the file under the host's apk/package path and returns its bytes, so a test can
     * compare the downloaded copy with what was served.
     */
    private static byte[] serve(String name, String text) throws Exception {
        File file = new File(sData, "api.upgrade.example/apk/com.ifacetv.browser/" + name);
        file.getParentFile().mkdirs();
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), body);
        return body;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Object target, int keyCode) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        if (target instanceof Dialog) {
            ((Dialog) target).dispatchKeyEvent(down);
            ((Dialog) target).dispatchKeyEvent(up);
        } else {
            ((Activity) target).dispatchKeyEvent(down);
            ((Activity) target).dispatchKeyEvent(up);
        }
        idle();
    }

    /** Opens the settings from the browser, then their about page once the check has answered. */
    private SettingActivity openAbout(String expected) throws Exception {
        Browser.getBrowserApp().getController().showSetting();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(mBrowser).getNextStartedActivityForResult().intent).setup().get();
        // Focus on the about side tab brings up the about view that holds the update button.
        settings.findViewById(R.id.us_text).requestFocus();
        TextView button = (TextView) settings.findViewById(R.id.browser_update);
        // Waits up to 200 times 25 ms, about five seconds, for the button to show the expected
        // answer; the assertions below fail if it never does.
        for (int i = 0; i < 200 && !expected.equals(button.getText().toString()); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.about_view).getVisibility());
        assertEquals(expected, button.getText().toString());
        return settings;
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // The app (3.71) asks about the new browser's package, which is not installed.
        serve("3.70.apk", "old");
        // With 3.70 and 3.72 served, only 3.72 is newer, so the button offers the update and the
        // dialog shows that version and its note.
        byte[] apk = serve("3.72.apk", "package 3.72");
        serve("3.72.note", "faster pages");
        SettingActivity settings = openAbout("Update now");

        // RIGHT moves focus from the side tab to the update button.
        press(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(settings.findViewById(R.id.browser_update).hasFocus());
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        assertTrue(content.contains("3.72") && content.contains("faster pages"));
        dialog.findViewById(R.id.ok).requestFocus();
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        // Accepting shows the progress bar while the download runs.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.barLayout).getVisibility());

        File saved = new File(settings.getFilesDir(), "ifacetvbrowser.apk");
        // The dialog closes when the download ends; the loop waits up to about five seconds for
        // that.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertFalse(dialog.isShowing());
        // The saved file must hold exactly the bytes served for 3.72. The version must also be
        // recorded in the upgrade preferences, and an intent of the package archive type must be
        // started to install it.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals("3.72", settings.getSharedPreferences(UpgradeAbility.UPGRADE_VERSION_MANAGEMENT,
                Context.MODE_PRIVATE).getString(UpgradeAbility.DOWNLOADED_APK_VERSION, ""));
        assertEquals("application/vnd.android.package-archive",
                shadowOf(settings).getNextStartedActivity().getType());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        serve("3.71.apk", "package 3.71");
        SettingActivity settings = openAbout("Latest version");
        press(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        // With only the same version served, pressing the button opens no upgrade dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }
}
