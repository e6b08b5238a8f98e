/*
 * Serves one SQLite table through two URI shapes: the whole table, and a single row by _id. query,
 * update and delete turn the URI into a WHERE clause through where, which also throws for any
 * other URI, while insert accepts only the table URI. Successful inserts, and every update and
 * delete, notify the URI they were given. Query cursors watch their own URI, so they learn of
 * those changes. mDatabase is created in onCreate, and the database opens on its first use.
 */
package com.android.letv.browser.playhistory.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider over PlayHistoryDatabase's table: PLAYHISTORY_DB.CONTENT_URI for the table,
 * CONTENT_URI/<id> for one row.
 */
public class PlayHistoryProvider extends ContentProvider {

	private static final int HISTORY = 1;
	private static final int HISTORY_ID = 2;
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(PlayHistoryDatabase.AUTHORITY, PlayHistoryDatabase.TABLE, HISTORY);
		// # matches only digits, so .../play_history_db/12 is HISTORY_ID and a non-numeric last
		// segment matches nothing.
		sUriMatcher.addURI(PlayHistoryDatabase.AUTHORITY, PlayHistoryDatabase.TABLE + "/#", HISTORY_ID);
	}

	private PlayHistoryDatabase mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new PlayHistoryDatabase(getContext());
		return true;
	}

	/** The row selection of uri joined with the caller's; the id goes in as a parameter. */
	private String where(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case HISTORY:
			return selection;
		case HISTORY_ID:
			// The id is written into the clause as the number parseId returns, and the caller's
			// selection is parenthesised so an OR inside it cannot widen the match: URI .../7 with
			// "url=?" gives "_id = 7 AND (url=?)".
			String byId = PlayHistoryDatabase.PLAYHISTORY_DB._ID + " = " + ContentUris.parseId(uri);
			return selection == null ? byId : byId + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		Cursor c = db.query(PlayHistoryDatabase.TABLE, projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
		// The cursor listens on the request URI, so a notifyChange on that URI from a write
		// reaches the cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Any URI that is not a single row, unmatched ones included, reports the directory type.
		return sUriMatcher.match(uri) == HISTORY_ID
				? "vnd.android.cursor.item/vnd.letv.playhistory"
				: "vnd.android.cursor.dir/vnd.letv.playhistory";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != HISTORY) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		long id = mDatabase.getWritableDatabase().insert(PlayHistoryDatabase.TABLE, null, values);
		// A failed insert, id -1, returns null and sends no notification.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The row URI is built from CONTENT_URI, which is the same as the only request URI
		// accepted above.
		return ContentUris.withAppendedId(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().delete(PlayHistoryDatabase.TABLE, where(uri, selection),
				selectionArgs);
		// The notification goes out even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().update(PlayHistoryDatabase.TABLE, values,
				where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
