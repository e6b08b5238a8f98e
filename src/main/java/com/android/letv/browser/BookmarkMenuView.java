package com.android.letv.browser;

/** The bookmark grid's menu; here only the listener through which it reports to the grid. */
public class BookmarkMenuView {

    public interface onDismissBookmarkMenuListener {
        void onDismiss(boolean isMenuSelected, boolean willNotify);

        void onGetUrlData(String url, boolean isOpenInNewTabs);
    }
}
