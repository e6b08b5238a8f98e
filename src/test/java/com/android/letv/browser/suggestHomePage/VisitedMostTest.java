/*
 * Seeds the history store so that page N has N visits (page1 once, page7 seven times), serves a
 * site list, and opens the most-visited popup from the site page's first grid tile. The popup
 * should list six pages by visit count, page7 down to page2, so page1 with one visit falls off. UP
 * on the focused item deletes that page from history and moves focus to the next one. ENTER loads
 * the focused page and dismisses the popup. historyRows checks deletions straight through the
 * History content provider.
 */
package com.android.letv.browser.suggestHomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.letv.browser.DataController;
import com.android.letv.browser.R;
import com.android.letv.browser.provider.BrowserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The site page's most-visited tile: the six most visited pages of the history store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VisitedMostTest extends HomeTestBase {

    /**
     * Counts history rows for one url, not visits. try-with-resources closes the cursor even when
     * an assertion fails later.
     */
    private static int historyRows(String url) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BrowserContract.History.CONTENT_URI,
                new String[] { "url" }, "url=?", new String[] { url }, null)) {
            return c.getCount();
        }
    }

    @Test
    public void popupListsTheSixMostVisitedPagesUpDeletesOneEnterOpensOne() throws Exception {
        serve("suggest.example/api/v2/tv/site/hot", HomePageTest.sites("site"));
        DataController history = DataController.getInstance(RuntimeEnvironment.getApplication());
        // 1+2+…+7 = 28 visits in all, so each page's rank is fixed by its own count.
        for (int page = 1; page <= 7; page++) {
            for (int visit = 0; visit < page; visit++) {
                // Repeated visits to a url are expected to stay in one row, which is why page6
                // later counts 1 row after six visits.
                history.updateVisitedHistory("http://page" + page + ".example/");
            }
        }
        startBrowser();
        RelativeLayout grid = (RelativeLayout) mHome.findViewById(R.id.mGroup);
        idleUntil(() -> grid.getChildCount() > 0);
        // The test treats the grid's first child as the most-visited tile.
        grid.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list is filled after the popup appears, so the test waits for itemGroup to exist.
        idleUntil(() -> popup.getContentView().findViewById(R.id.itemGroup) != null);
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.itemGroup);
        assertEquals(6, items.getChildCount());
        VisitedMostItem first = (VisitedMostItem) items.getChildAt(0);
        assertEquals("http://page7.example/", first.getUrl());
        assertEquals("http://page2.example/", ((VisitedMostItem) items.getChildAt(5)).getUrl());

        // Focus is given to the first item after a delay, so 400 ms of looper time passes before
        // focus is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(first, items.getFocusedChild());
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // UP removes every row of page7's url, while page6, the next entry, keeps its single row.
        assertEquals(0, historyRows("http://page7.example/"));
        assertEquals(1, historyRows("http://page6.example/"));

        // Waits again for the delayed focus move to the item that took the deleted one's place.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        VisitedMostItem next = (VisitedMostItem) items.getFocusedChild();
        assertEquals("http://page6.example/", next.getUrl());
        next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://page6.example/", loaded());
        assertTrue(!popup.isShowing());
    }
}
