/*
 * Checks history and bookmark storage by playing a WebView's callbacks for page loads and then
 * querying the browser's content provider. visit feeds one load through the controller and the
 * shadow WebView's clients in the order a real load reports them. Screens the controller opens for
 * a result are built by started, which keeps the asking intent in mAsked, and handBack returns the
 * finished screen's result to the browser activity, so the two must be called in that order. Keys
 * go as down and up pairs, and waitUntil advances the main looper while screens load rows on
 * background threads.
 */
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

    /**
     * Built fresh for each test in setUp; provider queries and returned results go through it.
     */
    private BrowserActivity mActivity;
    private Controller mController;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The controller is taken from the application object, not from the activity.
        mController = Browser.getBrowserApp().getController();
    }

    /** The engine's part for one load: started, visited, title, finished. */
    private void visit(String url, String title) {
        mController.loadUrl(mController.getCurrentTab(), url);
        WebView view = mController.getCurrentTopWebView();
        // Adds the URL to the shadow's back-forward list before the clients hear of the load.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, url, false);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // Runs work the callbacks posted, so rows are written before the caller queries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor query(android.net.Uri uri, String url) {
        // Selects rows whose url column equals the given URL exactly.
        return mActivity.getContentResolver().query(uri, null, "url=?", new String[] { url }, null);
    }

    @Test
    public void finishedPagesAreCountedInTheHistoryWithTheirTitles() {
        visit("http://www.example.com/", "Example");
        visit("http://www.example.org/", "Org");
        // A second visit to the same URL raises visits to 2 in the existing row instead of adding
        // a row.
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
        // MENU down and up opens the menu dialog; its addBookmark item saves the current page.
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

        // Called again on a bookmarked page, addBookMark removes the bookmark.
        mController.getUi().addBookMark();
        assertFalse(mController.getCurrentTab().isBookmarkedSite());
    }

    /** Starts what the controller asked for, as Android would, and hands its result back. */
    private <T extends android.app.Activity> T started(Class<T> cls) {
        // Takes the oldest request the browser activity made with startActivityForResult, failing
        // if it targets another class.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked =
                shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(cls.getName(), asked.intent.getComponent().getClassName());
        // Kept so handBack returns the result for this same request.
        mAsked = asked.intent;
        return Robolectric.buildActivity(cls, asked.intent).setup().get();
    }

    /**
     * Set by started and read by handBack; null until started has run.
     */
    private android.content.Intent mAsked;

    private void handBack(android.app.Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must have called finish before its result is handed back.
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code and intent to the browser activity as the system would
        // on return.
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
        // Item click at position 0 with a null view; handBack then checks the screen finished with
        // a result.
        grid.performItemClick(null, 0, 0);
        handBack(screen);
        assertEquals("http://www.example.com/", shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl());
    }

    @Test
    public void bookmarksViewOnTheControllerLoadsThePickedBookmark() {
        visit("http://www.example.com/", "Example");
        mController.getUi().addBookMark();
        visit("http://www.example.org/", "Org");
        // Built on the controller with no activity waiting for a result: a pick loads the URL at
        // once.
        BookmarksView view = new BookmarksView(mActivity, mController);
        android.widget.GridView grid = (android.widget.GridView) view.findViewById(R.id.grid);
        // Only example.com was bookmarked; org was visited but not added, so the count must reach
        // exactly 1.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("http://www.example.com/", shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl());
    }

    @Test
    public void pageOpenedFromTheHistoryScreenLoadsAndDeleteRemovesIt() {
        visit("http://www.example.org/", "Org");
        // Loading another page first makes the last loaded URL differ from org, so the final check
        // shows the history pick loaded it.
        mController.loadUrl(mController.getCurrentTab(), "http://www.example.net/");
        mController.showHistory();
        HistoryActivity screen = started(HistoryActivity.class);
        // Called with the URL directly; handBack then checks the screen finished with a result.
        screen.getHistoryData("http://www.example.org/");
        handBack(screen);
        assertEquals("http://www.example.org/", shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl());

        // After deleteFromHistory no row for this URL may remain.
        com.android.letv.browser.provider.Browser.deleteFromHistory(mActivity.getContentResolver(), "http://www.example.org/");
        Cursor c = query(BrowserContract.History.CONTENT_URI, "http://www.example.org/");
        assertEquals(0, c.getCount());
        c.close();
    }

    /** A key of the remote; the screen is drawn again before the next one. */
    private static void key(android.app.Activity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Advances the main looper's clock by 200 ms, so posts delayed within that time also run,
        // not only those already due.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void key(android.app.Dialog d, int keyCode) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // For a dialog only the tasks already due are run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets tests pass lambdas to waitUntil.
     */
    interface Check {
        boolean ok();
    }

    /** Main-looper time passes while the screens load their rows on background threads. */
    private static void waitUntil(Check check) {
        // Each step advances looper time by 20 ms and sleeps 10 ms of real time for the background
        // loaders; 300 steps are 6 s of looper time and at least 3 s real.
        for (int i = 0; i < 300 && !check.ok(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Fails the test if the condition still does not hold after the last step.
        assertTrue(check.ok());
    }

    private int count(android.net.Uri uri) {
        // Counts every row at the URI, with no selection.
        Cursor c = mActivity.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void bookmarksEditModeAsksAndDeletesTheBookmark() {
        // Touch mode off lets the grid's cells be selected by keys.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        visit("http://www.example.com/", "Example");
        mController.getUi().addBookMark();
        visit("http://www.example.org/", "Org");
        mController.getUi().addBookMark();
        mController.showBookmarks();
        BookmarksActivity screen = started(BookmarksActivity.class);
        android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.grid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // MENU then ENTER on the selected cell opens a confirm dialog.
        key(screen, KeyEvent.KEYCODE_MENU);
        key(screen, KeyEvent.KEYCODE_ENTER);
        // Newest first: the selected first cell is the org page; the dialog's OK has the focus.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof com.android.letv.browser.view.CustomAlertDialog && ask.isShowing());
        // ENTER on the focused OK deletes the org bookmark and closes the dialog; the screen stays
        // open with one bookmark left.
        key(ask, KeyEvent.KEYCODE_ENTER);
        assertFalse(ask.isShowing());
        Cursor c = query(BrowserContract.Bookmarks.CONTENT_URI, "http://www.example.org/");
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(1, count(BrowserContract.Bookmarks.CONTENT_URI));
        assertFalse(screen.isFinishing());
    }

    private HistoryActivity historyScreen() {
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // The first start's live-TV entry (written on a thread of its own) is the oldest row.
        waitUntil(() -> count(BrowserContract.History.CONTENT_URI) == 1);
        // The two visits bring the table to 3 rows, the child count the list must reach.
        visit("http://www.example.com/", "Example");
        visit("http://www.example.org/", "Org");
        mController.showHistory();
        HistoryActivity screen = started(HistoryActivity.class);
        MessageListView list = (MessageListView) screen.findViewById(R.id.reviewHistory).findViewById(R.id.mHistory);
        // Waits until all rows are shown and the list holds the focus, so the first key acts on
        // the first row.
        waitUntil(() -> list.hasFocus() && list.getChildCount() == 3);
        return screen;
    }

    @Test
    public void rightPicksDeleteOnAHistoryRowAndEnterRemovesThatAddress() {
        HistoryActivity screen = historyScreen();
        key(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(screen, KeyEvent.KEYCODE_ENTER);
        // The newest visit is the first row.
        assertEquals(0, query(BrowserContract.History.CONTENT_URI, "http://www.example.org/").getCount());
        assertEquals(1, query(BrowserContract.History.CONTENT_URI, "http://www.example.com/").getCount());
        // LEFT then ENTER on the remaining example.com row finishes the screen with REVIEWCODE and
        // the URL in the url extra.
        key(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        key(screen, KeyEvent.KEYCODE_ENTER);
        assertTrue(screen.isFinishing());
        assertEquals(HistoryActivity.REVIEWCODE, shadowOf(screen).getResultCode());
        assertEquals("http://www.example.com/", shadowOf(screen).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void clearAsksThroughTheDialogAndClearsAllHistory() {
        HistoryActivity screen = historyScreen();
        // UP moves the focus from the list to the clear control; the wait covers the delayed
        // redraw.
        key(screen, KeyEvent.KEYCODE_DPAD_UP);
        waitUntil(() -> screen.findViewById(R.id.clear_txt).hasFocus());
        key(screen, KeyEvent.KEYCODE_ENTER);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TwoBtnDialog && ask.isShowing());
        // Cancel has the focus: LEFT moves to OK.
        key(ask, KeyEvent.KEYCODE_DPAD_LEFT);
        key(ask, KeyEvent.KEYCODE_ENTER);
        assertFalse(ask.isShowing());
        // Only rows with a positive visit count are checked; none may remain.
        Cursor c = mActivity.getContentResolver().query(BrowserContract.History.CONTENT_URI, null, "visits > 0", null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
