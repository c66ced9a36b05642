package com.dalsaria.euthenia.data.local.storage.mapper;

import android.database.Cursor;

import com.dalsaria.euthenia.data.local.storage.entity.TransmitRequest;
import com.dalsaria.euthenia.data.local.storage.entity.MonitorCache;
import com.dalsaria.euthenia.data.local.storage.entity.Monitor;

/**
 * Reads the newer tables' entities, with the core mapper's column readers.
 */
public class EntityMapper extends com.dalsaria.euthenia.core.storage.db.mapper.EntityMapper {

    /**
     * Null when the row has no uuid (as a left join gives for a missing TransmitRequest).
     */
    public static TransmitRequest toTransmitRequest(Cursor cursor) {
        if (cursor == null || getString(cursor, "uuid") == null) {
            return null;
        }
        TransmitRequest e = new TransmitRequest();
        e.setUuid(getString(cursor, "uuid"));
        e.setPlacementId(getLong(cursor, "placement_id"));
        e.setDisplayTime(getLong(cursor, "display_time"));
        e.setDuration(getInt(cursor, "duration"));
        e.setAdFrom(getInt(cursor, "ad_from"));
        e.setFreqType(getInt(cursor, "freq_type"));
        e.setDailyFreq(getInt(cursor, "daily_freq"));
        e.setTotalFreq(getInt(cursor, "total_freq"));
        e.setAdPosition(getInt(cursor, "ad_position"));
        e.setRetryCount(getInt(cursor, "retry_count"));
        e.setAdId(getLong(cursor, "ad_id"));
        e.setAdKey(getString(cursor, "ad_key"));
        e.setAppVersion(getString(cursor, "app_version"));
        e.setPackageName(getString(cursor, "package_name"));
        e.setAdSign(getString(cursor, "ad_sign"));
        e.setIsTriggered(getInt(cursor, "is_triggered"));
        e.setCloseDate(getLong(cursor, "close_date"));
        e.setResultUrl(getString(cursor, "result_url"));
        return e;
    }

    /**
     * Null when the row has no uuid (as a left join gives for a missing MonitorCache).
     */
    public static MonitorCache toMonitorCache(Cursor cursor) {
        if (cursor == null || getString(cursor, "uuid") == null) {
            return null;
        }
        MonitorCache e = new MonitorCache();
        e.setUuid(getString(cursor, "uuid"));
        e.setPlacementId(getLong(cursor, "placement_id"));
        e.setMonitor(getString(cursor, "monitor"));
        e.setRetryCount(getInt(cursor, "retry_count"));
        e.setPackageName(getString(cursor, "package_name"));
        return e;
    }

    /**
     * Null when the row has no uuid (as a left join gives for a missing Monitor).
     */
    public static Monitor toMonitor(Cursor cursor) {
        if (cursor == null || getString(cursor, "uuid") == null) {
            return null;
        }
        Monitor e = new Monitor();
        e.setUuid(getString(cursor, "uuid"));
        e.setPlacementId(getLong(cursor, "placement_id"));
        e.setAdId(getLong(cursor, "ad_id"));
        e.setClickUrl(getString(cursor, "click_url"));
        e.setViewUrl(getString(cursor, "view_url"));
        return e;
    }
}
