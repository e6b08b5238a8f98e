/*
 * Serves the four channel tables through Android's ContentProvider interface. A static UriMatcher
 * maps each table path, and the same path followed by a number, to an int code; query, insert,
 * update and delete switch on that code to pick the table. Channel and stream queries read one
 * table, while history and collection queries join their rows to the channel table on the
 * channelEname/channel_ename columns and return a fixed set of channel columns plus the row's own
 * id. All work goes through the ChannelDatabaseHelper obtained in onCreate. A URI that matches no
 * pattern gets null from query and insert, and 0 from update and delete.
 */
package com.android.letv.browser.liveTV.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.android.letv.browser.common.core.debug.logger.Logger;

import java.util.HashMap;

public class ChannelProvider extends ContentProvider {
	/**
	 * Codes returned by mUriMatcher: even values are whole-table paths, and odd values are the
	 * same path with a numeric row id.
	 */
	private static final int CHANNEL_ALL = 0;
	private static final int CHANNEL_ID = 1;

	private static final int CHANNEL_HISTORY_ALL = 2;
	private static final int CHANNEL_HISTORY_ID = 3;
	
	private static final int CHANNEL_COLLECTION_ALL = 4;
	private static final int CHANNEL_COLLECTION_ID = 5;

	private static final int CHANNEL_STREAM_ALL = 6;
	private static final int CHANNEL_STREAM_ID = 7;

	/**
	 * Built once in the static block. match returns UriMatcher.NO_MATCH (-1) for unknown URIs,
	 * which matches no case in any switch below.
	 */
	private static final UriMatcher mUriMatcher;

	/**
	 * Projection maps for SQLiteQueryBuilder, each mapping a column name to itself.
	 */
	private static HashMap<String, String> sChannelMap;
	private static HashMap<String, String> sChannelHistoryMap;
	private static HashMap<String, String> sChannelCollectionMap;

	/**
	 * Set in onCreate; the query, insert, update and delete methods all use it to open the
	 * database.
	 */
	private ChannelDatabaseHelper mOpenHelper = null;

