package com.android.letv.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.letv.browser.upgrade.UpgradeAbility;
import com.android.letv.browser.upgrade.UpgradeDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;
import stubs.UpgradeProfileHandler;

/** The upgrade check against the upgrade service: a newer version is offered and downloaded; the same one is not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UpgradeTest {

    private static StubServer sServer;
    private static File sData;
    private BrowserActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        UpgradeProfileHandler.register(sServer);
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        File apks = new File(sData, "api.upgrade.example/apk/com.ifacetv.browser");
        if (apks.isDirectory()) {
            for (File f : apks.listFiles()) {
                f.delete();
            }
        }
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private static byte[] serve(String name, String text) throws Exception {
        File file = new File(sData, "api.upgrade.example/apk/com.ifacetv.browser/" + name);
        file.getParentFile().mkdirs();
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), body);
        return body;
    }

    /** Runs the check as the about page does and returns the message codes its handler got. */
    private List<Integer> check(UpgradeAbility ability) throws Exception {
        final List<Integer> got = new ArrayList<Integer>();
        ability.checkNeedUpgrade(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        });
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // The app (3.71) asks about the new browser's package, which is not installed.
        serve("3.70.apk", "old");
        byte[] apk = serve("3.72.apk", "package 3.72");
        serve("3.72.note", "faster pages");
        UpgradeAbility ability = new UpgradeAbility(mActivity);
        assertEquals(1, (int) check(ability).get(0));
        assertEquals("3.72", ability.updateInfo.getVersion());

        ability.startUpgrade();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.content)).getText().toString().contains("faster pages"));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.barLayout).getVisibility());

        Context app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getFilesDir(), "ifacetvbrowser.apk");
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals("3.72", app.getSharedPreferences(UpgradeAbility.UPGRADE_VERSION_MANAGEMENT, Context.MODE_PRIVATE)
                .getString(UpgradeAbility.DOWNLOADED_APK_VERSION, ""));
        assertTrue(!dialog.isShowing());
        assertEquals("application/vnd.android.package-archive",
                shadowOf(mActivity).getNextStartedActivity().getType());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        serve("3.71.apk", "package 3.71");
        assertEquals(0, (int) check(new UpgradeAbility(mActivity)).get(0));
    }
}
