/*
 * Inflates a layout with one TextView and fills it with the channel-switch prompt for a given
 * channel name.
 */
package com.android.letv.browser.liveTV.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class ChannelSwitchView extends LinearLayout {

	private TextView mPromptText;
	private Context mContext;

	public ChannelSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelSwitchView(Context context) {
		this(context, null);
	}

	public ChannelSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.livetv_channel_switch_view, this);
		mPromptText = (TextView) findViewById(R.id.channel_name_tv);
		mContext = context;
	}


	/**
	 * A null or empty name becomes "", so the formatted prompt never shows the word null.
	 */
	public void setChannelInfoText(String channelName) {
		if (TextUtils.isEmpty(channelName)) {
			channelName = "";
		}
		String channelText = String.format(mContext.getString(R.string.channel_switch_prompt), channelName);
		mPromptText.setText(channelText);
	}
	
	

}
