package com.android.letv.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The bar over the page that holds the address row. */
public class TitleBar extends LinearLayout {

    private NavigationBarTablet mNavBar;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNavBar = (NavigationBarTablet) findViewById(R.id.navigation_bar);
    }

    void setController(Controller controller) {
        mNavBar.setController(controller);
    }

    public View getNavigationBar() {
        return mNavBar;
    }

    void onTabDataChanged(Tab tab) {
        mNavBar.setDisplayUrl(tab.isCustomHomepageShown() ? null : tab.getUrl());
    }
}
