package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.android.letv.browser.provider.BrowserContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HistoryStoreTest {

    private BrowserActivity mActivity;
    private Controller mController;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        mController = Browser.getBrowserApp().getController();
    }

    /** The engine's part for one load: started, visited, title, finished. */
    private void visit(String url, String title) {
        mController.loadUrl(mController.getCurrentTab(), url);
        WebView view = mController.getCurrentTopWebView();
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, url, false);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor query(android.net.Uri uri, String url) {
        return mActivity.getContentResolver().query(uri, null, "url=?", new String[] { url }, null);
    }

    @Test
    public void finishedPagesAreCountedInTheHistoryWithTheirTitles() {
        visit("http://www.example.com/", "Example");
        visit("http://www.example.org/", "Org");
        visit("http://www.example.com/", "Example");
        Cursor c = query(BrowserContract.History.CONTENT_URI, "http://www.example.com/");
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(c.getColumnIndex("visits")));
        assertEquals("Example", c.getString(c.getColumnIndex("title")));
        assertEquals(1, c.getCount());
        c.close();
        c = query(BrowserContract.History.CONTENT_URI, "http://www.example.org/");
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void menuAddBookmarkSavesThePageAndPickedAgainRemovesIt() {
        visit("http://www.example.com/", "Example");
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.addBookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = query(BrowserContract.Bookmarks.CONTENT_URI, "http://www.example.com/");
        assertTrue(c.moveToFirst());
        assertEquals("Example", c.getString(c.getColumnIndex("title")));
        c.close();
        assertTrue(mController.getCurrentTab().isBookmarkedSite());

        mController.getUi().addBookMark();
        assertFalse(mController.getCurrentTab().isBookmarkedSite());
    }

    /** Starts what the controller asked for, as Android would, and hands its result back. */
    private <T extends android.app.Activity> T started(Class<T> cls) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked =
                shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(cls.getName(), asked.intent.getComponent().getClassName());
        mAsked = asked.intent;
        return Robolectric.buildActivity(cls, asked.intent).setup().get();
    }

    private android.content.Intent mAsked;

    private void handBack(android.app.Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        shadowOf(mActivity).receiveResult(mAsked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarkPickedOnTheBookmarksScreenLoadsInTheTab() {
        visit("http://www.example.com/", "Example");
        mController.getUi().addBookMark();
        mController.showBookmarks();
        BookmarksActivity screen = started(BookmarksActivity.class);
        android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        handBack(screen);
        assertEquals("http://www.example.com/", shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl());
    }

    @Test
    public void pageOpenedFromTheHistoryScreenLoadsAndDeleteRemovesIt() {
        visit("http://www.example.org/", "Org");
        mController.loadUrl(mController.getCurrentTab(), "http://www.example.net/");
        mController.showHistory();
        HistoryActivity screen = started(HistoryActivity.class);
        screen.getHistoryData("http://www.example.org/");
        handBack(screen);
        assertEquals("http://www.example.org/", shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl());

        com.android.letv.browser.provider.Browser.deleteFromHistory(mActivity.getContentResolver(), "http://www.example.org/");
        Cursor c = query(BrowserContract.History.CONTENT_URI, "http://www.example.org/");
        assertEquals(0, c.getCount());
        c.close();
    }
}
