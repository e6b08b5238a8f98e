/*
 * Binds channel search suggestions, where each ChannelInfo's mSearchType minus one picks one of
 * three layouts: an empty-history view, a hot-refresh view, or a channel row. Only channel rows
 * are filled in updateView, with the channel number, name, current program line and a "new" badge
 * worked out the same way as in the channel list.
 */
package com.android.letv.browser.liveTV.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.util.LiveTVUtils;
import com.android.letv.browser.sdk.api.model.ChannelInfo;
import com.android.letv.browser.uikit.adapter.UIAdapter;

import java.util.List;

public class ChannelSearchSuggestAdapter extends UIAdapter<ChannelInfo> {

	private Context mContext;

	private List<ChannelInfo> mChannelInfoList;

	/**
	 * Fixed at construction; the badge age below is measured from this time.
	 */
	private long adapterCreateMills;

	private ChannelManager mChannelManager;

	public ChannelSearchSuggestAdapter(Context context, List<ChannelInfo> channelInfoList) {
		super(context, channelInfoList);
		this.mChannelInfoList = channelInfoList;
		this.mContext = context;
		adapterCreateMills = System.currentTimeMillis();
		mChannelManager = ChannelManager.getInstance(context);
	}

	@Override
	public int getViewTypeCount() {
		// With three types, getItemViewType must return 0 to 2, so every mSearchType must be 1 to
		// 3.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ChannelInfo mChannelInfo = mChannelInfoList.get(position);
		// For example, mSearchType 3 gives type 2, the channel row, and mSearchType 1 gives type
		// 0, the empty-history view.
		return mChannelInfo.mSearchType - 1;
	}

	@Override
	protected View newView(int viewType) {
		View view = null;
		switch (viewType) {
		case 0:
			view = View.inflate(mContext, R.layout.livetv_view_search_history_empty, null);
			break;
		case 1:
			view = View.inflate(mContext, R.layout.livetv_view_search_hot_refresh, null);

			break;
		case 2:
			view = View.inflate(mContext, R.layout.livetv_item_channel_suggest, null);
			break;
		// Any other type gets a null view.
		default:
			break;
		}
		return view;
	}

	@Override
	public void updateView(int position, int viewType, ChannelInfo data, Bundle extra) {
		super.updateView(position, viewType, data, extra);
		switch (viewType) {
		case 2:

			TextView mText_channel_number = (TextView) findViewById(R.id.text_channel_number);
			TextView mText_channel_name = (TextView) findViewById(R.id.text_channel_name);
			TextView mText_channel_programInfo = (TextView) findViewById(R.id.text_channel_programInfo);
			ImageView mImage_channel_new = (ImageView) findViewById(R.id.image_channel_new);

			int number = mChannelManager.getIndexOfChannelInfoWithEName(data.channel_ename, "10");
			mText_channel_number.setText(LiveTVUtils.addChannelNumPrefixWithZero(number));

			mText_channel_name.setText(data.channelName);
			mText_channel_programInfo.setVisibility(View.VISIBLE);
			// Clearing first keeps a recycled row from showing an earlier channel's program when
			// no branch below sets the text, as happens with a null channelId.
			mText_channel_programInfo.setText("");
			ProgramData programData = mChannelManager.getCurrentProgramByEName(data.channel_ename);
			if (programData == null) {
				String source_id = data.sourceId;
				// This sourceId hides the program line.
				if (source_id != null && source_id.equals("1111")) {
					mText_channel_programInfo.setVisibility(View.GONE);
				} else if (data.channelId != null) {
					// The fallback order is CA-box text, then the Letv program by channelId, then
					// the empty-program string. A channel without channelId (a shopping channel)
					// skips them, as in the channel list; a present channelId must be numeric.
					if (mChannelManager.getCABoxCurrentProgramString(data.channelName) != null) {
						mText_channel_programInfo.setText(mChannelManager.getCABoxCurrentProgramString(data.channelName));
					} else if (mChannelManager.getLetvCurrentProgram(Integer.valueOf(data.channelId)) != null) {
						String title = mChannelManager.getLetvCurrentProgram(Integer.valueOf(data.channelId)).getTitle();
						mText_channel_programInfo.setText(title);
					} else {
						mText_channel_programInfo.setText(R.string.program_empty);
					}
				}
			} else {
				mText_channel_programInfo.setText(programData.title);
			}

			// The badge is shown only for channels that began at most 6 days (518,400,000 ms)
			// before this adapter was created and are not in history. A history hit is cached in
			// isInHistory.
			if (data.beginTimeMillis >= 0 && adapterCreateMills > 1410751702782l && (adapterCreateMills - data.beginTimeMillis <= 1000 * 60 * 60 * 24 * 6)) {
				if (data.isInHistory || mChannelManager.isHistoryChannel(data.channelId)) {
					mImage_channel_new.setVisibility(View.GONE);
					data.isInHistory = true;
				} else {
					mImage_channel_new.setVisibility(View.VISIBLE);
				}
			} else {
				mImage_channel_new.setVisibility(View.GONE);
			}

			break;
		// Empty-history and hot-refresh rows have nothing to bind.
		default:
			break;
		}

	}

}
