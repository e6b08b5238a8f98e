/*
 * Hosts the search screen: it inflates a layout holding an input view, the suggestion list and an
 * empty placeholder, and links the input and list to this parent. Queries, the channel listener
 * and the focus frame are passed on to the list. The list calls back setEmptyViewVisible or
 * setSuggestViewVisible to switch between itself and the placeholder.
 */
package com.android.letv.browser.liveTV.features.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.channel.ChannelMenu;
import com.android.letv.browser.liveTV.widget.FocusView;

public class ChannelSearchView extends FrameLayout {
    private ChannelSearchInputView mInputView;
    private ChannelSearchSuggestView mSuggestView;
    private View mEmptyView;

    public ChannelSearchView(Context context) {
        this(context, null);
    }

    public ChannelSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Children must be inflated before initView looks them up by id.
        inflate(context, R.layout.livetv_view_search, this);
        initView();
    }

    public void initView() {
        mInputView = (ChannelSearchInputView) findViewById(R.id.livetv_search_input_view);
        mSuggestView = (ChannelSearchSuggestView) findViewById(R.id.livetv_search_suggest_view);
        mEmptyView = findViewById(R.id.livetv_search_empty_view);
        mInputView.setChannelSearchView(this);
        mSuggestView.setSearchView(this);
    }

    /**
     * Only one of the placeholder and the list is visible at a time.
     */
    public void setEmptyViewVisible() {
        mEmptyView.setVisibility(View.VISIBLE);
        mSuggestView.setVisibility(View.GONE);
    }

    public void setSuggestViewVisible() {
        mEmptyView.setVisibility(View.GONE);
        mSuggestView.setVisibility(View.VISIBLE);
    }

    public boolean isFocusOnTheLeftSide() {
        return mInputView.isFocusOnTheLeftSide();
    }

    public boolean isFocusOnTheRightSide() {
        return mInputView.isFocusOnTheRightSide();
    }

    public void requestChannelSearchSuggestViewFocus() {
        mSuggestView.requestFocus();
    }

    /**
     * The count includes header rows, not only channels.
     */
    public int getSuggestCount() {
        return mSuggestView.getCount();
    }

    public void requestChannelSearchInputViewFocus() {
        mInputView.requestFocus();
    }

    public void keySearch(String key) {
        mSuggestView.keySearch(key);
    }
    
    public void setOnChannelChangedListener(ChannelMenu.OnChannelChangedListener listener) {
        mSuggestView.setOnChannelChangedListener(listener);
    }
    
    public void setFocusView(FocusView view) {
        mSuggestView.setFocusView(view);
    }
}
