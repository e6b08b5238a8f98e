package com.android.letv.browser.liveTV.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Small helpers of the live TV code.
 */
public class Utilities {

    /** UTF-8 URL encoding; null gives "". */
    public static String encodeUrl(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Today as "yyyy-MM-dd" in GMT+8, the zone the programme times are compared in. */
    public static String getCurrentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return sdf.format(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" read as GMT+8, the form of the channels' beginTime; a new one per call. */
    public static SimpleDateFormat getCommonSimpleDateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return sdf;
    }

    /** A calendar in GMT+8 at the current time; callers set the time they read. */
    public static Calendar getCommonCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return cal;
    }
}
