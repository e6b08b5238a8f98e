/*
 * Tests the home screen's video page against three served replies: eight hot videos, an album
 * named Classics with three videos, and five category lists of two videos each. setUp resets two
 * static Controller flags, because statics outlive each test's activity. It then starts the
 * browser and switches the home page to the video page. Popups are read back through the
 * application shadow's latest popup window. Clicks are checked through the address the top WebView
 * last loaded, and the Controller statics that record the picked category and item.
 */
package com.android.letv.browser.suggestHomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.LiveTvActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The video page: hot tiles (mode 3), the album popup (mode 4), the category popup (mode 5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoPageTest extends HomeTestBase {

    @Before
    public void setUp() throws Exception {
        serve("suggest.example/api/v2/tv/video/hot", "{\"errno\":10000,\"data\":" + videos("Hot", 8) + "}");
        serve("suggest.example/api/v2/tv/video/album", "{\"errno\":10000,\"data\":{\"name\":\"Classics\",\"description\":\"Old films\","
                + "\"image\":{\"feature\":\"http://suggest.example/none.png\",\"background\":\"http://suggest.example/none.png\"},"
                + "\"videos\":" + videos("Album", 3) + "}}");
        // The category keys are movie, teleplay, art, comic and child, and the test expects them
        // to fill the five labels in that order. The tv label shows the "Series" items.
        serve("suggest.example/api/v2/tv/video/item", "{\"errno\":10000,\"data\":{\"movie\":" + videos("Movie", 2)
                + ",\"teleplay\":" + videos("Series", 2) + ",\"art\":" + videos("Show", 2) + ",\"comic\":"
                + videos("Cartoon", 2) + ",\"child\":" + videos("Kids", 2) + "}}");
        Controller.needBackToVideoAlbum = false;
        Controller.needBackToVideoCategory = false;
        startBrowser();
        mHome.setPagePosition(CustomHomePage.VIDEOPAGE);
    }

    private String name(int tileId) {
        return ((TextView) mHome.findViewById(tileId).findViewById(R.id.film_name)).getText().toString();
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void hotTilesShowTheirNamesAndLoadTheirAddresses() throws Exception {
        // Waits for row13 to show "Hot 8", the last item, so that all tiles are filled. The
        // asserts show four tiles per row in order: row00 is item 1, row01 item 2, row10 item 5
        // and row13 item 8.
        idleUntil(() -> "Hot 8".equals(name(R.id.row13)));
        assertEquals("Hot 1", name(R.id.row00));
        assertEquals("Hot 5", name(R.id.row10));
        mHome.findViewById(R.id.row01).performClick();
        // The url comes from videos("Hot", 8) for the second item.
        assertEquals("http://video.example/Hot/2", loaded());
    }

    @Test
    public void albumPopupListsItsVideosAndBackFromOneReopensIt() throws Exception {
        idleUntil(() -> "Classics".equals(((TextView) mHome.findViewById(R.id.special).findViewById(R.id.film_name)).getText().toString()));
        // A page seen before in this tab: BACK from the album's page still goes to the album.
        shadowOf(mController.getCurrentTopWebView()).pushEntryToHistory("http://www.example.com/");
        mHome.findViewById(R.id.special).performClick();
        PopupWindow album = popup();
        assertTrue(album.isShowing());
        ViewGroup items = (ViewGroup) album.getContentView().findViewById(R.id.itemGroup);
        assertEquals(3, items.getChildCount());
        // Each item view carries its FilmTvBean as its tag, so the list order matches the served
        // album order.
        assertEquals("Album 2", ((FilmTvBean) items.getChildAt(1).getTag()).title);

        items.getChildAt(1).performClick();
        assertEquals("http://video.example/Album/2", loaded());
        // Adds the loaded page to the WebView's history so that BACK has a page to leave.
        shadowOf(mController.getCurrentTopWebView()).pushEntryToHistory(loaded());
        assertTrue(!album.isShowing());

        // BACK from an album video should bring the home page back and open a new album popup with
        // the clicked item, index 1, focused again.
        mActivity.onBackPressed();
        assertTrue(mController.getUi().isCustomHomePageShown());
        PopupWindow again = popup();
        assertTrue(again != album && again.isShowing());
        ViewGroup againItems = (ViewGroup) again.getContentView().findViewById(R.id.itemGroup);
        assertEquals(3, againItems.getChildCount());
        assertTrue(againItems.getChildAt(1).isFocused());
    }

    @Test
    public void categoryPopupHasFiveLabelsAndItsItemsLoadTheirAddresses() throws Exception {
        // Clicks again on every round until a popup is showing, because a click made before the
        // category data arrives opens nothing.
        idleUntil(() -> {
            mHome.findViewById(R.id.category).performClick();
            return popup() != null && popup().isShowing();
        });
        CategorySuggestView view = (CategorySuggestView) popup().getContentView();
        for (int id : new int[] { R.id.movie_text, R.id.tv_text, R.id.variety_text, R.id.cartoon_text, R.id.children_text }) {
            assertNotNull(view.findViewById(id));
        }
        // Idles before and after moving focus, so that the label's focus handling refills the grid
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Focusing the tv label switches the grid to the teleplay list, so child 1 is "Series 2".
        view.findViewById(R.id.tv_text).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = (ViewGroup) view.findViewById(R.id.main_view);
        grid.getChildAt(1).performClick();
        assertEquals("http://video.example/Series/2", loaded());
        // These statics are what BACK later uses to reopen the popup on the same label and item.
        assertEquals(CategorySuggestView.CATEGORY_LABEL.TV, Controller.videoCategoryLabel);
        assertEquals(1, Controller.videoCategoryChildFocusedIndex);
        assertTrue(!popup().isShowing());

        mActivity.onBackPressed();
        // A new CategorySuggestView is built, and the item at the remembered index is focused
        // again.
        CategorySuggestView again = (CategorySuggestView) popup().getContentView();
        assertTrue(again != view && popup().isShowing());
        View item = ((ViewGroup) again.findViewById(R.id.main_view)).getChildAt(1);
        assertTrue(item.isFocused());
        assertEquals("Series 2", ((FilmTvBean) item.getTag()).title);
    }

    @Test
    public void liveTileOpensLiveTvUnlessThePreferenceNamesAnAddress() throws Exception {
        mHome.findViewById(R.id.live).performClick();
        // getNextStartedActivity removes the intent it returns, so the later assertNull reflects
        // only the second click.
        assertEquals(LiveTvActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("should_start_live", false)
                .putString("should_go", "tv.example/live").commit();
        mHome.findViewById(R.id.live).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals("http://tv.example/live", loaded());
    }
}
