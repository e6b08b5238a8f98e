/*
 * Drives the browser activity through its address field and back key, then checks what the current
 * WebView loaded and when the custom home page shows. setUp builds the activity, gets the app-wide
 * controller and the url_input field, and turns on page-load callbacks for the top WebView. type()
 * then enters one address and records it in that WebView's history, so back navigation has entries
 * to walk.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BrowseTest {

    private BrowserActivity mActivity;
    private Controller mController;
    private EditText mInput;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the controller and its views exist before the
        // fields below read them.
        ActivityController<BrowserActivity> ac = Robolectric.buildActivity(BrowserActivity.class).setup();
        mActivity = ac.get();
        mController = Browser.getBrowserApp().getController();
        mInput = (EditText) mActivity.findViewById(R.id.url_input);
        // The engine's part: each load is reported as finished (and put in the page history in type()).
        shadowOf(mController.getCurrentTopWebView()).performSuccessfulPageLoadClientCallbacks();
    }

    /**
     * Relies on setUp for mInput and the current top WebView. ENTER is sent as a DOWN then UP
     * pair, as one press. The final idle runs work the activity posted to the main looper.
     */
    private void type(String text) {
        mInput.requestFocus();
        mInput.setText(text);
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        WebView view = mController.getCurrentTopWebView();
        // Without this push the shadow's back history stays empty, so onBackPressed would have no
        // earlier page to return to.
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserRegistersItsControllerAndShowsTheHomePage() {
        assertTrue(mController.getUi().isCustomHomePageShown());
        assertTrue(mActivity.findViewById(R.id.main_content) != null);
        assertEquals(mController.getTitleBar(), mActivity.findViewById(R.id.title_bar));
    }

    @Test
    public void typedAddressLoadsInTheCurrentTab() {
        type("www.example.com");
        // A bare host comes back with the http scheme and a trailing slash added.
        assertEquals("http://www.example.com/", shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl());
        assertFalse(mController.getUi().isCustomHomePageShown());
    }

    @Test
    public void typedWordsLoadTheSearchAddress() {
        type("tv news");
        // The typed words are appended to SEARCH_URL with the space sent as %20.
        assertEquals(UrlUtils.SEARCH_URL + "tv%20news", shadowOf(mController.getCurrentTopWebView()).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackThenToTheHomePageThenQuits() {
        type("www.example.com");
        type("www.example.org");
        // Three presses: the first returns to the earlier typed page, the second to the home page
        // with the activity still open, and only the third finishes it.
        mActivity.onBackPressed();
        assertEquals("http://www.example.com/", mController.getCurrentTopWebView().getOriginalUrl());
        mActivity.onBackPressed();
        assertTrue(mController.getUi().isCustomHomePageShown());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }
}
