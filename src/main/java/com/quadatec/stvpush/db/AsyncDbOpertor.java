/*
 * Runs the push store's SQLite work through one shared database handle taken from
 * ExternalDbHelper. Inserts, updates, deletes and queryMsg are wrapped in Runnables and queued on
 * a single worker thread, so they run one after another in call order while the caller returns at
 * once. The get methods instead query directly on the caller's thread and do not wait for queued
 * writes. Writes to RegisterInfo and updates to PushMsg reload AppInfoManager, ForwardAppInfo
 * writes reload ForwardAppManager, and HbData writes reload HbDataManager, so those caches follow
 * the tables. queryMsg hands its rows back through a Handler.
 */
package com.quadatec.stvpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.manager.ForwardAppManager;
import com.quadatec.stvpush.manager.HbDataManager;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.model.ForwardAppEntity;
import com.quadatec.stvpush.model.HbDataEntity;
import com.quadatec.stvpush.model.MsgEntity;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncDbOpertor {
    /**
     * Created lazily under the class lock by getInstance; the first caller's context is kept for
     * the cache reloads.
     */
    private static AsyncDbOpertor sInstance  = null;
    /**
     * Fetched once when the singleton is built and shared by the worker thread and every
     * synchronous reader.
     */
    private SQLiteDatabase        mDatabase  = null;
    private Context               mContext   = null;
    QueryDatabaseExecutor         mDbExecutor;

    /**
     * Private, so the single pooled worker and the database handle are shared through getInstance.
     */
    private AsyncDbOpertor(Context context) {
        mContext = context;
        mDatabase = ExternalDbHelper.getDatabase();
        if (mDbExecutor == null) {
            mDbExecutor = new QueryDatabaseExecutor();
        }
    }

    /**
     * The context passed on the first call is the one kept; later ones are ignored.
     */
    public synchronized static AsyncDbOpertor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncDbOpertor(context);
        }

        return sInstance;
    }

    /**
     * One worker thread with an unbounded queue. Tasks run one at a time in submission order, and
     * no waiting task is dropped while the pool is running.
     */
    class QueryDatabaseExecutor {
        private static final int MAX_SIZE = 1;
        private static final int CORE_SIZE = 1;
        /**
         * Keep-alive only applies to threads above the core size; with core and maximum both 1,
         * the single worker is kept while idle.
         */
        private static final long KEEP_TIME = 10L;

        private QueryDatabaseExecutor() {

        }

        /**
         * Each AsyncDbOpertor has one pool, so all queued database work in the process shares this
         * worker.
         */
        private ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_SIZE,
                MAX_SIZE, KEEP_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        /**
         * Returns at once; a task that throws ends its worker thread, and the pool starts a new
         * one for later tasks.
         */
        public void execute(Runnable runnable) {
            pool.execute(runnable);
        }
    }

    /**
     * Insert message into db
     * 
     * @param msgEntity
     *            message entity
     */
    public void insertMsg(final MsgEntity msgEntity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Values are read from msgEntity when the task runs, not when insertMsg is called,
                // so any changes made to the entity in between are what gets stored.
                ContentValues values = new ContentValues();
                values.put("msg_id", msgEntity.getMsgId());
                values.put("msg_type", msgEntity.getMsgType());
                values.put("reg_id", msgEntity.getRegId());
                values.put("pkg", msgEntity.getPackageName());
                values.put("content", msgEntity.getContent());
                values.put("try_count", msgEntity.getTryCount());
                values.put("status", msgEntity.getStatus());
                values.put("expire", msgEntity.getExpire());
                // The timestamp column holds the insertion time as formatted text, whereas
                // RegisterInfo stores raw milliseconds.
                String timeStamp = StringUtils.formatDate(
                        System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                values.put("timestamp", timeStamp);
                values.put("last_send", msgEntity.getLastSend());
                // SQLiteDatabase.insert reports a failed insert by returning -1 rather than
                // throwing, which is why the result is checked.
                long reval = mDatabase.insert("PushMsg", "", values);
                if (-1 == reval) {
                    LogUtils.e("Insert to db fail. MsgId: "
                            + msgEntity.getMsgId());
                }
            }
        };
        // Only queues the insert; the row may not exist yet when insertMsg returns.
        mDbExecutor.execute(runnable);
    }

    /**
     * Insert application register info into db
     * 
     * @param appEntity
     *            Application register info
     */
    public void insertRegisterInfo(final AppEntity appEntity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The null checks run on the worker thread; a null entity or package simply queues
                // a task that does nothing.
                if(appEntity == null){
                    return;
                }
                
                if (appEntity.getPackageName() == null) {
                    return;
                }
                
                // Through this path RegisterInfo keeps at most one row per package: an existing
                // row for the package stops the insert.
                Cursor cursor = mDatabase.query(
                        "RegisterInfo", null, "pkg=?",
                        new String[] { appEntity.getPackageName() }, null,
                        null, null);
                try {
                    if(cursor.moveToFirst()){
                        LogUtils.i("Exist the same pkg: " + appEntity.getPackageName() + " in database.");
                        // Returning here still closes the cursor in finally, and it skips the
                        // cache reload since nothing changed.
                        return;
                    }
                    
                    ContentValues cv = new ContentValues();
                    cv.put("app_id", appEntity.getAppId());
                    cv.put("app_key", appEntity.getAppKey());
                    cv.put("token", appEntity.getToken());
                    cv.put("pkg", appEntity.getPackageName());
                    cv.put("sdk_version", appEntity.getSdkVersion());
                    cv.put("reg_id", appEntity.getRegId());
                    cv.put("reg_status", appEntity.getRegStatus());
                    cv.put("msg_id", appEntity.getMsgID());
                    cv.put("timestamp", System.currentTimeMillis());
                    LogUtils.i("Insert app info into register info table!");
                    long reval = mDatabase
                            .insert("RegisterInfo", "", cv);
                    if (-1 == reval) {
                        LogUtils.e("Insert to register info table fail ");
                    }

                    // Reloads the app cache even when the insert returned -1.
                    AppInfoManager.initApps(mContext);
                    
                } catch (Exception e) {
                    LogUtils.e("Error happened when insert RegisterInfo");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        
        // Queued behind earlier tasks, so an insert issued after a delete for the same package
        // runs only once that delete is done.
        mDbExecutor.execute(runnable);
    }

    /**
     * Get register info of registered applications from db
     * 
     * @return Return register info
     */
    public Vector<AppEntity> getAppEntities() {
        // Runs synchronously on the caller's thread; inserts or deletes still waiting in the
        // executor queue are not seen yet.
        Vector<AppEntity> appVector = new Vector<AppEntity>();
        Cursor cursor = null;
        try {
            // Only rows with a reg_status of at least 1 are returned.
            cursor = mDatabase.query("RegisterInfo", null,
                    "reg_status>=?",
                    new String[] { "1" }, null, null, null);

            // A new cursor starts before the first row, so every row is visited, and an empty
            // result yields an empty Vector.
            while (cursor != null && cursor.moveToNext()) {
                AppEntity appInfo = createAppInfo(cursor);
                // Rows are deduplicated in cursor order: the first row for an app id or package is
                // kept and later clashes are dropped. Example: rows A (app_id x, pkg p) then B
                // (app_id y, pkg p) give [A], and B's row is queued for deletion.
                boolean singleAppInfo = checkRepeat(appVector, cursor, appInfo);
                if(singleAppInfo){
                    appVector.add(appInfo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return appVector;
    }
    
    /**
     * check repeat app info, deleting the repeated row from db
     * @return true if the app info is not repeated
     */
    public boolean checkRepeat(Vector<AppEntity> appVector, Cursor cursor, AppEntity appInfo){
        
        // Matches when either the app id or the package equals that of an entry already kept;
        // equals is called on the kept entry's values, so those must be non-null.
        for(AppEntity entity : appVector){
            if(entity.getAppId().equals(appInfo.getAppId()) 
                    || entity.getPackageName().equals(appInfo.getPackageName())){
                
                LogUtils.i("AppId: " + appInfo.getAppId() + " has exist, delete from db.");
                // Reads the id of the cursor's current row, which is the duplicate; the delete is
                // only queued, so the row still exists when getAppEntities returns.
                deleteRegisterInfoById(cursor.getString(cursor.getColumnIndex("id")));
                return false;
            }
        }
        
        return true;
    }

    /**
     * Create application infomation
     * 
     * @param cursor
     *            Db cursor
     * @return cursor Application information
     */
    private AppEntity createAppInfo(Cursor cursor) {
        // Maps the cursor's current row to an AppEntity by column name, so the query must select
        // every column read here.
        AppEntity appInfo = new AppEntity();
        appInfo.setAppID(cursor.getString(cursor
                .getColumnIndex("app_id")));
        appInfo.setAppKey(cursor.getString(cursor
                .getColumnIndex("app_key")));
        appInfo.setPackageName(cursor.getString(cursor
                .getColumnIndex("pkg")));
        appInfo.setSdkVersion(cursor.getInt(cursor
                .getColumnIndex("sdk_version")));
        appInfo.setToken(cursor.getString(cursor
                .getColumnIndex("token")));
        appInfo.setMsgID(cursor.getLong(cursor
                .getColumnIndex("msg_id")));
        appInfo.setRegId(cursor.getString(cursor
                .getColumnIndex("reg_id")));
        appInfo.setRegStatus(cursor.getInt(cursor
                .getColumnIndex("reg_status")));
        appInfo.setTimeStamp(cursor.getLong(cursor
                .getColumnIndex("timestamp")));
        return appInfo;
    }

    /**
     * Delete message from db according to message id.
     * 
     * @param msgId
     *            Message id
     */
    public void deleteMsg(final long msgId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // msgId is bound as its decimal string.
                mDatabase.delete("PushMsg", "msg_id=?", new String[] {""+ msgId });
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * Delete message from db according to package name.
     * @param packageName Package name
     */
    public void deleteMsg(final String packageName) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mDatabase.delete("PushMsg", "pkg=?",
                        new String[] { packageName });
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * Delete message from db according to package name and msg id.
     */
    public void deleteMsg(final String packageName, final long msgId) {
        // Queued like the other deletes, so it runs after any insert queued before it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mDatabase.delete("PushMsg", "pkg=? and msg_id=?",
                        new String[] { packageName, "" + msgId });
            }
        };
        mDbExecutor.execute(runnable);
    }
    
    /**
     * Delete all message from db
     */
    public void deleteAllMsg() {
        // Runs after the tasks queued before it, so a message inserted earlier is removed while
        // one inserted later survives.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null where clause deletes every row of PushMsg.
                mDatabase.delete("PushMsg", null,new String[] {});
            }
        };
        mDbExecutor.execute(runnable);
    }
    

    /**
     * Delete all application register info from db with appid
     * 
     * @param appId
     *            Application id
     */
    public void deleteRegisterInfoByAppId(final String appId) {
        // Logged on the caller's thread at once, while the delete itself runs later on the worker.
        LogUtils.i("Delete app register info where appid = " + appId);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mDatabase.delete("RegisterInfo", "app_id=?",
                        new String[] { appId });
                // Reloads the app cache after the delete, in the same task so it sees the change.
                AppInfoManager.initApps(mContext);
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * Delete all application register info from db with id
     * 
     * @param id
     *            register info id
     */
    private void deleteRegisterInfoById(final String id) {
        // Unlike the deletes by package and by app id, this one does not reload AppInfoManager;
        // checkRepeat uses it while getAppEntities is reading.
        LogUtils.i("Delete app register info where id = " + id);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mDatabase.delete("RegisterInfo", "id=?",
                        new String[] { id });
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * Delete all application register info from db with pkg
     * 
     * @param pkg
     *            Applicaton package name
     */
    public void deleteRegisterInfoByPkg(final String pkg) {
        LogUtils.i("Delete app register info where pkg = " + pkg);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mDatabase.delete("RegisterInfo", "pkg=?",
                        new String[] { pkg });
                AppInfoManager.initApps(mContext);
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * Query message from db
     * 
     * @param handler
     *            Handler to return data
     * @param sql
     *            sql to query
     * @param params
     *            params
     */
    public void queryMsg(final Handler handler, final String sql,
            final String[] params) {
        // The query itself runs on the worker thread, so results arrive later, after any writes
        // queued before this call.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // sql and params come straight from the caller; the result must include every
                // column read below, since each one is looked up by name.
                Cursor cursor = mDatabase.rawQuery(sql, params);
                try {
                    List<MsgEntity> msgEntities = new ArrayList<MsgEntity>();
                    // Each row becomes a MsgEntity; dbId holds the row's own id column, while
                    // msgId holds msg_id.
                    while (cursor.moveToNext()) {
                        MsgEntity entity = new MsgEntity();
                        entity.setDbId(cursor.getInt(cursor
                                .getColumnIndex("id")));
                        entity.setMsgId(cursor.getLong(cursor
                                .getColumnIndex("msg_id")));
                        LogUtils.i("query msgId : "+cursor.getLong(cursor
                                .getColumnIndex("msg_id")));
                        entity.setMsgType(cursor.getInt(cursor
                                .getColumnIndex("msg_type")));
                        entity.setRegId(cursor.getString(cursor
                                .getColumnIndex("reg_id")));
                        entity.setPackageName(cursor.getString(cursor
                                .getColumnIndex("pkg")));
                        entity.setContent(cursor.getString(cursor
                                .getColumnIndex("content")));
                        entity.setTryCount(cursor.getInt(cursor
                                .getColumnIndex("try_count")));
                        entity.setStatus(cursor.getInt(cursor
                                .getColumnIndex("status")));
                        entity.setExpire(cursor.getLong(cursor
                                .getColumnIndex("expire")));
                        entity.setLastSend(cursor.getLong(cursor
                                .getColumnIndex("last_send")));
                        // timestamp is read back as text.
                        entity.setTimestamp(cursor.getString(cursor
                                .getColumnIndex("timestamp")));
                        msgEntities.add(entity);
                    }
                    // The list is sent even when empty, with what set to 1018 and obj holding the
                    // List of MsgEntity; the handler processes it on its own looper's thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 1018;
                    msg.obj = msgEntities;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtils.e("query database fail!");
                } finally {
                    // The cursor is closed on every path, after the message has been sent.
                    cursor.close();
                }
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * Update message.
     * 
     * @param values
     *            contentvalues to change
     * @param whereClause
     *            where to sql
     * @param whereArgs
     *            args in sql
     */
    public void updateMsg(final ContentValues values,
            final String whereClause, final String[] whereArgs) {
        // whereArgs fill the ? placeholders of whereClause in order.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.i("update database !");
                // Applies the caller's values and where clause to PushMsg as given; a null
                // whereClause updates every row.
                mDatabase.update("PushMsg", values, whereClause,
                        whereArgs);
                // Reloads the app cache after a PushMsg update as well.
                AppInfoManager.initApps(mContext);
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * update RegisterInfo table
     * 
     * @param values
     *            contentvalues to update
     * @param whereClause
     *            Where to sql
     * @param whereArgs
     *            Args in sql
     */
    public void updateRegisterInfo(final ContentValues values,
            final String whereClause, final String[] whereArgs) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.i("update registerinfo table!");
                // Then reloads AppInfoManager in the same task, so the cache follows the update.
                mDatabase.update("RegisterInfo", values,
                        whereClause, whereArgs);
                AppInfoManager.initApps(mContext);
            }
        };
        mDbExecutor.execute(runnable);
    }

    /**
     * Get application register info from db with appid
     * 
     * @param appid
     *            Application id
     * @return Return application register info
     */
    public AppEntity getAppById(final String appid) {
        // Synchronous like the other getters; returns the first matching row, or null when the app
        // id has no row.
        Cursor cursor = mDatabase.query("RegisterInfo", null,
                "app_id=?", new String[] { appid }, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                return createAppInfo(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Get application register info from db with pkg
     * 
     * @param pkg
     *            Application package name
     * @return Return application register info
     */
    public AppEntity getAppByPkg(final String pkg) {
        // Returns the first row for the package, or null; the cursor is closed in finally on both
        // paths.
        Cursor cursor = mDatabase.query("RegisterInfo", null,
                "pkg=?", new String[] { pkg }, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                return createAppInfo(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Insert forward application info into db
     * 
     * @param appEntity
     *            Forward application info
     */
    public void insertForwardAppInfo(final ForwardAppEntity appEntity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // There is no duplicate check here, unlike insertRegisterInfo; each call with a
                // non-null entity adds a row.
                if (appEntity != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("pkg", appEntity.getPackageName());
                    cv.put("serviceid", appEntity.getServiceId());
                    cv.put("sdk_version", appEntity.getSdkVersion());
                    LogUtils.i("Insert forward app info into table!");
                    long reval = mDatabase.insert(
                            "ForwardAppInfo", "", cv);
                    if (-1 == reval) {
                        LogUtils.e("Insert to forward app table failed ");
                    }

                    // ForwardAppManager is reloaded even when the insert failed.
                    ForwardAppManager.initApps(mContext);
                }

            }
        };

        mDbExecutor.execute(runnable);
    }

    /**
     * update forward app table
     * 
     * @param values
     *            ContentValues to be updated.
     * @param whereClause
     *            Where to sql.
     * @param whereArgs
     *            Args in sql.
     */
    public void updateForwardAppInfo(final ContentValues values,
            final String whereClause, final String[] whereArgs) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.i("update forward app table!");
                mDatabase.update("ForwardAppInfo", values,
                        whereClause, whereArgs);
                // Reloads ForwardAppManager after the update, in the same task.
                ForwardAppManager.initApps(mContext);
            }
        };

        mDbExecutor.execute(runnable);
    }

    /**
     * A synchronous read on the caller's thread, like getAppEntities.
     */
    public Vector<ForwardAppEntity> getForwardAppEntities() {
        Vector<ForwardAppEntity> appVector = new Vector<ForwardAppEntity>();
        Cursor cursor = null;
        try {
            // All ForwardAppInfo rows, with no filter or duplicate check, in the order the query
            // returns them.
            cursor = mDatabase.query("ForwardAppInfo", null, null,
                    null,
                    null, null, null);

            // An empty table gives an empty Vector.
            while (cursor != null && cursor.moveToNext()) {
                ForwardAppEntity appInfo = new ForwardAppEntity();
                appInfo.setPackageName(cursor.getString(cursor
                        .getColumnIndex("pkg")));
                appInfo.setServiceId(cursor.getString(cursor
                        .getColumnIndex("serviceid")));
                appInfo.setSdkVersion(cursor.getInt(cursor
                        .getColumnIndex("sdk_version")));
                appVector.add(appInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appVector;
    }

    /**
     * Insert hb data into db
     * 
     * @param hbDataEntity
     *            Hb data
     */
    public void insertHbData(final HbDataEntity hbDataEntity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null entity leaves the table unchanged and skips the reload.
                if (hbDataEntity != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("network_type", hbDataEntity.getNetworkType());
                    cv.put("hb_interval", hbDataEntity.getHbInterval());
                    // The stored timestamp comes from the entity, not from the clock.
                    cv.put("timestamp", hbDataEntity.getTimetimeStamp());
                    LogUtils.i("Insert heart beat data into table!");
                    long reval = mDatabase.insert("HbData", "",
                            cv);
                    if (-1 == reval) {
                        LogUtils.e("Insert to heart beat data table failed ");
                    }

                    // Reloads HbDataManager whether or not the insert succeeded.
                    HbDataManager.initHbData(mContext);
                }

            }
        };

        mDbExecutor.execute(runnable);
    }

    /**
     * Update Heart beat data
     * 
     * @param values
     *            ContentValues to be updated.
     * @param whereClause
     *            Where to sql.
     * @param whereArgs
     *            Args in sql.
     */
    public void updateHbData(final ContentValues values,
            final String whereClause, final String[] whereArgs) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.i("update heart beat data table!");
                mDatabase.update("HbData", values, whereClause,
                        whereArgs);
                // Reloads HbDataManager after the update, on the worker thread.
                HbDataManager.initHbData(mContext);
            }
        };

        mDbExecutor.execute(runnable);
    }

    /**
     * Runs synchronously and returns a new map on each call.
     */
    public Map<String, HbDataEntity> getHbDataEntities() {
        Map<String, HbDataEntity> m = new HashMap<String, HbDataEntity>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.query("HbData", null, null, null,
                    null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                HbDataEntity hbDataEntity = new HbDataEntity();
                hbDataEntity.setNetworkType(cursor.getString(cursor
                        .getColumnIndex("network_type")));
                hbDataEntity.setHbInterval(cursor.getInt(cursor
                        .getColumnIndex("hb_interval")));
                hbDataEntity.setTimetimeStamp(cursor.getLong(cursor
                        .getColumnIndex("timestamp")));

                // Keyed by network type, so a later row with the same type replaces an earlier
                // one: two rows for one type leave only the one read last.
                m.put(hbDataEntity.getNetworkType(), hbDataEntity);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return m;
    }
}
