/*
 * Stores per-ad frequency limits and counters in freq_control, keyed by adid together with
 * scope_package_name. Inserts run prepareForInsert before the BaseDao insert. Updates through
 * getUpdateValues change only the limits, never the counters. updateFreqControlCount counts one
 * display: it finds the freq row behind a placement, checks the daily and total limits, then
 * either writes the new counters or throws FreqLimitException.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.ad.error.FreqLimitException;
import com.dalsaria.euthenia.core.storage.db.dao.BaseDao;
import com.dalsaria.euthenia.core.storage.db.dao.FreqControlApi;
import com.dalsaria.euthenia.core.storage.db.entity.FreqControl;
import com.dalsaria.euthenia.core.storage.db.mapper.EntityMapper;
import com.dalsaria.euthenia.util.TimeUtil;
import com.dalsaria.euthenia.util.log.Logger;

/**
 * 广告频次的持久化
 */
public class FreqControlDao extends BaseDao implements FreqControlApi {

    private static final String TAG = "FreqControlDao";

    protected FreqControlDao() {
    }

    /**
     * Calls super.insert because insert is overridden to delegate here and would otherwise
     * recurse.
     */
    public void insertFreqControl(FreqControl ad) throws Throwable {
        ad.prepareForInsert();
        super.insert(ad);
    }

    public void insertFreqControls(FreqControl[] ads) throws Throwable {
        for (FreqControl ad : ads) {
            ad.prepareForInsert();
        }
        super.insertMany(ads);
    }

    @Override
    public void insert(Object o) throws Throwable {
        insertFreqControl((FreqControl) o);
    }

    @Override
    public void insertMany(Object[] os) throws Throwable {
        insertFreqControls((FreqControl[]) os);
    }

    @NonNull
    protected ContentValues buildAllValues(FreqControl ad) {

        ContentValues cv = new ContentValues();

        cv.put("adid", ad.getAdId());
        cv.put("scope_package_name", ad.getScopePackageName());
        cv.put("daily_freq", ad.getDailyFreq());
        cv.put("daily_freq_count", ad.getDailyFreqCount());
        cv.put("daily_freq_time", ad.getDailyFreqTime());
        cv.put("freq_scope", ad.getFreqScope());
        cv.put("total_freq", ad.getTotalFreq());
        cv.put("total_freq_count", ad.getTotalFreqCount());

        return cv;
    }

    @NonNull
    protected ContentValues buildFreqLimitValues(FreqControl ad) {

        ContentValues cv = new ContentValues();

        cv.put("daily_freq", ad.getDailyFreq());
        cv.put("freq_scope", ad.getFreqScope());
        cv.put("total_freq", ad.getTotalFreq());

        return cv;
    }

    @Nullable
    protected ContentValues buildKeyValues(FreqControl freqControl) {
        ContentValues cv = new ContentValues();
        cv.put("adid", freqControl.getAdId());
        cv.put("scope_package_name", freqControl.getScopePackageName());
        return cv;
    }

    @Override
    public void updateFreqControlCount(Long placementId) throws Throwable {
        // A null placement id counts nothing and throws nothing.
        if (placementId == null) {
            return;
        }

        // Joining on adid and scope package picks the freq row for this placement; if there is
        // none, the left join still returns a row whose fc columns are null.
        String sql = "select fc.* \n" +
                "from ad_placement as ap \n" +
                "left join freq_control as fc\n" +
                "on \n" +
                "        ap.adid = fc.adid \n" +
                "    and \n" +
                "        ap.scope_package_name = fc.scope_package_name\n" +
                "where \n" +
                "    ap.placement_id = ?";

        Cursor cursor = rawQuery(sql, new String[]{String.valueOf(placementId)});

        Logger.debug(TAG, "[updateFreqControlCount]...cursor: " + cursor);

        try {
            // Only the first joined row is used; no row means nothing is counted.
            if (cursor != null && cursor.moveToFirst()) {
                FreqControl freqControl = EntityMapper.toFreqControl(cursor);

                Logger.debug(TAG, "[updateFreqControlCount]...freqControl: " + freqControl);

                if (freqControl != null) {
                    boolean isChange = false;

                    // A limit of 0 or a missing limit turns that check off; if both checks are
                    // off, isChange stays false and nothing is written.
                    int dailyFreq = freqControl.getDailyFreqOrDefault(0);
                    if (dailyFreq > 0) {

                        isChange = true;

                        long dailyFreqTime = TimeUtil.getToday();
                        // A stored day other than today starts a fresh day at count 1. Example:
                        // with limit 3 and the stored day being today, count 2 becomes 3; at count
                        // 3 the call throws.
                        if (dailyFreqTime != freqControl.getDailyFreqTimeOrDefault(0L)) {
                            freqControl.setDailyFreqCount(1);
                            freqControl.setDailyFreqTime(dailyFreqTime);
                        } else {
                            int dailyFreqCount = freqControl.getDailyFreqCountOrDefault(0);
                            if (dailyFreqCount >= dailyFreq) {
                                // Throwing here leaves the table untouched, because counter
                                // changes are held in memory and written together only after both
                                // checks pass.
                                throw new FreqLimitException("[updateFreqControlCount >> Daily Freq]Ad display have reached the limit today!");
                            }
                            freqControl.setDailyFreqCount(++dailyFreqCount);
                        }
                    }

                    int totalFreq = freqControl.getTotalFreqOrDefault(0);
                    if (totalFreq > 0) {

                        isChange = true;

                        // The total check runs after the daily one, so a daily pass followed by a
                        // total failure still writes nothing. Example: with total 10, count 9
                        // becomes 10, and the next call throws.
                        int totalFreqCount = freqControl.getTotalFreqCountOrDefault(0);
                        if (totalFreqCount >= totalFreq) {
                            throw new FreqLimitException("[updateFreqControlCount >> Total Freq]Ad display have reached the limit!");
                        }
                        freqControl.setTotalFreqCount(++totalFreqCount);
                    }

                    if (isChange) {
                        // All three counter columns are written even when only one limit is
                        // active; any value not changed above is written back as it was read.
                        ContentValues cv = new ContentValues();
                        cv.put("daily_freq_count", freqControl.getDailyFreqCount());
                        cv.put("daily_freq_time", freqControl.getDailyFreqTime());
                        cv.put("total_freq_count", freqControl.getTotalFreqCount());

                        update("freq_control", cv, "adid = ? and scope_package_name = ? ",
                                new String[]{String.valueOf(freqControl.getAdId()), freqControl.getScopePackageName()});
                    }
                }
            }
        } finally {
            // The cursor closes even when FreqLimitException propagates to the caller.
            EntityMapper.closeCursor(cursor);
        }
    }

    @Override
    public void deleteByAdId(Long adId) {
        // String.valueOf turns a null adId into the text "null" as the bound argument. Delete
        // failures are logged, not thrown.
        String[] values = {String.valueOf(adId)};
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("adid").append(" = ?");
        try {
            delete(whereBuilder.toString(), values);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readFreqControl(cursor);
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "freq_control";
    }

    protected FreqControl readFreqControl(Cursor cursor) {
        return EntityMapper.toFreqControl(cursor);
    }

    @Override
    @NonNull
    protected ContentValues getInsertValues(Object o) {
        return buildAllValues((FreqControl) o);
    }

    @Override
    @NonNull
    protected ContentValues getUpdateValues(Object o) {
        return buildFreqLimitValues((FreqControl) o);
    }

    @Override
    @Nullable
    protected ContentValues getKeyValues(Object o) {
        return buildKeyValues((FreqControl) o);
    }

}
