/*
 * Creates and versions the SQLite file channel.db that backs the channel provider. A single shared
 * instance is handed out. The platform calls onCreate on a fresh file, onUpgrade when the stored
 * version is below DB_VERSION, and onDowngrade when it is above. All three paths end in
 * createChannelManagerTables, which builds the four tables from the names in Channel inside one
 * transaction; CREATE TABLE IF NOT EXISTS lets it run over tables that already exist.
 */
package com.android.letv.browser.liveTV.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelDatabaseHelper extends SQLiteOpenHelper {

	public final static String DB_NAME = "channel.db";

	/**
	 * Raising this number makes the platform call onUpgrade on the next open of an older file.
	 * Lowering it below the stored version calls onDowngrade, which wipes the data.
	 */
	private static final int DB_VERSION = 2;

	/**
	 * Shared instance. The first caller's context creates it, and contexts passed on later calls
	 * are ignored.
	 */
	private static ChannelDatabaseHelper mInstance;

	private ChannelDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Returns the shared helper, creating it on the first call; the provider calls this from its
	 * onCreate.
	 */
	public static ChannelDatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ChannelDatabaseHelper(context);
		}

		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createChannelManagerTables(db);
	}

	/**
	 * Brings a version-1 file to version 2. It adds rate_name to channel_stream with a fixed text
	 * default, and memory, beginTime and isRecommend to channel, so old rows read the default or
	 * null. The four ALTER statements commit together, and then onCreate adds any table still
	 * missing. SQLite refuses to add a column that already exists, so each ALTER expects its
	 * column to be absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.beginTransaction();
		String sql = "ALTER TABLE " + Channel.CHANNEL_STREAM_TABLE.TABLE_NAME
				+ " ADD COLUMN " + Channel.CHANNEL_STREAM_TABLE.COLUMN_RATE_NAME+" TEXT DEFAULT 高清;";
		db.execSQL(sql);
		sql = "ALTER TABLE " + Channel.CHANNEL_TABLE.TABLE_NAME
				+ " ADD COLUMN " + Channel.CHANNEL_TABLE.COLUMN_MEMORY+" TEXT ;";
		db.execSQL(sql);
		sql = "ALTER TABLE " + Channel.CHANNEL_TABLE.TABLE_NAME
				+ " ADD COLUMN " + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_BEGIN_TIME+" TEXT ;";
		db.execSQL(sql);
		sql = "ALTER TABLE " + Channel.CHANNEL_TABLE.TABLE_NAME
				+ " ADD COLUMN " + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_IS_RECOMMEND+" INTEGER ;";
		db.execSQL(sql);

		db.setTransactionSuccessful();
		db.endTransaction();
		onCreate(db);
	}

	/**
	 * Builds channel, channel_history, channel_collection and channel_stream, each with an
	 * autoincrement integer key under its own id name. In the channel table, type defaults to 1
	 * when an insert omits it.
	 */
	private void createChannelManagerTables(SQLiteDatabase db) {
		db.beginTransaction();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Channel.CHANNEL_TABLE.TABLE_NAME + " ("
				+ Channel.CHANNEL_TABLE.COLUMN_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Channel.CHANNEL_TABLE.COLUMN_NUMERIC_KEYS + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_STREAM_URL + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_STREAM + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ID + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_CHANNEL_NAME + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_SOURCE_ID + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_WATERMARK_URL + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_CH + "  TEXT, " + Channel.CHANNEL_TABLE.COLUMN_IS_3D + "  TEXT, "
				+ Channel.CHANNEL_TABLE.COLUMN_ROM_ONLINE + "  TEXT, " + Channel.CHANNEL_TABLE.COLUMN_CID
				+ "  TEXT, " + Channel.CHANNEL_TABLE.COLUMN_IS_4K + "  TEXT, " + Channel.CHANNEL_TABLE.COLUMN_EPG_URL
				+ "  TEXT, " +Channel.CHANNEL_TABLE.COLUMN_CHANNEL_TYPE
                + " INTEGER DEFAULT 1, "+Channel.CHANNEL_TABLE.COLUMN_CHANNEL_CATEGORY
                + "  TEXT, "+ Channel.CHANNEL_TABLE.COLUMN_MEMORY + "  TEXT, "
                + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_BEGIN_TIME + "  TEXT, "
                + Channel.CHANNEL_TABLE.COLUMN_CHANNEL_IS_RECOMMEND + "  INTEGER " + "); ");

		// History and collection rows carry both channelId and channelEname; the provider joins
		// them to the channel table on channelEname, and showtime here is declared LONG.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME + " ("
				+ Channel.CHANNEL_HISTORY_TABLE.COLUMN_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ID + "  TEXT, "
				+ Channel.CHANNEL_HISTORY_TABLE.COLUMN_CHANNEL_ENAME + "  TEXT, "
				+ Channel.CHANNEL_HISTORY_TABLE.COLUMN_SHOW_TIME + "  LONG " + "); ");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME + " ("
				+ Channel.CHANNEL_COLLECTION_TABLE.COLUMN_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ID + "  TEXT, "
				+ Channel.CHANNEL_COLLECTION_TABLE.COLUMN_CHANNEL_ENAME + "  TEXT " + "); ");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + Channel.CHANNEL_STREAM_TABLE.TABLE_NAME + " ("
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_CHANNEL_ID + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_CHANNEL_ENAME + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_RATE + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_RATE_TYPE + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_RATE_NAME + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_STREAM_NAME + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_SHIELD + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_PLATFORM_PHONE + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_PLATFORM_TV + "  TEXT, "
				+ Channel.CHANNEL_STREAM_TABLE.COLUMN_PLATFORM_PC + "  TEXT" + ");");

		// Committing here makes all four CREATE statements take effect together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Overrides the platform default, which fails when DB_VERSION is older than the file. Instead,
	 * every table is dropped and rebuilt empty, so all stored channels, history, collections and
	 * streams are lost.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		db.execSQL("DROP TABLE IF EXISTS " + Channel.CHANNEL_TABLE.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Channel.CHANNEL_HISTORY_TABLE.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Channel.CHANNEL_COLLECTION_TABLE.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Channel.CHANNEL_STREAM_TABLE.TABLE_NAME);
		db.setTransactionSuccessful();
		db.endTransaction();
		onCreate(db);
	}

}
