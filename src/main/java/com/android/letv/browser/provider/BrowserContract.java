package com.android.letv.browser.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs and column names of the bookmarks and history store served by BrowserProvider. The
 * authority here must match the one the provider registers and the manifest declares.
 */
public class BrowserContract {

    public static final String AUTHORITY = "com.android.letv.browser.provider.browser";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * One row per bookmark. A row is addressed singly as CONTENT_URI/<_id>.
     */
    public static final class Bookmarks implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "bookmarks");

        public static final String URL = "url";

        public static final String TITLE = "title";

        public static final String FAVICON = "favicon";

        public static final String TOUCH_ICON = "touch_icon";

        public static final String FOLDER = "folder";

        public static final String POSITION = "position";

        public static final String PARENT = "parent";

        /** PNG bytes of the page's snapshot. */
        public static final String THUMBNAIL = "thumbnail";

        /** Creation time in milliseconds; the provider fills it in when an insert leaves it out. */
        public static final String CREATED = "created";
    }

    /**
     * One row per visited address. A row is addressed singly as CONTENT_URI/<_id>.
     */
    public static final class History implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "history");

        public static final String URL = "url";

        public static final String TITLE = "title";

        /** Time of the last visit in milliseconds. */
        public static final String DATE_LAST_VISITED = "date";

        public static final String VISITS = "visits";

        /** PNG bytes of the page's snapshot. */
        public static final String THUMBNAIL = "thumbnail";

        public static final String FAVICON = "favicon";
    }

    /**
     * Read-only: every history row, with bookmark set to 1 when a bookmark has the same url and
     * to 0 otherwise. Writes to History or Bookmarks are also notified on this URI.
     */
    public static final class Combined implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "combined");

        public static final String IS_BOOKMARK = "bookmark";
    }
}
