/*
 * Converts between date text and epoch milliseconds with SimpleDateFormat under Locale.US. A new
 * formatter is made on each call, so no formatter state is shared between callers.
 */
package com.quadatec.stvpush.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /** Milliseconds of the date in the given pattern, 0 when it does not parse. */
    public static long parseDate(String date, String pattern) {
        // A null date gives 0, the same value as a parse failure.
        if (date == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them over, so they give 0.
            format.setLenient(false);
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
