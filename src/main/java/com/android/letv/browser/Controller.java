package com.android.letv.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.suggestHomePage.CategorySuggestView;
import com.android.letv.browser.suggestHomePage.CustomHomePage;

import java.util.List;

/**
 * Runs the browser: opens and switches tabs, loads addresses, and answers the tabs' WebView
 * events for the screen (BaseUi).
 */
public class Controller implements WebViewController, UiController {
    /** Set when a page opened from the home page's video album; BACK then reopens the album there. */
    public static boolean needBackToVideoAlbum;
    public static int videoAlbumChildFocusedIndex;
    /** Set when a page opened from the home page's video categories; BACK then reopens them there. */
    public static boolean needBackToVideoCategory;
    public static CategorySuggestView.CATEGORY_LABEL videoCategoryLabel;
    public static int videoCategoryChildFocusedIndex;

    private final Activity mActivity;
    private final TabControl mTabControl;
    private final BaseUi mUi;
    private final WebViewFactory mFactory;

    public Controller(Activity browser) {
        mActivity = browser;
        mFactory = new WebViewFactory() {
            @Override
            public WebView createWebView(boolean privateBrowsing) {
                BrowserWebView view = new BrowserWebView(mActivity);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                BrowserSettings.getInstance().startManagingSettings(view.getSettings());
                return view;
            }

            @Override
            public WebView createSubWebView(boolean privateBrowsing) {
                return createWebView(privateBrowsing);
            }
        };
        mTabControl = new TabControl(this);
        mUi = new BaseUi(browser, this);
        Browser.getBrowserApp().setController(this);
    }

    public static int convertDipToPx(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }

    /** Opens the first tab: the address that started the browser, or the home page. */
    void start(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        Tab tab = mTabControl.createNewTab(false);
        switchToTab(tab);
        if (data != null) {
            loadUrl(tab, data.toString());
        } else {
            mUi.showCustomHomePage();
        }
    }

    public UI getUi() {
        return mUi;
    }

    public Tab getCurrentTab() {
        return mTabControl.getCurrentTab();
    }

    public List<Tab> getTabs() {
        return mTabControl.getTabs();
    }

    public WebView getCurrentTopWebView() {
        Tab tab = getCurrentTab();
        return tab == null ? null : tab.getWebView();
    }

    public void loadUrl(Tab tab, String url) {
        if (tab == null || url == null) {
            return;
        }
        if (tab == getCurrentTab()) {
            mUi.hideCustomHomePage();
        }
        tab.loadUrl(url);
        mUi.onTabDataChanged(tab);
    }

    /** Back in the tab's history; from its first page back to the home page. */
    public void goBackorShowHomepage() {
        Tab tab = getCurrentTab();
        if (tab == null || mUi.isCustomHomePageShown()) {
            return;
        }
        if (tab.canGoBack()) {
            tab.getWebView().goBack();
        } else {
            mUi.showCustomHomePage();
            backToVideoPopup();
        }
    }

    /** BACK: a page back, the home page from the first page, and out of the browser from the home page. */
    public void goBackOnePageOrQuit() {
        if (mUi.isCustomHomePageShown()) {
            mActivity.finish();
        } else {
            goBackorShowHomepage();
        }
    }

