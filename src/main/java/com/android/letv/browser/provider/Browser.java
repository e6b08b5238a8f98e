package com.android.letv.browser.provider;

import android.content.ContentResolver;

import com.android.letv.browser.provider.BrowserContract.History;

/**
 * Static helpers over the history store.
 */
public class Browser {

    /**
     * Removes every history row with exactly this url; bookmarks with the url are kept.
     */
    public static void deleteFromHistory(ContentResolver cr, String url) {
        cr.delete(History.CONTENT_URI, History.URL + "=?", new String[] { url });
    }
}
