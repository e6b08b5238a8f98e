package com.android.letv.browser;

/** What the browser's screens ask of the controller that runs them. */
public interface UiController {
    public Tab openTab(String url, boolean incognito, boolean setActive, boolean useCurrent);
}
