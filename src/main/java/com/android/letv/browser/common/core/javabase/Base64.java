package com.android.letv.browser.common.core.javabase;

/** Base64 text to bytes (line breaks and padding as the standard alphabet allows). */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
