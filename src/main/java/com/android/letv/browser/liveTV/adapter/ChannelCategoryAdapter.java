/*
 * Supplies a ViewPager with one ChannelListView page per channel category, types 0 to 4. The
 * type-4 page is removed or added back depending on whether ChannelManager has channels under key
 * "5". mPosition tracks the current page and is clamped whenever the list shrinks, so
 * setSelectedChannel, checkCurrentList and requestFocus index an existing page. Pages are the
 * views themselves and outlive destroyItem, so instantiateItem only reattaches them.
 */
package com.android.letv.browser.liveTV.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.liveTV.util.LetvLog;
import com.android.letv.browser.liveTV.features.channel.ChannelListView;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.features.channel.ChannelMenu.OnChannelChangedListener;
import com.android.letv.browser.liveTV.widget.FocusView;

import java.util.ArrayList;

public class ChannelCategoryAdapter extends PagerAdapter {
    /**
     * Pages in display order: five with the type-4 page, four without it.
     */
    private ArrayList<ChannelListView> mChannelList;
    private ChannelManager mChannelManager;
    private Context mCon;
    /**
     * Kept as a field even while removed from the list, so the same view can be added back.
     */
    private ChannelListView mDefinedListView;
    private FocusView mFocusView;
    private OnChannelChangedListener mOnChannelChangedListener;
    private int mPosition = 0;

    public ChannelCategoryAdapter(Context context) {
        this.mCon = context;
        this.mChannelList = new ArrayList<>();
        this.mChannelManager = ChannelManager.getInstance(this.mCon);
        ChannelListView mAllListView = new ChannelListView(context);
        mAllListView.setChannelType(0);
        this.mChannelList.add(mAllListView);
        ChannelListView mCollectionListView = new ChannelListView(context);
        mCollectionListView.setChannelType(1);
        // Only the collection page gets a header.
        mCollectionListView.addHeaderForCollection();
        this.mChannelList.add(mCollectionListView);
        ChannelListView mSatelliteTVListView = new ChannelListView(context);
        mSatelliteTVListView.setChannelType(2);
        this.mChannelList.add(mSatelliteTVListView);
        ChannelListView mInternetTVListView = new ChannelListView(context);
        mInternetTVListView.setChannelType(3);
        this.mChannelList.add(mInternetTVListView);
        this.mDefinedListView = new ChannelListView(this.mCon);
        this.mDefinedListView.setChannelType(4);
        this.mChannelList.add(this.mDefinedListView);
    }

    public void updateDefinedChannel() {
        // The size checks stop the type-4 page from being added or removed twice: it is added only
        // when the list has 4 pages and removed only when it has 5.
        if (this.mChannelManager.getChannelCount("5") > 0 && this.mChannelList.size() == 4) {
            this.mChannelList.add(this.mDefinedListView);
        }
        if (this.mChannelManager.getChannelCount("5") <= 0 && this.mChannelList.size() == 5) {
            this.mChannelList.remove(this.mDefinedListView);
            // Example: current page 4 of 5; after removal the size is 4, which equals mPosition,
            // so it moves back to 3.
            if (this.mPosition == this.mChannelList.size()) {
                this.mPosition = this.mChannelList.size() - 1;
            }
        }
    }

    @Override
    public int getCount() {
        return this.mChannelList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        try {
            // A page may still belong to another parent; it is detached first, because addView
            // rejects a child that already has a parent.
            if (this.mChannelList.get(position).getParent() == null) {
                ((ViewPager) container).addView(this.mChannelList.get(position), 0);
            } else {
                ((ViewGroup) this.mChannelList.get(position).getParent()).removeView(this.mChannelList.get(position));
                ((ViewPager) container).addView(this.mChannelList.get(position), 0);
            }
        } catch (Exception e) {
            LetvLog.e("parent=", this.mChannelList.get(position).getParent() + "");
            e.printStackTrace();
        }
        // The view itself is the page key, so isViewFromObject is an identity check.
        return this.mChannelList.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(this.mChannelList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
        // where they are.
        return super.getItemPosition(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No paging state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }

    /**
     * Only the page at position shows its category; a position outside the list turns it off on
     * every page.
     */
    public void setCurrentPostion(int position) {
        this.mPosition = position;
        int i = 0;
        while (i < this.mChannelList.size()) {
            if (i == position) {
                this.mChannelList.get(i).setShowCategory(true);
            } else {
                this.mChannelList.get(i).setShowCategory(false);
            }
            i++;
        }
    }

    public void setShowCategory(boolean showCategory) {
        for (int i = 0; i < this.mChannelList.size(); i++) {
            this.mChannelList.get(i).setShowCategory(showCategory);
        }
    }

    public void setFocusView(FocusView view) {
        this.mFocusView = view;
    }

    public void setSelectedChannel(int position) {
        // Clamped first in case the list shrank after the position was set.
        resetPosition();
        this.mChannelList.get(this.mPosition).setSelectedChannel(position);
    }

    public boolean checkCurrentList() {
        return this.mChannelList.get(this.mPosition).checkCurrentList();
    }

    public void resetPosition() {
        if (this.mPosition >= this.mChannelList.size()) {
            this.mPosition = this.mChannelList.size() - 1;
        }
    }

    public void requestFocus() {
        resetPosition();
        this.mChannelList.get(this.mPosition).requestFocus();
    }
}
