/*
 * Renames the hooks of the core BaseDao: subclasses implement parseCursor, toFullValues, toValues
 * and toUuidValues, and each core hook simply calls the matching one, so rows are read and written
 * exactly as in the core layer.
 */
package com.dalsaria.euthenia.data.local.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The same table layer as core.storage.db.dao.BaseDao, under the names the newer DAOs use.
 */
public abstract class BaseDao<T> extends com.dalsaria.euthenia.core.storage.db.dao.BaseDao<T> {

    protected abstract T parseCursor(Cursor cursor);

    protected abstract ContentValues toFullValues(T t);

    protected abstract ContentValues toValues(T t);

    /**
     * Supplies what the core layer gets from getKeyValues.
     */
    protected abstract ContentValues toUuidValues(T t);

    @Override
    protected T fromCursor(Cursor cursor) {
        return parseCursor(cursor);
    }

    @Override
    protected ContentValues getInsertValues(T t) {
        return toFullValues(t);
    }

    @Override
    protected ContentValues getUpdateValues(T t) {
        return toValues(t);
    }

    @Override
    protected ContentValues getKeyValues(T t) {
        return toUuidValues(t);
    }
}
