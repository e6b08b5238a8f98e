/*
 * Holds a program list read through Gson, where the "rows" key fills program. Each ProgramInfo
 * entry carries both spellings, name or title and play_time or playTime, and its getters fall back
 * from one to the other. updatePlayTimeMillis or updatePlayTimeMillisCCTV must run with the
 * caller's formatter and calendar to fill the millisecond fields before toData copies them into a
 * ProgramData.
 */
package com.android.letv.browser.liveTV.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramList {
    @SerializedName("rows")
    public List<ProgramInfo> program;

    /**
     * An empty list is reported as null, so callers need only one null check.
     */
    public List<ProgramInfo> getProgramList() {
        List<ProgramInfo> GZPL = null;
        if (program != null && program.size() > 0) {
            GZPL = program;
        }
        return GZPL;
    }

    public class ProgramInfo {
        public String name = "";// name

        public String play_time = "";
        public String preview = "";
        public String program_object_id = "";
        public String section_id = "";

        public String type = "";

        public String duration = "";//xx seconds

        public String endTime = "";

        public String id = "";

        public String playTime = "";

        public String programType= "";

        public String title= "";

        public String viewPic= "";

        public WaterMark waterMark;

        /**
         * These stay at their defaults until an update method parses the matching text; toData
         * copies the first two as they are.
         */
        public long playTimeMillis; // compute the time in millis for comparison
        public long endtimeMillis; // compute the time in millis for comparison
        public long durationMillis = 0; // compute the time in millis for comparison

        public class Live{
            public String displayDuration= "";
            public String hiddenDuration= "";
            public String tv= "";
            public String percentage= "";
        }
        public class WaterMark {
            public Live live;

            public Live playback;
        }

        /**
         * Copies playTime and title directly rather than through getPlayTime and getTitle, so an
         * entry that has only play_time set gives empty time text here, and ename is left null.
         */
        public ProgramData toData()
        {
            ProgramData data = new ProgramData();
            data.time = this.playTime;
            data.title = this.title;
            data.beginTimeMs = playTimeMillis;
            data.endTimeMs = endtimeMillis;
            return data;
        }

        public String getTitle()
        {
            // Prefers name, then title, then "", so the result is never null.
            return !TextUtils.isEmpty(name) ? name : !TextUtils.isEmpty(title)?title:"";
        }

        public String getPlayTime()
        {
            return !TextUtils.isEmpty(playTime) ? playTime : !TextUtils.isEmpty(play_time)?play_time:"";
        }

        public String getViewPic()
        {
            return !TextUtils.isEmpty(viewPic) ? viewPic : "";
        }

        /**
         * Returns the same value as getViewPic.
         */
        public String getOccupiedPic()
        {
            return !TextUtils.isEmpty(viewPic) ? viewPic : "";
        }


        public void updatePlayTimeMillis(SimpleDateFormat sdf, Calendar c) {
            Date date;
            // Uses getPlayTime, so playTime wins over play_time when both are set.
            String playTime = getPlayTime();
            try {
                date = sdf.parse(playTime);
                c.setTime(date);
                playTimeMillis = c.getTimeInMillis();
            } catch (ParseException e) {

            } catch (Exception e) {

            }
            try {
                date = sdf.parse(endTime);
                c.setTime(date);
                endtimeMillis = c.getTimeInMillis();
            } catch (ParseException e) {

            } catch (Exception e) {

            }
            try {
                // duration is in seconds, so "90" gives 90000; text that is not a whole number
                // leaves durationMillis unchanged.
                durationMillis = Long.parseLong(duration) * 1000;
            } catch (NumberFormatException e) {
            }

        }

        /**
         * Copies name into title, then parses the shown date joined to play_time with a space. The
         * joined text stays local, so play_time is unchanged and repeated calls give the same
         * result. Only playTimeMillis is set; endtimeMillis and durationMillis keep their values.
         */
        public void updatePlayTimeMillisCCTV(SimpleDateFormat sdf, Calendar c, String date_for_show) {
            title = name;
            String play_time = date_for_show + " " + this.play_time;
            Date date;
            try {
                date = sdf.parse(play_time);
                c.setTime(date);
                playTimeMillis = c.getTimeInMillis();
            } catch (ParseException e) {

            } catch (Exception e) {

            }
        }

        public String toString() {
            return "name" + name + "<>" + "title" + title + "<>" + "playTime" + playTime + "<>"
                    + "beginTimeMs" + playTimeMillis + "<>" + "duration" + duration + "<>"
                    + "durationMillis" + durationMillis + "<>" + "preview" + preview + "<>"
                    + "viewPic" + viewPic;
        }
    }
}
