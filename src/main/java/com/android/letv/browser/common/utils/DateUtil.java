package com.android.letv.browser.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers.
 */
public class DateUtil {

    /** The date as an HTTP date (RFC 1123, GMT), e.g. "Tue, 15 Nov 1994 08:12:31 GMT". */
    public static String getGMTString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }
}
