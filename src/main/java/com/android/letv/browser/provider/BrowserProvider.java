/*
 * Keeps browser.db, which holds a bookmarks table, a history table and a combined view of history
 * that flags urls also present in bookmarks. Each call maps its URI through sUriMatcher to a code,
 * and tableFor turns that code into a table or view name. Row URIs add an _id condition and its
 * argument through whereWithId and argsWithId. insert, update and delete refuse the view and end
 * in notifyChanged, which also notifies the combined URI because the view reads both tables.
 * BrowserDBHelper creates the schema on the first open and rebuilds it empty on a version change.
 */
package com.android.letv.browser.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.android.letv.browser.provider.BrowserContract.Bookmarks;
import com.android.letv.browser.provider.BrowserContract.Combined;
import com.android.letv.browser.provider.BrowserContract.History;

/**
 * Content provider over the bookmarks and history tables, plus the read-only combined view of
 * history with a bookmark flag.
 */
public class BrowserProvider extends ContentProvider {

    private static final String DATABASE_NAME = "browser.db";

    /**
     * Raising this runs BrowserDBHelper.onUpgrade, which drops all bookmarks and history.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_BOOKMARKS = "bookmarks";

    private static final String TABLE_HISTORY = "history";

    /**
     * A view, so queries can read it but insert, update and delete reject it.
     */
    private static final String VIEW_COMBINED = "combined";

    /**
     * Codes returned by sUriMatcher; NO_MATCH, -1, falls to the default branch of tableFor and is
     * rejected there.
     */
    private static final int BOOKMARKS = 1;
    private static final int BOOKMARKS_ID = 2;
    private static final int HISTORY = 3;
    private static final int HISTORY_ID = 4;
    private static final int COMBINED = 5;

    private static final UriMatcher sUriMatcher;

    static {
        // "<table>" addresses the whole table and "<table>/<n>" a single row by _id.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(BrowserContract.AUTHORITY, TABLE_BOOKMARKS, BOOKMARKS);
        sUriMatcher.addURI(BrowserContract.AUTHORITY, TABLE_BOOKMARKS + "/#", BOOKMARKS_ID);
        sUriMatcher.addURI(BrowserContract.AUTHORITY, TABLE_HISTORY, HISTORY);
        sUriMatcher.addURI(BrowserContract.AUTHORITY, TABLE_HISTORY + "/#", HISTORY_ID);
        sUriMatcher.addURI(BrowserContract.AUTHORITY, VIEW_COMBINED, COMBINED);
    }

    /**
     * Set in onCreate; the database file opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private BrowserDBHelper mDBHelper;

    @Override
    public boolean onCreate() {
        mDBHelper = new BrowserDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int match = sUriMatcher.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // tableFor throws for an unmatched URI before the database is touched.
        qb.setTables(tableFor(match, uri));
        // Only row URIs get the id condition; the combined view has no row URI, so only the
        // caller's selection filters it.
        if (match == BOOKMARKS_ID || match == HISTORY_ID) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        // The sort order goes into the statement as given, so a trailing "LIMIT n" also caps the
        // rows (VisitedMostView asks for "visits DESC LIMIT 6").
        Cursor c = qb.query(mDBHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // The cursor watches the request URI, and notifyChanged also notifies
        // Combined.CONTENT_URI, so cursors on the view are notified after either table changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initValues) {
        int match = sUriMatcher.match(uri);
        // Inserts go only to a table URI: a row URI already names an id, and the view is
        // read-only.
        if (match != BOOKMARKS && match != HISTORY) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Works on a copy, so adding CREATED leaves the caller's ContentValues unchanged; null
        // becomes an empty set.
        ContentValues values = initValues == null ? new ContentValues()
                : new ContentValues(initValues);
        // Only bookmarks get a default creation time; history rows keep whatever the caller sent.
        if (match == BOOKMARKS && !values.containsKey(Bookmarks.CREATED)) {
            values.put(Bookmarks.CREATED, System.currentTimeMillis());
        }
        // _id is the null-column hack, so an empty ContentValues still forms a valid INSERT.
        long id = mDBHelper.getWritableDatabase().insert(tableFor(match, uri), Bookmarks._ID,
                values);
        if (id < 0) {
            // A failed insert throws, where update and delete return a count instead, and nothing
            // is notified.
            throw new SQLException("Failed to insert row into " + uri);
        }
        // The new id is appended to the request URI: an insert into .../bookmarks that gets id 15
        // returns .../bookmarks/15, which matches BOOKMARKS_ID.
        Uri retUri = ContentUris.withAppendedId(uri, id);
        notifyChanged(retUri);
        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        // Rejects the combined view and unmatched URIs before the id is parsed.
        String table = writableTableFor(match, uri);
        if (match == BOOKMARKS_ID || match == HISTORY_ID) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        // Returns the number of rows removed; observers are notified even when that number is 0.
        int count = mDBHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        notifyChanged(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        String table = writableTableFor(match, uri);
        if (match == BOOKMARKS_ID || match == HISTORY_ID) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        // Columns absent from values keep their contents; the count and the notification follow
        // the same rules as delete.
        int count = mDBHelper.getWritableDatabase().update(table, values, selection,
                selectionArgs);
        notifyChanged(uri);
        return count;
    }

    private static String tableFor(int match, Uri uri) {
        switch (match) {
        case BOOKMARKS:
        case BOOKMARKS_ID:
            return TABLE_BOOKMARKS;
        case HISTORY:
        case HISTORY_ID:
            return TABLE_HISTORY;
        case COMBINED:
            return VIEW_COMBINED;
        default:
            // Unmatched URIs, code -1, end here for every operation.
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /** Like tableFor, but the combined view cannot be written. */
    private static String writableTableFor(int match, Uri uri) {
        if (match == COMBINED) {
            throw new IllegalArgumentException("Read-only URI: " + uri);
        }
        return tableFor(match, uri);
    }

