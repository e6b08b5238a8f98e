package com.android.letv.browser;

/** The browser's screen as the controller and the menu see it. */
public interface UI {

    boolean isCustomHomePageShown();

    void showCustomHomePage();

    void hideCustomHomePage();

    void setActiveTab(Tab tab);

    void onTabDataChanged(Tab tab);

    /** Saves the current page as a bookmark, or removes its bookmark when it has one. */
    void addBookMark();
}
