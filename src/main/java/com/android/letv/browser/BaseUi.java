package com.android.letv.browser;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.letv.browser.mouseController.MouseControlLayout;
import com.android.letv.browser.suggestHomePage.CustomHomePage;
import com.android.letv.browser.provider.BrowserContract.Bookmarks;
import com.android.letv.browser.view.ZoomView;

import java.io.ByteArrayOutputStream;

/** Lays out the browser screen: the title bar, the current tab's WebView and the home page over it. */
public class BaseUi implements UI {

    private final TitleBar mTitleBar;
    private final FrameLayout mContentView;
    private final View mCustomHomePage;
    private Tab mActiveTab;
    private final CustomHomePage mHomePage;
    private final Activity mActivity;
    private final ZoomView mZoomView;

    public BaseUi(Activity browser, Controller controller) {
        browser.setContentView(R.layout.browser_layout);
        mTitleBar = (TitleBar) browser.findViewById(R.id.title_bar);
        mTitleBar.setController(controller);
        mContentView = (FrameLayout) browser.findViewById(R.id.main_content);
        mCustomHomePage = browser.findViewById(R.id.mCustomHomePage);
        mHomePage = (CustomHomePage) mCustomHomePage;
        mHomePage.setController(controller);
        mHomePage.setUI(this);
        mActivity = browser;
        mZoomView = (ZoomView) browser.findViewById(R.id.zoom_view);
        mZoomView.setController(controller);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public void setActiveTab(Tab tab) {
        WebView view = tab.getWebView();
        if (mActiveTab != null && mActiveTab != tab) {
            mContentView.removeView(mActiveTab.getWebView());
        }
        if (view.getParent() != mContentView) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mContentView.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mActiveTab = tab;
        if (tab.isCustomHomepageShown()) {
            showCustomHomePage();
        } else {
            hideCustomHomePage();
        }
        onTabDataChanged(tab);
    }

    @Override
    public boolean isCustomHomePageShown() {
        return mCustomHomePage.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showCustomHomePage() {
        if (mActiveTab != null) {
            mActiveTab.setCustomHomepageShown(true);
            mActiveTab.getWebView().setVisibility(View.INVISIBLE);
        }
        mCustomHomePage.setVisibility(View.VISIBLE);
        mCustomHomePage.requestFocus();
        mHomePage.notifyFocus();
        // After the focus left the address field, which keeps its text while it has the focus.
        if (mActiveTab != null) {
            onTabDataChanged(mActiveTab);
        }
        updateMouseLayer();
    }

    @Override
    public void hideCustomHomePage() {
        mCustomHomePage.setVisibility(View.GONE);
        if (mActiveTab != null) {
            mActiveTab.setCustomHomepageShown(false);
            mActiveTab.getWebView().setVisibility(View.VISIBLE);
        }
        updateMouseLayer();
    }

    @Override
    public void onTabDataChanged(Tab tab) {
        if (tab == mActiveTab) {
            mTitleBar.onTabDataChanged(tab);
        }
    }

    public boolean isTopHasFocus() {
        return mTitleBar.hasFocus();
    }

    public void setNaviBarFocus() {
        mTitleBar.getNavigationBar().requestFocus();
    }

    /** The home page (suggestHomePage.CustomHomePage), for the controller's page and popup calls. */
    public CustomHomePage getCustomHomePage() {
        return mHomePage;
    }

    /** The zoom buttons over the page of the tab. */
    public void showZoomView(Tab tab) {
        mZoomView.showZoomView(tab);
    }

    /** The page, or the home page when it covers the page, takes the keys. */
    void focusContent() {
        if (isCustomHomePageShown()) {
            mCustomHomePage.requestFocus();
        } else if (mActiveTab != null) {
            mActiveTab.getWebView().requestFocus();
        }
    }

    @Override
    public void addBookMark() {
        Tab tab = mActiveTab;
        if (tab == null || tab.isCustomHomepageShown() || tab.getUrl() == null) {
            return;
        }
        ContentResolver cr = mActivity.getContentResolver();
        if (tab.isBookmarkedSite()) {
            cr.delete(Bookmarks.CONTENT_URI, Bookmarks.URL + "=?", new String[] { tab.getUrl() });
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Bookmarks.URL, tab.getUrl());
        values.put(Bookmarks.TITLE, tab.getTitle() != null ? tab.getTitle() : tab.getUrl());
        Bitmap shot = tab.getViewShot();
        if (shot != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
            values.put(Bookmarks.THUMBNAIL, os.toByteArray());
        }
        cr.insert(Bookmarks.CONTENT_URI, values);
    }

    // Virtual mouse: the pointer's layer (MouseControlLayout) lies over the whole window, so the
    // pointer's x and y are the screen's, where its clicks land; it shows in mouse mode while a
    // page shows (the home page takes the keys itself).

    private MouseControlLayout mMouseLayout;
    private boolean mMouseMode;

    /** The pointer's layer, laid over the window on first use. */
    MouseControlLayout getMouseLayout() {
        if (mMouseLayout == null) {
            mMouseLayout = new MouseControlLayout(mActivity);
            mActivity.addContentView(mMouseLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            updateMouseLayer();
        }
        return mMouseLayout;
    }

    void setMouseMode(boolean mouseMode) {
        mMouseMode = mouseMode;
        updateMouseLayer();
    }

    /** True while the pointer's layer shows. */
    boolean isMouseShown() {
        return mMouseLayout != null && mMouseLayout.getVisibility() == View.VISIBLE;
    }

    private void updateMouseLayer() {
        if (mMouseLayout != null) {
            mMouseLayout.setVisibility(mMouseMode && !isCustomHomePageShown() ? View.VISIBLE : View.GONE);
        }
    }
}