    /**
     * "_id=?" ANDed with the caller's selection, which is parenthesised so an OR inside it cannot
     * reach past the id.
     */
    private static String whereWithId(String selection) {
        // With "url=?" this gives "_id=? AND (url=?)"; a null or empty selection leaves just
        // "_id=?".
        return Bookmarks._ID + "=?"
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
    }

    /** The row id from the URI first, for the "?" of whereWithId, then the caller's arguments. */
    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        // For .../history/42 with caller args {"x"} the result is {"42", "x"}, matching in order
        // the placeholders that whereWithId writes. parseId reads the last path segment as a
        // number.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    /**
     * Notifies the written URI (observers of its table registered with notifyForDescendants see
     * a row URI too) and the combined view, which is built from both tables.
     */
    private void notifyChanged(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Combined.CONTENT_URI, null);
    }

    /**
     * onCreate runs once, for a new database, and builds both tables, the url index and the view.
     */
    static class BrowserDBHelper extends SQLiteOpenHelper {

        BrowserDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // FOLDER and POSITION take 0 when an insert leaves them out; PARENT, CREATED and the
            // blob columns may be null.
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " ("
                    + Bookmarks._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Bookmarks.URL + " TEXT,"
                    + Bookmarks.TITLE + " TEXT,"
                    + Bookmarks.FAVICON + " BLOB,"
                    + Bookmarks.TOUCH_ICON + " BLOB,"
                    + Bookmarks.FOLDER + " INTEGER NOT NULL DEFAULT 0,"
                    + Bookmarks.POSITION + " INTEGER NOT NULL DEFAULT 0,"
                    + Bookmarks.PARENT + " INTEGER,"
                    + Bookmarks.THUMBNAIL + " BLOB,"
                    + Bookmarks.CREATED + " INTEGER"
                    + ");");
            // URL is NOT NULL here, so a history insert without a url fails and insert throws
            // SQLException; VISITS starts at 0.
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                    + History._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + History.URL + " TEXT NOT NULL,"
                    + History.TITLE + " TEXT,"
                    + History.DATE_LAST_VISITED + " INTEGER,"
                    + History.VISITS + " INTEGER NOT NULL DEFAULT 0,"
                    + History.THUMBNAIL + " BLOB,"
                    + History.FAVICON + " BLOB"
                    + ");");
            // The url index serves lookups by exact url, among them the per-row EXISTS match in
            // the combined view.
            db.execSQL("CREATE INDEX history_url_index ON " + TABLE_HISTORY
                    + " (" + History.URL + ");");
            // One view row for each history row, whose _id it keeps; IS_BOOKMARK holds the EXISTS
            // result, 1 when any bookmark has the same url and 0 otherwise.
            db.execSQL("CREATE VIEW " + VIEW_COMBINED + " AS SELECT "
                    + "h." + History._ID + " AS " + Combined._ID + ","
                    + "h." + History.DATE_LAST_VISITED + " AS " + History.DATE_LAST_VISITED + ","
                    + "h." + History.TITLE + " AS " + History.TITLE + ","
                    + "h." + History.URL + " AS " + History.URL + ","
                    + "h." + History.FAVICON + " AS " + History.FAVICON + ","
                    + "h." + History.VISITS + " AS " + History.VISITS + ","
                    + "EXISTS (SELECT 1 FROM " + TABLE_BOOKMARKS + " b WHERE b." + Bookmarks.URL
                    + " = h." + History.URL + ") AS " + Combined.IS_BOOKMARK
                    + " FROM " + TABLE_HISTORY + " h;");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: the old tables and view are dropped and built again empty.
            db.execSQL("DROP VIEW IF EXISTS " + VIEW_COMBINED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
            // onCreate runs only after the view and both tables are dropped, since its CREATE
            // statements fail on names that still exist.
            onCreate(db);
        }
    }
}
