/*
 * Data access for the transmit_request table, which stores one row per uuid with ad, placement,
 * frequency and retry fields. EntityMapper turns cursor rows into TransmitRequest objects.
 * toFullValues, toValues and toUuidValues give BaseDao the full row, the row without its key, and
 * the key alone. deleteExpired prunes rows whose close_date has passed.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.data.local.storage.dao.BaseDao;
import com.dalsaria.euthenia.data.local.storage.dao.ITransmitRequestDao;
import com.dalsaria.euthenia.data.local.storage.entity.TransmitRequest;
import com.dalsaria.euthenia.data.local.storage.mapper.EntityMapper;
import com.dalsaria.euthenia.util.log.Logger;

public class TransmitRequestDao extends BaseDao<TransmitRequest> implements ITransmitRequestDao {
    private static final String TAG = "TransmitRequestDao";

    protected TransmitRequestDao() {
    }

    @Override
    protected TransmitRequest parseCursor(Cursor cursor) {
        return EntityMapper.toTransmitRequest(cursor);
    }


    /**
     * Writes all eighteen columns of createTransmitRequestTable, and each key must be the exact
     * column name. A column added to the table has to be added here too, and also in toValues
     * unless it is the key.
     */
    @Override
    @NonNull
    protected ContentValues toFullValues(TransmitRequest transmitRequest) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", transmitRequest.getUuid());
        contentValues.put("ad_key", transmitRequest.getAdKey());
        contentValues.put("app_version", transmitRequest.getAppVersion());
        contentValues.put("display_time", transmitRequest.getDisplayTime());
        contentValues.put("duration", transmitRequest.getDuration());
        contentValues.put("placement_id", transmitRequest.getPlacementId());
        contentValues.put("retry_count", transmitRequest.getRetryCount());
        contentValues.put("package_name", transmitRequest.getPackageName());
        contentValues.put("is_triggered", transmitRequest.getIsTriggered());
        contentValues.put("result_url", transmitRequest.getResultUrl());
        contentValues.put("close_date", transmitRequest.getCloseDate());
        contentValues.put("ad_from", transmitRequest.getAdFrom());
        contentValues.put("freq_type", transmitRequest.getFreqType());
        contentValues.put("daily_freq", transmitRequest.getDailyFreq());
        contentValues.put("total_freq", transmitRequest.getTotalFreq());
        contentValues.put("ad_position", transmitRequest.getAdPosition());
        contentValues.put("ad_sign", transmitRequest.getAdSign());
        contentValues.put("ad_id", transmitRequest.getAdId());
        return contentValues;
    }

    /**
     * Holds the seventeen non-key columns in the same order as toFullValues, so writing these
     * values never changes uuid.
     */
    @Override
    @NonNull
    protected ContentValues toValues(TransmitRequest transmitRequest) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ad_key", transmitRequest.getAdKey());
        contentValues.put("app_version", transmitRequest.getAppVersion());
        contentValues.put("display_time", transmitRequest.getDisplayTime());
        contentValues.put("duration", transmitRequest.getDuration());
        contentValues.put("placement_id", transmitRequest.getPlacementId());
        contentValues.put("retry_count", transmitRequest.getRetryCount());
        contentValues.put("package_name", transmitRequest.getPackageName());
        contentValues.put("is_triggered", transmitRequest.getIsTriggered());
        contentValues.put("result_url", transmitRequest.getResultUrl());
        contentValues.put("close_date", transmitRequest.getCloseDate());
        contentValues.put("ad_from", transmitRequest.getAdFrom());
        contentValues.put("freq_type", transmitRequest.getFreqType());
        contentValues.put("daily_freq", transmitRequest.getDailyFreq());
        contentValues.put("total_freq", transmitRequest.getTotalFreq());
        contentValues.put("ad_position", transmitRequest.getAdPosition());
        contentValues.put("ad_sign", transmitRequest.getAdSign());
        contentValues.put("ad_id", transmitRequest.getAdId());
        return contentValues;
    }

    @Override
    @Nullable
    protected ContentValues toUuidValues(TransmitRequest transmitRequest) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", transmitRequest.getUuid());
        return contentValues;
    }


    @Override
    @NonNull
    protected String getTableName() {
        return "transmit_request";
    }


    /**
     * Deletes every row whose close_date is earlier than the current time in milliseconds, so
     * close_date is treated as an epoch-millisecond value. The time is concatenated into the SQL
     * and whereArgs is null. For example, at 1,000,000 ms a row with close_date 999,999 is removed
     * and one with 1,000,000 stays. Rows with a NULL close_date are kept, because a comparison
     * with NULL is never true in SQL. Failures are logged, not thrown.
     */
    @Override
    public void deleteExpired() {
        String whereClause = "close_date < " + System.currentTimeMillis();
        try {
            delete(whereClause, null);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
    }
}
