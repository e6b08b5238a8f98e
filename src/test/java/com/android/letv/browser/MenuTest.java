/*
 * Drives the browser's key-driven menu dialog and the views it opens, checking that each menu row
 * changes the current tab, the tab list or the zoom overlay as expected. setUp builds a fresh
 * BrowserActivity and takes the Controller from the application, so each test starts from that
 * activity's own tabs. The helpers load, press, openMenu and pick each end by idling the main
 * looper, so posted work has run before the next assertion. pick needs the dialog that openMenu
 * returns, because it looks its rows up inside that dialog.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.letv.browser.view.ZoomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MenuTest {

    private BrowserActivity mActivity;
    private Controller mController;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        mController = Browser.getBrowserApp().getController();
    }

    /** The engine's part: the load goes into the WebView's page history. */
    private void load(String url) {
        mController.loadUrl(mController.getCurrentTab(), url);
        WebView view = mController.getCurrentTopWebView();
        // Pushing the URL into the WebView shadow's history gives backward and forward real
        // entries to step through.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int keyCode) {
        // Both halves of the key are sent so that handlers acting on either down or up fire, and
        // the idle afterwards runs whatever they posted.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openMenu() {
        press(KeyEvent.KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a showing BrowserMenu, so an earlier dismissed dialog
        // cannot pass as the menu.
        assertTrue(menu instanceof BrowserMenu && menu.isShowing());
        return menu;
    }

    private void pick(Dialog menu, int id) {
        menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuOpensAndClosesWithMenuOrBack() {
        Dialog menu = openMenu();
        // The MENU key goes to the dialog itself, not the activity, because the dialog's window is
        // the one that must close on it.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());

        Dialog again = openMenu();
        // Reopening builds a new dialog instance rather than showing the dismissed one again.
        assertNotSame(menu, again);
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }

    @Test
    public void backwardAndForwardMoveInTheCurrentTab() {
        load("http://www.example.com/");
        load("http://www.example.org/");
        pick(openMenu(), R.id.backward);
        // After two loads the history holds example.com then example.org: backward lands on the
        // first, and forward returns to the second.
        assertEquals("http://www.example.com/", mController.getCurrentTopWebView().getOriginalUrl());
        pick(openMenu(), R.id.forward);
        assertEquals("http://www.example.org/", mController.getCurrentTopWebView().getOriginalUrl());
    }

    @Test
    public void backAndForwardAreOffOnAFreshHomePage() {
        Dialog menu = openMenu();
        // A new activity has no page history and shows the home page, so backward, forward and
        // bookmark all start disabled.
        assertFalse(menu.findViewById(R.id.backward).isEnabled());
        assertFalse(menu.findViewById(R.id.forward).isEnabled());
        assertFalse(menu.findViewById(R.id.addBookmark).isEnabled());
    }

    @Test
    public void refreshReloadsTheCurrentPage() {
        load("http://www.example.com/");
        pick(openMenu(), R.id.refresh);
        // Exactly one reload shows that the refresh row calls reload once on the top WebView.
        assertEquals(1, shadowOf(mController.getCurrentTopWebView()).getReloadInvocations());
    }

    @Test
    public void pickingATabInTheTabListMakesItCurrent() {
        load("http://www.example.com/");
        Tab first = mController.getCurrentTab();
        pick(openMenu(), R.id.homepage);
        // The homepage row opens a new tab showing the custom home page instead of navigating the
        // current one, so one tab becomes two.
        assertEquals(2, mController.getTabs().size());
        assertTrue(mController.getUi().isCustomHomePageShown());

        pick(openMenu(), R.id.switch_tabs);
        assertTrue(mController.getTitleBar().hasAllTabs());
        Gallery tabs = (Gallery) mActivity.findViewById(R.id.all_tabs);
        // Two tabs but three adapter items: the list holds one entry beyond the tabs, and picking
        // it at index 2 further down adds a home-page tab.
        assertEquals(3, tabs.getAdapter().getCount());
        // Index 0 is the first tab; picking it restores its URL in the address field and hides
        // both the list and the home page.
        tabs.performItemClick(null, 0, 0);
        assertSame(first, mController.getCurrentTab());
        assertEquals("http://www.example.com/", ((TextView) mActivity.findViewById(R.id.url_input)).getText().toString());
        assertFalse(mController.getUi().isCustomHomePageShown());
        assertFalse(mController.getTitleBar().hasAllTabs());

        pick(openMenu(), R.id.switch_tabs);
        tabs.performItemClick(null, 2, 2);
        assertEquals(3, mController.getTabs().size());
        assertTrue(mController.getCurrentTab().isCustomHomepageShown());
    }

    @Test
    public void backInTheTabListOnlyHidesTheList() {
        load("http://www.example.com/");
        pick(openMenu(), R.id.switch_tabs);
        // BACK while the list is showing only hides it; the tab underneath keeps its page.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(mController.getTitleBar().hasAllTabs());
        assertFalse(mController.getUi().isCustomHomePageShown());
        // From a home-page tab too: the browser stays open.
        pick(openMenu(), R.id.homepage);
        pick(openMenu(), R.id.switch_tabs);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(mController.getTitleBar().hasAllTabs());
        assertTrue(mController.getUi().isCustomHomePageShown());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void homePageRowAtTheTabLimitClosesTheOldestTab() {
        load("http://www.example.com/");
        Tab oldest = mController.getCurrentTab();
        // The loop starts at 1 because one tab already exists, so afterwards the tab count equals
        // getMaxTabs; the extra pick beyond the limit must evict the oldest tab instead of growing
        // the list.
        for (int i = 1; i < mController.getMaxTabs(); i++) {
            pick(openMenu(), R.id.homepage);
        }
        pick(openMenu(), R.id.homepage);
        assertEquals(mController.getMaxTabs(), mController.getTabs().size());
        assertFalse(mController.getTabs().contains(oldest));
    }

    @Test
    public void zoomChangesTheCurrentTabsScaleAndHidesAfterTenSeconds() {
        load("http://www.example.com/");
        Tab tab = mController.getCurrentTab();
        ((BaseUi) mController.getUi()).showZoomView(tab);
        ZoomView zoom = (ZoomView) mActivity.findViewById(R.id.zoom_view);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        zoom.findViewById(R.id.zoomin).performClick();
        // Each zoom step is 15: one step in gives DEFAULT_SCALE + 15, then two steps out give
        // DEFAULT_SCALE + 15 - 30 = DEFAULT_SCALE - 15.
        assertEquals(ZoomView.DEFAULT_SCALE + 15, tab.getCurrentScale());
        zoom.findViewById(R.id.zoomout).performClick();
        zoom.findViewById(R.id.zoomout).performClick();
        assertEquals(ZoomView.DEFAULT_SCALE - 15, tab.getCurrentScale());

        // Advancing the looper clock by ten seconds runs the delayed hide with no further input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, zoom.getVisibility());
    }
}
