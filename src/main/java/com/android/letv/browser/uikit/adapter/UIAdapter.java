package com.android.letv.browser.uikit.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items: a subclass makes the row view of a view type (newView) and
 * binds an item into it (updateView), where findViewById looks inside the row being bound.
 */
public abstract class UIAdapter<T> extends BaseAdapter {

    /** Key of the row's view-type tag (an application-range id, as setTag(int, Object) wants). */
    private static final int TAG_VIEW_TYPE = 0x7f0fffff;

    private final Context mContext;
    private final List<T> mList;
    private View mCurrentView;

    public UIAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    protected abstract View newView(int viewType);

    /** Binds item data into the current row; subclasses find its views with findViewById. */
    public void updateView(int position, int viewType, T data, Bundle extra) {
    }

    protected View findViewById(int id) {
        return mCurrentView == null ? null : mCurrentView.findViewById(id);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        if (view == null || !Integer.valueOf(viewType).equals(view.getTag(TAG_VIEW_TYPE))) {
            view = newView(viewType);
            if (view == null) {
                view = new View(mContext);
            }
            view.setTag(TAG_VIEW_TYPE, Integer.valueOf(viewType));
        }
        mCurrentView = view;
        updateView(position, viewType, getItem(position), null);
        return view;
    }
}
