/*
 * Maps MonitorCache entities to and from rows of the monitor_cache table for the generic BaseDao.
 * Reading goes through EntityMapper, and writing goes through three ContentValues builders: one
 * with every column, one without uuid, and one with uuid alone. The column names here have to
 * match the ones created by createMonitorCacheTable in DatabaseHelper.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.data.local.storage.dao.BaseDao;
import com.dalsaria.euthenia.data.local.storage.dao.IMonitorCacheDao;
import com.dalsaria.euthenia.data.local.storage.entity.MonitorCache;
import com.dalsaria.euthenia.data.local.storage.mapper.EntityMapper;

public class MonitorCacheDao extends BaseDao<MonitorCache> implements IMonitorCacheDao {

    protected MonitorCacheDao() {
    }

    @Override
    protected MonitorCache parseCursor(Cursor cursor) {
        return EntityMapper.toMonitorCache(cursor);
    }

    /**
     * Puts all five columns of the table, uuid included. Each key has to be the exact column name,
     * because ContentValues keys are taken as column names.
     */
    @Override
    @NonNull
    protected ContentValues toFullValues(MonitorCache monitorCache) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", monitorCache.getUuid());
        contentValues.put("monitor", monitorCache.getMonitor());
        contentValues.put("placement_id", monitorCache.getPlacementId());
        contentValues.put("retry_count", monitorCache.getRetryCount());
        contentValues.put("package_name", monitorCache.getPackageName());
        return contentValues;
    }

    /**
     * Holds the same columns as toFullValues except uuid, so an update written from these values
     * leaves the primary key as it is.
     */
    @Override
    @NonNull
    protected ContentValues toValues(MonitorCache monitorCache) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("monitor", monitorCache.getMonitor());
        contentValues.put("placement_id", monitorCache.getPlacementId());
        contentValues.put("retry_count", monitorCache.getRetryCount());
        contentValues.put("package_name", monitorCache.getPackageName());
        return contentValues;
    }

    /**
     * Carries only uuid, the table's primary key.
     */
    @Override
    @Nullable
    protected ContentValues toUuidValues(MonitorCache t) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", t.getUuid());
        return contentValues;
    }


    @Override
    @NonNull
    protected String getTableName() {
        return "monitor_cache";
    }
}
