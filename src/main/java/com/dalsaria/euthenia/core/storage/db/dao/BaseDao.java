/*
 * Gives each table's DAO shared insert, update, delete, query and transaction code over one SQLite
 * database that is opened on first use. A subclass only maps rows and values through the five
 * abstract hooks. update(T) and deleteAll find their rows with a where clause that keyWhere builds
 * from getKeyValues. insertMany, insertAll and deleteAll run their loops inside runInTransaction,
 * so a failure on any item leaves the table as it was.
 */
package com.dalsaria.euthenia.core.storage.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.storage.helper.DatabaseHelper;
import com.dalsaria.euthenia.storage.helper.QueryCondition;
import com.dalsaria.euthenia.storage.helper.SdCardContext;
import com.dalsaria.euthenia.util.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One table of the SDK's database: each DAO names its table, reads a row and gives the values it
 * writes (all on insert, the changeable ones on update, the key ones to find a row).
 */
public abstract class BaseDao<T> {

    /**
     * Shared by every DAO subclass and thread; only getDatabase sets it, so all tables live in one
     * database.
     */
    private static DatabaseHelper helper;

    /**
     * Synchronized so two threads can't both see null and build two helpers; each call still asks
     * the helper for its writable database.
     */
    protected static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new DatabaseHelper(new SdCardContext(DalsariaAdManager.getInstance().getApplicationContext()));
        }
        return helper.getWritableDatabase();
    }

    protected abstract T fromCursor(Cursor cursor);

    protected abstract String getTableName();

    protected abstract ContentValues getInsertValues(T t);

    protected abstract ContentValues getUpdateValues(T t);

    protected abstract ContentValues getKeyValues(T t);

    public void insert(T t) throws Throwable {
        // insertOrThrow raises an SQLException on a constraint failure instead of returning -1, so
        // a duplicate key aborts an insertMany or insertAll transaction.
        getDatabase().insertOrThrow(getTableName(), null, getInsertValues(t));
    }

    public void insertMany(final T[] ts) throws Throwable {
        runInTransaction(new Task() {
            @Override
            public Object execute() throws Throwable {
                for (T t : ts) {
                    insert(t);
                }
                return null;
            }
        });
    }

    public void insertAll(final List<T> ts) throws Throwable {
        runInTransaction(new Task() {
            @Override
            public Object execute() throws Throwable {
                for (T t : ts) {
                    insert(t);
                }
                return null;
            }
        });
    }

    public Cursor rawQuery(String sql, String[] args) throws Throwable {
        return getDatabase().rawQuery(sql, args);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws Throwable {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Updates the row that the entity's key values name.
     */
    public int update(T t) throws Throwable {
        List<String> args = new ArrayList<>();
        // Java evaluates arguments left to right, so keyWhere fills args before args.toArray reads
        // it; swapping the two would bind no values. An entity with no key values gives an empty
        // clause, which SQLiteDatabase treats as no WHERE.
        return update(getTableName(), getUpdateValues(t), keyWhere(getKeyValues(t), args), args.toArray(new String[0]));
    }

    public int delete(String whereClause, String[] whereArgs) throws Throwable {
        return getDatabase().delete(getTableName(), whereClause, whereArgs);
    }

    public void deleteAll(final List<T> ts) throws Throwable {
        runInTransaction(new Task() {
            @Override
            public Object execute() throws Throwable {
                for (T t : ts) {
                    // A fresh list for each entity keeps one row's bound values from adding to the
                    // next row's.
                    List<String> args = new ArrayList<>();
                    delete(keyWhere(getKeyValues(t), args), args.toArray(new String[0]));
                }
                return null;
            }
        });
    }

    public List<T> query(String[] columns, String whereClause, String[] whereArgs, String orderBy) throws Throwable {
        Cursor cursor = getDatabase().query(getTableName(), columns, whereClause, whereArgs, null, null, orderBy);
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            // Closed in finally so that a fromCursor failure doesn't leak the cursor.
            cursor.close();
        }
        return list;
    }

    public List<T> query(QueryCondition condition) throws Throwable {
        return query(condition.getColumns(), condition.getWhereClause(), condition.getWhereArgs(), condition.getOrderBy());
    }

    public Object runInTransaction(Task task) throws Throwable {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = task.execute();
            // Reached only when execute returns; if it throws, endTransaction rolls back and the
            // Throwable reaches the caller.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Example: the keys {ad_id=5, uuid=c5} give "ad_id = ? and uuid = ?" with args [5, c5]. The
     * clause and the args come from the same loop, so their order matches whatever order valueSet
     * yields.
     */
    private static String keyWhere(ContentValues keys, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, Object> e : keys.valueSet()) {
            where.append(where.length() > 0 ? " and " : "").append(e.getKey()).append(" = ?");
            args.add(String.valueOf(e.getValue()));
        }
        return where.toString();
    }
}
