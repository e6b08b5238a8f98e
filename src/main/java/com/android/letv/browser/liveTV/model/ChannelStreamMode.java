package com.android.letv.browser.liveTV.model;

import android.text.TextUtils;

/**
 * Channel stream information
 */
public class ChannelStreamMode implements Comparable<Object> {

    public String id = "";

    public String rate = "";

    public String rate_type = "";

    public String stream_name = "";

    public String shield = "";

    public String tv = "";

    public String pc = "";

    public String phone = "";

    public String channelEname = "";

    public String channel_id = "";

    public String rate_name = "";

    /**
     * Orders by rate as an integer, lower first; equal rates compare as 0.
     * Returns 0 if either rate is empty or not an integer, or if o is another type.
     */
    public int compareTo(Object o) {
        int result = 0;
        if (o instanceof ChannelStreamMode) {
            ChannelStreamMode stm = (ChannelStreamMode) o;
            if (!TextUtils.isEmpty(rate) && !TextUtils.isEmpty(stm.rate)) {
                try {
                   result = Integer.valueOf(rate).compareTo(Integer.valueOf(stm.rate));
                } catch (Exception e) {
    
                }
            }
        }
        return result;
    }
}
