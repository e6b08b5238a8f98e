/*
 * Stand-in for LiteOrm (com.litesuits.orm.LiteOrm), which no registry serves: stores objects of
 * classes marked @Table in SQLite, one column per @Column field and an integer @PrimaryKey
 * assigned on insert. Only the calls the app makes are here.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private static LiteOrm sInstance;

    private final SQLiteOpenHelper mHelper;
    private final Set<String> mTables = new HashSet<String>();
    private boolean mDebugged;

    private LiteOrm(Context context, String name) {
        mHelper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized LiteOrm newSingleInstance(Context context, String name) {
        if (sInstance == null) {
            sInstance = new LiteOrm(context.getApplicationContext(), name);
        }
        return sInstance;
    }

    public void setDebugged(boolean debugged) {
        mDebugged = debugged;
    }

    public long queryCount(Class clazz) {
        SQLiteDatabase db = table(clazz);
        Cursor c = db.rawQuery("SELECT count(*) FROM " + tableName(clazz), null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> query(QueryBuilder qb) {
        Class<T> clazz = qb.getQueryClass();
        SQLiteDatabase db = table(clazz);
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = db.query(tableName(clazz), null, null, null, null, null, qb.getOrderBy());
        try {
            while (c.moveToNext()) {
                T item = newInstance(clazz);
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(columnName(f));
                    if (i >= 0 && !c.isNull(i)) {
                        set(item, f, c, i);
                    }
                }
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int deleteAll(Class clazz) {
        return table(clazz).delete(tableName(clazz), null, null);
    }

    public int delete(WhereBuilder wb) {
        Class clazz = wb.getTableClass();
        return table(clazz).delete(tableName(clazz), wb.getWhere(), wb.getArgs());
    }

    public long insert(Object object) {
        Class clazz = object.getClass();
        SQLiteDatabase db = table(clazz);
        ContentValues values = new ContentValues();
        Field key = null;
        for (Field f : fields(clazz)) {
            if (f.getAnnotation(PrimaryKey.class) != null) {
                key = f;
                continue;
            }
            try {
                Object v = f.get(object);
                String col = columnName(f);
                if (v == null) {
                    values.putNull(col);
                } else if (v instanceof Boolean) {
                    values.put(col, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Number) {
                    // Every Number is stored through longValue(), so a float or double field loses
                    // its fraction (2.75 is stored as 2), while LiteOrm keeps such fields as REAL
                    // columns.
                    values.put(col, ((Number) v).longValue());
                } else {
                    values.put(col, String.valueOf(v));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        long id = db.insert(tableName(clazz), null, values);
        if (key != null && id >= 0) {
            try {
                if (key.getType() == int.class || key.getType() == Integer.class) {
                    key.set(object, (int) id);
                } else {
                    key.set(object, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        if (mDebugged) {
            Log.d(TAG, "insert " + tableName(clazz) + " id " + id);
        }
        return id;
    }

    /**
     * The table is created once with the columns the class has at that time, and an existing table
     * is left as it is. A field added later gets no column here, so insert and query fail on it,
     * unlike LiteOrm, which adds the missing columns.
     */
    private SQLiteDatabase table(Class clazz) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String name = tableName(clazz);
        synchronized (mTables) {
            if (!mTables.contains(name)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
                boolean first = true;
                for (Field f : fields(clazz)) {
                    if (!first) {
                        sql.append(", ");
                    }
                    first = false;
                    sql.append(columnName(f));
                    if (f.getAnnotation(PrimaryKey.class) != null) {
                        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                    } else {
                        Class t = f.getType();
                        sql.append(t == String.class ? " TEXT" : " INTEGER");
                    }
                }
                sql.append(")");
                db.execSQL(sql.toString());
                mTables.add(name);
            }
        }
        return db;
    }

    private static String tableName(Class clazz) {
        Table t = (Table) clazz.getAnnotation(Table.class);
        return t != null ? t.value() : clazz.getSimpleName();
    }

    private static String columnName(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.value() : f.getName();
    }

    private static ArrayList<Field> fields(Class clazz) {
        ArrayList<Field> list = new ArrayList<Field>();
        for (Class k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                if (f.getAnnotation(Column.class) != null || f.getAnnotation(PrimaryKey.class) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + clazz, e);
        }
    }

    /**
     * Only String, int, long and boolean fields are read back. A field of any other type keeps the
     * value its constructor gave it.
     */
    private static void set(Object item, Field f, Cursor c, int i) {
        try {
            Class t = f.getType();
            if (t == String.class) {
                f.set(item, c.getString(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(item, c.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(item, c.getLong(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(item, c.getInt(i) != 0);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
