package com.android.letv.browser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.letv.browser.suggestHomePage.CustomHomePage;

/** Lays out the browser screen: the title bar, the current tab's WebView and the home page over it. */
public class BaseUi implements UI {

    private final TitleBar mTitleBar;
    private final FrameLayout mContentView;
    private final View mCustomHomePage;
    private Tab mActiveTab;
    private final CustomHomePage mHomePage;

    public BaseUi(Activity browser, Controller controller) {
        browser.setContentView(R.layout.browser_layout);
        mTitleBar = (TitleBar) browser.findViewById(R.id.title_bar);
        mTitleBar.setController(controller);
        mContentView = (FrameLayout) browser.findViewById(R.id.main_content);
        mCustomHomePage = browser.findViewById(R.id.mCustomHomePage);
        mHomePage = (CustomHomePage) mCustomHomePage;
        mHomePage.setController(controller);
        mHomePage.setUI(this);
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
            onTabDataChanged(mActiveTab);
        }
        mCustomHomePage.setVisibility(View.VISIBLE);
        mCustomHomePage.requestFocus();
        mHomePage.notifyFocus();
    }

    @Override
    public void hideCustomHomePage() {
        mCustomHomePage.setVisibility(View.GONE);
        if (mActiveTab != null) {
            mActiveTab.setCustomHomepageShown(false);
            mActiveTab.getWebView().setVisibility(View.VISIBLE);
        }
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
}
