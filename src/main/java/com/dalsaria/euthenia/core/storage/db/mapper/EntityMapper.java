package com.dalsaria.euthenia.core.storage.db.mapper;

import android.database.Cursor;

import com.dalsaria.euthenia.core.storage.db.entity.AdPlacement;
import com.dalsaria.euthenia.core.storage.db.entity.Advertisement;
import com.dalsaria.euthenia.core.storage.db.entity.AdContent;
import com.dalsaria.euthenia.core.storage.db.entity.FreqControl;
import com.dalsaria.euthenia.core.storage.db.entity.Location;
import com.dalsaria.euthenia.core.storage.db.entity.AppIcon;

/**
 * Reads entities from cursor rows by column name; a column the row lacks, or a null, stays null.
 */
public class EntityMapper {

    protected static Long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getLong(i);
    }

    protected static Integer getInt(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getInt(i);
    }

    protected static Double getDouble(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getDouble(i);
    }

    protected static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Null when the row has no placement_id (as a left join gives for a missing AdPlacement).
     */
    public static AdPlacement toAdPlacement(Cursor cursor) {
        if (cursor == null || getLong(cursor, "placement_id") == null) {
            return null;
        }
        AdPlacement e = new AdPlacement();
        e.setPlacementId(getLong(cursor, "placement_id"));
        e.setAdId(getLong(cursor, "adid"));
        e.setFreqScope(getInt(cursor, "freq_scope"));
        e.setPTime(getLong(cursor, "p_time"));
        e.setFromPackageName(getString(cursor, "from_package_name"));
        e.setScopePackageName(getString(cursor, "scope_package_name"));
        e.setAdKey(getString(cursor, "ad_key"));
        e.setAppIconSwitch(getInt(cursor, "app_icon_switch"));
        e.setAdSign(getString(cursor, "ad_sign"));
        e.setTimeStamp(getLong(cursor, "time_stamp"));
        return e;
    }

    /**
     * Null when the row has no adid (as a left join gives for a missing Advertisement).
     */
    public static Advertisement toAdvertisement(Cursor cursor) {
        if (cursor == null || getLong(cursor, "adid") == null) {
            return null;
        }
        Advertisement e = new Advertisement();
        e.setAdId(getLong(cursor, "adid"));
        e.setAdType(getInt(cursor, "ad_type"));
        e.setSettlement(getString(cursor, "settlement"));
        e.setSeconds(getInt(cursor, "seconds"));
        e.setOpenDate(getLong(cursor, "open_date"));
        e.setCloseDate(getLong(cursor, "close_date"));
        e.setClickable(getInt(cursor, "clickable"));
        e.setClickParams(getString(cursor, "click_params"));
        e.setIsFullscreen(getInt(cursor, "is_fullscreen"));
        e.setIsShowAd(getInt(cursor, "is_show_ad"));
        e.setAdFrom(getInt(cursor, "ad_from"));
        e.setSkipTime(getLong(cursor, "skip_time"));
        e.setUrl(getString(cursor, "url"));
        e.setAdPosition(getInt(cursor, "ad_position"));
        return e;
    }

    /**
     * Null when the row has no uuid (as a left join gives for a missing AdContent).
     */
    public static AdContent toAdContent(Cursor cursor) {
        if (cursor == null || getString(cursor, "uuid") == null) {
            return null;
        }
        AdContent e = new AdContent();
        e.setUuid(getString(cursor, "uuid"));
        e.setAdId(getLong(cursor, "adid"));
        e.setAdMediaUrl(getString(cursor, "ad_media_url"));
        e.setMd5(getString(cursor, "md5"));
        e.setFileMd5(getString(cursor, "file_md5"));
        e.setMaterialByte(getInt(cursor, "materialbyte"));
        e.setConverMd5(getString(cursor, "convermd5"));
        e.setCloseTime(getLong(cursor, "closetime"));
        e.setConverUrl(getString(cursor, "converurl"));
        e.setM3u8Url(getString(cursor, "m3u8url"));
        e.setAdType(getInt(cursor, "ad_type"));
        return e;
    }

    /**
     * Null when the row has no adid (as a left join gives for a missing FreqControl).
     */
    public static FreqControl toFreqControl(Cursor cursor) {
        if (cursor == null || getLong(cursor, "adid") == null) {
            return null;
        }
        FreqControl e = new FreqControl();
        e.setAdId(getLong(cursor, "adid"));
        e.setScopePackageName(getString(cursor, "scope_package_name"));
        e.setFreqScope(getInt(cursor, "freq_scope"));
        e.setDailyFreq(getInt(cursor, "daily_freq"));
        e.setDailyFreqCount(getInt(cursor, "daily_freq_count"));
        e.setDailyFreqTime(getLong(cursor, "daily_freq_time"));
        e.setTotalFreq(getInt(cursor, "total_freq"));
        e.setTotalFreqCount(getInt(cursor, "total_freq_count"));
        return e;
    }

    /**
     * Null when the row has no id (as a left join gives for a missing Location).
     */
    public static Location toLocation(Cursor cursor) {
        if (cursor == null || getLong(cursor, "id") == null) {
            return null;
        }
        Location e = new Location();
        e.setId(getLong(cursor, "id"));
        e.setLat(getDouble(cursor, "location_lat"));
        e.setLng(getDouble(cursor, "location_lng"));
        return e;
    }

    /**
     * Null when the row has no from_package_name (as a left join gives for a missing AppIcon).
     */
    public static AppIcon toAppIcon(Cursor cursor) {
        if (cursor == null || getString(cursor, "from_package_name") == null) {
            return null;
        }
        AppIcon e = new AppIcon();
        e.setFromPackageName(getString(cursor, "from_package_name"));
        e.setAppIconUrl(getString(cursor, "app_icon_url"));
        e.setAppIconMd5(getString(cursor, "app_icon_md5"));
        return e;
    }
}
