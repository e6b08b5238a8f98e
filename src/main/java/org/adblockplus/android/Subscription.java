/*
 * Converts a subscription object from the filter engine's JavaScript side into a plain Java record
 * with public fields. The factory reads each property through two helpers: getString for text and
 * getDate for timestamps, which turns JS seconds into Java milliseconds. The four key constants
 * name the preference keys and broadcast extras that AndroidFilterChangeCallback writes and
 * AdBlock.getSubscriptionStatus reads.
 */
package org.adblockplus.android;

import java.util.Arrays;
import java.util.Date;

import org.adblockplus.libadblockplus.JsValue;

/**
 * Extracted from JS modules/Subscription.jsm.
 */
public class Subscription
{
    public String title;
    public String url;
    public Date lastDownload;
    /**
     * This is the value AndroidFilterChangeCallback saves and broadcasts under STATUS.
     */
    public String downloadStatus;
    public Date lastSuccess;
    public Date lastCheck;
    public Date expires;
    public Date softExpiration;
    public String requiredVersion;
    public String specialization;
    public String homepage;
    public String[] prefixes;
    public String author;

    /**
     * These keys are shared by the preference writer, the preference reader and the broadcast
     * extras, so changing one breaks the link between them.
     */
    public static final String URL = "url";
    public static final String ACTION = "action";
    public static final String STATUS = "status";
    public static final String TIME = "time";


    /**
     * Easy to use factory method for creating concrete Subscription.
     */
    public static Subscription from(JsValue jsValue)
    {
        // Only these fields are filled; specialization, homepage, prefixes and author stay null.
        // Missing strings become "" and missing dates become epoch 0.
        final Subscription sub = new Subscription();
        sub.title = getString(jsValue, "title");
        sub.url = getString(jsValue, "url");
        sub.lastDownload = getDate(jsValue, "lastDownload");
        sub.downloadStatus = getString(jsValue, "downloadStatus");
        sub.lastSuccess = getDate(jsValue, "lastSuccess");
        sub.lastCheck = getDate(jsValue, "lastCheck");
        sub.expires = getDate(jsValue, "expires");
        sub.softExpiration = getDate(jsValue, "softExpiration");
        sub.requiredVersion = getString(jsValue, "requiredVersion");
        return sub;
    }

    private static String getString(JsValue jsValue, String propertyKey)
    {
        final JsValue prop = jsValue.getProperty(propertyKey);
        // A JS null maps to "", never to null.
        return prop.isNull() ? "" : prop.asString();
    }

    /**
     * Example: a property read as "90" gives time 90 and a Date 90000 ms after the epoch, while
     * null gives the epoch itself.
     */
    private static Date getDate(JsValue jsValue, String propertyKey)
    {
        // A non-integer value such as "1.5" makes Long.valueOf throw NumberFormatException.
        final JsValue prop = jsValue.getProperty(propertyKey);
        long time = 0;
        if (prop.isNull())
        {
            time = 0;
        }
        else
        {
            // JS side has seconds
            time = Long.valueOf(prop.asString());
        }
        // Java needs milliseconds
        return new Date(1000 * time);
    }

    @Override
    public String toString()
    {
        // Prints all thirteen fields, including the four that from leaves null, which appear as
        // "null".
        return "Subscription{" +
                "title='" + title + '\'' +
                ", specialization='" + specialization + '\'' +
                ", url='" + url + '\'' +
                ", homepage='" + homepage + '\'' +
                ", prefixes=" + Arrays.toString(prefixes) +
                ", author='" + author + '\'' +
                ", lastDownload=" + lastDownload +
                ", downloadStatus='" + downloadStatus + '\'' +
                ", lastSuccess=" + lastSuccess +
                ", lastCheck=" + lastCheck +
                ", expires=" + expires +
                ", softExpiration=" + softExpiration +
                ", requiredVersion='" + requiredVersion + '\'' +
                '}';
    }
}
