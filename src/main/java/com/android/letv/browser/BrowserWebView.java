package com.android.letv.browser;

import android.content.Context;
import android.webkit.WebView;

/** The WebView of a tab. */
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
    }
}
