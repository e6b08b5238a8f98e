package com.android.letv.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.util.List;

/** The bar over the page that holds the address row. */
public class TitleBar extends LinearLayout {

    private NavigationBarTablet mNavBar;
    /** The open tabs' thumbnails, shown under the address row by the menu's switch_tabs row. */
    private Gallery mAllTabs;
    private Controller mController;
    /** True while the bar shows only because the menu is open. */
    private boolean mShownWithMenu;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNavBar = (NavigationBarTablet) findViewById(R.id.navigation_bar);
        mAllTabs = (Gallery) findViewById(R.id.all_tabs);
        mAllTabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picked while the list has the focus, so the address row takes the tab's address.
                mController.onTabPicked(position);
                hideAllTabs();
            }
        });
    }

    void setController(Controller controller) {
        mController = controller;
        mNavBar.setController(controller);
    }

    public int getTitlBarHeight() {
        return getHeight();
    }

    /** Shows the bar for the menu when it was hidden; hideWithMenu hides it again. */
    void showWithMenu() {
        if (getVisibility() != VISIBLE) {
            mShownWithMenu = true;
            setVisibility(VISIBLE);
        }
    }

    /** Hides the bar again if only the menu had shown it. */
    public void hideWithMenu() {
        if (mShownWithMenu) {
            mShownWithMenu = false;
            setVisibility(GONE);
        }
    }

    public void hide() {
        mShownWithMenu = false;
        setVisibility(GONE);
    }

    public boolean hasAllTabs() {
        return mAllTabs.getVisibility() == VISIBLE;
    }

    /** Shows the tabs (and the add cell) with the current one selected. */
    void showAllTabs(List<Tab> tabs, int current) {
        setVisibility(VISIBLE);
        mAllTabs.setAdapter(new RecommendAdapter(getContext(), tabs));
        mAllTabs.setSelection(Math.max(0, current));
        mAllTabs.setVisibility(VISIBLE);
    }

    void focusAllTabs() {
        mAllTabs.requestFocus();
    }

    void hideAllTabs() {
        mAllTabs.setVisibility(GONE);
    }

    public View getNavigationBar() {
        return mNavBar;
    }

    void onTabDataChanged(Tab tab) {
        mNavBar.setDisplayUrl(tab.isCustomHomepageShown() ? null : tab.getUrl());
    }
}
