/*
 * Data access for the monitor table, which holds one row per uuid with a placement id, an ad id
 * and click and view URLs. Rows are parsed by EntityMapper and written from the ContentValues
 * built here. The two bulk deletes remove every row that matches a placement id or an ad id
 * through BaseDao.delete, and they log a failure rather than throw it.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.data.local.storage.dao.BaseDao;
import com.dalsaria.euthenia.data.local.storage.dao.IMonitorDao;
import com.dalsaria.euthenia.data.local.storage.entity.Monitor;
import com.dalsaria.euthenia.data.local.storage.mapper.EntityMapper;
import com.dalsaria.euthenia.util.log.Logger;

/**
 * 监播实现
 */
public class MonitorDao extends BaseDao<Monitor> implements IMonitorDao {
    private static final String TAG = "MonitorDao";

    protected MonitorDao() {
    }

    @Override
    protected Monitor parseCursor(Cursor cursor) {
        return EntityMapper.toMonitor(cursor);
    }


    /**
     * Removes every monitor row with this placement id, which is bound as a string argument. Any
     * Throwable is only logged, so callers get no sign that the delete failed.
     */
    @Override
    public void deleteByPlacementId(long placementId) {
        String whereClause = "placement_id = ?";
        String[] whereArgs = {String.valueOf(placementId)};
        try {
            delete(whereClause, whereArgs);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
    }

    @Override
    @Nullable
    protected ContentValues toUuidValues(Monitor t) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", t.getUuid());
        return contentValues;
    }

    /**
     * Builds all five columns, uuid included. toValues below is identical except that it leaves
     * uuid out.
     */
    @Override
    @NonNull
    protected ContentValues toFullValues(Monitor monitor) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", monitor.getUuid());
        contentValues.put("placement_id", monitor.getPlacementId());
        contentValues.put("ad_id", monitor.getAdId());
        contentValues.put("click_url", monitor.getClickUrl());
        contentValues.put("view_url", monitor.getViewUrl());
        return contentValues;
    }

    @Override
    @NonNull
    protected ContentValues toValues(Monitor monitor) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("placement_id", monitor.getPlacementId());
        contentValues.put("ad_id", monitor.getAdId());
        contentValues.put("click_url", monitor.getClickUrl());
        contentValues.put("view_url", monitor.getViewUrl());
        return contentValues;
    }


    @Override
    @NonNull
    protected String getTableName() {
        return "monitor";
    }


    /**
     * Follows the same pattern as deleteByPlacementId but matches on ad_id; for example, adid 42
     * becomes the bound argument "42".
     */
    @Override
    public void deleteByAdId(long adid) {
        String whereClause = "ad_id = ?";
        String[] whereArgs = {String.valueOf(adid)};
        try {
            delete(whereClause, whereArgs);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
    }
}
