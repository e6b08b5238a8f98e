/*
 * Serves Adblock Plus filter lists from StubServer, subscribes AdBlockHelper to one of them, and
 * checks AdBlocker's request matching and element hiding against the rules loaded. The server runs
 * for the whole class. After each test, stopHelper stops the helper and clears its singleton
 * field, so the next test does not reuse the stopped helper. Each test calls subscribe and waits
 * for it before querying AdBlocker, because the list loads asynchronously and counts only once the
 * engine reports an action for it.
 */
package com.android.letv.browser.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.adblockplus.AdBlockHelper;
import org.adblockplus.android.SubscriptionStatus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.StubServer;

/** AdBlocker answers from a filter list that the stand-in serves and that is subscribed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AdBlockerTest {

    private static final String LISTS = "http://adblocklist.sinaapp.com/";
    private static StubServer sServer;
    private static File sData;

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

    /** The helper is the app's singleton: each test starts it anew with its own application. */
    @After
    public void stopHelper() throws Exception {
        AdBlockHelper.getInstance().stop();
        // The private field is set to null through reflection, so the stopped helper is not handed
        // back by getInstance in the next test.
        Field instance = AdBlockHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void serve(String name, String... lines) throws Exception {
        File file = new File(sData, "adblocklist.sinaapp.com/" + name);
        file.getParentFile().mkdirs();
        // The lines are joined with newlines to make one filter file under the list host's folder.
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** Subscribes to the list and waits until the engine reports the given action for it. */
    private static SubscriptionStatus subscribe(String url, String action) throws Exception {
        AdBlockHelper.getInstance().updateAdBlockRules(url);
        SubscriptionStatus status = null;
        // Polls up to 200 times at 50 ms, about ten seconds. The last status is returned even if
        // the action never matched, so callers check its status string.
        for (int i = 0; i < 200; i++) {
            status = AdBlockHelper.getInstance().getAdBlock().getSubscriptionStatus(url);
            if (action.equals(status.getAction())) {
                break;
            }
            Thread.sleep(50);
        }
        return status;
    }

    @Test
    public void subscribedListBlocksAndHides() throws Exception {
        serve("filter.txt", "[Adblock Plus 2.0]", "! Title: test list", "||ads.example^",
                "@@||ads.example/allowed/*", "##.banner");
        SubscriptionStatus status = subscribe(LISTS + "filter.txt", "subscription.updated");
        assertEquals("synchronize_ok", status.getStatus());

        // ||ads.example^ blocks that host, the @@ exception lets the allowed path through, and a
        // host not in the list passes.
        assertTrue(AdBlocker.matches("http://ads.example/x.js", "http://news.example/", null));
        assertFalse(AdBlocker.matches("http://cdn.example/x.js", "http://news.example/", null));
        assertFalse(AdBlocker.matches("http://ads.example/allowed/y.js", "http://news.example/", null));
        String js = AdBlocker.getElementHidingJS("http://news.example/page.html");
        // The hiding rule comes back as script that injects a data-URL stylesheet setting .banner
        // to display none.
        assertTrue(js, js.contains("data:text/css,.banner{ display: none !important;}"));
    }

    @Test
    public void optionsAndHidingExceptionsApply() throws Exception {
        serve("rules.txt", "[Adblock Plus 2.0]", "||tracker.example^$third-party", "||img.example^$image",
                "/banner\\d+\\.gif/", "##.ad", "news.example#@#.ad", "shop.example##.side");

        subscribe(LISTS + "rules.txt", "subscription.updated");

        assertTrue(AdBlocker.matches("http://tracker.example/t.gif", "http://news.example/", null));
        assertFalse(AdBlocker.matches("http://tracker.example/t2.gif", "http://www.tracker.example/", null));
        assertFalse(AdBlocker.matches("http://tracker.example/t.gif", "http://www.tracker.example/", null));
        assertTrue(AdBlocker.matches("http://img.example/a", "http://news.example/", "image/*"));
        assertFalse(AdBlocker.matches("http://img.example/b", "http://news.example/", "text/css"));
        // A regex rule matches even with no page URL and no type.
        assertTrue(AdBlocker.matches("http://cdn.example/banner12.gif", null, null));
        List<String> news = AdBlocker.getElementHidingSelectors("http://www.news.example/");
        // The #@# exception drops .ad for news.example and its subdomains. shop.example, here
        // reached on a subdomain, gets both the general .ad and its own .side.
        assertTrue(news == null || !news.contains(".ad"));
        List<String> shop = AdBlocker.getElementHidingSelectors("http://m.shop.example/");
        assertTrue(shop.contains(".ad") && shop.contains(".side"));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        SubscriptionStatus status = subscribe(LISTS + "missing.txt", "subscription.errors");

        // A list file that is missing is reported with the errors action and a connection-error
        // status.
        assertEquals("synchronize_connection_error", status.getStatus());
    }
}
