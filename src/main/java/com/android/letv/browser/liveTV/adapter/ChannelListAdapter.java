/*
 * Feeds a channel list for one code string, choosing a layout for each row. Codes "2" and "5" get
 * a placeholder header at position 0, using the collect and defined-files layouts respectively,
 * and code "21" uses the shopping layout for every row. The constructor and updateData both insert
 * that placeholder into the given list, so position 0 is not a real channel for those codes.
 * getView fills channel rows from ChannelManager lookups and also starts program-list requests and
 * shopping stream requests as rows are bound. setListHasFocus and updateCurrentChannel change only
 * how rows are coloured.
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
import com.android.letv.browser.liveTV.http.ShoppingHttpRequest;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.util.LiveTVUtils;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

    private final String TAG = "ChannelListAdapter";

    private Context mContext;

    private List<ChannelInfo> mChannels;

    private ChannelManager mChannelManager;

    private String mCode;

    private ChannelInfo mCurrentChannel;

    /**
     * Taken once at construction and never reset by updateData; it is the reference time for the
     * six-day "new" badge window in getView.
     */
    private long adapterCreateMills;
    private boolean mListHasFocus;

    /**
     * These values must stay in the range 0 to getViewTypeCount() minus one, since ListView uses
     * them to index its pools of recycled views.
     */
    private final int mViewTypeChannel = 0;
    private final int mViewTypeCollect = 1;
    private final int mViewTypeDefined = 2;
    private final int mViewTypeShopping = 3;

    /**
     * Channel rows fill all four fields, shopping rows set only number and name, and header rows
     * have no holder at all.
     */
    public static class ViewHolder {
        public TextView number;
        public TextView name;
        public TextView programInfo;
        public ImageView isNew;
    }

    public ChannelListAdapter(Context mContext, List<ChannelInfo> channels, ChannelInfo currentChanneiInfo, String code) {
        super();
        this.mChannels = channels;
        this.mContext = mContext;
        adapterCreateMills = System.currentTimeMillis();
        this.mCurrentChannel = currentChanneiInfo;
        this.mChannelManager = ChannelManager.getInstance(mContext.getApplicationContext());
        this.mCode = code;
        // Runs after mChannels is set and edits that same list object in place, so the caller's
        // list gains the placeholder and must support add.
        addHeaderAddFooterData();
    }

    public void updateData(ChannelInfo channelModel, String code, List<ChannelInfo> channels) {
        this.mChannels = channels;
        this.mCode = code;
        this.mCurrentChannel = channelModel;
        addHeaderAddFooterData();
        notifyDataSetChanged();
    }

    private void addHeaderAddFooterData() {
        // Only codes "2" and "5" get a header row. An entry at index 0 with a null channelId
        // counts as the placeholder already present, so calling again with the same list adds
        // nothing. An empty list always gets one. For example, a list of 5 channels becomes 6
        // entries, with the channels at positions 1 to 5.
        if ("2".equals(mCode) || "5".equals(mCode)) {
            if ( mChannels.size() == 0 || null != mChannels.get(0).channelId ){
                mChannels.add(0,new ChannelInfo());
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the position test, so under code "21" even position 0 is a shopping row
        // and no header exists.
        if ("21".equals(mCode))
            return mViewTypeShopping;
        if (position == 0) {
            if ("2".equals(mCode))
                return mViewTypeCollect;
            else if ("5".equals(mCode))
                return mViewTypeDefined;
        }
        return mViewTypeChannel;
    }

    // check if current channel is in the list
    public boolean checkCurrentList() {
        String mCurrentChannelEName = mChannelManager.getCurrentChannelEName();
        synchronized (mChannels) {
            for (ChannelInfo eachChannel : mChannels) {
                if (!TextUtils.isEmpty(eachChannel.channel_ename) && eachChannel.channel_ename.equals(mCurrentChannelEName)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public int getCount() {
        return mChannels == null ? 0 : mChannels.size();
    }

    @Override
    public ChannelInfo getItem(int position) {
        synchronized (mChannels) {
            // The placeholder at position 0 is reported as null, so callers must handle a null
            // item there for codes "2" and "5".
            if (position == 0 && (getItemViewType(0) == mViewTypeCollect || getItemViewType(0) == mViewTypeDefined)) {
                return null;
            }
            return mChannels.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the first position whose channel_ename equals the argument, or -1 for a null or
     * empty list or no match. Positions include the placeholder, so with a header the first real
     * channel is at 1.
     */
    public int getItemPostionByChannelEName(String Ename) {
        if (mChannels == null || mChannels.size() == 0) return -1;
        for (int i = 0; i < mChannels.size(); i++) {
            if (!TextUtils.isEmpty(mChannels.get(i).channel_ename) && mChannels.get(i).channel_ename.equals(Ename))
                return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelListAdapter.ViewHolder holder = null;

        final int viewType = getItemViewType(position);
        // Header rows carry no holder, so holder stays null for them and only the channel and
        // shopping branches below read it.
        if (convertView == null) {
            if (viewType == mViewTypeCollect) {
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.livetv_item_channel_head, null);
            } else if (viewType == mViewTypeDefined && position == 0) {
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.livetv_item_channel_defined_files, null);
            } else if (viewType == mViewTypeChannel) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.livetv_item_channel, null);
                holder.number = (TextView) convertView.findViewById(R.id.text_channel_number);
                holder.name = (TextView) convertView.findViewById(R.id.text_channel_name);
                holder.programInfo = (TextView) convertView.findViewById(R.id.text_channel_programInfo);
                holder.isNew = (ImageView) convertView.findViewById(R.id.image_channel_new);
                convertView.setTag(holder);
            } else if (viewType == mViewTypeShopping) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.live_tv_shopping_channel, null);
                holder.number = (TextView) convertView.findViewById(R.id.text_channel_number);
                holder.name = (TextView) convertView.findViewById(R.id.text_channel_name);
                convertView.setTag(holder);
            }
        } else {
            // ListView hands back a recycled view of the same type, so its tag is the holder set
            // when that type was first inflated.
            if (viewType == mViewTypeChannel || viewType == mViewTypeShopping) {
                holder = (ViewHolder) convertView.getTag();
            }
        }
        if (viewType == mViewTypeChannel) {
            ChannelInfo channelModel = mChannels.get(position);
            // The request status is keyed by channelName for CA-box channels and by channel_ename
            // otherwise. Moving it from 2 to 1 before requesting means a later bind of the same
            // row starts no second request while it stays 1.
            String currentChannelname = channelModel.isCaBox() ? channelModel.channelName : channelModel.channel_ename;
            if (mChannelManager.getRequestStatus(currentChannelname) == 2) {
                mChannelManager.updateRequestStatus(currentChannelname, 1);
                mChannelManager.requestProgramList(channelModel);
            }
            holder.name.setText((channelModel.channelName));
            ProgramData programData = mChannelManager.getCurrentProgramByEName(channelModel.channel_ename);
            holder.programInfo.setVisibility(View.VISIBLE);
            if (programData == null) {
                String source_id = channelModel.sourceId;
                // Channels with this sourceId show no program line at all.
                if (source_id != null && source_id.equals("1111")) {
                    holder.programInfo.setVisibility(View.GONE);
                } else if (channelModel.channelId != null) {
                    // CA-box text, looked up by channelName, takes precedence over the Letv
                    // program looked up by channelId.
                    if (mChannelManager.getCABoxCurrentProgramString(channelModel.channelName) != null) {
                        holder.programInfo.setText(mChannelManager.getCABoxCurrentProgramString(channelModel.channelName));
                    } else if (mChannelManager.getLetvCurrentProgram(Integer.valueOf(channelModel.channelId)) != null) {
                        String title = mChannelManager.getLetvCurrentProgram(Integer.valueOf(channelModel.channelId)).getTitle();
                        holder.programInfo.setText(title);
                    } else {
                        holder.programInfo.setText(R.string.program_empty);
                    }
                }
            } else {
                holder.programInfo.setText(programData.title);
            }
            ChannelInfo channel = mChannels.get(position);
            // The displayed number is the channel's index in the manager's list for code "10", not
            // its position in this adapter's list.
            int number = mChannelManager.getIndexOfChannelInfoWithEName(mChannels.get(position).channel_ename, "10");
            holder.number.setText(LiveTVUtils.addChannelNumPrefixWithZero(number) + "");
            // The badge needs a non-negative beginTimeMillis, a creation time after a fixed
            // threshold, and an age at adapter creation of at most 6 days (518,400,000 ms, which
            // fits in an int). For example, a channel that began 3 days (259,200,000 ms) before
            // creation shows the badge unless it is in history.
            if (channel.beginTimeMillis >= 0 && adapterCreateMills > 1410751702782l && (adapterCreateMills - channel.beginTimeMillis <= 1000 * 60 * 60 * 24 * 6)) {
                // Once the history check succeeds the result is cached on the channel, so later
                // binds skip isHistoryChannel through the short-circuit.
                if (channel.isInHistory || mChannelManager.isHistoryChannel(channel.channelId)) {
                    holder.isNew.setVisibility(View.GONE);
                    channel.isInHistory = true;
                } else {
                    holder.isNew.setVisibility(View.VISIBLE);
                }
            } else {
                holder.isNew.setVisibility(View.GONE);
            }
            // Focus picks between two colour state lists; the current-channel colour below is
            // applied afterwards so it overrides either one.
            if (mListHasFocus) {
                if (holder.number != null) {
                    holder.number.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_channeltextbg));
                }
                holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_channeltextbg));
                holder.programInfo.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_channeltextbg));
            } else {
                if (holder.number != null) {
                    holder.number.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_text_normal_color_fade));
                }
                holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_text_normal_color_fade));
                holder.programInfo.setTextColor(mContext.getResources().getColorStateList(R.color.livetv_text_normal_color_fade));
            }
            // mCurrentChannel and its channel_ename must be non-null here, and matching is by
            // English name only.
            if (mCurrentChannel.channel_ename.equals(channel.channel_ename)) {
                if (holder.number != null) {
                    holder.number.setTextColor(mContext.getResources().getColor(R.color.livetv_current_channel_text_bg));
                }
                holder.name.setTextColor(mContext.getResources().getColor(R.color.livetv_current_channel_text_bg));
                holder.programInfo.setTextColor(mContext.getResources().getColor(R.color.livetv_current_channel_text_bg));
            }
        } else if (viewType == mViewTypeCollect) {
            // The collect header is drawn at 31% opacity while the list is unfocused; the defined
            // header gets no focus styling.
            if (mListHasFocus) {
                convertView.setAlpha(1.0f);
            } else {
                convertView.setAlpha(0.31f);
            }
        } else if (viewType == mViewTypeShopping) {
            ChannelInfo channel = mChannels.get(position);
            int number = mChannelManager.getIndexOfChannelInfoWithEName(mChannels.get(position).channel_ename, "10");
            holder.number.setText(LiveTVUtils.addChannelNumPrefixWithZero(number) + "");
            holder.name.setText(channel.channelName);
            // A ShoppingHttpRequest is started on each bind of this row for as long as streamUrl
            // stays null.
            if (channel.streamUrl == null) {
                ShoppingHttpRequest getStreamTask = new ShoppingHttpRequest(channel, channel.urlToGetStream);
                getStreamTask.execute((Void) null);
            }
        }

        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep the old highlight until
     * they are bound again.
     */
    public void updateCurrentChannel() {
        mCurrentChannel = mChannelManager.getCurrentChannel();
    }

    public String getCategoryCode() {
        return mCode;
    }

    /**
     * Rebinds every visible row so the new focus colours and header alpha take effect.
     */
    public void setListHasFocus(boolean hasFocus) {
        mListHasFocus = hasFocus;
        notifyDataSetChanged();
    }

}
