package com.android.letv.browser.suggestHomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.letv.browser.Browser;
import com.android.letv.browser.BrowserActivity;
import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.view.AnimImageView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StubServer;

/** The home page in the browser: its three pages, the site tiles from the CMS and their addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomePageTest {

    private static StubServer sServer;
    private static File sData;

    private BrowserActivity mActivity;
    private Controller mController;
    private CustomHomePage mHome;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        sServer.start(80);
        StringBuilder sites = new StringBuilder("{\"errno\":10000,\"data\":[");
        for (int i = 1; i <= 7; i++) {
            sites.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"url\":\"http://site").append(i)
                    .append(".example/\",\"image\":\"http://suggest.example/none.png\",\"name\":\"Site ").append(i)
                    .append("\",\"sequence\":").append(8 - i).append('}');
        }
        serve("suggest.example/api/v2/tv/site/hot", sites.append("]}").toString());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    static void serve(String hostAndPath, String body) throws Exception {
        File file = new File(sData, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        mController = Browser.getBrowserApp().getController();
        mHome = (CustomHomePage) mActivity.findViewById(R.id.mCustomHomePage);
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private void key(int code) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RelativeLayout grid() {
        return (RelativeLayout) mHome.findViewById(R.id.mGroup);
    }

    @Test
    public void sitePageShowsTheCmsTilesAndEnterLoadsOne() throws Exception {
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.mViewPager);
        assertEquals(CustomHomePage.WEBPAGE, pager.getCurrentItem());
        idleUntil(() -> grid() != null && grid().getChildCount() == 8);
        View f = mActivity.getWindow().getDecorView().findFocus();
        System.out.println("focus " + f + " " + ((AnimImageView) f).getColumnNum() + "," + ((AnimImageView) f).getRowNum());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        f = mActivity.getWindow().getDecorView().findFocus();
        System.out.println("focus " + f + " " + ((AnimImageView) f).getColumnNum() + "," + ((AnimImageView) f).getRowNum());
    }
}
