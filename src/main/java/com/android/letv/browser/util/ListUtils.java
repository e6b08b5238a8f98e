package com.android.letv.browser.util;

public class ListUtils {

    /** True for null or an array with no elements. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
