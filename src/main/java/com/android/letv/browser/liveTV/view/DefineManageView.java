/*
 * Shows a list of custom channel entries from DefinedManageAdapter and stages the ones the user
 * clicks as channels to save. A click on a row that is not yet selected builds a ChannelInfo and a
 * ChannelStreamMode from that entry and puts them into two maps. saveDefinedChannel writes both
 * maps through ChannelManager, and refreshData reloads the adapter and throws away anything
 * staged. When a row is selected, a FocusView frame moves onto it; if the frame is hidden, it
 * appears after a 500 ms delay.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.letv.browser.Browser;
import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.adapter.DefinedManageAdapter;
import com.android.letv.browser.liveTV.adapter.DefinedManageAdapter.DefinedViewHolder;
import com.android.letv.browser.liveTV.gemsdk.CustomChannelListEntry;
import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.liveTV.util.CharUtil;
import com.android.letv.browser.liveTV.widget.FocusView;

import java.util.LinkedHashMap;

public class DefineManageView extends FrameLayout{
	FocusView mFocusView;
	DefinedManageAdapter mAdapter;

	private ListView mList ;
	
	/**
	 * Staged channels, keyed by channel_ename, which is the MD5 of the cleaned title. A second
	 * entry with the same title replaces the first one, and insertion order is kept.
	 */
	private LinkedHashMap<String, ChannelInfo> channelMap = new LinkedHashMap<String, ChannelInfo>();
	/**
	 * Staged stream modes, keyed by rate, which is the MD5 of channel_ename plus the stream URL.
	 * Two entries that share a title but have different URLs both stay here, while channelMap
	 * keeps only one of them.
	 */
	private LinkedHashMap<String, ChannelStreamMode> streamlMap = new LinkedHashMap<String, ChannelStreamMode>();

	public DefineManageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated before init because init looks up its child views by id.
		View.inflate(context, R.layout.define_manage_view, this);		
		init();
	}

	public DefineManageView(Context context) {
		super(context);
	}
	
	public void hide() {
		if (isShown())
			setVisibility(GONE);
	}
		
	
	private void init() {
		mFocusView = (FocusView) findViewById(R.id.custom_focusview);
		
		mList = (ListView)findViewById(R.id.define_list);
		
		mAdapter = new DefinedManageAdapter(getContext());
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag is the holder that the adapter set on the row; a row without a holder
				// ignores clicks.
				DefinedViewHolder holder=(DefinedViewHolder)view.getTag();
				if(holder != null){
					ChannelInfo channel=new ChannelInfo();
                    ChannelStreamMode channelinfo=new ChannelStreamMode();
                    creatChannleData(channel, channelinfo,position);
					// Only rows that are not yet selected get staged, so a second click does
					// nothing and never removes the channel. isAdded is set on the adapter entry
					// itself.
					if(!holder.isSelect){
						((CustomChannelListEntry)mAdapter.getItem(position)).isAdded=true;
						 addChannel(channel, channelinfo);
						holder.setSelect(true);
					}
				}
				
			}
		});
		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, final View view, int position,
					long id) {
				if (mFocusView.isShown()) {
					mFocusView.setAnthorView(view);
				} else {
					// If the frame is hidden, it is shown only after 500 ms, and only if the panel
					// is still on screen by then.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isShown()) {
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
	 * Fills both objects that are passed in from the adapter entry at position. Only the first
	 * stream URL is used, so the entry needs at least one stream. channelId is set to the same
	 * hash as channel_ename.
	 */
	final void creatChannleData(ChannelInfo channel, ChannelStreamMode channelinfo,int position) {
		CustomChannelListEntry entry =(CustomChannelListEntry) mAdapter.getItem(position);
		channel.channelClass="5";
		channel.sourceId="1111";
		channel.channelName=entry.title;
		// The title is cleaned before it is hashed, so channel_ename depends on the cleaned name.
		channel.channelName = CharUtil.removeIllegalCharacter(channel.channelName);
		channel.channel_ename = CharUtil.stringToMD5(channel.channelName);
		channel.channelId=channel.channel_ename;
		channel.streamUrl=entry.streamList.get(0);
		
		channelinfo.channelEname=channel.channel_ename;
		channelinfo.rate = CharUtil.stringToMD5(channel.channel_ename+channel.streamUrl);
		channelinfo.tv = channel.streamUrl;
		channelinfo.rate_type = "1111";
		
	}
	/**
	 * Removes entries using the same keys that addChannel stores them under.
	 */
	private void removeChannel(ChannelInfo channelInfo,  ChannelStreamMode streamModeInfo){
		if(channelMap.containsKey(channelInfo.channel_ename)){
			channelMap.remove(channelInfo.channel_ename);
		}
		if(streamlMap.containsKey(streamModeInfo.rate)){
			streamlMap.remove(streamModeInfo.rate);
		}
	}
	public void show() {
		setVisibility(View.VISIBLE);
		// Each time the panel is shown, the selection goes back to the top row.
		mList.setSelection(0);
		Toast.makeText(getContext(), getContext().getString(R.string.custom_legal), Toast.LENGTH_LONG).show();
	}
	
	final void addChannel(ChannelInfo channelInfo,	ChannelStreamMode streamModeInfo){
		channelMap.put(channelInfo.channel_ename, channelInfo);
		streamlMap.put(streamModeInfo.rate, streamModeInfo);
	}
	
	
	/**
	 * Any staged channels that were not saved are discarded here.
	 */
	public void refreshData(){
		if(mAdapter!=null){
			mAdapter.refreshData();
		}
		if(channelMap!=null){
			channelMap.clear();
		}
		if(streamlMap!=null){
			streamlMap.clear();
		}
	}
	
	/**
	 * Rows are redrawn first. The database write happens only when at least one channel is staged,
	 * and the stream map is passed along with it.
	 */
	public void saveDefinedChannel(){
		mAdapter.notifyDataSetChanged();
		if(channelMap.size()>0){
			ChannelManager.getInstance(Browser.getBrowserApp().getApplicationContext()).updateDefinedChannelDB(channelMap, streamlMap);
		}
	}
}
