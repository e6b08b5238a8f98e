package com.android.letv.browser;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.android.letv.browser";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "DANGBEI";
    public static final int VERSION_CODE = 48;
    public static final String VERSION_NAME = "3.71";
    public static final boolean LOG_DEBUG = false;
}