	static {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_TABLE.TABLE_NAME, CHANNEL_ALL);
		// '#' matches only a run of digits, so .../channel/7 gives CHANNEL_ID while
		// .../channel/abc gives no match. That is what lets update parse the last segment as a
		// long.
		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_TABLE.TABLE_NAME + "/#",
				CHANNEL_ID);

		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME, CHANNEL_HISTORY_ALL);
		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME + "/#",
				CHANNEL_HISTORY_ID);
		
		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME, CHANNEL_COLLECTION_ALL);
		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME + "/#",
				CHANNEL_COLLECTION_ID);
		
		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_STREAM_TABLE.TABLE_NAME, CHANNEL_STREAM_ALL);
		mUriMatcher.addURI(Channel.AUTHORITY, Channel.CHANNEL_STREAM_TABLE.TABLE_NAME + "/#",
				CHANNEL_STREAM_ID);

		// Lists every channel column except BaseColumns' _id. With this map set, the builder
		// expands a null projection to all of these columns and rejects column names it does not
		// contain.
		sChannelMap = new HashMap<String, String>();
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_ID, Channel.CHANNEL_TABLE.COLUMN_ID);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_NUMERIC_KEYS, Channel.CHANNEL_TABLE.COLUMN_NUMERIC_KEYS);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_STREAM_URL, Channel.CHANNEL_TABLE.COLUMN_STREAM_URL);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_STREAM, Channel.CHANNEL_TABLE.COLUMN_STREAM);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ID,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ID);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CHANNEL_NAME,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_NAME);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_SOURCE_ID,
				Channel.CHANNEL_TABLE.COLUMN_SOURCE_ID);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_WATERMARK_URL,
				Channel.CHANNEL_TABLE.COLUMN_WATERMARK_URL);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CH, Channel.CHANNEL_TABLE.COLUMN_CH);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_IS_3D, Channel.CHANNEL_TABLE.COLUMN_IS_3D);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_ROM_ONLINE,
				Channel.CHANNEL_TABLE.COLUMN_ROM_ONLINE);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CID, Channel.CHANNEL_TABLE.COLUMN_CID);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_IS_4K, Channel.CHANNEL_TABLE.COLUMN_IS_4K);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_EPG_URL, Channel.CHANNEL_TABLE.COLUMN_EPG_URL);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CHANNEL_TYPE, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_TYPE);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CHANNEL_CATEGORY, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_CATEGORY);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_MEMORY, Channel.CHANNEL_TABLE.COLUMN_MEMORY);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CHANNEL_BEGIN_TIME, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_BEGIN_TIME);
		sChannelMap.put(Channel.CHANNEL_TABLE.COLUMN_CHANNEL_IS_RECOMMEND, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_IS_RECOMMEND);

		sChannelHistoryMap = new HashMap<String, String>();
		sChannelHistoryMap.put(Channel.CHANNEL_HISTORY_TABLE.COLUMN_ID, Channel.CHANNEL_HISTORY_TABLE.COLUMN_ID);
		sChannelHistoryMap.put(Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ID, Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ID);
		sChannelHistoryMap.put(Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ENAME,
				Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ENAME);
		sChannelHistoryMap.put(Channel.CHANNEL_HISTORY_TABLE.COLUMN_SHOW_TIME, Channel.CHANNEL_HISTORY_TABLE.COLUMN_SHOW_TIME);

		sChannelCollectionMap = new HashMap<String, String>();
		sChannelCollectionMap.put(Channel.CHANNEL_COLLECTION_TABLE.COLUMN_ID, Channel.CHANNEL_COLLECTION_TABLE.COLUMN_ID);
		sChannelCollectionMap.put(Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ENAME,
				Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ENAME);
		sChannelCollectionMap.put(Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ID, Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ID);
	}

	@Override
	public boolean onCreate() {
		// Returns true without opening the file; the database is created or upgraded lazily on the
		// first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = ChannelDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;
		// Both forms of each table go to one helper. The history, collection and stream helpers do
		// not receive the caller's projection, so those queries always return their own fixed
		// columns.
		switch (mUriMatcher.match(uri)) {
		case CHANNEL_ALL:
		case CHANNEL_ID:
			cursor = queryChannel(uri, projection, selection, selectionArgs, sortOrder);
			break;
			
		case CHANNEL_HISTORY_ALL:
		case CHANNEL_HISTORY_ID:
			cursor = queryHistory(uri, selection, selectionArgs, sortOrder);
			break;
			
		case CHANNEL_COLLECTION_ALL:
		case CHANNEL_COLLECTION_ID:
			cursor = queryCollection(uri, selection, selectionArgs, sortOrder);
			break;
			
		case CHANNEL_STREAM_ALL:
		case CHANNEL_STREAM_ID:
			cursor = queryStream(uri, selection, selectionArgs, sortOrder);
			break;
		}

		return cursor;
	}
	
	/**
	 * Reads the channel table. For a single-row URI, the path id is added as 'id=?' ahead of the
	 * caller's selection, and its argument is put first so the placeholders line up: .../channel/7
	 * with selection 'cid=?' and args {"3"} runs WHERE (id=?) AND (cid=?) with {"7","3"}.
	 */
	private Cursor queryChannel(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Channel.CHANNEL_TABLE.TABLE_NAME);

		switch (mUriMatcher.match(uri)) {
		case CHANNEL_ALL:
			qb.setProjectionMap(sChannelMap);
			break;

		case CHANNEL_ID:
			qb.setProjectionMap(sChannelMap);
			qb.appendWhere(Channel.CHANNEL_TABLE.COLUMN_ID + "=?");
			String[] idArgs = new String[] {
					uri.getLastPathSegment()
			};
			selectionArgs = selectionArgs == null ? idArgs
					: DatabaseUtils.appendSelectionArgs(idArgs, selectionArgs);
			break;
		}
		String orderBy;
		// An empty or null sortOrder falls back to numericKeys ASC.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Channel.CHANNEL_TABLE.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor cursor = qb
				.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Registers the cursor for change notifications sent on the request URI, so observers of
		// that URI are told to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Returns history entries together with their channel rows. The inner join on channelEname =
	 * channel_ename drops history rows whose channel has no match. An id in the URI path does not
	 * narrow the result; only whereSql and selectionArgs filter it.
	 */
	private Cursor queryHistory(Uri uri, String whereSql, String[] selectionArgs, String sortOrderSql) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME + " inner join "
				+ Channel.CHANNEL_TABLE.TABLE_NAME + " ON "
				+ Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME + "." + Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ENAME + "="
				+ Channel.CHANNEL_TABLE.TABLE_NAME + "." + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME);
		// Strict mode makes the builder validate the caller's selection separately before running
		// the query.
		qb.setStrict(true);

		String orderBy;
		if (TextUtils.isEmpty(sortOrderSql)) {
			// Without a sort order, the history default from Channel applies: largest showtime
			// first.
			orderBy = Channel.CHANNEL_HISTORY_TABLE.DEFAULT_SORT_ORDER;
		}else {
			orderBy = sortOrderSql;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// Both tables have a channelId column, so it and channel_ename are qualified with the
		// channel table and aliased back to their plain names for cursor lookups. memory is not
		// among these columns.
		String[] columns = new String[] {
				Channel.CHANNEL_TABLE.COLUMN_ID, Channel.CHANNEL_TABLE.COLUMN_NUMERIC_KEYS,
				Channel.CHANNEL_TABLE.COLUMN_STREAM, Channel.CHANNEL_TABLE.COLUMN_STREAM_URL,
				Channel.CHANNEL_TABLE.TABLE_NAME + "." + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ID + " as " + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ID,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_NAME,
				Channel.CHANNEL_TABLE.TABLE_NAME + "." + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME + " as " + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME,
				Channel.CHANNEL_TABLE.COLUMN_SOURCE_ID, Channel.CHANNEL_TABLE.COLUMN_WATERMARK_URL,
				Channel.CHANNEL_TABLE.COLUMN_CH, Channel.CHANNEL_TABLE.COLUMN_IS_3D,
				Channel.CHANNEL_TABLE.COLUMN_ROM_ONLINE, Channel.CHANNEL_TABLE.COLUMN_CID,
				Channel.CHANNEL_TABLE.COLUMN_IS_4K, Channel.CHANNEL_TABLE.COLUMN_EPG_URL,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_TYPE, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_CATEGORY,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_BEGIN_TIME, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_IS_RECOMMEND,
				Channel.CHANNEL_HISTORY_TABLE.COLUMN_SHOW_TIME,
				Channel.CHANNEL_HISTORY_TABLE.COLUMN_ID
		};
		// Projection, group and having are fixed here; only selection, arguments and order come
		// from the caller.
		Cursor cursor = qb.query(db, columns, whereSql, selectionArgs, null, null, orderBy);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}
	
	/**
	 * Uses the same join and channel columns as queryHistory but against the collection table,
	 * ending with collection_id instead of showtime and hisoty_id. An empty sort order leaves
	 * orderBy null, so rows come back in SQLite's own order.
	 */
	private Cursor queryCollection(Uri uri, String whereSql, String[] selectionArgs, String sortOrderSql) {
		String orderBy = null;
		if (!TextUtils.isEmpty(sortOrderSql)) {
			orderBy = sortOrderSql;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME + " inner join " + Channel.CHANNEL_TABLE.TABLE_NAME + " ON " +
		Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME + "." + Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ENAME + "=" +
		Channel.CHANNEL_TABLE.TABLE_NAME + "." + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME);
		qb.setStrict(true);
		String[] columns = new String[] {
				Channel.CHANNEL_TABLE.COLUMN_ID, Channel.CHANNEL_TABLE.COLUMN_NUMERIC_KEYS,
				Channel.CHANNEL_TABLE.COLUMN_STREAM, Channel.CHANNEL_TABLE.COLUMN_STREAM_URL,
				Channel.CHANNEL_TABLE.TABLE_NAME + "." + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ID + " as " + Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ID,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_NAME,
				Channel.CHANNEL_TABLE.TABLE_NAME + "." + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME + " as " + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME,
				Channel.CHANNEL_TABLE.COLUMN_SOURCE_ID, Channel.CHANNEL_TABLE.COLUMN_WATERMARK_URL,
				Channel.CHANNEL_TABLE.COLUMN_CH, Channel.CHANNEL_TABLE.COLUMN_IS_3D, Channel.CHANNEL_TABLE.COLUMN_ROM_ONLINE,
				Channel.CHANNEL_TABLE.COLUMN_CID,
				Channel.CHANNEL_TABLE.COLUMN_IS_4K, Channel.CHANNEL_TABLE.COLUMN_EPG_URL,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_TYPE, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_CATEGORY,
				Channel.CHANNEL_TABLE.COLUMN_CHANNEL_BEGIN_TIME, Channel.CHANNEL_TABLE.COLUMN_CHANNEL_IS_RECOMMEND,
				Channel.CHANNEL_COLLECTION_TABLE.COLUMN_ID
		};
		Cursor cursor = qb.query(db, columns, whereSql, selectionArgs, null, null, orderBy);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	/**
	 * Reads channel_stream alone, with no join, returning all eleven stream columns. As in
	 * queryCollection, a missing sort order means no ORDER BY.
	 */
	private Cursor queryStream(Uri uri, String whereSql, String[] selectionArgs, String sortOrderSql) {
		String orderBy = null;
		if (!TextUtils.isEmpty(sortOrderSql)) {
			orderBy = sortOrderSql;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Channel.CHANNEL_STREAM_TABLE.TABLE_NAME);
		qb.setStrict(true);
		String[] columns = new String[] {
				Channel.CHANNEL_STREAM_TABLE.COLUMN_ID,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_CHANNEL_ENAME,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_CHANNEL_ID,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_RATE,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_RATE_TYPE,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_RATE_NAME,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_STREAM_NAME,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_SHIELD,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_PLATFORM_PHONE,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_PLATFORM_TV,
				Channel.CHANNEL_STREAM_TABLE.COLUMN_PLATFORM_PC
		};
		Cursor cursor = qb.query(db, columns, whereSql, selectionArgs, null, null, orderBy);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	/**
	 * Returns null for every URI, so callers get no MIME type from this provider.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts into the table chosen by the URI and returns that table's base URI with the new row
	 * id appended; e.g. row 12 in channel gives .../channel/12. SQLiteDatabase.insert returns -1
	 * on failure, which fails the rowId > 0 test, so null is returned and the URI is logged. An id
	 * in the request path is ignored; the key comes from the values or from autoincrement.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri uriInsert = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = 0;

		switch (mUriMatcher.match(uri)) {
		case CHANNEL_ALL:
		case CHANNEL_ID:
			rowId = db.insert(Channel.CHANNEL_TABLE.TABLE_NAME, null, values);
			if (rowId > 0) {
				uriInsert = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_CHANNEL, rowId);
			} else {
				Logger.d("Failed to insert row into " + uri);
			}
			break;

		case CHANNEL_HISTORY_ALL:
		case CHANNEL_HISTORY_ID:
			rowId = db.insert(Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME, null, values);
			if (rowId > 0) {
				uriInsert = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, rowId);
			} else {
				Logger.d("Failed to insert row into " + uri);
			}
			break;
			
		case CHANNEL_COLLECTION_ALL:
		case CHANNEL_COLLECTION_ID:
			rowId = db.insert(Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME, null, values);
			if (rowId > 0) {
				uriInsert = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION, rowId);
			} else {
				Logger.d("Failed to insert row into " + uri);
			}
			break;

		case CHANNEL_STREAM_ALL:
		case CHANNEL_STREAM_ID:
			rowId = db.insert(Channel.CHANNEL_STREAM_TABLE.TABLE_NAME, null, values);
			if (rowId > 0) {
				uriInsert = ContentUris.withAppendedId(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, rowId);
			} else {
				Logger.d("Failed to insert row into " + uri);
			}
			break;

		}

		return uriInsert;
	}

	/**
	 * Both URI forms of a table are handled alike: rows are chosen by selection and selectionArgs
	 * alone, and a null selection deletes every row of that table. Returns the number of rows
	 * removed, or 0 for an unmatched URI.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;

		switch (mUriMatcher.match(uri)) {
		case CHANNEL_ALL:
		case CHANNEL_ID:
			
			count = db.delete(Channel.CHANNEL_TABLE.TABLE_NAME, selection, selectionArgs);

			break;

		case CHANNEL_HISTORY_ALL:
		case CHANNEL_HISTORY_ID:
			
			count = db.delete(Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME, selection, selectionArgs);

			break;
			
		case CHANNEL_COLLECTION_ALL:
		case CHANNEL_COLLECTION_ID:
			
			count = db.delete(Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME, selection, selectionArgs);

			break;

		case CHANNEL_STREAM_ALL:
		case CHANNEL_STREAM_ID:
			
			count = db.delete(Channel.CHANNEL_STREAM_TABLE.TABLE_NAME, selection, selectionArgs);

			break;
		}

		return count;
	}

	/**
	 * Whole-table URIs update with the caller's selection as given. Single-row URIs build 'key =
	 * N' from the numeric last segment and AND it with the selection; e.g. .../channel_stream/5
	 * with 'rate=?' becomes (stream_id = 5) AND (rate=?). selectionArgs still bind only the
	 * caller's placeholders, because the id is written inline.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String where;
		int count = 0;

		switch (mUriMatcher.match(uri)) {
		case CHANNEL_ALL:
			count = db.update(Channel.CHANNEL_TABLE.TABLE_NAME, values, selection, selectionArgs);
			break;

		case CHANNEL_ID:
			where = Channel.CHANNEL_TABLE.COLUMN_ID + " = " + ContentUris.parseId(uri);

			where = DatabaseUtils.concatenateWhere(where, selection);

			count = db.update(Channel.CHANNEL_TABLE.TABLE_NAME, values, where, selectionArgs);

			break;

		case CHANNEL_HISTORY_ALL:
			count = db.update(Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME, values, selection,
					selectionArgs);
			break;

		// History single-row updates key on hisoty_id, the name the history table uses for its
		// primary key.
		case CHANNEL_HISTORY_ID:
			where = Channel.CHANNEL_HISTORY_TABLE.COLUMN_ID + " = " + ContentUris.parseId(uri);

			where = DatabaseUtils.concatenateWhere(where, selection);

			count = db.update(Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME, values, where, selectionArgs);

			break;

		case CHANNEL_COLLECTION_ALL:
				count = db.update(Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME, values,
						selection, selectionArgs);
				break;

		case CHANNEL_COLLECTION_ID:
			where = Channel.CHANNEL_COLLECTION_TABLE.COLUMN_ID + " = " + ContentUris.parseId(uri);

			where = DatabaseUtils.concatenateWhere(where, selection);

			count = db.update(Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME, values, where,
					selectionArgs);

			break;

		case CHANNEL_STREAM_ALL:
			count = db.update(Channel.CHANNEL_STREAM_TABLE.TABLE_NAME, values,
					selection, selectionArgs);
			break;

		case CHANNEL_STREAM_ID:
			where = Channel.CHANNEL_STREAM_TABLE.COLUMN_ID + " = " + ContentUris.parseId(uri);

			where = DatabaseUtils.concatenateWhere(where, selection);

			count = db.update(Channel.CHANNEL_STREAM_TABLE.TABLE_NAME, values, where,
					selectionArgs);

			break;

		}

		// Number of rows changed; 0 when nothing matched or the URI is unknown.
		return count;
	}

}
