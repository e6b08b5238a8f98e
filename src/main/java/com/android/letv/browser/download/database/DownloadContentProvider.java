/*
 * Exposes one SQLite table of download records through the content-resolver interface, so callers
 * reach it only by URI. A static UriMatcher maps the table URI, and the table URI plus a numeric
 * id, to two codes. Query, insert, delete and update each switch on that code to act on either the
 * whole table or a single row. All four go through one DownloadDBHelper, created in onCreate,
 * which builds the table from the shared schema string and migrates or rebuilds it when the stored
 * version differs. Each successful insert, and each delete or update, notifies observers of the
 * URI it touched, and query registers its cursor for those notifications.
 */
package com.android.letv.browser.download.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;

import java.util.HashMap;

public class DownloadContentProvider extends ContentProvider
{

	/**
	 * Table name and URI path segment at once; DOWNLOAD_STATUS_DB repeats the same literal in
	 * CONTENT_URI and CREATE_TABLE instead of referencing this constant, so all three must be
	 * changed together.
	 */
	private static final String TB_DOWNLOAD_STATUS = "download_status_db";

	private static final String DATABASE_NAME = "download_status.db";

	/**
	 * Must equal the authority written into DOWNLOAD_STATUS_DB.CONTENT_URI, or no URI built from
	 * that constant will match.
	 */
	private static final String URI_AUTHORITY = "com.android.letv.browser.download.provider";
	/**
	 * Matcher code for the whole table; DOWNLOAD_STATUS_ID below is the code for one row addressed
	 * by id.
	 */
	private static final int DOWNLOAD_STATUS = 1;
	private static final int DOWNLOAD_STATUS_ID = 2;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file; lowering it calls
	 * onDowngrade, which discards all rows.
	 */
	private static final int DATABASE_VERSION = 3;
	
	private static final UriMatcher sUriMatcher;
	
	/**
	 * Maps each client-visible column to itself; a query with a null projection selects the map's
	 * values, so a column added to the table must also be added here to be returned.
	 */
	private static HashMap<String, String> downloadStatusMap;
	
	private DownloadDBHelper mDBHelper;
	
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(URI_AUTHORITY, TB_DOWNLOAD_STATUS, DOWNLOAD_STATUS);
		sUriMatcher
				.addURI(URI_AUTHORITY, TB_DOWNLOAD_STATUS + "/#", DOWNLOAD_STATUS_ID);
		
