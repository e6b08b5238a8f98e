/*
 * Holds one program's name and start time text and converts that text to epoch milliseconds.
 * updatePlayTime prefixes play_time with the shown date, stores the result back and parses it with
 * the caller's formatter and calendar.
 */
package com.android.letv.browser.liveTV.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProgramCCTVInfo {
    public String name = "";//name
    public String play_time = "";
    public long playTimeMillis = 0; // use for format playTime

    public String getPlayTime()
    {
        return !TextUtils.isEmpty(play_time) ? play_time : "";
    }

    public String toString() {
        return "name" + name + "<>" + "play_time" + play_time;
    }

    public void updatePlayTime(SimpleDateFormat sdf, Calendar c, String date_for_show) {
        // The prefixed text replaces play_time, so each call prefixes the date again: play_time
        // "20:00" with date d becomes d + " 20:00".
        this.play_time = date_for_show + " " + play_time;
        try {
            Date date = sdf.parse(play_time);
            c.setTime(date);
            playTimeMillis = c.getTimeInMillis();
        } catch (ParseException e) {

        } catch (Exception e) {

        }
    }
}
