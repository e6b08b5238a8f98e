/*
 * Wraps one WebView, made by the controller's factory for normal or private browsing, and ties its
 * events to a WebViewController. The installed WebViewClient, WebChromeClient and DownloadListener
 * record the url and title into the tab first and then pass the event on with this tab, so the
 * controller can read the fresh values through getUrl and getTitle. The tab counts as covered by
 * the home page until loadUrl is called, and while it is covered it never reports a bookmark.
 * getViewShot draws the view at a quarter of its size for thumbnails.
 */
package com.android.letv.browser;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.letv.browser.provider.BrowserContract;
import com.android.letv.browser.view.ZoomView;

/** One browser tab: its WebView, the page it shows, and whether the home page covers it. */
public class Tab {

    private final WebViewController mWebViewController;
    private final WebView mMainView;
    /**
     * A new tab starts under the home page; loadUrl is what clears this flag.
     */
    private boolean mCustomHomepageShown = true;
    private String mUrl;
    private String mTitle;
    /** The page scale the zoom view last set (setInitialScale percent). */
    private int mCurrentScale = ZoomView.DEFAULT_SCALE;
    /** Thumbnails are drawn at this fraction of the page's size. */
    private static final float VIEW_SHOT_SCALE = 0.25f;

    public Tab(WebViewController wvcontroller, boolean privateBrowsing) {
        mWebViewController = wvcontroller;
        mMainView = wvcontroller.getWebViewFactory().createWebView(privateBrowsing);
        mMainView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Stored before the controller is told, so the controller's getUrl already returns
                // the page that is starting.
                mUrl = url;
                mWebViewController.onPageStarted(Tab.this, view, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stored again at the finish, because the address may have changed since the page
                // started.
                mUrl = url;
                mWebViewController.onPageFinished(Tab.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mWebViewController.shouldOverrideUrlLoading(Tab.this, view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Only the tab and the reload flag are passed; the controller reads the address
                // from the tab.
                mWebViewController.doUpdateVisitedHistory(Tab.this, isReload);
            }
        });
        mMainView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mWebViewController.onProgressChanged(Tab.this);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Stored first so getTitle returns the new title during the controller's callback.
                mTitle = title;
                mWebViewController.onReceivedTitle(Tab.this, title);
            }
        });
        mMainView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                mWebViewController.onDownloadStart(Tab.this, url, userAgent, contentDisposition,
                        mimetype, contentLength);
            }
        });
        // Runs after every listener is installed, so the controller gets a fully wired view.
        mWebViewController.onSetWebView(this, mMainView);
    }

    public WebView getWebView() {
        return mMainView;
    }

    public void loadUrl(String url) {
        // Set at once, so getUrl gives the requested address even before onPageStarted fires.
        mUrl = url;
        mCustomHomepageShown = false;
        mMainView.loadUrl(url);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean canGoBack() {
        return mMainView.canGoBack();
    }

    public boolean canGoForward() {
        return mMainView.canGoForward();
    }

    public boolean isCustomHomepageShown() {
        return mCustomHomepageShown;
    }

    public void setCustomHomepageShown(boolean shown) {
        mCustomHomepageShown = shown;
    }

    public void resume() {
        mMainView.onResume();
    }

    public void pause() {
        mMainView.onPause();
    }

    public void destroy() {
        mMainView.destroy();
    }

    public int getCurrentScale() {
        return mCurrentScale;
    }

    public void setCurrentScale(int scale) {
        mCurrentScale = scale;
    }

    /** True when a bookmark has the address of the page this tab shows. */
    public boolean isBookmarkedSite() {
        if (mUrl == null || mCustomHomepageShown) {
            return false;
        }
        Cursor c = mMainView.getContext().getContentResolver().query(
                BrowserContract.Bookmarks.CONTENT_URI, new String[] { BrowserContract.Bookmarks._ID },
                BrowserContract.Bookmarks.URL + "=?", new String[] { mUrl }, null);
        // A failed query counts as not bookmarked.
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** A small picture of the page as last laid out, or null before the page had a size. */
    public Bitmap getViewShot() {
        // A 1280 by 720 view gives a 320 by 180 bitmap; the cast drops any fraction.
        int w = (int) (mMainView.getWidth() * VIEW_SHOT_SCALE);
        int h = (int) (mMainView.getHeight() * VIEW_SHOT_SCALE);
        // Before layout the view is 0 wide, and a view under 4 pixels wide or tall also scales to
        // 0.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // The canvas is shrunk by the same factor, so the whole view fits into the small bitmap.
        canvas.scale(VIEW_SHOT_SCALE, VIEW_SHOT_SCALE);
        mMainView.draw(canvas);
        return shot;
    }
}
