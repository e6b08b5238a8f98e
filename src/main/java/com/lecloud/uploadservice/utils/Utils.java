/*
 * One static check: true for a null string or one of length zero. Text of only spaces counts as
 * not empty.
 */
package com.lecloud.uploadservice.utils;

public class Utils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
