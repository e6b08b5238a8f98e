/*
 * Receives filter-engine notifications and, for download-status, updated and error actions, stores
 * the subscription's URL, action, status and last-download time in preferences, then broadcasts
 * the same four values. Other actions are ignored. AdBlock.getSubscriptionStatus reads the stored
 * values back.
 */
package org.adblockplus.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.letv.browser.util.DigestUtils;

import java.util.Date;

import org.adblockplus.libadblockplus.FilterChangeCallback;
import org.adblockplus.libadblockplus.JsValue;

/**
 * FilterChangeCallback implementation for Android.
 */
public class AndroidFilterChangeCallback extends FilterChangeCallback
{
    public static final String ACTION_DOWNLOADING = "subscription.downloadStatus";
    public static final String SYNC_IN_PROGRESS = "synchronize_in_progress";
    public static final String SYNC_CHECKSUM_MISMATCH = "synchronize_checksum_mismatch";
    public static final String SYNC_CONNECTION_ERROR = "synchronize_connection_error";
    public static final String SYNC_OK = "synchronize_ok";
    public static final String SYNC_INVALID_DATA = "synchronize_invalid_data";
    public static final String SYNC_INVALID_URL = "synchronize_invalid_url";
    private static final String TAG = AndroidFilterChangeCallback.class.getSimpleName();
    private static final boolean LOGD = false;

    private final Context context;

    public static final String ACTION_UPDATED = "subscription.updated";
    public static final String ACTION_ERROR = "subscription.errors";

    public AndroidFilterChangeCallback(Context context)
    {
        this.context = context;
    }

    @Override
    public void filterChangeCallback(String action, JsValue jsValue)
    {
        if (action.equals(ACTION_DOWNLOADING) ||
                action.equals(ACTION_UPDATED) ||
                action.equals(ACTION_ERROR))
        {
            // The status and time sent come from the subscription object, while the action is the
            // notification's own name.
            final Subscription sub = Subscription.from(jsValue);

            final String url = sub.url;
            final String status = sub.downloadStatus;
            final Date date = sub.lastDownload;

            // Saved before the broadcast; apply updates the in-memory preferences at once, so a
            // receiver in the same process reading the status sees the new values.
            saveStatusToPref(url, action, status, date.getTime());
            context.sendBroadcast(new Intent("com.android.browser.adblock.subscription")
                    .putExtra(Subscription.URL, url)
                    .putExtra(Subscription.ACTION, action)
                    .putExtra(Subscription.STATUS, status)
                    .putExtra(Subscription.TIME, date.getTime()));
        }
    }

    private void saveStatusToPref(String url, String action, String status, long time)
    {
        // Must match the MD5 naming in AdBlock.getSubscriptionStatus, or status lookups miss.
        final String name = DigestUtils.md5(url);
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        // One editor writes all three values, so they are applied together rather than one by one.
        sp.edit().putString(Subscription.ACTION, action)
                .putString(Subscription.STATUS, status)
                .putLong(Subscription.TIME, time)
                .apply();
    }
}