		downloadStatusMap = new HashMap<String, String>();
		downloadStatusMap.put(DOWNLOAD_STATUS_DB._ID, DOWNLOAD_STATUS_DB._ID);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.URL, DOWNLOAD_STATUS_DB.URL);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.USER_AGENT, DOWNLOAD_STATUS_DB.USER_AGENT);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.CONTENTDISPOSITION,
				DOWNLOAD_STATUS_DB.CONTENTDISPOSITION);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.MIMETYPE, DOWNLOAD_STATUS_DB.MIMETYPE);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.CONTENTLENGTH,
				DOWNLOAD_STATUS_DB.CONTENTLENGTH);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.CURRENT_PERCENT,
				DOWNLOAD_STATUS_DB.CURRENT_PERCENT);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.START_TIME, DOWNLOAD_STATUS_DB.START_TIME);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.FINISH_TIME, DOWNLOAD_STATUS_DB.FINISH_TIME);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.FOLDER, DOWNLOAD_STATUS_DB.FOLDER);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.FILE_NAME, DOWNLOAD_STATUS_DB.FILE_NAME);
		downloadStatusMap.put(DOWNLOAD_STATUS_DB.STATUS, DOWNLOAD_STATUS_DB.STATUS);
	}

	@Override
	public boolean onCreate()
	{
		mDBHelper = new DownloadDBHelper(getContext(), DATABASE_NAME, 
				null, DATABASE_VERSION);
		// Opening the database here runs creation or migration when the provider starts, not on
		// the first query.
		mDBHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db;
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case DOWNLOAD_STATUS:
			qb.setTables(TB_DOWNLOAD_STATUS);
			qb.setProjectionMap(downloadStatusMap);
			break;
		case DOWNLOAD_STATUS_ID:
			qb.setTables(TB_DOWNLOAD_STATUS);
			qb.setProjectionMap(downloadStatusMap);
			// For .../download_status_db/7 the path segments are [download_status_db, 7], so
			// get(1) is the row id; the builder ANDs this with any caller selection.
			qb.appendWhere(DOWNLOAD_STATUS_DB._ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		db = mDBHelper.getReadableDatabase();

		// No grouping; the caller's sortOrder passes straight through, for example start_time DESC
		// from the tools class.
		c = qb.query(db, projection, selection,
						selectionArgs, null, null, sortOrder);

		// Ties the cursor to the URI, so a notifyChange from insert, update or delete on it
		// reaches the cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initValues)
	{
		Uri retUri = null;
		// A null values object returns null without touching the database or notifying.
		if (initValues == null) {
			return retUri;
		}
		ContentValues values = new ContentValues(initValues);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		long retval = 0;
		
		// Only the whole-table URI accepts inserts; an id URI falls to default and throws.
		switch (sUriMatcher.match(uri)) {
		case DOWNLOAD_STATUS:
			// Naming _ID as the null-column hack lets an empty ContentValues still insert a row;
			// db.insert returns the new row id, or -1 on failure.
			retval = db.insert(TB_DOWNLOAD_STATUS, DOWNLOAD_STATUS_DB._ID, values);
			retUri = DOWNLOAD_STATUS_DB.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A positive id becomes the row URI, so id 12 gives CONTENT_URI/12. A -1 raises
		// SQLException, and then no notification is sent.
		if (retval > 0) {
			retUri = ContentUris.withAppendedId(retUri, retval);
			retUri.buildUpon().build();
		}
		else {
			throw new SQLException("Failed to insert row into " + uri);
		}
		getContext().getContentResolver().notifyChange(retUri, null);
		return retUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int retval = 0;

		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri)) {
		case DOWNLOAD_STATUS:
			retval = db.delete(TB_DOWNLOAD_STATUS, selection, selectionArgs);
			break;
		case DOWNLOAD_STATUS_ID:
			// Id URI: the clause becomes _id=<id>, plus the caller's selection in parentheses if
			// any, e.g. _id=7 AND (status = 3). The parentheses keep an OR in the caller's clause
			// from widening past the id filter.
			retval = db.delete(TB_DOWNLOAD_STATUS, DOWNLOAD_STATUS_DB._ID + "="
					+ uri.getPathSegments().get(1)
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		// An unmatched URI deletes nothing and returns 0, but the notification below still fires.
		default:
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return retval;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		int retval = 0;

		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri)) {
		case DOWNLOAD_STATUS:
			retval = db.update(TB_DOWNLOAD_STATUS, values, selection, selectionArgs);
			break;
		case DOWNLOAD_STATUS_ID:
			// Same id-plus-selection clause as in delete, applied to an update.
			retval = db.update(TB_DOWNLOAD_STATUS, values, DOWNLOAD_STATUS_DB._ID + "="
					+ uri.getPathSegments().get(1)
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		default:
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return retval;
	}

	/**
	 * Opens or creates download_status.db and owns schema changes. SQLiteOpenHelper calls onCreate
	 * for a new file, and onUpgrade or onDowngrade when the stored version differs from
	 * DATABASE_VERSION.
	 */
	class DownloadDBHelper extends SQLiteOpenHelper {

		public DownloadDBHelper(Context context, String name,
				CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DOWNLOAD_STATUS_DB.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Migrates in one transaction: rename the old table, create the current schema, copy
			// the listed columns across, then drop the renamed table.
			try {
				db.beginTransaction();
				String tempTbName = TB_DOWNLOAD_STATUS + "_temp";
				String sql = "ALTER TABLE " + TB_DOWNLOAD_STATUS + " RENAME TO "
						+ tempTbName;
				db.execSQL(sql);
				onCreate(db);
				// Every listed column must exist in both the old and the new table; _ID is copied
				// so existing row ids, and id URIs built from them, stay the same.
				sql = "INSERT INTO "
						+ TB_DOWNLOAD_STATUS
						+ " ("
						+ DOWNLOAD_STATUS_DB._ID
						+ ","
						+ DOWNLOAD_STATUS_DB.URL
						+ ","
						+ DOWNLOAD_STATUS_DB.USER_AGENT
						+ ","
						+ DOWNLOAD_STATUS_DB.CONTENTDISPOSITION
						+ ","
						+ DOWNLOAD_STATUS_DB.MIMETYPE
						+ ","
						+ DOWNLOAD_STATUS_DB.CONTENTLENGTH
						+ ","
						+ DOWNLOAD_STATUS_DB.CURRENT_PERCENT
						+ ","
						+ DOWNLOAD_STATUS_DB.START_TIME
						+ ","
						+ DOWNLOAD_STATUS_DB.FOLDER
						+ ","
						+ DOWNLOAD_STATUS_DB.FILE_NAME
						+ ","
						+ DOWNLOAD_STATUS_DB.STATUS
						+ ") SELECT "
						+ DOWNLOAD_STATUS_DB._ID
						+ ","
						+ DOWNLOAD_STATUS_DB.URL
						+ ","
						+ DOWNLOAD_STATUS_DB.USER_AGENT
						+ ","
						+ DOWNLOAD_STATUS_DB.CONTENTDISPOSITION
						+ ","
						+ DOWNLOAD_STATUS_DB.MIMETYPE
						+ ","
						+ DOWNLOAD_STATUS_DB.CONTENTLENGTH
						+ ","
						+ DOWNLOAD_STATUS_DB.CURRENT_PERCENT
						+ ","
						+ DOWNLOAD_STATUS_DB.START_TIME
						+ ","
						+ DOWNLOAD_STATUS_DB.FOLDER
						+ ","
						+ DOWNLOAD_STATUS_DB.FILE_NAME
						+ ","
						+ DOWNLOAD_STATUS_DB.STATUS + " FROM " + tempTbName;
				db.execSQL(sql);
				db.execSQL("DROP TABLE IF EXISTS " + tempTbName);
				// Reached only when every statement succeeded; an exception skips it, so
				// endTransaction rolls back and the old table keeps its original name.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops every stored row and recreates an empty table with the current schema.
			db.execSQL("DROP TABLE IF EXISTS " + TB_DOWNLOAD_STATUS);
			onCreate(db);
		}
}

}
