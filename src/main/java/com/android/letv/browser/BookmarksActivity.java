package com.android.letv.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The bookmarks screen: the grid of saved bookmarks; the picked one goes back to the browser. */
public class BookmarksActivity extends Activity {

    public static final String EXTRA_URL = "url";
    /** The picked address opens in a new tab instead of the current one. */
    public static final String EXTRA_NEW_TAB = "new_tab";

    private BookmarksView mBookmarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBookmarks = new BookmarksView(this);
        setContentView(mBookmarks);
    }

    public void setUrlResult(String url, boolean isOpenInNewTabs) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NEW_TAB, isOpenInNewTabs);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        mBookmarks.clearCache();
        super.onDestroy();
    }
}
