/*
 * Holds the parts of a database query as one object: the selection, its arguments, the sort order
 * and the projected columns.
 */
package com.dalsaria.euthenia.storage.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 数据库操作包装类，存放条件信息
 */
public class QueryCondition {
    private String whereClause;
    private String[] whereArgs;
    private String orderBy;
    private String[] columns;

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setColumns(@Nullable String[] columns) {
        this.columns = columns;
    }

    @Nullable
    public String[] getColumns() {
        return this.columns;
    }


    /**
     * Keeps the given array itself, so later changes made by the caller show through getWhereArgs.
     */
    public QueryCondition(@NonNull String whereClause, @NonNull String[] whereArgs) {
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    /**
     * Leaves every field null. Afterwards only orderBy and columns have setters.
     */
    public QueryCondition() {
    }

    @NonNull
    public String getWhereClause() {
        return whereClause;
    }

    @NonNull
    public String[] getWhereArgs() {
        return whereArgs;
    }

    public String getOrderBy() {
        return orderBy;
    }

}
