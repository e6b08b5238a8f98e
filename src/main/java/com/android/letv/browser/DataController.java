package com.android.letv.browser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.android.letv.browser.provider.BrowserContract.History;

import java.io.ByteArrayOutputStream;

/**
 * Writes visits, thumbnails and titles into the history store. The writes run on the caller's
 * thread, in call order.
 */
public class DataController {
    private static DataController sInstance;

    private final Context mContext;

    private DataController(Context context) {
        mContext = context;
    }

    public static synchronized DataController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Counts a visit: the first one inserts the url with one visit, later ones add one. Either
     * way the visit date becomes now.
     */
    public synchronized void updateVisitedHistory(String url) {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(History.DATE_LAST_VISITED, System.currentTimeMillis());
        Cursor c = cr.query(History.CONTENT_URI, new String[] { History._ID, History.VISITS },
                History.URL + "=?", new String[] { url }, null);
        try {
            if (c != null && c.moveToFirst()) {
                values.put(History.VISITS, c.getInt(1) + 1);
                cr.update(ContentUris.withAppendedId(History.CONTENT_URI, c.getLong(0)), values,
                        null, null);
            } else {
                values.put(History.URL, url);
                values.put(History.VISITS, 1);
                cr.insert(History.CONTENT_URI, values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Stores the bitmap as PNG bytes on the history rows of the url; a null bitmap is ignored. */
    public synchronized void updateHistroyThumbnail(Bitmap thumbnail, String url) {
        if (thumbnail == null) {
            return;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, os);
        ContentValues values = new ContentValues();
        values.put(History.THUMBNAIL, os.toByteArray());
        mContext.getContentResolver().update(History.CONTENT_URI, values, History.URL + "=?",
                new String[] { url });
    }

    /** Sets the title of the history rows of the url. */
    public synchronized void updateHistoryTitle(String url, String title) {
        ContentValues values = new ContentValues();
        values.put(History.TITLE, title);
        mContext.getContentResolver().update(History.CONTENT_URI, values, History.URL + "=?",
                new String[] { url });
    }
}
