package com.android.letv.browser.common.utils;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class ScreenUtils {

    /** dp to pixels at the screen's density, rounded to the nearest pixel. */
    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
