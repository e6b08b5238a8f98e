/*
 * A LinearLayout whose children are treated as tabs; it tracks one selected index and reports
 * changes to a listener. Tab 0 is selected once inflation finishes, and when onFocusChange is
 * called, selection follows focus: a child gaining focus becomes the selected tab, and focus
 * landing on the widget itself is passed on to the selected tab.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LetvTabWidget extends LinearLayout {
    /**
     * The value -1 means no tab is selected, and it stays -1 if the widget has no children.
     */
    private int mSelectedTab = -1;
    private OnTabSelectionChanged mSelectionChangedListener;

    public LetvTabWidget(Context context) {
        this(context, null);
    }

    public LetvTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetvTabWidget(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public int getTabCount() {
        return getChildCount();
    }
 
    
    public View getChildTabViewAt(int index) {
        return getChildAt(index);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
    
    public void hide() {
        setVisibility(View.GONE);
    }
   
    public int getCurrentTab() {
        return mSelectedTab;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        setCurrentTab(0);
    }

    public void setCurrentTab(int tabIndex) {
        // Out-of-range indexes and the tab that is already selected are ignored, so the listener
        // fires only on a real change.
        if (tabIndex < 0 || tabIndex >= getTabCount() || tabIndex == mSelectedTab) {
        	return;
        }
        mSelectedTab = tabIndex;
        getChildTabViewAt(mSelectedTab).requestFocus();
        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onTabSelectionChanged(mSelectedTab);
        }
    }

    public void focusCurrentTab(int tabIndex) {
        final int oldTab = mSelectedTab;
       
        // set the tab
        setCurrentTab(tabIndex);

        // Focus is requested again only when the index differs from the one selected before the
        // call.
        if (oldTab != tabIndex) {
            getChildTabViewAt(tabIndex).requestFocus();
        }
    }

    
    public void onFocusChange(View v, boolean hasFocus) {
    	// Focus on the widget itself is handed to the selected tab, while focus on a child selects
    	// that child's index.
    	if (v == this && hasFocus) {
    		if (getTabCount() > 0 && mSelectedTab >= 0) {
                getChildTabViewAt(mSelectedTab).requestFocus();
            }
		}  else if (hasFocus) {
			int numTabs = getTabCount();
			for (int i = 0; i < numTabs; i++) {
				if (getChildTabViewAt(i) == v) {
					setCurrentTab(i);
					break;
				}
			}
		}
    }

    public void setTabSelectionListener(OnTabSelectionChanged listener) {
        mSelectionChangedListener = listener;
    }

    public interface OnTabSelectionChanged {
        void onTabSelectionChanged(int tabIndex);
    }
}
