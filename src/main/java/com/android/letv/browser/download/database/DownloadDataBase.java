/*
 * Holds the schema contract shared by the provider and its callers: the content URI, the CREATE
 * TABLE statement, the column names and the codes stored in the status column.
 */
package com.android.letv.browser.download.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class DownloadDataBase {

	public static final class DOWNLOAD_STATUS_DB implements BaseColumns
	{
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.android.letv.browser.download.provider" + "/"
				+ "download_status_db");

		/**
		 * SQLite gives the LONG-declared time columns numeric affinity, so millisecond timestamps
		 * are stored as integers; _id autoincrements, so ids of deleted rows are not reused.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE "
				+ "download_status_db"
				+ "(" + DOWNLOAD_STATUS_DB._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DOWNLOAD_STATUS_DB.URL + " TEXT,"
                + DOWNLOAD_STATUS_DB.USER_AGENT + " TEXT, "
				+ DOWNLOAD_STATUS_DB.CONTENTDISPOSITION + " TEXT,"
				+ DOWNLOAD_STATUS_DB.MIMETYPE + " TEXT,"
				+ DOWNLOAD_STATUS_DB.CONTENTLENGTH + " INTEGER,"
				+ DOWNLOAD_STATUS_DB.CURRENT_PERCENT + " INTEGER,"
				+ DOWNLOAD_STATUS_DB.START_TIME + " LONG,"
				+ DOWNLOAD_STATUS_DB.FINISH_TIME + " LONG,"
				+ DOWNLOAD_STATUS_DB.FOLDER + " TEXT,"
				+ DOWNLOAD_STATUS_DB.FILE_NAME + " TEXT,"
				+ DOWNLOAD_STATUS_DB.STATUS + " INTEGER"
				+ ");";

		/**
		 * Status codes 0 to 4; getAllTask's status >= STATUS_PAUSE filter relies on 0 being the
		 * lowest code.
		 */
		public static final int STATUS_PAUSE = 0;

		public static final int STATUS_DOWNLOADING = 1;

		public static final int STATUS_FAILED = 2;

		public static final int STATUS_SUCCESS = 3;

		public static final int STATUS_WAITING = 4;

		public static final String _ID = "_id";

		public static final String URL = "url";
		
		public static final String USER_AGENT = "userAgent";

		public static final String CONTENTDISPOSITION = "contentDisposition";

		public static final String MIMETYPE = "mimetype";

		public static final String CONTENTLENGTH = "contentLength";

		public static final String CURRENT_PERCENT = "current_percent";
		
		public static final String START_TIME = "start_time";
		
		public static final String FINISH_TIME = "finish_time";

		public static final String FOLDER = "folder";
		
		public static final String FILE_NAME = "file_name";

		public static final String STATUS = "status";
	}
}
