/*
 * Keeps one process-wide SQLite handle to the push database file in the directory given by
 * StorageUtils, for registrations, pushed messages, forwarded apps and heartbeat intervals.
 * getDatabase is the entry point: on its first call it runs the private constructor, which builds
 * the schema and then leaves the opened handle in the static database field. Later calls return
 * that same handle, reopening the file only if the field is still null. The public KEY_ and TABLE_
 * constants are the column and table names shared by all four CREATE TABLE builders.
 */
package com.quadatec.stvpush.db;

import android.database.sqlite.SQLiteDatabase;

import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Holds the single push database file. Its tables are created when the file does not exist yet,
 * and an existing file gets the tables added by checkUpdate.
 */
public class ExternalDbHelper {

    /**
     * 注册信息表中属性
     */
    public static final String TABLE_REGISTER_MSG = "RegisterInfo";
    public static final String KEY_ID = "id";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_TIMESTAMP = "timestamp";
    /**
     * push注册的服务id
     */
    public static final String KEY_REG_ID = "reg_id";
    /**
     * push是否已经注册：0：未注册，1：已注册
     */
    public static final String KEY_REG_STATUS = "reg_status";
    /**
     * 消息id
     */
    public static final String KEY_MSG_ID = "msg_id";

    /**
     * 需要上报的应用信息表
     */
    public static final String TABLE_FORWARD_APP = "ForwardAppInfo";
    public static final String KEY_SERVICE_ID = "serviceid";

    /**
     * 心跳数据表
     */
    public static final String TABLE_HB_DATA = "HbData";
    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String KEY_HB_INTERVAL = "hb_interval";

    /**
     * 消息表中属性
     */
    public static final String TABLE_PUSH_MSG = "PushMsg";
    public static final String KEY_MSG_TYPE = "msg_type";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TRY_COUNT = "try_count";
    public static final String KEY_STATUS = "status";
    /**
     * 消息过期时间
     */
    public static final String KEY_EXPIRE = "expire";
    public static final String KEY_LAST_SEND = "last_send";

    /**
     * File name appended directly to StorageUtils.getDbDir(), so that directory string must
     * already end with a separator.
     */
    private static final String DB_NAME = "Push.db";
    /**
     * Written to a new file's header. checkUpdate only tests for versions below 2.
     */
    private static final int DB_VERSION = 5;
    /**
     * Shared handle that getDatabase returns. It is set by the constructor, or by getDatabase when
     * the constructor left it null.
     */
    private static SQLiteDatabase database = null;
    private static File dbFile = null;
    /**
     * Set once. Its only use is to make sure the constructor runs a single time.
     */
    private static ExternalDbHelper sInstance;

    private ExternalDbHelper() {
        String path = StorageUtils.getDbDir();
        String pathName = path + DB_NAME;
        LogUtils.i("db path:" + pathName);

        dbFile = new File(pathName);
        // Full schema setup runs only for a new file. An existing file is opened here and only
        // the version check runs on it.
        if (!dbFile.exists()) {// if the database file is not exists, create this
            try {
                // If createNewFile throws, database stays null and the tables are not built here.
                // getDatabase then opens the file itself, without a schema.
                dbFile.createNewFile();
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                // A new file reads as version 0, so this creates ForwardAppInfo and HbData before
                // setVersion. The create calls below repeat them, which IF NOT EXISTS makes a
                // no-op.
                checkUpdate();
                database.setVersion(DB_VERSION);
                createPushMsgTable(database);
                createRegisterInfoTable(database);
                createForwardTable(database);
                createHbTable(database);
            } catch (IOException e) {
                LogUtils.e(e);
            }
        } else {
            // An existing file never gets PushMsg or RegisterInfo created here. It only gets the
            // tables that checkUpdate adds for versions below 2.
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            checkUpdate();
        }
    }

    /**
     * msg_id and last_send are INT4 columns. Each create method builds its SQL with StringBuffer
     * and can be run again on the same file, because of IF NOT EXISTS.
     */
    public void createPushMsgTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_PUSH_MSG).append(" (");
        sb.append(KEY_ID + " integer primary key AUTOINCREMENT,");
        sb.append(KEY_MSG_ID + " INT4,");
        sb.append(KEY_MSG_TYPE + " INT4,");
        sb.append(KEY_REG_ID + " TEXT,");
        sb.append(KEY_PKG + " TEXT,");
        sb.append(KEY_CONTENT + " TEXT,");
        sb.append(KEY_TRY_COUNT + " INTEGER,");
        sb.append(KEY_STATUS + " INTEGER,");
        sb.append(KEY_EXPIRE + " INT4,");
        sb.append(KEY_TIMESTAMP + " timestamp,");
        sb.append(KEY_LAST_SEND + " INT4");
        sb.append(")");

        db.execSQL(sb.toString());
    }

    /**
     * app_id and pkg are each UNIQUE, so a second row that repeats either value is rejected by
     * SQLite. reg_status and msg_id default to 0 when not supplied.
     */
    public void createRegisterInfoTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_REGISTER_MSG).append(" (");
        sb.append(KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(KEY_APP_ID + " TEXT UNIQUE, ");
        sb.append(KEY_APP_KEY + " TEXT, ");
        sb.append(KEY_TOKEN + " TEXT, ");
        sb.append(KEY_PKG + " TEXT UNIQUE, ");
        sb.append(KEY_SDK_VERSION + " INTEGER,");
        sb.append(KEY_TIMESTAMP + " LONG,");
        sb.append(KEY_REG_STATUS + " INTEGER NOT NULL DEFAULT 0" + ",");
        sb.append(KEY_REG_ID + " TEXT,");
        sb.append(KEY_MSG_ID + " INTEGER NOT NULL DEFAULT 0");
        sb.append(")");

        db.execSQL(sb.toString());
    }

    /**
     * Both pkg and serviceid are UNIQUE, so one app maps to one service id and the reverse.
     */
    public void createForwardTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_FORWARD_APP).append(" (");
        sb.append(KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(KEY_PKG + " TEXT UNIQUE,");
        sb.append(KEY_SDK_VERSION + " INTEGER,");
        sb.append(KEY_SERVICE_ID + " TEXT UNIQUE");
        sb.append(")");

        db.execSQL(sb.toString());
    }

    /**
     * network_type is UNIQUE, so the table holds at most one heartbeat interval per network type.
     */
    public void createHbTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_HB_DATA).append(" (");
        sb.append(KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append(KEY_NETWORK_TYPE + " TEXT UNIQUE,");
        sb.append(KEY_HB_INTERVAL + " INTEGER,");
        sb.append(KEY_TIMESTAMP + " LONG");
        sb.append(")");

        db.execSQL(sb.toString());
    }

    /**
     * Reads the version stored in the file header. For example, a file at version 1 gets the
     * forward and heartbeat tables, and a file at 2 or above is left unchanged. The version is not
     * rewritten here.
     */
    private void checkUpdate() {
        int version = database.getVersion();
        if (version < 2) {
            createForwardTable(database);
            createHbTable(database);
        }
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. If the handle is still
     * null, it rebuilds the same path the constructor uses and opens the file, creating it if
     * absent.
     */
    public synchronized static SQLiteDatabase getDatabase() {
        if (sInstance == null) {
            sInstance = new ExternalDbHelper();
        }
        if (database == null) {
            if (dbFile == null) {
                String path = StorageUtils.getDbDir();
                String pathName = path + DB_NAME;
                dbFile = new File(pathName);
            }
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        }
        return database;
    }
}
