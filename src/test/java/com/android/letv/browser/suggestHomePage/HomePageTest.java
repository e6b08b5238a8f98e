/*
 * Checks the home page built from a CMS site list served by the stub. Before each test a
 * seven-site list is served at the hot-site address. Each test then starts the browser itself,
 * after any change to the served file or the cache, because the list is read while the browser
 * starts. The tests check tile order and URLs, a tile click loading its address, moves between
 * pages with keys, back navigation, the fallback to a cached list, and focus from the setting tile
 * to the download tile.
 */
package com.android.letv.browser.suggestHomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.android.letv.browser.R;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.versionManage.VersionConfigue;
import com.android.letv.browser.view.AnimImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The home page in the browser: its three pages, the site tiles from the CMS (mode 0), the function tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomePageTest extends HomeTestBase {

    /** Seven sites, listed last sequence first; the manifest's channel (DANGBEI) takes sequences 4 and 6. */
    static String sites(String host) {
        StringBuilder b = new StringBuilder("{\"errno\":10000,\"data\":[");
        // Counting down puts sequence 7 first in the array, so the tests can see that the grid
        // orders tiles by sequence, not by array position.
        for (int seq = 7; seq >= 1; seq--) {
            // Every entry except the first (seq 7) is preceded by a comma.
            b.append(seq < 7 ? "," : "").append("{\"id\":").append(seq).append(",\"url\":\"http://").append(host)
                    .append(seq).append(".example/\",\"image\":\"http://suggest.example/none.png\",\"name\":\"Site ")
                    .append(seq).append("\",\"sequence\":").append(seq).append('}');
        }
        return b.append("]}").toString();
    }

    @Before
    public void setUp() throws Exception {
        // failedFetchShowsTheCachedList deletes this served body again to make the fetch fail.
        serve("suggest.example/api/v2/tv/site/hot", sites("site"));
    }

    private RelativeLayout grid() {
        return (RelativeLayout) mHome.findViewById(R.id.mGroup);
    }

    /**
     * Each grid child is cast to AnimImageView to read its address.
     */
    private List<String> tileUrls() {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            urls.add(((AnimImageView) grid().getChildAt(i)).getUrl());
        }
        return urls;
    }

    @Test
    public void sitePageShowsTheCmsTilesInOrderAndATileLoadsItsAddress() throws Exception {
        startBrowser();
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.mViewPager);
        assertEquals(CustomHomePage.WEBPAGE, pager.getCurrentItem());
        // Eight tiles: the most-visited tile plus sites 1, 2, 3, 5 and 7 and the two channel tiles
        // that take the places of sequences 4 and 6, which puts site 7 at index 7.
        idleUntil(() -> grid().getChildCount() == 8);
        List<String> urls = tileUrls();
        assertNull(urls.get(0)); // most visited
        assertEquals("http://site1.example/", urls.get(1));
        assertEquals("http://site2.example/", urls.get(2));
        // Only the channel tiles' presence is checked, not their positions.
        assertTrue(urls.contains(VersionConfigue.getNewDangbei().getUrl()));
        assertTrue(urls.contains(VersionConfigue.getQSP().getUrl()));
        assertFalse(urls.contains("http://site4.example/"));
        assertFalse(urls.contains("http://site6.example/"));
        assertEquals("http://site7.example/", urls.get(7));

        // Index 2 holds site 2, so its click must load that address and hide the home page.
        grid().getChildAt(2).performClick();
        assertEquals("http://site2.example/", loaded());
        assertFalse(mController.getUi().isCustomHomePageShown());
    }

    @Test
    public void tabsMoveBetweenThePagesAndBackFromTheFirstPageShowsTheHomePage() throws Exception {
        startBrowser();
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.mViewPager);
        // Focus goes to the tab strip first so the arrow keys switch pages; from WEBPAGE, right
        // reaches VIDEOPAGE and two lefts reach MYPAGE.
        mHome.setSwitchViewFocus();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(CustomHomePage.VIDEOPAGE, pager.getCurrentItem());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(CustomHomePage.MYPAGE, pager.getCurrentItem());

        // Loading a page hides the home page, and back from that first page must show it again.
        mController.loadUrl(mController.getCurrentTab(), "http://site1.example/");
        assertFalse(mController.getUi().isCustomHomePageShown());
        mActivity.onBackPressed();
        assertTrue(mController.getUi().isCustomHomePageShown());
    }

    @Test
    public void failedFetchShowsTheCachedList() throws Exception {
        // The cached list uses the host "cached", so its tiles can be told apart from served ones.
        File cache = new File(mActivityFiles(), "json/web.json");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), sites("cached").getBytes(StandardCharsets.UTF_8));
        new File(sData, "suggest.example/api/v2/tv/site/hot").delete();
        startBrowser();
        // The grid may not exist yet while the home page is being built, hence the null check.
        idleUntil(() -> grid() != null && grid().getChildCount() == 8);
        assertEquals("http://cached1.example/", tileUrls().get(1));
    }

    private static File mActivityFiles() {
        return org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void downloadTileRightOfTheFocusedSettingTileOpensTheDownloadScreen() throws Exception {
        startBrowser();
        mHome.setPagePosition(0);
        // Idling lets the move to page 0 finish before the setting tile is looked up and focused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        android.view.View setting = mHome.findViewById(R.id.setting);
        setting.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Focus search to the right of the setting tile must land on the download tile; its click
        // must start DownloadActivity.
        android.view.View right = setting.focusSearch(android.view.View.FOCUS_RIGHT);
        assertEquals(R.id.download, right.getId());
        right.performClick();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
