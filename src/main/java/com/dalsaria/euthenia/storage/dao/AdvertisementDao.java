/*
 * Stores advertisements in the advertisement table, keyed by adid. The builders give BaseDao every
 * column for insert, every column except adid for update, and adid as the key. deleteExpired
 * removes ads whose close_date has passed. getAdPosition finds the position code of the ad behind
 * a placement and falls back to the SPLASH code whenever no ad can be read.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.ad.type.AdPosition;
import com.dalsaria.euthenia.core.storage.db.dao.AdvertisementApi;
import com.dalsaria.euthenia.core.storage.db.dao.BaseDao;
import com.dalsaria.euthenia.core.storage.db.entity.Advertisement;
import com.dalsaria.euthenia.core.storage.db.mapper.EntityMapper;
import com.dalsaria.euthenia.util.log.Logger;

/**
 * 广告数据的持久化
 */
public class AdvertisementDao extends BaseDao implements AdvertisementApi {

    private static final String TAG = "AdvertisementDao";

    protected AdvertisementDao() {
    }

    @NonNull
    protected ContentValues buildAllValues(Advertisement ad) {

        ContentValues cv = new ContentValues();

        cv.put("adid", ad.getAdId());
        cv.put("ad_type", ad.getAdType());
        cv.put("clickable", ad.getClickable());
        cv.put("click_params", ad.getClickParams());
        cv.put("is_fullscreen", ad.getIsFullscreen());
        cv.put("open_date", ad.getOpenDate());
        cv.put("close_date", ad.getCloseDate());
        cv.put("seconds", ad.getSeconds());
        cv.put("settlement", ad.getSettlement());
        cv.put("skip_time", ad.getSkipTime());
        cv.put("is_show_ad", ad.getIsShowAd());
        cv.put("url", ad.getUrl());
        cv.put("ad_position", ad.getAdPosition());
        cv.put("ad_from", ad.getAdFrom());

        return cv;
    }

    @NonNull
    protected ContentValues buildValuesWithoutAdId(Advertisement ad) {

        ContentValues cv = new ContentValues();

        cv.put("ad_type", ad.getAdType());
        cv.put("clickable", ad.getClickable());
        cv.put("click_params", ad.getClickParams());
        cv.put("is_fullscreen", ad.getIsFullscreen());
        cv.put("open_date", ad.getOpenDate());
        cv.put("close_date", ad.getCloseDate());
        cv.put("seconds", ad.getSeconds());
        cv.put("settlement", ad.getSettlement());
        cv.put("skip_time", ad.getSkipTime());
        cv.put("is_show_ad", ad.getIsShowAd());
        cv.put("url", ad.getUrl());
        cv.put("ad_position", ad.getAdPosition());
        cv.put("ad_from", ad.getAdFrom());

        return cv;
    }

    @Nullable
    protected ContentValues buildAdIdValues(Advertisement advertisement) {
        ContentValues cv = new ContentValues();
        cv.put("adid", advertisement.getAdId());
        return cv;
    }

    @Override
    public void deleteExpired() {
        // close_date is compared with epoch milliseconds; for example, close_date 1000 is deleted
        // once the time is 1001. Failures are logged, not thrown.
        String where = "close_date < " + System.currentTimeMillis();

        try {
            delete(where, null);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
    }

    @Override
    public int getAdPosition(long placementId) {
        try {
            // Because the query starts from ad_placement, an unknown placement id yields no row,
            // while a placement whose ad is absent yields a row with null ad columns.
            String sql = "select ad.* \n" +
                    "from ad_placement as ap \n" +
                    "left join advertisement as ad \n" +
                    "on \n" +
                    "        ad.adid = ap.adid \n" +
                    "where \n" +
                    "    ap.placement_id = ?";

            Cursor cursor = rawQuery(sql, new String[]{String.valueOf(placementId)});
            try {
                // A null or empty cursor skips straight to the SPLASH default below.
                if (cursor != null && cursor.moveToFirst()) {
                    Advertisement ad = EntityMapper.toAdvertisement(cursor);
                    // A null mapper result also becomes the SPLASH code.
                    return ad == null ? AdPosition.SPLASH.getCode() : ad.getAdPosition();
                }
            } finally {
                EntityMapper.closeCursor(cursor);
            }
        } catch (Throwable throwable) {
            // Any query or mapping failure is printed and the SPLASH code is returned, so this
            // method never throws to its caller.
            throwable.printStackTrace();
        }
        return AdPosition.SPLASH.getCode();
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readAd(cursor);
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "advertisement";
    }

    protected Advertisement readAd(Cursor cursor) {
        return EntityMapper.toAdvertisement(cursor);
    }

    @Override
    @NonNull
    protected ContentValues getInsertValues(Object o) {
        return buildAllValues((Advertisement) o);
    }

    @Override
    @NonNull
    protected ContentValues getUpdateValues(Object o) {
        return buildValuesWithoutAdId((Advertisement) o);
    }

    @Override
    @Nullable
    protected ContentValues getKeyValues(Object o) {
        return buildAdIdValues((Advertisement) o);
    }
}
