/*
 * Wraps a single LiteOrm database as a module that callers reach through asInstance, which takes
 * the instance from ModuleManager. setup opens the database file once, and every query, delete and
 * insert method forwards to the shared static liteOrm, so setup must run before any of them is
 * called.
 */
package com.android.letv.browser.common.modules.database;

import android.content.Context;

import com.android.letv.browser.common.modules.BaseModule;
import com.android.letv.browser.common.modules.ModuleManager;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;

public class DB extends BaseModule {

    private static DB sInstance;

    private Context mContext;
    private static LiteOrm liteOrm;

    private DB() {
    }

    /**
     * The first call fetches the module from ModuleManager and caches it; the lock keeps two first
     * callers from both fetching.
     */
    public static DB asInstance() {
        if (sInstance == null) {
            synchronized (DB.class) {
                if (sInstance == null) {
                    sInstance = ModuleManager.asInstance().getModule(DB.class);
                }
            }
        }

        return sInstance;
    }

    @Override
    public void setup(Context context) {
        mContext = context.getApplicationContext();

        // liteOrm is static, so a later setup call keeps the database already opened instead of
        // opening a second one.
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(mContext, "letv_browser_orm.db");
        }
    }

    public void setDebugged(boolean debugged) {
        liteOrm.setDebugged(debugged);
    }

    public int queryCount(Class clazz) {
        return (int) liteOrm.queryCount(clazz);
    }

    public <T> ArrayList<T> queryDesc(Class<T> clazz, String column) {
        // Rows come back sorted by the named column, largest value first.
        return liteOrm.<T>query(new QueryBuilder(clazz).appendOrderDescBy(column));
    }

    public void deleteAll(Class clazz) {
        liteOrm.deleteAll(clazz);
    }

    public void deleteEquals(Class clazz, String column, Object value) {
        liteOrm.delete(new WhereBuilder(clazz).equals(column, value));
    }

    public void deleteWhere(Class clazz, String where) {
        // A null argument array means the where string is used as written, with no bound values.
        liteOrm.delete(new WhereBuilder(clazz).where(where, (Object []) null));
    }

    public void deleteWhere(Class clazz, String format, Object [] value) {
        liteOrm.delete(new WhereBuilder(clazz).where(format, value));
    }

    public void insert(Object object) {
        liteOrm.insert(object);
    }

}
