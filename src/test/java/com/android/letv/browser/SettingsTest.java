/*
 * Walks the settings activity with D-pad keys, the way a remote would, starting from the browser
 * that opened it for a result. It checks each row's stored preference, its effect on the browser's
 * tabs, and the result the browser receives. setUp asks the Controller to show settings, reads the
 * intent it started for a result from the shadow, and builds SettingActivity from that intent, so
 * mRequest links the two activities. openRow enters the rows and clicks one. After it, pick
 * answers a choice dialog or confirm accepts a yes/no dialog, and leaveRows returns focus to the
 * side tabs before the next openRow.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.provider.BrowserContract;
import com.android.letv.browser.view.CustomAlertDialog;
import com.android.letv.browser.view.LetvFullscreenDialog;
import com.android.letv.browser.view.SelectView;
import com.android.letv.browser.view.TwoPartSelectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the browser opens it: its side tabs, each kind of row, and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsTest {

    private ActivityController<BrowserActivity> mBrowserController;
    private BrowserActivity mBrowser;
    private Controller mController;
    private SettingActivity mSettings;
    private ShadowActivity.IntentForResult mRequest;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mBrowserController = Robolectric.buildActivity(BrowserActivity.class).setup();
        mBrowser = mBrowserController.get();
        mController = Browser.getBrowserApp().getController();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mBrowser);
        mController.showSetting();
        // The shadow only records the request, so the settings activity is built here from the
        // recorded intent.
        mRequest = shadowOf(mBrowser).getNextStartedActivityForResult();
        mSettings = Robolectric.buildActivity(SettingActivity.class, mRequest.intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A dialog gets the keys sent to the dialog itself, because keys dispatched to the activity
     * reach the activity's window and not the dialog showing over it.
     */
    private void press(Object target, int keyCode) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        if (target instanceof Dialog) {
            ((Dialog) target).dispatchKeyEvent(down);
            ((Dialog) target).dispatchKeyEvent(up);
        } else {
            ((Activity) target).dispatchKeyEvent(down);
            ((Activity) target).dispatchKeyEvent(up);
        }
        idle();
    }

    private ListView list() {
        return (ListView) mSettings.findViewById(R.id.settingList);
    }

    /** From the side tabs: RIGHT into the rows, DOWN to the row of the key, CENTER on it. */
    private void openRow(String key) {
        press(mSettings, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each DOWN press moves the list selection one row; the cap of 15 presses makes a key
        // missing from the current side tab fail at the assertion below instead of looping
        // forever.
        for (int i = 0; i < 15 && !key.equals(((TwoPartSelectView) list().getSelectedView()).getPrefKey()); i++) {
            press(mSettings, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(key, ((TwoPartSelectView) list().getSelectedView()).getPrefKey());
        press(mSettings, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private void leaveRows() {
        press(mSettings, KeyEvent.KEYCODE_DPAD_LEFT);
    }

    private void pick(int choice) {
        LetvFullscreenDialog dialog = (LetvFullscreenDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.dialog_full_rg);
        // Choices are the radio group's children in order, so pick(2) selects the third option;
        // clicking it stores the choice and must close the dialog.
        group.getChildAt(choice).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomAlertDialog && dialog.isShowing());
        // CENTER on the dialog accepts it, and the assertion afterwards depends on accepting also
        // dismissing it.
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the label a row currently shows, taken from the select view's content array at its
     * selected position. Only rows present as list children are searched, so a key that is not
     * among them gives null.
     */
    private String shownValue(String key) {
        for (int i = 0; i < list().getChildCount(); i++) {
            TwoPartSelectView row = (TwoPartSelectView) list().getChildAt(i);
            if (key.equals(row.getPrefKey())) {
                SelectView select = (SelectView) row.findViewById(R.id.selectView);
                return select.getContentList()[select.getSelectPosition()];
            }
        }
        return null;
    }

    @Test
    public void fullScreenSwitchFlipsAndTheBrowserGoesFullScreenOnBack() {
        // Focus starts on the browse side tab before any key is pressed.
        assertTrue(mSettings.findViewById(R.id.browse_text).hasFocus());
        assertEquals("Off", shownValue("all_nevershow"));
        // CENTER on a switch row flips it with no dialog: the stored boolean goes from false to
        // true and the label from Off to On.
        openRow("all_nevershow");
        assertTrue(mPrefs.getBoolean("all_nevershow", false));
        assertEquals("On", shownValue("all_nevershow"));

        leaveRows();
        assertTrue(mSettings.findViewById(R.id.browse_text).hasFocus());
        // BACK from the side tabs finishes the settings with FULLSCREEN as the result code. The
        // result is then handed to the browser by hand through its shadow.
        press(mSettings, KeyEvent.KEYCODE_BACK);
        assertTrue(mSettings.isFinishing());
        assertEquals(SettingActivity.FULLSCREEN, shadowOf(mSettings).getResultCode());
        shadowOf(mBrowser).receiveResult(mRequest.intent, shadowOf(mSettings).getResultCode(), null);
        // Full screen shows as the title bar being gone.
        assertEquals(View.GONE, mController.getTitleBar().getVisibility());
    }

    @Test
    public void pageZoomRowClosesTheSettingsAndShowsTheZoomOverThePage() {
        // This row opens no dialog: it finishes the settings at once with ZOOM, and the browser
        // responds by showing the zoom overlay.
        openRow("page_size");
        assertTrue(mSettings.isFinishing());
        assertEquals(SettingActivity.ZOOM, shadowOf(mSettings).getResultCode());
        shadowOf(mBrowser).receiveResult(mRequest.intent, shadowOf(mSettings).getResultCode(), null);
        assertEquals(View.VISIBLE, mBrowser.findViewById(R.id.zoom_view).getVisibility());
    }

    @Test
    public void textSizeIsStoredAndAppliedToTheTabs() {
        openRow("text_size");
        pick(2);
        assertEquals("LARGER", mPrefs.getString("text_size", ""));
        // LARGER maps to a text zoom of 150 in the current tab's WebSettings, applied to the open
        // tab.
        assertEquals(150, mController.getCurrentTopWebView().getSettings().getTextZoom());
    }

    @Test
    public void userAgentIsAppliedToTheTabs() {
        openRow("change_ua");
        pick(1);
        // Choice 1 is stored as user agent index 1, and the tab's agent string then contains X11;
        // Linux.
        assertEquals(1, BrowserSettings.getInstance().getUserAgent());
        assertTrue(mController.getCurrentTopWebView().getSettings().getUserAgentString().contains("X11; Linux"));
    }

    @Test
    public void resetWritesTheDefaultsAndRestartsTheBrowser() {
        openRow("text_size");
        // Text size is moved to choice 0 first, so the reset has a non-default value to turn back
        // into NORMAL with a zoom of 100.
        pick(0);
        leaveRows();
        openRow("reset_default_preferences");
        confirm();
        assertEquals("NORMAL", mPrefs.getString("text_size", ""));
        assertFalse(mPrefs.getBoolean("all_nevershow", true));
        assertEquals(100, mController.getCurrentTopWebView().getSettings().getTextZoom());
        // The reset starts BrowserActivity with ACTION_RESTART. Feeding that intent back to the
        // browser produces a new Controller, so the old reference no longer matches.
        Intent restart = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(BrowserActivity.ACTION_RESTART, restart.getAction());
        assertEquals(BrowserActivity.class.getName(), restart.getComponent().getClassName());
        mBrowserController.newIntent(restart);
        idle();
        assertTrue(Browser.getBrowserApp().getController() != mController);
    }

    @Test
    public void dataRowsClearWhatTheySay() {
        // DOWN on the side tabs (the window's focus search)
        mSettings.findViewById(R.id.data_text).requestFocus();
        idle();
        // One history entry and one cookie are seeded, so each clear row can be shown to remove
        // its own data and leave the other.
        DataController.getInstance(mBrowser).updateVisitedHistory("http://www.example.com/");
        CookieManager.getInstance().setCookie("http://www.example.com/", "id=1");

        openRow("privacy_clear_history");
        confirm();
        Cursor c = mBrowser.getContentResolver().query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        // Clearing history leaves the cookie in place, since each row clears only its own kind of
        // data.
        assertEquals("id=1", CookieManager.getInstance().getCookie("http://www.example.com/"));

        leaveRows();
        openRow("privacy_clear_cookies");
        confirm();
        assertNull(CookieManager.getInstance().getCookie("http://www.example.com/"));

        leaveRows();
        openRow("privacy_clear_cache");
        confirm();
        assertTrue(shadowOf(mController.getCurrentTopWebView()).wasClearCacheCalled());
    }

    /** Live TV's stored data: a channel with its stream, a watched and a collected channel. */
    private void storeLiveTvData() {
        // Each pair is a content URI and that table's channel-name column. One row goes into each
        // table, and a current channel index is stored too, so the reset has something to remove
        // everywhere it clears.
        String[][] rows = {
            {Channel.CONTENT_URI_CHANNEL.toString(), Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME},
            {Channel.CONTENT_URI_CHANNEL_STREAM.toString(), Channel.CHANNEL_STREAM_TABLE.COLUMN_CHANNEL_ENAME},
            {Channel.CONTENT_URI_CHANNEL_HISTORY.toString(), Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ENAME},
            {Channel.CONTENT_URI_CHANNEL_COLLECTION.toString(), Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ENAME},
        };
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(row[1], "cctv1");
            assertTrue(mBrowser.getContentResolver().insert(android.net.Uri.parse(row[0]), values) != null);
        }
        mBrowser.getSharedPreferences("channel", 0).edit().putInt("pref_key_current_channel_index", 3).commit();
    }

    /**
     * Shared by the reset and clear-all tests. It requires all four tables to be empty, the
     * channel index preference removed, the refresh flag set, getInstance returning a different
     * ChannelManager than before, and a Cleared toast.
     */
    private void assertLiveTvDataGone(ChannelManager before) {
        for (android.net.Uri table : new android.net.Uri[] {Channel.CONTENT_URI_CHANNEL, Channel.CONTENT_URI_CHANNEL_STREAM,
                Channel.CONTENT_URI_CHANNEL_HISTORY, Channel.CONTENT_URI_CHANNEL_COLLECTION}) {
            Cursor c = mBrowser.getContentResolver().query(table, null, null, null, null);
            assertEquals(table.toString(), 0, c.getCount());
            c.close();
        }
        assertFalse(mBrowser.getSharedPreferences("channel", 0).contains("pref_key_current_channel_index"));
        assertTrue(BaseApplication.mShouldRefreshChannelList);
        assertNotSame(before, ChannelManager.getInstance(mBrowser.getApplicationContext()));
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetLiveTvDataEmptiesTheChannelStoreAndTurnsLiveTvAtStartOff() {
        // Live TV at start is turned on first, so the reset can be seen to turn it off.
        openRow("start_livetv");
        assertTrue(mPrefs.getBoolean("start_livetv", false));
        leaveRows();
        storeLiveTvData();
        ChannelManager before = ChannelManager.getInstance(mBrowser.getApplicationContext());
        // The flag is cleared here so that finding it true afterwards shows the reset set it.
        BaseApplication.mShouldRefreshChannelList = false;
        mSettings.findViewById(R.id.data_text).requestFocus();
        idle();

        openRow("reset_livetv_data");
        confirm();
        assertLiveTvDataGone(before);
        assertFalse(mPrefs.getBoolean("start_livetv", true));
        // No restart: nothing is started after the settings themselves, which stay open.
        for (Intent started; (started = shadowOf(mSettings).getNextStartedActivity()) != null; ) {
            assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        }
        assertFalse(mSettings.isFinishing());
    }

    @Test
    public void clearAllClearsTheBrowsersDataAndTheLiveTvStore() {
        // Focus moves straight to the data side tab, whose rows include clear all.
        mSettings.findViewById(R.id.data_text).requestFocus();
        idle();
        DataController.getInstance(mBrowser).updateVisitedHistory("http://www.example.com/");
        CookieManager.getInstance().setCookie("http://www.example.com/", "id=1");
        storeLiveTvData();
        ChannelManager before = ChannelManager.getInstance(mBrowser.getApplicationContext());
        BaseApplication.mShouldRefreshChannelList = false;

        openRow("privacy_clear_all");
        confirm();
        Cursor c = mBrowser.getContentResolver().query(BrowserContract.History.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertNull(CookieManager.getInstance().getCookie("http://www.example.com/"));
        // Clear all covers history, cookies, cache and the live TV store in one step.
        assertTrue(shadowOf(mController.getCurrentTopWebView()).wasClearCacheCalled());
        assertLiveTvDataGone(before);
    }
}
