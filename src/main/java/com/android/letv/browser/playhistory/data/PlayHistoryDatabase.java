/*
 * Opens play_history.db through SQLiteOpenHelper and builds its single table from the column names
 * in PLAYHISTORY_DB. The provider matches CONTENT_URI by AUTHORITY and TABLE. The helper creates
 * the table on the first open, and when DATABASE_VERSION rises it drops the table with all saved
 * history and creates it again, empty.
 */
package com.android.letv.browser.playhistory.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The play-history store: one table, play_history_db, one row per video address, read and written
 * through PlayHistoryProvider at PLAYHISTORY_DB.CONTENT_URI (PlayHistoryDBTools).
 */
public class PlayHistoryDatabase extends SQLiteOpenHelper {

	/**
	 * Must equal the authority PlayHistoryProvider is registered under, or CONTENT_URI reaches no
	 * provider.
	 */
	public static final String AUTHORITY = "com.android.letv.browser.playhistory.provider";
	public static final String DATABASE_NAME = "play_history.db";
	public static final String TABLE = "play_history_db";
	/**
	 * Raising this runs onUpgrade on existing databases, which discards every row.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final class PLAYHISTORY_DB implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
		public static final String URL = "url";
		public static final String TITLE = "title";
		public static final String SAVE_TIME = "save_time";
		public static final String TOTAL_TIME = "total_time";
		public static final String CURRENT_PLAY_TIME = "current_play_time";
		public static final String CURRENT_FORMAT = "current_format";
		public static final String CURRENT_PART = "current_part";
		public static final String CURRENT_PART_TIME = "current_part_time";
		public static final String PREV_TOTAL_TIME = "prev_total_time";
		public static final String VIDEO_CAPTURE = "video_capture";
	}

	public PlayHistoryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Time columns are INTEGER except TOTAL_TIME, which is TEXT; VIDEO_CAPTURE holds raw
		// bytes.
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ PLAYHISTORY_DB._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PLAYHISTORY_DB.URL + " TEXT, "
				+ PLAYHISTORY_DB.TITLE + " TEXT, "
				+ PLAYHISTORY_DB.SAVE_TIME + " INTEGER, "
				+ PLAYHISTORY_DB.TOTAL_TIME + " TEXT, "
				+ PLAYHISTORY_DB.CURRENT_PLAY_TIME + " INTEGER, "
				+ PLAYHISTORY_DB.CURRENT_FORMAT + " TEXT, "
				+ PLAYHISTORY_DB.CURRENT_PART + " INTEGER, "
				+ PLAYHISTORY_DB.CURRENT_PART_TIME + " INTEGER, "
				+ PLAYHISTORY_DB.PREV_TOTAL_TIME + " INTEGER, "
				+ PLAYHISTORY_DB.VIDEO_CAPTURE + " BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}
}
