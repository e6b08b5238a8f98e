/*
 * Reports the device model string from android.os.Build as the product name.
 */
package com.android.letv.browser.liveTV.util;

import android.os.Build;

public class Product {

    public static String getProductName() {
        return Build.MODEL;
    }
}
