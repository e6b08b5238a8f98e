/*
 * Fills the grid with a snapshot of ChannelManager's collected channels, skipping entries whose
 * channel_ename is empty. Clicking a cell toggles that channel in ChannelManager and flips the
 * cell's icon and isCollection flag through its ViewHolder. A removed channel stays in the grid
 * until the next show(), which is why pressing it again can collect it again. The view is hidden
 * after construction and only becomes visible in show().
 */
package com.android.letv.browser.liveTV.features.collection;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.adapter.ChannelCollectionAdapter;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the collected channels: a grid of them (three rows), where CENTER on one removes it from
 * the collection or, pressed again, collects it again. hide() tells the listener.
 */
public class CollectionManageView extends FrameLayout {

    public interface OnCollectionViewListener {
        void onHide();
    }

    private static final int ROW_COUNT = 3;

    private final CollectionGridView mGridView;
    private ChannelCollectionAdapter mAdapter;
    private OnCollectionViewListener mListener;

    public CollectionManageView(Context context) {
        this(context, null);
    }

    public CollectionManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.livetv_collection_manage_view, this);
        mGridView = (CollectionGridView) findViewById(R.id.collection_grid);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells whose channel has no id are ignored, so ChannelManager never gets an empty
                // id.
                ChannelInfo channel = (ChannelInfo) mAdapter.getItem(position);
                if (channel == null || TextUtils.isEmpty(channel.channelId)) {
                    return;
                }
                ChannelManager cm = ChannelManager.getInstance(getContext());
                ChannelCollectionAdapter.ViewHolder holder = (ChannelCollectionAdapter.ViewHolder) view.getTag();
                // A cell without a holder counts as not collected, so it is added, but its icon
                // cannot be updated.
                if (holder != null && holder.isCollection) {
                    cm.removeCollectionChannel(channel.channelId);
                    holder.isCollection = false;
                    holder.collection.setImageResource(R.drawable.livetv_ic_source_collect);
                } else {
                    cm.addCollectionChannel(channel.channelId);
                    if (holder != null) {
                        holder.isCollection = true;
                        holder.collection.setImageResource(R.drawable.livetv_ic_source_collect_already);
                    }
                }
            }
        });
        setVisibility(View.GONE);
    }

    public void setCollectionViewListener(OnCollectionViewListener listener) {
        mListener = listener;
    }

    public void show() {
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        ChannelManager cm = ChannelManager.getInstance(getContext());
        // The copy is taken while holding ChannelManager's list lock, so later changes to the
        // collection leave the grid's list alone.
        synchronized (cm.mChannelCollections) {
            for (ChannelInfo channel : cm.mChannelCollections) {
                if (!TextUtils.isEmpty(channel.channel_ename)) {
                    channels.add(channel);
                }
            }
        }
        mAdapter = new ChannelCollectionAdapter(getContext(), channels, ROW_COUNT);
        // The column count is the channel count divided by three, rounded up, and at least 1. For
        // example, 7 channels give (7+2)/3 = 3 columns, and 0 channels give 0, which is raised to
        // 1.
        mGridView.setNumColumns(Math.max(1, (channels.size() + ROW_COUNT - 1) / ROW_COUNT));
        mGridView.setAdapter(mAdapter);
        setVisibility(View.VISIBLE);
        // Focus goes to the grid so that D-pad keys reach it at once.
        mGridView.requestFocus();
    }

    public void hide() {
        // Any state other than VISIBLE returns here, so onHide fires only once for each
        // shown-to-hidden change.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        mGridView.setFocusViewVisibility(View.GONE);
        setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onHide();
        }
    }
}
