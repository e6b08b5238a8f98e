/*
 * Read-only holder for one subscription's last reported update, built by
 * AdBlock.getSubscriptionStatus from stored preferences. The timestamp is milliseconds from
 * Date.getTime, or 0 when nothing has been stored for that URL.
 */
package org.adblockplus.android;

/**
 * An easy to use API for subscription update status
 */
public class SubscriptionStatus
{
    /**
     * Key names for the four values; the class itself does not read them.
     */
    public static final String URL = "url";
    public static final String STATUS = "status";
    public static final String ACTION = "action";
    public static final String TIMESTAMP = "time";

    private String mUrl;
    private String mAction;
    private String mStatus;
    private long mTimestamp;

    public SubscriptionStatus(String url, String action, String status, long timestamp)
    {
        mUrl = url;
        mAction = action;
        mStatus = status;
        mTimestamp = timestamp;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public String getAction()
    {
        return mAction;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }
}
