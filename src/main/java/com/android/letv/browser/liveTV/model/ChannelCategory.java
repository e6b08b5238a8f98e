/*
 * Holds a channel category's code, display name, ename and three reserve strings as public fields,
 * all null until assigned.
 */
package com.android.letv.browser.liveTV.model;

/**
 * Channel category info
 */
public class ChannelCategory {
    public String code;
    public String name;
    public String reserve1;
    public String reserve2;
    public String reserve3;
    public String ename;
}
