/*
 * Lists custom channel entries fetched from GemsSdk and marks the ones the user has already added.
 * LoadDefinedChannelTask runs on the thread pool and flags each entry whose title equals a channel
 * name in ChannelManager's list for code "5". Its onPostExecute then swaps the result into
 * mDataList on the UI thread. The constructor starts one load, and refreshData empties the list
 * and starts another. getView shows each title with a checkbox image that reflects isAdded.
 */
package com.android.letv.browser.liveTV.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.gemsdk.CustomChannelListEntry;
import com.android.letv.browser.liveTV.gemsdk.CustomChannelListJson;
import com.android.letv.browser.liveTV.gemsdk.GemsSdk;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class DefinedManageAdapter extends BaseAdapter {
    /**
     * Starts empty and is replaced wholesale by each load result, which may be null; getCount
     * treats null as no rows.
     */
    private List<CustomChannelListEntry> mDataList = new ArrayList<CustomChannelListEntry>();
    private Context mContext;

    public DefinedManageAdapter(Context ctx) {
        this.mContext = ctx;
        // The list shows nothing until this first load finishes.
        new LoadDefinedChannelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshData() {
        if (mDataList != null) {
            // Clearing and notifying first removes the old rows at once while the new load runs.
            mDataList.clear();
            notifyDataSetChanged();
        }
        new LoadDefinedChannelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadDefinedChannelTask extends AsyncTask<Void, Void, List<CustomChannelListEntry>> {
        @Override
        protected List<CustomChannelListEntry> doInBackground(Void... params) {
            CustomChannelListJson json = GemsSdk.queryChannelList();
            List<ChannelInfo> userSetChannelList = (ChannelManager.getInstance(mContext.getApplicationContext())).getChannelList("5");
            // A nonzero retCode or missing channels yields null, which empties the list. Each user
            // channel is compared with every entry, so 3 user channels and 10 entries make 30
            // title comparisons. Every entry with a matching title is flagged.
            if (json.retCode == 0 && json.channels != null) {
                for (int i = 0; i < userSetChannelList.size(); i++) {
                    for (int j = 0; j < json.channels.size(); j++) {
                        if (json.channels.get(j).title.equals(userSetChannelList.get(i).channelName)) {
                            json.channels.get(j).isAdded = true;
                        }
                    }
                }
                return json.channels;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CustomChannelListEntry> result) {
            // Runs on the UI thread, so the list is swapped and the adapter notified on the thread
            // where ListView reads it.
            mDataList = result;
            notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    @Override
    public int getCount() {
        return (mDataList == null ? 0 : mDataList.size());
    }

    @Override
    public Object getItem(int arg0) {
        return (mDataList.get(arg0) == null ? null : mDataList.get(arg0));
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefinedViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.livetv_define_item, null);
            holder = new DefinedViewHolder();
            holder.selectFlag = (ImageView) convertView.findViewById(R.id.img_select_flag);
            holder.title = (TextView) convertView.findViewById(R.id.text_channel_name);
            convertView.setTag(holder);
        } else {
            holder = (DefinedViewHolder) convertView.getTag();
            holder.selectFlag = (ImageView) convertView.findViewById(R.id.img_select_flag);
            holder.title = (TextView) convertView.findViewById(R.id.text_channel_name);
        }
        // The checkbox follows the entry's isAdded flag, which is set during loading.
        if (mDataList.get(position).isAdded) {
            holder.setSelect(true);
        } else {
            holder.setSelect(false);
        }
        holder.title.setText(mDataList.get(position).title);
        return convertView;
    }

    public class DefinedViewHolder {
        TextView title;
        ImageView selectFlag;
        public boolean isSelect = false;

        /**
         * isSelect is updated only when the flag image exists; without the image the holder keeps
         * its previous state.
         */
        public void setSelect(boolean isSelect) {
            if(selectFlag != null) {
                this.isSelect = isSelect;
                if (isSelect) {
                    selectFlag.setBackgroundResource(R.drawable.livetv_btn_selectbox_on);
                } else {
                    selectFlag.setBackgroundResource(R.drawable.livetv_btn_selectbox_off);
                }
            }
        }
    }
}
