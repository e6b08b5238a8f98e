/*
 * Adapts a channel list for a grid whose source order runs down each column, while the adapter
 * positions are read row by row. generateDisplayList reorders the channels into that row-by-row
 * list and pads the last row with empty ChannelInfo placeholders, which getView hides. mPosition
 * maps each channel's channel_ename to its display position. For each visible cell, ChannelManager
 * supplies the shown channel number and whether the channel is collected. updateAdapter clears and
 * rebuilds the list under a lock on mChannels, the same lock getCount uses.
 */
package com.android.letv.browser.liveTV.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.util.LiveTVUtils;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelCollectionAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChannelInfo> mChannels = new ArrayList<ChannelInfo>();
    private ChannelManager mChannelManager;
    /**
     * Keyed by channel_ename, with the display position as the value. It is cleared and refilled
     * on every update; for duplicate names, the last position wins.
     */
    public Map<String, Integer> mPosition = new HashMap<String, Integer>();
    
    private int mColCount = 0;
    /**
     * Number of grid rows. Lists no longer than this keep their original order.
     */
    private int mRowCount = 0;
    
    public ChannelCollectionAdapter(Context context, List<ChannelInfo> channels, int rowCount) {
        mContext = context;
        mRowCount = rowCount;
        generateDisplayList(channels);
        mChannelManager = ChannelManager.getInstance(context.getApplicationContext());
    }

    /**
     * rebuild the display list from the given channels.
     * */
    public void updateAdapter(List<ChannelInfo> channels) {
        synchronized(mChannels) {
            mChannels.clear();
            mPosition.clear();
            
            generateDisplayList(channels);
            
            notifyDataSetChanged();
        }
    }
    
    /**
     * lay the channels out column by column.
     * */
    private void generateDisplayList(List<ChannelInfo> channels) {
        
        // With at most mRowCount channels the grid has a single column, so source order already
        // equals display order.
        if (channels.size() <= mRowCount) {
            for (int i = 0; i < channels.size(); i++) {
                mChannels.add(channels.get(i));
                mPosition.put(channels.get(i).channel_ename, i);
            }
        } else {
            // For example, 5 channels with 2 rows gives ceil(2.5) = 3 columns and 6 cells.
            mColCount = (int) Math.ceil((float) channels.size() / mRowCount);
            for (int postion = 0; postion < mRowCount * mColCount; postion++) {
                
                // Turns the 0-based display position into a 1-based column and row. With 3
                // columns, position 4 gives column 2, row 2.
                int colIndex = ((postion + 1) % mColCount == 0) ? mColCount : (postion + 1) % mColCount;
                int rowIndex = (int) Math.ceil((float) (postion + 1) / mColCount);
                // index is the column-major source index. With 5 channels, 2 rows and 3 columns,
                // positions 0 to 5 take source 0, 2, 4, 1, 3, and then a placeholder. indexTemp
                // works back to the position itself.
                int index = mRowCount * (colIndex - 1) + rowIndex - 1;
                int indexTemp = mColCount * (rowIndex - 1) + (colIndex - 1);
                
                ChannelInfo channel;
                if (index >= channels.size()) {
                    channel = new ChannelInfo();
                } else {
                    channel = channels.get(index);
                }
                // Entries with a null channel_ename, such as a placeholder, are not added to
                // mPosition.
                if (channel.channel_ename != null) {
                    mPosition.put(channel.channel_ename, indexTemp);
                }
                // Positions increase from 0, so this insert always appends.
                mChannels.add(postion, channel);
            }    
        }
    }
    
    /**
     * Maps a display position back to a source index using the same column and row arithmetic as
     * generateDisplayList. Positions beyond getCount() give 0.
     */
    private int getIndexInChannelList (int postion) {
        int index;
        int count = getCount();
        if (postion > count) {
            return 0;
        }
        int colIndex = ((postion + 1) % mColCount == 0) ? mColCount : (postion + 1) % mColCount;
        int rowIndex = (int) Math.ceil((float) (postion + 1) / mColCount);

        // Cells in the last grid row. Columns past this count are one row shorter, so their
        // indices shift.
        int lastRowCount = count - mColCount * (mRowCount - 1);
        if (colIndex != 1 && colIndex > lastRowCount) {
            index = (colIndex - 1) * (mRowCount - 1) + rowIndex + lastRowCount;
        } else {
            index = (colIndex - 1) * mRowCount + rowIndex;
        }
        return index - 1;
    }
    
    @Override
    public int getCount() {
        synchronized(mChannels) {
            return (mChannels != null) ? mChannels.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = position;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(
                    R.layout.livetv_item_collection, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.text_channel_name);
            holder.collection = (ImageView) convertView
                    .findViewById(R.id.img_collection_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelInfo channel = mChannels.get(index);
        
        // Padding cells have no channel_ename and are hidden rather than drawn empty.
        if (TextUtils.isEmpty(channel.channel_ename)) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The row's channel number is ChannelManager's index for the channel_ename. It is
            // stored on the holder and shown, via LiveTVUtils, before the channel name.
            holder.index = mChannelManager
                    .getIndexOfChannelInfoWithEName(mChannels.get(index).channel_ename, -1);
            holder.name.setText(LiveTVUtils
                    .addChannelNumPrefixWithZero(mChannelManager
                            .getIndexOfChannelInfoWithEName(
                                    mChannels.get(index).channel_ename, -1))
                    + " " + mChannels.get(index).channelName);
            // Picks the icon by collection state and records that state on the holder, so code
            // reading the view tag can see it.
            if (mChannelManager.isCollectionChannel(mChannels
                    .get(index).channelId)) {
                holder.collection
                        .setImageResource(R.drawable.livetv_ic_source_collect_already);
                holder.isCollection = true;
            } else {
                holder.collection
                        .setImageResource(R.drawable.livetv_ic_source_collect);
                holder.isCollection = false;
            }
            
        }

        
        return convertView;
    }

    /**
     * Cached per row view through setTag, so recycled views skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView collection;
        public boolean isCollection = false;
        public int index;
    }

}
