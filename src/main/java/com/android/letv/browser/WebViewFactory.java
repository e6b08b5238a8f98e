/*
 * Creates WebViews for tabs and their sub-windows, each in normal or private-browsing mode.
 */
package com.android.letv.browser;

import android.webkit.WebView;

public interface WebViewFactory {
    WebView createWebView(boolean privateBrowsing);
    WebView createSubWebView(boolean privateBrowsing);
}
