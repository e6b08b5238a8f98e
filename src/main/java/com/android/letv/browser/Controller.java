package com.android.letv.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.download.database.DownloadDataManager;
import com.android.letv.browser.download.manager.Constant;
import com.android.letv.browser.download.manager.DownLoadManager;
import com.android.letv.browser.download.manager.DownloadFileManager;
import com.android.letv.browser.download.manager.DownloadInfo;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.mouseController.MouseControlDataDao;
import com.android.letv.browser.mouseController.MouseControlLayout;
import com.android.letv.browser.mouseController.MouseController;
import com.android.letv.browser.suggestHomePage.CategorySuggestView;
import com.android.letv.browser.suggestHomePage.CustomHomePage;
import com.android.letv.browser.util.UrlUtil;
import com.android.letv.browser.videoplayer.VideoPlayerActivity;
import com.android.letv.browser.videoplayer.ability.Error;
import com.android.letv.browser.videoplayer.ability.FLVCDTask;
import com.android.letv.browser.videoplayer.ability.IfacePlaySettingItem;
import com.android.letv.browser.videoplayer.ability.Response;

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
    private BrowserMenu mMenu;
    /** The browser window saw a MENU key go down and not yet up. */
    private boolean mMenuIsDown;
    private boolean mMenuIsShown;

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
        applyFullScreen();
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
        if (playVideo(url)) {
            return;
        }
        if (tab == getCurrentTab()) {
            mUi.hideCustomHomePage();
        }
        tab.loadUrl(url);
        mUi.onTabDataChanged(tab);
    }

    /**
     * Back in the tab's history; from its first page, or from a page opened in the home page's
     * video album or categories, back to the home page.
     */
    public void goBackorShowHomepage() {
        Tab tab = getCurrentTab();
        if (tab == null || mUi.isCustomHomePageShown()) {
            return;
        }
        if (tab.canGoBack() && !needBackToVideoAlbum && !needBackToVideoCategory) {
            tab.getWebView().goBack();
        } else {
            mUi.showCustomHomePage();
            backToVideoPopup();
        }
    }

    /**
     * BACK: hides the tab list when it shows; else a page back, the home page from the first page,
     * and out of the browser from the home page.
     */
    public void goBackOnePageOrQuit() {
        if (getTitleBar().hasAllTabs()) {
            // BACK while the tab list shows only hides it (the list, a Gallery, passes BACK on).
            getTitleBar().hideAllTabs();
            changeToMouseMode();
        } else if (mUi.isCustomHomePageShown()) {
            mActivity.finish();
        } else {
            goBackorShowHomepage();
        }
    }

    /** Forward in the tab's history; from the home page forward to the tab's page under it. */
    public void goForwardorHideHomepage() {
        Tab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        if (mUi.isCustomHomePageShown()) {
            if (tab.getUrl() != null) {
                mUi.hideCustomHomePage();
                mUi.onTabDataChanged(tab);
            }
        } else if (tab.canGoForward()) {
            tab.getWebView().goForward();
        }
    }

    /** A page shows: back leads to the page before it or, from the first, to the home page. */
    public boolean tabCanGoBack(Tab tab) {
        return tab != null && !tab.isCustomHomepageShown();
    }

    /** A later page, or from the home page the page under it. */
    public boolean tabCanGoForward(Tab tab) {
        if (tab == null) {
            return false;
        }
        return tab.isCustomHomepageShown() ? tab.getUrl() != null : tab.canGoForward();
    }

    public void stopLoading() {
        WebView view = getCurrentTopWebView();
        if (view != null) {
            view.stopLoading();
        }
    }

    public int getMaxTabs() {
        return mActivity.getResources().getInteger(R.integer.max_tabs);
    }

    /** A new tab showing the home page becomes current. */
    public void openHomePage() {
        Tab tab = mTabControl.createNewTab(false);
        switchToTab(tab);
        mUi.showCustomHomePage();
    }

    /** The open tabs under the address row; picking one calls onTabPicked. */
    public void showAllTabs() {
        List<Tab> tabs = mTabControl.getTabs();
        getTitleBar().showAllTabs(tabs, tabs.indexOf(getCurrentTab()));
        changeToFocusMode();
    }

    /** A tab of the tab list, or past the last tab its add cell: a new tab with the home page. */
    void onTabPicked(int position) {
        Tab tab = mTabControl.getTab(position);
        if (tab != null) {
            switchToTab(tab);
        } else if (mTabControl.getTabCount() < getMaxTabs()) {
            openHomePage();
        }
        changeToMouseMode();
    }

    public void Resumewebview() {
        WebView view = getCurrentTopWebView();
        if (view != null) {
            view.onResume();
        }
    }

    /** Keys move the focus from view to view: on the tab list when it shows, else on the page. */
    public void changeToFocusMode() {
        if (getTitleBar().hasAllTabs()) {
            getTitleBar().focusAllTabs();
        } else {
            mUi.focusContent();
        }
        mMouseModeAsked = false;
        updateMouseMode();
    }

    /** Keys go to the page under the pointer, or to the home page when it covers the page. */
    public void changeToMouseMode() {
        mUi.focusContent();
        mMouseModeAsked = true;
        updateMouseMode();
    }

    public void setIsMenuShown(boolean shown) {
        mMenuIsShown = shown;
        if (mMouseController != null) {
            mMouseController.setIsMenuShown(shown);
        }
    }

    /** True between a MENU key-down and its key-up in the browser window. */
    public boolean isMenuShowing() {
        return mMenuIsDown;
    }

    boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            mMenuIsDown = true;
            return true;
        }
        return false;
    }

    /** MENU, on its key-up, opens the menu. */
    boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mMenuIsDown) {
            mMenuIsDown = false;
            showMenu();
            return true;
        }
        return false;
    }

    /** The menu over the page, under the title bar; the page pauses while it shows. */
    void showMenu() {
        if (mMenuIsShown || getCurrentTab() == null) {
            return;
        }
        getTitleBar().showWithMenu();
        getTitleBar().hideAllTabs();
        mMenu = new BrowserMenu(mActivity, R.style.browser_menu_dialog, this);
        setIsMenuShown(true);
        getCurrentTab().pause();
        mMenu.show();
    }

    static final int HISTORY_REQUEST = 4;
    static final int BOOKMARKS_REQUEST = 5;

    /** Opens the history; a picked page comes back through onActivityResult. */
    public void showHistory() {
        mActivity.startActivityForResult(new Intent(mActivity, HistoryActivity.class), HISTORY_REQUEST);
    }

    /** Opens the bookmarks; a picked bookmark comes back through onActivityResult. */
    public void showBookmarks() {
        mActivity.startActivityForResult(new Intent(mActivity, BookmarksActivity.class), BOOKMARKS_REQUEST);
    }

    // Settings (SettingActivity)

    /** Request code of the settings screen. */
    static final int PREFERENCES_PAGE = 3;

    /** Opens the settings; what they changed comes back through onActivityResult. */
    public void showSetting() {
        mActivity.startActivityForResult(new Intent(mActivity, SettingActivity.class), PREFERENCES_PAGE);
    }

    /**
     * What the settings changed: full screen as the all_nevershow row set it, or the page zoom
     * (page_size row) over the current tab.
     */
    void onSettingResult(int resultCode) {
        if (resultCode == SettingActivity.FULLSCREEN || resultCode == SettingActivity.FULLANDWEB) {
            applyFullScreen();
        } else if (resultCode == SettingActivity.ZOOM && getCurrentTab() != null) {
            mUi.showZoomView(getCurrentTab());
        }
    }

    /** Full screen (the all_nevershow setting): the title bar is not shown. */
    void applyFullScreen() {
        boolean fullScreen = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean("all_nevershow", false);
        if (fullScreen) {
            getTitleBar().hide();
        } else {
            getTitleBar().setVisibility(View.VISIBLE);
        }
    }

    void onResume() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.resume();
        }
        updateMouseMode();
    }

    void onPause() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.pause();
        }
        if (mMouseController != null) {
            mMouseController.pauseTimer();
        }
    }

    void onDestroy() {
        if (mMouseController != null) {
            mMouseController.pauseTimer();
        }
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
        if (tab.getUrl() != null) {
            DataController.getInstance(mActivity).updateHistroyThumbnail(tab.getViewShot(), tab.getUrl());
        }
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
        return playVideo(url);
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
        DownLoadManager manager = DownLoadManager.getInstance();
        if (!manager.isEnoughForDownload(contentLength)) {
            Toast.makeText(mActivity, R.string.no_space, Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = url;
        downloadInfo.userAgent = useragent;
        downloadInfo.contentDisposition = contentDisposition;
        downloadInfo.mimetype = mimetype;
        downloadInfo.contentLength = (int) contentLength;
        downloadInfo.folderName = Constant.SAVE_PATH;
        downloadInfo.fileName = DownloadFileManager.getFileName(
                URLUtil.guessFileName(url, contentDisposition, mimetype), Constant.SAVE_PATH);
        downloadInfo.startTime = System.currentTimeMillis();
        manager.addDownloadTask(downloadInfo);
        DownloadDataManager.getInstance().getDownloadDatabaseTools().createDownloadItem(downloadInfo);
        Toast.makeText(mActivity, R.string.downloading_and_waiting, Toast.LENGTH_SHORT).show();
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

    // Video player

    /** The result code HistoryActivity returns (HistoryActivity.VIDEOCODE) when a played video is picked. */
    private static final int VIDEOCODE = 3;
    private IfacePlaySettingItem[] mPlaySettings;

    /** Per-site play settings, as IfacePlaySettingParser reads them. */
    public void setPlaySetting(IfacePlaySettingItem[] settings) {
        mPlaySettings = settings;
    }

    /** A video address (UrlUtil.isVideo) plays in VideoPlayerActivity instead of loading as a page. */
    private boolean playVideo(String url) {
        if (!UrlUtil.isVideo(url)) {
            return false;
        }
        startVideoPlayer(url, Uri.parse(url).getLastPathSegment(), new String[] { url }, -1, 0, 0);
        return true;
    }

    private void startVideoPlayer(String url, String fileName, String[] videoList, int part,
                                  int partTime, int prevTotalTime) {
        Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
        intent.putExtra("videoList", videoList);
        intent.putExtra("file_name", fileName);
        intent.putExtra("url", url);
        WebView view = getCurrentTopWebView();
        if (view != null) {
            intent.putExtra("ua", view.getSettings().getUserAgentString());
        }
        intent.putExtra("part", part);
        intent.putExtra("current_part_time", partTime);
        intent.putExtra("prev_total_time", prevTotalTime);
        mActivity.startActivity(intent);
    }

    /**
     * A video picked in the history screen plays again at its part and time: a video address
     * directly, a page address through the parse service (FLVCDTask) first.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PREFERENCES_PAGE) {
            onSettingResult(resultCode);
            return;
        }
        if (data != null && data.getStringExtra("url") != null
                && ((requestCode == BOOKMARKS_REQUEST && resultCode == Activity.RESULT_OK)
                || (requestCode == HISTORY_REQUEST && resultCode == HistoryActivity.REVIEWCODE))) {
            String picked = data.getStringExtra("url");
            if (data.getBooleanExtra(BookmarksActivity.EXTRA_NEW_TAB, false)) {
                openTab(picked, false, true, false);
            } else {
                loadUrl(getCurrentTab(), picked);
            }
            return;
        }
        if (resultCode != VIDEOCODE || data == null || data.getStringExtra("url") == null) {
            return;
        }
        final String url = data.getStringExtra("url");
        final int part = data.getIntExtra("part", -1);
        final int partTime = data.getIntExtra("currenttime", 0);
        final int prevTotalTime = data.getIntExtra("totaltime", 0);
        if (UrlUtil.isVideo(url)) {
            startVideoPlayer(url, Uri.parse(url).getLastPathSegment(), new String[] { url }, part, partTime,
                    prevTotalTime);
            return;
        }
        new FLVCDTask(url, "", new FLVCDTask.RequestCallBack() {
            @Override
            public void onSuccess(Response response) {
                if (response == null || response.getVideoList() == null) {
                    return;
                }
                startVideoPlayer(url, response.getTitle(), response.getVideoList(), part, partTime,
                        prevTotalTime);
            }

            @Override
            public void onError(Error e) {
            }
        }, mActivity).execute((Void) null);
    }

    // Virtual mouse (mouseController): a pointer over the window that the D-pad moves and ENTER clicks with

    /** Mouse mode was asked for (changeToMouseMode) and not left since (changeToFocusMode). */
    private boolean mMouseModeAsked;
    private MouseController mMouseController;

    /** The settings' virtual_mouse row: on unless turned off. */
    private boolean isVirtualMouseOn() {
        return PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("virtual_mouse", true);
    }

    /**
     * Mouse mode with the virtual_mouse setting on shows the pointer over a page (made on first use
     * at the screen's centre), with the timer that hides it when idle; otherwise it is hidden and
     * its timer stopped.
     */
    private void updateMouseMode() {
        boolean on = mMouseModeAsked && isVirtualMouseOn();
        if (on && mMouseController == null) {
            MouseControlLayout layer = mUi.getMouseLayout();
            View mouse = layer.getMouse();
            int[] screen = new int[2];
            MouseControlDataDao.getInstance().getScreenWidthAndHeightPixels(screen);
            mouse.setX(screen[0] / 2);
            mouse.setY(screen[1] / 2);
            mMouseController = new MouseController(layer, mouse, layer.findViewById(R.id.mouse_light));
            mMouseController.init();
        }
        if (mMouseController != null) {
            mMouseController.setMouseMode(on);
            mMouseController.pauseTimer();
            if (on) {
                mMouseController.setLastMoveTime(System.currentTimeMillis());
                mMouseController.setVisibility(View.VISIBLE);
                mMouseController.startTimer();
            }
        }
        mUi.setMouseMode(on);
    }

    /**
     * In mouse mode, while the pointer shows over a page, the D-pad and ENTER/CENTER go to the
     * pointer (BrowserActivity.dispatchKeyEvent); a focused text field (the address field) keeps
     * its keys.
     */
    boolean dispatchMouseKey(KeyEvent event) {
        if (mMouseController == null || !mUi.isMouseShown()) {
            return false;
        }
        View focused = mActivity.getCurrentFocus();
        if (focused != null && focused.onCheckIsTextEditor()) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mMouseController.handlekeyEvent(event);
                return true;
            default:
                return false;
        }
    }
}
