/*
 * A prompt view used during a channel switch. It inflates the switch layout and fills its one text
 * view with the channel_switch_prompt format string applied to a channel name.
 */
package com.android.letv.browser.liveTV.features.channel.program;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;

public class ProgramSwitchProgressView extends LinearLayout {

    private TextView mPromptText;
    /**
     * Kept so setChannelInfoText can look up the prompt string after construction.
     */
    private Context mContext;

    public ProgramSwitchProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.livetv_channel_switch_view, this);

        mPromptText = (TextView) findViewById(R.id.channel_name_tv);
        mContext = context;
    }

    public ProgramSwitchProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramSwitchProgressView(Context context) {
        this(context, null);
    }

    public void setChannelInfoText(String channelName) {
        // A null name becomes empty, because String.format would otherwise insert the word "null"
        // for %s.
        String str = channelName == null ? "" : channelName;
        String info = mContext.getString(R.string.channel_switch_prompt);
        info = String.format(info, str);
        mPromptText.setText(info);
    }

}
