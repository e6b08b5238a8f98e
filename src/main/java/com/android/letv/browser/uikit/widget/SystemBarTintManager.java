/*
 * Holds the activity's window and two flags; a colour set while its flag is off is dropped, not
 * stored, so the tint must be enabled before the colour is set.
 */
package com.android.letv.browser.uikit.widget;

import android.app.Activity;
import android.view.Window;

/** Colours the activity's status bar and navigation bar, each once its tint is enabled. */
public class SystemBarTintManager {

    private final Window mWindow;
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        mWindow = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarTintEnabled) {
            // Window.setStatusBarColor exists from API level 21 on.
            mWindow.setStatusBarColor(color);
        }
    }

    public void setNavigationBarTintColor(int color) {
        if (mNavBarTintEnabled) {
            mWindow.setNavigationBarColor(color);
        }
    }
}
