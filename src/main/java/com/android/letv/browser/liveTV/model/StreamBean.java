/*
 * Describes one stream variant with its rate, rate type, name, shield value and per-platform
 * values, and orders variants by rate when sorted.
 */
package com.android.letv.browser.liveTV.model;

import android.text.TextUtils;

/**
 * Stream information
 */
public class StreamBean implements Comparable<Object> {

    public String rate = "";

    public String rate_type = "";

    public String stream_name = "";

    public String shield = "";

    public StreamPlatForm platform;

    public class StreamPlatForm {
        public String tv = "";

        public String pc = "";

        public String phone = "";
    }

    /**
     * Compares rates as integers, lower first, so "800" sorts before "1300". Returns 0 when either
     * rate is empty or not an integer, or when the other object is not a StreamBean, so such
     * entries count as equal to every other entry.
     */
    public int compareTo(Object streamBeans) {
        int result = 0;
        if (streamBeans instanceof StreamBean) {
            StreamBean stm = (StreamBean) streamBeans;
            if (!TextUtils.isEmpty(rate) && !TextUtils.isEmpty(stm.rate)) {
                try {
                    result = Integer.valueOf(rate).compareTo(Integer.valueOf(stm.rate));
                } catch (NumberFormatException e) {

                }
            }
        }
        return result;
    }
}
