/*
 * toData turns the programme's strings into a ProgramData and parses playTime and endTime into
 * milliseconds. compareTo parses both start times on every call, so that sorting a list orders it
 * by start time.
 */
package com.android.letv.browser.liveTV.model;

import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.text.ParseException;

/**
 * One programme of a CA-box channel by its tv id; ordered by start time.
 */
public class CABoxProgramInfo implements Comparable<CABoxProgramInfo> {
    private Integer tvId;
    private String title;
    private String playTime;
    private String endTime;

    public Integer getTvId() {
        return tvId;
    }

    public ProgramData toData() {
        ProgramData data = new ProgramData();
        data.time = playTime;
        data.title = title;
        data.beginTimeMs = parse(playTime);
        data.endTimeMs = parse(endTime);
        return data;
    }

    /**
     * A short text of the form "tvId title playTime".
     */
    public String toShortString() {
        return tvId + " " + title + " " + playTime;
    }

    /**
     * A null or unparsable time gives 0, so such programmes sort before any programme with a real
     * time after 1970.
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
     * The two times are compared rather than subtracted, so a large millisecond difference cannot
     * overflow the int result.
     */
    @Override
    public int compareTo(CABoxProgramInfo another) {
        long a = parse(playTime);
        long b = parse(another.playTime);
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
