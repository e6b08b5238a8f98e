/*
 * Holds one program's title, begin text, and begin and end instants in epoch milliseconds. It
 * formats those instants as hours and minutes in the GMT+8 zone.
 */
package com.android.letv.browser.liveTV.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Program infomation
 */
public class ProgramData {

    public String time;// beginTime
    public String title; // name
    public long beginTimeMs;
    public long endTimeMs;
    public String ename;

    /**
     * The result is in milliseconds; if endTimeMs was never set it is 0 and the result is
     * negative.
     */
    public long getDuration() {
        return endTimeMs - beginTimeMs;
    }

    public String getBeginTime() {
        String beginTime = null;
        // Example: beginTimeMs 0 formats as "08:00", because the zone is eight hours ahead of UTC.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        time.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        beginTime = time.format(new Date(beginTimeMs));
        return beginTime;
    }

    public String getEndTime() {
        String endTime = null;
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        time.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        endTime = time.format(new Date(endTimeMs));
        return endTime;
    }

}
