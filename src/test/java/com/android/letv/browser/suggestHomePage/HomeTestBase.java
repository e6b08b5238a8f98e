/*
 * Runs a local HTTP server on port 80 that answers from files in a temporary folder, and gives the
 * home-page tests helpers to start the browser and drive it under Robolectric. The server and
 * folder are static and shared by all tests of a subclass, so files written by one test stay until
 * another test overwrites them. startBrowser fills the three instance fields that key and loaded
 * read, so it must run first. idleUntil and key advance the main looper so that posted work runs
 * before assertions.
 */
package com.android.letv.browser.suggestHomePage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.android.letv.browser.Browser;
import com.android.letv.browser.BrowserActivity;
import com.android.letv.browser.Controller;
import com.android.letv.browser.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The home-page tests' stand-in CMS (data each test writes) and the browser they start. */
abstract class HomeTestBase {

    static StubServer sServer;
    static File sData;

    BrowserActivity mActivity;
    Controller mController;
    CustomHomePage mHome;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Writes body to sData/<host>/<path>, creating folders and replacing any earlier file, so
     * "suggest.example/api/v2/tv/video/hot" becomes that nested file.
     */
    static void serve(String hostAndPath, String body) throws Exception {
        File file = new File(sData, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** {"name","image","url","score"} items, as the video modes serve them. */
    static String videos(String prefix, int count) {
        // videos("Hot", 2) gives two objects named "Hot 1" and "Hot 2", with urls ending /Hot/1
        // and /Hot/2 and scores "8.1" and "8.2". Spaces in the prefix become '-' only in the url,
        // and a count of 0 gives [].
        StringBuilder b = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            b.append(i > 1 ? "," : "").append("{\"name\":\"").append(prefix).append(' ').append(i)
                    .append("\",\"image\":\"http://suggest.example/none.png\",\"url\":\"http://video.example/")
                    .append(prefix.replace(' ', '-')).append('/').append(i).append("\",\"score\":\"8.").append(i).append("\"}");
        }
        return b.append(']').toString();
    }

    void startBrowser() {
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        mController = Browser.getBrowserApp().getController();
        mHome = (CustomHomePage) mActivity.findViewById(R.id.mCustomHomePage);
    }

    static void idleUntil(BooleanSupplier done) throws Exception {
        // Checks the condition before each round, so a condition that is already true returns at
        // once. Otherwise it runs up to 200 rounds, each a 25 ms real sleep for background threads
        // and then 100 ms of looper time, and fails after about 5 s.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    void key(int code) {
        // Sends the DOWN and UP pair in order, because handlers may act on either event, then
        // idles so that posted work lands.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String loaded() {
        return shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl();
    }
}