    void onResume() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.resume();
        }
    }

    void onPause() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.pause();
        }
    }

    void onDestroy() {
        mTabControl.destroy();
        if (Browser.getBrowserApp().getController() == this) {
            Browser.getBrowserApp().setController(null);
        }
    }

    // WebViewController

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public TitleBar getTitleBar() {
        return mUi.getTitleBar();
    }

    @Override
    public UI getUI4focs() {
        return mUi;
    }

    @Override
    public TabControl getTabControl() {
        return mTabControl;
    }

    @Override
    public WebViewFactory getWebViewFactory() {
        return mFactory;
    }

    @Override
    public void onSetWebView(Tab tab, WebView view) {
    }

    @Override
    public void onPageStarted(Tab tab, WebView view, Bitmap favicon) {
        mUi.onTabDataChanged(tab);
    }

    @Override
    public void onPageFinished(Tab tab) {
        mUi.onTabDataChanged(tab);
    }

    @Override
    public void onProgressChanged(Tab tab) {
    }

    @Override
    public void onReceivedTitle(Tab tab, String title) {
        mUi.onTabDataChanged(tab);
        if (tab.getUrl() != null && title != null) {
            DataController.getInstance(mActivity).updateHistoryTitle(tab.getUrl(), title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(Tab tab, WebView view, String url) {
        return false;
    }

    @Override
    public void doUpdateVisitedHistory(Tab tab, boolean isReload) {
        if (!isReload && tab.getUrl() != null) {
            DataController.getInstance(mActivity).updateVisitedHistory(tab.getUrl());
        }
    }

    @Override
    public void onDownloadStart(Tab tab, String url, String useragent, String contentDisposition,
                                String mimetype, long contentLength) {
    }

    @Override
    public Tab openTab(String url, boolean incognito, boolean setActive, boolean useCurrent) {
        Tab tab = useCurrent ? getCurrentTab() : null;
        if (tab == null) {
            tab = mTabControl.createNewTab(incognito);
        }
        if (setActive) {
            switchToTab(tab);
        }
        loadUrl(tab, url);
        return tab;
    }

    @Override
    public Tab openTab(String url, Tab parent, boolean close, boolean closeOnExit) {
        return openTab(url, false, true, false);
    }

    @Override
    public boolean switchToTab(Tab tab) {
        if (!mTabControl.setCurrentTab(tab)) {
            return false;
        }
        mUi.setActiveTab(tab);
        return true;
    }

    @Override
    public void closeTab(Tab tab) {
    }

    @Override
    public boolean isFilmClubShown() {
        return false;
    }

    @Override
    public boolean shouldOverrideKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onUnhandledKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void endActionMode() {
    }

    @Override
    public void attachSubWindow(Tab tab) {
    }

    @Override
    public void dismissSubWindow(Tab tab) {
    }

    @Override
    public void createSubWindow(Tab tab) {
    }

    @Override
    public void hideCustomView() {
    }

    @Override
    public void showCustomView(Tab tab, View view, int requestedOrientation,
                               WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public boolean shouldCaptureThumbnails() {
        return false;
    }

    @Override
    public void bookmarkedStatusHasChanged(Tab tab) {
    }

    @Override
    public void showSslCertificateOnError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    @Override
    public void onReceivedHttpAuthRequest(Tab tab, WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        handler.cancel();
    }

    @Override
    public void onFavicon(Tab tab, WebView view, Bitmap icon) {
    }

    @Override
    public void setupAutoFill(Message message) {
    }

    @Override
    public void onUpdatedSecurityState(Tab tab) {
    }

    @Override
    public void onUserCanceledSsl(Tab tab) {
    }

    @Override
    public boolean shouldShowErrorConsole() {
        return false;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        callback.onReceiveValue(new String[0]);
    }

    @Override
    public View getNetSpeedView() {
        return null;
    }

    @Override
    public TextView getNetSpeedTextView() {
        return null;
    }

    @Override
    public TextView getBufferPercentTextView() {
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    // Home page (suggestHomePage): its function tiles and search box

    /** The function page's download tile: the download manager screen. */
    public void showDownload() {
        mActivity.startActivity(new Intent(mActivity, DownloadActivity.class));
    }

    /** Back from a page opened in the home page's video album or categories: that popup opens again where it was. */
    private void backToVideoPopup() {
        CustomHomePage home = mUi.getCustomHomePage();
        if (needBackToVideoAlbum) {
            needBackToVideoAlbum = false;
            home.setPagePosition(CustomHomePage.VIDEOPAGE);
            home.showVideoAlbum(videoAlbumChildFocusedIndex);
        } else if (needBackToVideoCategory) {
            needBackToVideoCategory = false;
            home.setPagePosition(CustomHomePage.VIDEOPAGE);
            home.showVideoCategory(videoCategoryLabel, videoCategoryChildFocusedIndex);
        }
    }

    /** A search picked from the home page's search box loads its search address in the current tab. */
    public void handleBaiduSearch(String content) {
        if (content != null) {
            loadUrl(getCurrentTab(), UrlUtils.SEARCH_URL + Uri.encode(content));
        }
    }
}
