/*
 * Holds two custom permission names, one for preloading and one for receiving push messages.
 */
package com.android.letv.browser;

public final class Manifest {
    public static final class permission {
        public static final String PRELOAD = "com.android.letv.browser.permission.PRELOAD";
        public static final String PUSH_RECEIVER = "com.android.letv.browser.permission.PUSH_RECEIVER";
    }

}
