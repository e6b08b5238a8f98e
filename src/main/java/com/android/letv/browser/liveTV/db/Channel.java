/*
 * Defines the contract for a content provider: one authority string, the table and column names of
 * four SQLite tables, default sort orders for three of them, and three content URIs per table
 * built from the authority and the table name. The database helper builds its CREATE TABLE
 * statements from these names, and the provider matches incoming URIs and builds queries from
 * them. Renaming a constant therefore changes the schema and the URI paths together. It holds only
 * constants, and the private constructor keeps it from being instantiated.
 */
package com.android.letv.browser.liveTV.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class provide channel business uri and table column.
 * 
 */
public class Channel implements BaseColumns {

	/**
	 * Authority part of every URI below. ChannelProvider registers its UriMatcher patterns under
	 * this same string, so a URI with any other authority matches nothing there.
	 */
	public static final String AUTHORITY = "com.android.letv.browser.liveTV.db.Channel";

	/**
	 * MIME type strings in the Android cursor dir/item form: the first is for a list of rows and
	 * the second for a single row.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.letv.channel";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.letv.channel";

	private Channel() {
	}

	/**
	 * Main channel table. COLUMN_ID names the autoincrement primary key, not BaseColumns._ID. All
	 * other columns are created as TEXT except type and isRecommend, which are INTEGER.
	 */
	public class CHANNEL_TABLE implements BaseColumns {
		public static final String TABLE_NAME = "channel";

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_NUMERIC_KEYS = "numericKeys";
		public static final String COLUMN_STREAM_URL = "streamUrl";
		public static final String COLUMN_STREAM = "stream";
		public static final String COLUMN_CHANNEL_ID = "channelId";
		public static final String COLUMN_CHANNEL_NAME = "channelName";
		public static final String COLUMN_CHANNEL_ENAME = "channel_ename";
		public static final String COLUMN_SOURCE_ID = "sourceId";
		public static final String COLUMN_WATERMARK_URL = "watermarkUrl";
		public static final String COLUMN_CH = "ch";
		public static final String COLUMN_IS_3D = "is3D";
		public static final String COLUMN_ROM_ONLINE = "romOnline";
		public static final String COLUMN_CID = "cid";
		public static final String COLUMN_IS_4K = "is4K";
		public static final String COLUMN_EPG_URL = "epg_url";
		public static final String COLUMN_MEMORY = "memory";
		public static final String COLUMN_CHANNEL_BEGIN_TIME = "beginTime";
		public static final String COLUMN_CHANNEL_TYPE = "type";
		public static final String COLUMN_CHANNEL_CATEGORY = "category";
		public static final String COLUMN_CHANNEL_IS_RECOMMEND = "isRecommend";

		/**
		 * Used by ChannelProvider when a channel query passes no sort order. numericKeys is
		 * declared TEXT, so rows sort as text: "10" comes before "9".
		 */
		public static final String DEFAULT_SORT_ORDER = " numericKeys ASC";
	}

	/**
	 * History rows point at a channel through channelEname, which the provider joins to the
	 * channel table's channel_ename column.
	 */
	public class CHANNEL_HISTORY_TABLE implements BaseColumns {
		public static final String TABLE_NAME = "channel_history";

		public static final String COLUMN_ID = "hisoty_id";
		public static final String COLUMN_CHANNEL_ID = "channelId";
		public static final String COLUMN_CHANNEL_ENAME = "channelEname";
		public static final String COLUMN_SHOW_TIME = "showtime";

		/**
		 * Default for history queries: the largest showtime value comes first.
		 */
		public static final String DEFAULT_SORT_ORDER = "showtime DESC";
	}

	/**
	 * Collection rows join to the channel table the same way as history rows, by channelEname
	 * against channel_ename.
	 */
	public class CHANNEL_COLLECTION_TABLE implements BaseColumns {
		public static final String TABLE_NAME = "channel_collection";

		public static final String COLUMN_ID = "collection_id";
		public static final String COLUMN_CHANNEL_ID = "channelId";
		public static final String COLUMN_CHANNEL_ENAME = "channelEname";

		/**
		 * Orders by the collection key, so the row with the lowest key comes first.
		 */
		public static final String DEFAULT_SORT_ORDER = "collection_id ASC";
	}
	
	/**
	 * Per-channel stream rows. This table has no default sort order, and a stream query without
	 * one returns rows in SQLite's own order.
	 */
	public class CHANNEL_STREAM_TABLE implements BaseColumns {
		public static final String TABLE_NAME = "channel_stream";

		public static final String COLUMN_ID = "stream_id";
		public static final String COLUMN_CHANNEL_ID = "channelId";
		public static final String COLUMN_CHANNEL_ENAME = "channelEname";
		public static final String COLUMN_RATE = "rate";
		public static final String COLUMN_RATE_TYPE = "rate_type";
		public static final String COLUMN_RATE_NAME = "rate_name";
		public static final String COLUMN_STREAM_NAME = "stream_name";
		public static final String COLUMN_SHIELD = "shield";
		public static final String COLUMN_PLATFORM_PHONE = "phone";
		public static final String COLUMN_PLATFORM_TV = "tv";
		public static final String COLUMN_PLATFORM_PC = "pc";

	}

	public static final Uri CONTENT_URI_CHANNEL = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_TABLE.TABLE_NAME);
	/**
	 * Base URI with a trailing slash. The provider's insert appends the new row id to it, giving
	 * for example .../channel/12.
	 */
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL = Uri.parse("content://"
			+ AUTHORITY + "/" + CHANNEL_TABLE.TABLE_NAME + "/");
	/**
	 * Pattern form ending in '#', the same digit wildcard the provider registers with UriMatcher
	 * for single-row paths.
	 */
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL = Uri.parse("content://"
			+ AUTHORITY + "/" + CHANNEL_TABLE.TABLE_NAME + "/#");
	
	/**
	 * The history, collection and stream URIs follow the same three forms as the channel ones,
	 * each with its own table name as the path.
	 */
	public static final Uri CONTENT_URI_CHANNEL_HISTORY = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_HISTORY_TABLE.TABLE_NAME);
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL_HISTORY = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_HISTORY_TABLE.TABLE_NAME + "/");
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_HISTORY = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_HISTORY_TABLE.TABLE_NAME + "/#");

	public static final Uri CONTENT_URI_CHANNEL_COLLECTION = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_COLLECTION_TABLE.TABLE_NAME);
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL_COLLECTION = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_COLLECTION_TABLE.TABLE_NAME + "/");
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_COLLECTION = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_COLLECTION_TABLE.TABLE_NAME + "/#");

	public static final Uri CONTENT_URI_CHANNEL_STREAM = Uri.parse("content://"
			+ AUTHORITY + "/" + CHANNEL_STREAM_TABLE.TABLE_NAME);
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL_STREAM = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_STREAM_TABLE.TABLE_NAME + "/");
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_STREAM = Uri
			.parse("content://" + AUTHORITY + "/"
					+ CHANNEL_STREAM_TABLE.TABLE_NAME + "/#");

}
