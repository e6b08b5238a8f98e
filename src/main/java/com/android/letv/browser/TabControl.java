/*
 * Keeps the open tabs in the order they were created, together with the index of the current one.
 * Creating a tab only appends it; setCurrentTab makes it current, pausing the previous current tab
 * and resuming the new one. removeTab adjusts the index so that the current tab stays current.
 * destroy destroys every tab and leaves no tab current.
 */
package com.android.letv.browser;

import java.util.ArrayList;
import java.util.List;

/** The open tabs and which one is current. */
public class TabControl {

    private final WebViewController mController;
    private final List<Tab> mTabs = new ArrayList<Tab>();
    /**
     * -1 means no tab is current.
     */
    private int mCurrentTab = -1;

    public TabControl(WebViewController controller) {
        mController = controller;
    }

    public Tab createNewTab(boolean privateBrowsing) {
        // The new tab is not current until setCurrentTab is called with it.
        Tab tab = new Tab(mController, privateBrowsing);
        mTabs.add(tab);
        return tab;
    }

    public boolean setCurrentTab(Tab tab) {
        int index = mTabs.indexOf(tab);
        if (index < 0) {
            return false;
        }
        Tab current = getCurrentTab();
        // When the same tab is chosen again it is not paused, but it is still resumed.
        if (current != null && current != tab) {
            current.pause();
        }
        mCurrentTab = index;
        tab.resume();
        return true;
    }

    public Tab getCurrentTab() {
        // An index of -1, or one past the end of the list, gives null.
        return mCurrentTab >= 0 && mCurrentTab < mTabs.size() ? mTabs.get(mCurrentTab) : null;
    }

    public List<Tab> getTabs() {
        // Callers get the list itself, not a copy.
        return mTabs;
    }

    public void destroy() {
        for (Tab tab : mTabs) {
            tab.destroy();
        }
        mTabs.clear();
        mCurrentTab = -1;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTab(int position) {
        return position >= 0 && position < mTabs.size() ? mTabs.get(position) : null;
    }

    /** Closes the tab; the current one stays current (none when it was the closed one). */
    public boolean removeTab(Tab tab) {
        int index = mTabs.indexOf(tab);
        if (index < 0) {
            return false;
        }
        // Example: with tabs A, B and C and C current at index 2, removing A moves the index to 1,
        // which still points to C.
        if (index == mCurrentTab) {
            mCurrentTab = -1;
        } else if (index < mCurrentTab) {
            mCurrentTab--;
        }
        mTabs.remove(index);
        tab.destroy();
        return true;
    }
}
