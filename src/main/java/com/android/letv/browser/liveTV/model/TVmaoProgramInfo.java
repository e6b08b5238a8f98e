/*
 * toData copies the title and start-time string into a ProgramData and parses both times into
 * milliseconds. compareTo parses the start times again on each comparison.
 */
package com.android.letv.browser.liveTV.model;

import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.text.ParseException;

/**
 * One programme of a CA-box channel; times are "yyyy-MM-dd HH:mm:ss" in the programme zone.
 * Ordered by start time.
 */
public class TVmaoProgramInfo implements Comparable<TVmaoProgramInfo> {
    private String title;
    private String playTime;
    private String endTime;

    public ProgramData toData() {
        ProgramData data = new ProgramData();
        data.time = playTime;
        data.title = title;
        data.beginTimeMs = parse(playTime);
        data.endTimeMs = parse(endTime);
        return data;
    }

    /**
     * A null or unparsable time gives 0, so such entries sort first and carry 0 as their begin or
     * end time.
     */
    private static long parse(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return ChannelInfo.getCommonSimpleDateFormat().parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The explicit three-way comparison avoids the int overflow that subtracting two millisecond
     * values could cause.
     */
    @Override
    public int compareTo(TVmaoProgramInfo another) {
        long a = parse(playTime);
        long b = parse(another.playTime);
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
