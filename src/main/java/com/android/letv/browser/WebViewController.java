/*
 * Declares what the browser's controller offers to tabs and their WebView clients. Tabs report
 * page progress, titles, favicons, downloads, authentication and SSL events through it, and it
 * hands back the context, activity, title bar, UI, tab control and WebView factory.
 */
package com.android.letv.browser;

import android.app.Activity;
import android.content.Context;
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

/**
 * Controller interface to expose tabs and the current tab.
 */
public interface WebViewController {

    public void endActionMode();
    public void attachSubWindow(Tab tab);
    public void dismissSubWindow(Tab tab);
    public boolean shouldOverrideKeyEvent(android.view.KeyEvent event);
    public void createSubWindow(Tab tab);
    public void doUpdateVisitedHistory(Tab tab, boolean isReload);
    public Context getContext();
    public Activity getActivity();
    public TitleBar getTitleBar(); 
    /**
     * Undoes showCustomView, which receives the view along with a
     * WebChromeClient.CustomViewCallback that can be notified when the view is hidden.
     */
    public void hideCustomView();
    
    public UI getUI4focs();
    public Bitmap getDefaultVideoPoster();
    public boolean shouldCaptureThumbnails();
    public void bookmarkedStatusHasChanged(Tab tab);
    /**
     * The SslErrorHandler lets an implementation either proceed with the load or cancel it once
     * the certificate error has been shown.
     */
    public void showSslCertificateOnError(android.webkit.WebView arg0,
            android.webkit.SslErrorHandler arg1, android.net.http.SslError arg2);
    public boolean shouldOverrideUrlLoading(Tab tab, WebView view, String url);
    public TabControl getTabControl();
    public void onPageStarted(Tab tab, WebView view, android.graphics.Bitmap favicon);
    public void onProgressChanged(Tab tab);
    /**
     * The chosen file comes back asynchronously through the uploadFile callback as a Uri.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile,String acceptType,String capture);
    public void onReceivedTitle(Tab tab, String title);
    public void onDownloadStart(Tab tab, String url,
            String useragent, String contentDisposition, String mimetype,
            long contentLength);
    /**
     * The HttpAuthHandler is the means by which an implementation supplies credentials for the
     * host and realm, or cancels the request.
     */
    public void onReceivedHttpAuthRequest(Tab tab, WebView view,
            android.webkit.HttpAuthHandler handler, String host, String realm);
    public void onSetWebView(Tab tab, WebView view);
    public void onFavicon(Tab tab, WebView view, Bitmap icon);
    public void setupAutoFill(Message message);
    public void onPageFinished(Tab tab);
    public void onUpdatedSecurityState(Tab tab);
    public void onUserCanceledSsl(Tab tab);
    public boolean shouldShowErrorConsole();
    /**
     * Gives access to the factory that builds the main and sub-window WebViews for tabs.
     */
    public WebViewFactory getWebViewFactory();
    /**
     * The answer is not returned directly; the visited URLs are delivered as a string array
     * through the callback.
     */
    public void getVisitedHistory(android.webkit.ValueCallback<String[]> callback);
    public boolean isFilmClubShown();
    public boolean onUnhandledKeyEvent(KeyEvent event);
    public void closeTab(Tab tab);
    public void showCustomView(Tab tab, android.view.View view,int requestedOrientation, android.webkit.WebChromeClient.CustomViewCallback callback);
    /**
     * The two openTab overloads differ only in their flags: this one links the new tab to a parent
     * tab and takes close flags, while the other chooses incognito mode, activation and whether to
     * reuse the current tab.
     */
    public Tab openTab(String url, Tab parent, boolean close, boolean closeOnExit);
    public Tab openTab(String url,boolean incognito, boolean setActive, boolean useCurrent);
    public boolean switchToTab(Tab tab);
    public View getNetSpeedView();
    public TextView getNetSpeedTextView();
    public TextView getBufferPercentTextView();
    public View getVideoLoadingProgressView();
}
