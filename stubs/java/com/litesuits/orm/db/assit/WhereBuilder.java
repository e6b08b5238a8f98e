// Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: a WHERE clause with its values.
package com.litesuits.orm.db.assit;

/**
 * Holds one table class and one WHERE clause; equals and where each replace any earlier clause and
 * its values.
 */
public class WhereBuilder {
    private final Class mClass;
    private String mWhere;
    private Object[] mValues;

    public WhereBuilder(Class clazz) {
        mClass = clazz;
    }

    public WhereBuilder equals(String column, Object value) {
        mWhere = column + " = ?";
        mValues = new Object[]{value};
        return this;
    }

    public WhereBuilder where(String where, Object[] values) {
        mWhere = where;
        mValues = values;
        return this;
    }

    public Class getTableClass() {
        return mClass;
    }

    public String getWhere() {
        return mWhere;
    }

    public String[] getArgs() {
        if (mValues == null) {
            return null;
        }
        String[] args = new String[mValues.length];
        for (int i = 0; i < mValues.length; i++) {
            args[i] = mValues[i] == null ? null : String.valueOf(mValues[i]);
        }
        return args;
    }
}
