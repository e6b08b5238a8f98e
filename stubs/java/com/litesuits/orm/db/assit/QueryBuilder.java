// Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: a query of one model class.
package com.litesuits.orm.db.assit;

public class QueryBuilder {
    private final Class mClass;
    private String mOrderBy;

    public QueryBuilder(Class clazz) {
        mClass = clazz;
    }

    public QueryBuilder appendOrderDescBy(String column) {
        mOrderBy = (mOrderBy == null ? "" : mOrderBy + ", ") + column + " DESC";
        return this;
    }

    public Class getQueryClass() {
        return mClass;
    }

    public String getOrderBy() {
        return mOrderBy;
    }
}
