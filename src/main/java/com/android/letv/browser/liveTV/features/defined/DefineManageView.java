/*
 * Shows a list of custom channel entries and builds a channel record and a stream record from each
 * entry the user clicks. Clicked entries are staged in two insertion-ordered maps, which
 * saveDefinedChannel hands to ChannelManager's defined-channel database only when at least one
 * channel is staged. refreshData reloads the adapter and drops anything staged but not yet saved.
 * A shared FocusView frame follows the selected row; if the frame is hidden, it is revealed after
 * 500 ms.
 */
package com.android.letv.browser.liveTV.features.defined;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.utils.CharUtil;
import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.adapter.DefinedManageAdapter;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.gemsdk.CustomChannelListEntry;
import com.android.letv.browser.liveTV.gemsdk.GemsSdk;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.widget.FocusView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.LinkedHashMap;

/** 自定义节目解析 */
public class DefineManageView extends FrameLayout {
    public DefineManageView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and runs init; the one-argument constructor above
     * leaves the list, adapter and focus view unset.
     */
    public DefineManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.livetv_define_manage_view, this);
        init();
    }

    private ListView mList;
    private DefinedManageAdapter mAdapter;
    private FocusView mFocusView;
    /**
     * Staged channels keyed by channel_ename, the MD5 of the cleaned title, so a second entry
     * whose cleaned title matches replaces the first one here.
     */
    private LinkedHashMap<String, ChannelInfo> channelMap = new LinkedHashMap<String, ChannelInfo>();
    /**
     * Staged stream records keyed by rate, the MD5 of channel_ename joined with the stream URL, so
     * one name with two different first URLs gives two stream keys but only one channel key.
     */
    private LinkedHashMap<String, ChannelStreamMode> streamlMap = new LinkedHashMap<String, ChannelStreamMode>();

    public void hide() {
        if (this.isShown()) {
            this.setVisibility(View.GONE);
        }
    }

    private void init() {
        GemsSdk.initGemsSDK(BaseApplication.getApplication());
        mFocusView = (FocusView) findViewById(R.id.custom_focusview);
        mList = (ListView) this.findViewById(R.id.define_list);
        mAdapter = new DefinedManageAdapter(getContext());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose tag is not set is ignored, so only rows built by
                // DefinedManageAdapter with a holder react to clicks.
                DefinedManageAdapter.DefinedViewHolder holder = (DefinedManageAdapter.DefinedViewHolder) view.getTag();
                if (holder != null) {
                    ChannelInfo channelInfo = new ChannelInfo();
                    ChannelStreamMode streamMode = new ChannelStreamMode();
                    // Both records are built before the selection check, but they are only stored
                    // when the row was not yet selected; clicking a selected row again changes
                    // nothing.
                    creatChannleData(channelInfo, streamMode, position);
                    if (!holder.isSelect) {
                        CustomChannelListEntry entry = ((CustomChannelListEntry)mAdapter.getItem(position));
                        // The added flag goes on the adapter's data entry as well as on the row's
                        // holder.
                        entry.isAdded = true;
                        addChannel(channelInfo, streamMode);
                        holder.setSelect(true);
                    }
                }
            }
        });
        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // If the frame is already visible it moves straight to the new row. Otherwise it
                // is shown after 500 ms, and only if this view is still shown by then, so hiding
                // in between stops the reveal.
                if(mFocusView.isShown()){
                    mFocusView.setAnthorView(view);
                }else{
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(DefineManageView.this.isShown()){
                                mFocusView.showChannelListFocus();
                                mFocusView.setAnthorView(view);
                                mFocusView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mList.setSelection(0);
    }

    /**
     * Fills the two passed-in objects from the adapter entry at position. Example: cleaned title T
     * gives channel_ename = channelId = MD5(T), and rate = MD5(MD5(T) + first URL). Only
     * streamList.get(0) is used, so an entry with an empty stream list throws here.
     */
    private void creatChannleData(ChannelInfo channelInfo, ChannelStreamMode streamMode, int position) {
        CustomChannelListEntry customChannelListEntry = (CustomChannelListEntry)mAdapter.getItem(position);

        channelInfo.channelCategory = "5";//自定义数据  后续所有自定义数据都请使用此字段
        channelInfo.sourceId="1111";//自定义数据后续所有自定义数据都请使用此字段
        channelInfo.channelName = customChannelListEntry.title;
        // The title is cleaned before hashing, so two titles that differ only in removed
        // characters produce the same key and collapse into one staged channel.
        channelInfo.channelName  = CharUtil.removeIllegalCharacter(channelInfo.channelName);
        channelInfo.channel_ename = CharUtil.stringToMD5(channelInfo.channelName);
        channelInfo.channelId = channelInfo.channel_ename;
        channelInfo.streamUrl = customChannelListEntry.streamList.get(0);
        //streamtable 赋值
        streamMode.channelEname=channelInfo.channel_ename;
        streamMode.rate=CharUtil.stringToMD5(channelInfo.channel_ename + channelInfo.streamUrl);
        streamMode.tv=channelInfo.streamUrl;
        streamMode.rate_type="1111";//用户自定义数据请填写该字段为1111
    }

    /**
     * Uses the same two keys that addChannel stores under; a key that is not present is simply
     * skipped.
     */
    private void removeChannel(ChannelInfo channelInfo, ChannelStreamMode streamMode) {
        if (channelMap.containsKey(channelInfo.channel_ename)) {
            channelMap.remove(channelInfo.channel_ename);
        }
        if (streamlMap.containsKey(streamMode.rate)) {
            streamlMap.remove(streamMode.rate);
        }
    }

    /**
     * Each time it is shown, selection returns to the first row and the notice string is toasted
     * for the long duration.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
        mList.setSelection(0);
        Toast.makeText(getContext(), getContext().getString(R.string.custom_legal), Toast.LENGTH_LONG).show();
    }

    private void addChannel(ChannelInfo channelInfo, ChannelStreamMode streamMode) {
        channelMap.put(channelInfo.channel_ename, channelInfo);
        streamlMap.put(streamMode.rate, streamMode);
    }

    /**
     * The null checks on the maps never fail, because both maps are created at construction; the
     * adapter check covers calls made before init has run.
     */
    public void refreshData(){
        if (mAdapter != null){
            mAdapter.refreshData();
        }
        if (channelMap != null){
            channelMap.clear();
        }
        if (streamlMap != null){
            streamlMap.clear();
        }
    }

    /**
     * The adapter is notified first so that row states redraw. The maps are not cleared after the
     * write, so calling this again without refreshData sends the same entries again.
     */
    public void saveDefinedChannel() {
        // channelMap 转存数据库
        mAdapter.notifyDataSetChanged();
        if (channelMap.size() > 0) {
            ChannelManager.getInstance(getContext()).updateDefinedChannelDB(channelMap, streamlMap);
        }
    }
}
