package com.android.letv.browser.mouseController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.letv.browser.Browser;
import com.android.letv.browser.BrowserActivity;
import com.android.letv.browser.BrowserMenu;
import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.ShadowInputInjection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The virtual mouse over a page: mouse mode from the menu, moves, clicks, focus mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowInputInjection.class)
public class MouseTest {

    private ActivityController<BrowserActivity> mActivityController;
    private BrowserActivity mActivity;
    private Controller mController;

    /** A page shows; the menu opened and closed over it leaves the browser in mouse mode. */
    @Before
    public void setUp() {
        mActivityController = Robolectric.buildActivity(BrowserActivity.class).setup();
        mActivity = mActivityController.get();
        mController = Browser.getBrowserApp().getController();
        mController.loadUrl(mController.getCurrentTab(), "http://www.example.com/");
        idle();
        Dialog menu = openMenu();
        menu.onBackPressed();
        idle();
    }

    @After
    public void tearDown() {
        mActivityController.pause();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openMenu() {
        press(KeyEvent.KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof BrowserMenu && menu.isShowing());
        return menu;
    }

    private void press(int keyCode) {
        hold(keyCode, 1);
    }

    /** The key held down for count key-downs (the remote's repeats), then let go. */
    private void hold(int keyCode, int count) {
        for (int i = 0; i < count; i++) {
            mActivity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, i));
        }
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private View pointer() {
        return mActivity.findViewById(R.id.mouse);
    }

    private void setSensitivity(int level) {
        Browser.getBrowserApp().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE).edit()
                .putInt("mouse_sensitivity", level).commit();
    }

    @Test
    public void dpadRightMovesThePointerByTheStepOfItsSensitivity() {
        assertTrue(pointer().isShown());
        float x = pointer().getX();
        float y = pointer().getY();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Middle sensitivity at mdpi: a base of 16 gives two steps of 12 px.
        assertEquals(x + 24, pointer().getX(), 0f);
        assertEquals(y, pointer().getY(), 0f);

        // Held down, middle sensitivity keeps its step; fast speeds up by 8 a repeat (3, then 4 steps).
        x = pointer().getX();
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertEquals(x + 3 * 24, pointer().getX(), 0f);
        setSensitivity(IMouseController.MOUSE_SENSITIVITY_FAST);
        x = pointer().getX();
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertEquals(x + 24 + 36 + 48, pointer().getX(), 0f);
    }

    @Test
    public void enterClicksTheButtonUnderThePointer() throws Exception {
        int delivered = ShadowInputInjection.DELIVERED.get();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // The move's two hover events (key down and up) come from threads of their own: they land
        // first, as a hover between the click's down and up would end that touch.
        for (int i = 0; i < 1000 && ShadowInputInjection.DELIVERED.get() < delivered + 2; i++) {
            Thread.sleep(10);
            idle();
        }
        // A page whose view tree holds a button under the pointer.
        android.view.ViewGroup page = (android.view.ViewGroup) mActivity.findViewById(R.id.main_content);
        final int[] clicks = new int[1];
        Button button = new Button(mActivity);
        button.setOnClickListener(v -> clicks[0]++);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(200, 100);
        lp.leftMargin = (int) pointer().getX() - at[0] - 100;
        lp.topMargin = (int) pointer().getY() - at[1] - 50;
        page.addView(button, lp);
        idle();

        press(KeyEvent.KEYCODE_ENTER);
        // The click is injected from the pointer's own thread.
        for (int i = 0; i < 1000 && clicks[0] == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, clicks[0]);
    }

    @Test
    public void focusModeHidesThePointer() {
        // The menu's tab list: the browser goes to focus mode for it.
        Dialog menu = openMenu();
        menu.findViewById(R.id.switch_tabs).performClick();
        idle();
        assertFalse(pointer().isShown());
    }
}
