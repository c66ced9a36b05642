/*
 * Stores ad placements in the ad_placement table and answers which placements may be shown right
 * now. Every insert path (single, array or list) runs prepareForInsert on each entity before the
 * BaseDao insert. The value builders supply every column for insert, every column except
 * placement_id for update, and placement_id as the key. queryAvailablePlacements joins placements
 * to their advertisement and freq_control rows, then filters by position, calling package, date
 * window, remaining frequency and time stamp. Deletes by placement id return the number of rows
 * removed, and the array form adds those counts inside runInTransaction.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.ad.type.AdPosition;
import com.dalsaria.euthenia.core.storage.db.dao.AdPlacementApi;
import com.dalsaria.euthenia.core.storage.db.dao.BaseDao;
import com.dalsaria.euthenia.core.storage.db.entity.AdPlacement;
import com.dalsaria.euthenia.core.storage.db.mapper.EntityMapper;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.ArrayUtil;
import com.dalsaria.euthenia.util.TimeUtil;
import com.dalsaria.euthenia.util.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位数据的持久化
 */
public class AdPlacementDao extends BaseDao implements AdPlacementApi {

    private static final String TAG = "AdPlacementDao";

    protected AdPlacementDao() {
    }

    @NonNull
    protected ContentValues buildAllValues(AdPlacement ad) {

        ContentValues cv = new ContentValues();

        cv.put("placement_id", ad.getPlacementId());
        cv.put("adid", ad.getAdId());
        cv.put("freq_scope", ad.getFreqScope());
        cv.put("p_time", ad.getPTime());
        cv.put("from_package_name", ad.getFromPackageName());
        cv.put("scope_package_name", ad.getScopePackageName());
        cv.put("ad_key", ad.getAdKey());
        cv.put("app_icon_switch", ad.getAppIconSwitch());
        cv.put("ad_sign", ad.getAdSign());
        cv.put("time_stamp", ad.getTimeStamp());

        return cv;
    }

    @NonNull
    protected ContentValues buildValuesWithoutPlacementId(AdPlacement ad) {

        ContentValues cv = new ContentValues();

        cv.put("adid", ad.getAdId());
        cv.put("freq_scope", ad.getFreqScope());
        cv.put("p_time", ad.getPTime());
        cv.put("from_package_name", ad.getFromPackageName());
        cv.put("scope_package_name", ad.getScopePackageName());
        cv.put("ad_key", ad.getAdKey());
        cv.put("app_icon_switch", ad.getAppIconSwitch());
        cv.put("ad_sign", ad.getAdSign());
        cv.put("time_stamp", ad.getTimeStamp());

        return cv;
    }

    @Nullable
    protected ContentValues buildPlacementIdValues(AdPlacement adPlacement) {
        ContentValues cv = new ContentValues();
        cv.put("placement_id", adPlacement.getPlacementId());
        return cv;
    }

    /**
     * Calls super.insert rather than insert, because insert is overridden to come back here and
     * would otherwise recurse.
     */
    public void insertPlacement(AdPlacement ad) throws Throwable {
        ad.prepareForInsert();
        super.insert(ad);
    }

    /**
     * Every entity is prepared before any is inserted. super.insertMany bypasses the overridden
     * insertMany, which delegates back to this method.
     */
    public void insertPlacements(AdPlacement[] ads) throws Throwable {
        for (AdPlacement ad : ads) {
            ad.prepareForInsert();
        }
        super.insertMany(ads);
    }

    @Override
    public void insertAll(List datas) throws Throwable {
        // Unchecked cast: an element that is not an AdPlacement throws ClassCastException in the
        // loop, before anything is inserted.
        List<AdPlacement> adPlacements = (List<AdPlacement>) datas;
        for (AdPlacement ad : adPlacements) {
            ad.prepareForInsert();
        }
        super.insertAll(datas);
    }

    @Override
    public void insert(Object o) throws Throwable {
        // Sends the generic BaseDao entry point through prepareForInsert; the cast throws if the
        // object is not an AdPlacement.
        insertPlacement((AdPlacement) o);
    }

    @Override
    public void insertMany(Object[] os) throws Throwable {
        insertPlacements((AdPlacement[]) os);
    }

    @Nullable
    @Override
    public List<AdPlacement> queryAvailablePlacements(AdPosition position) throws Throwable {
        // A null position returns null rather than an empty list, so callers must handle both
        // results.
        if (position == null) {
            return null;
        }

        // now is the day value from TimeUtil.getToday and is compared with fc.daily_freq_time.
        // nowTime is epoch milliseconds and is compared with the ad's open_date and close_date and
        // the placement's time_stamp.
        String now = String.valueOf(TimeUtil.getToday());
        String nowTime = String.valueOf(System.currentTimeMillis());
        // The condition fc.adid is not null drops any placement with no freq_control row for its
        // adid and scope package. A row passes the frequency test if any of these holds: its scope
        // is UNLIMITED; its daily limit is positive and either the stored day is today with the
        // count below the limit, or the stored day is missing or earlier; or its total count is
        // below a positive total limit. Results come newest p_time first.
        String sql = "select ap.* \n" +
                "from ad_placement as ap \n" +
                "left join advertisement as ad\n" +
                "on\n" +
                "    ap.adid = ad.adid\n" +
                "left join freq_control as fc\n" +
                "on \n" +
                "        ap.adid = fc.adid \n" +
                "    and \n" +
                "        ap.scope_package_name = fc.scope_package_name\n" +
                "where \n" +
                "        ad.ad_position = ?\n" +
                "    and \n" +
                "        fc.adid is not null\n" +
                "    and \n" +
                "        ap.from_package_name = ?\n" +
                "    and \n" +
                "        (\n" +
                "            ? >= ad.open_date\n" +
                "            and\n" +
                "            ? <= ad.close_date\n" +
                "        ) \n" +
                "    and\n" +
                "        (\n" +
                "            fc.scope_package_name = 'UNLIMITED' \n" +
                "            or\n" +
                "                (\n" +
                "                    fc.daily_freq > 0 \n" +
                "                    and\n" +
                "                     (\n" +
                "                        (fc.daily_freq_time = ? and (fc.daily_freq_count is null or  fc.daily_freq_count < fc.daily_freq))\n" +
                "                        or\n" +
                "                        (fc.daily_freq_time is null or fc.daily_freq_time < ?)\n" +
                "                     )\n" +
                "                )\n" +
                "            or\n" +
                "                (fc.total_freq > 0 and (fc.total_freq_count is null or  fc.total_freq_count < fc.total_freq))\n" +
                "        )\n" +
                "    and\n" +
                "        (\n" +
                "            ? > ap.time_stamp\n" +
                "            or\n" +
                "            ap.time_stamp is null\n" +
                "        ) \n" +
                "order by ap.p_time desc";

        // Arguments follow the placeholder order: position code, calling package, nowTime twice
        // for open_date and close_date, now twice for the two daily_freq_time tests, then nowTime
        // for time_stamp. Example: a row with time_stamp 5000 is skipped while nowTime is 4000 and
        // returned once nowTime passes 5000.
        Cursor cursor = rawQuery(sql, new String[]{
                String.valueOf(position.getCode()),
                DalsariaAdManager.getInstance().getPackageName(),
                nowTime,
                nowTime,
                now,
                now,
                nowTime
        });

        try {
            // A null cursor falls through to return null; a cursor with no rows gives an empty
            // list.
            if (cursor != null) {
                List<AdPlacement> placements = new ArrayList<>();
                while (cursor.moveToNext()) {
                    placements.add(readPlacement(cursor));
                }
                return placements;
            }
        } finally {
            // The cursor is closed on every path, including when readPlacement throws.
            EntityMapper.closeCursor(cursor);
        }

        return null;
    }

    @Override
    public void updateTimeStamps(List<AdPlacement> adPlacementList) throws Throwable {
        // Each update matches on adid, so every placement row of that ad receives this entry's
        // time stamp. If two list entries share an adid, the later one's value is the one left.
        for (AdPlacement adPlacement : adPlacementList) {
            ContentValues cv = new ContentValues();
            cv.put("time_stamp", adPlacement.getTimeStamp());
            update("ad_placement", cv, "adid = ?", new String[]{String.valueOf(adPlacement.getAdId())});
        }
    }

    @Override
    public int deleteByPlacementId(@Nullable final Long placementId) throws Throwable {
        // A null id deletes nothing and returns 0.
        if (placementId != null) {
            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append("placement_id").append(" = ? ");
            return delete(whereBuilder.toString(), new String[]{String.valueOf(placementId)});
        } else {
            return 0;
        }
    }

    @Override
    public int deleteByIds(@Nullable final Long[] placementIds) throws Throwable {
        // An array that ArrayUtil.isEmpty reports as empty returns 0 without calling
        // runInTransaction.
        if (ArrayUtil.isEmpty(placementIds)) {
            return 0;
        } else {
            // The result of execute is cast back to int, so the task returns the Integer sum. Null
            // entries in the array add 0 through deleteByPlacementId.
            return (int) runInTransaction(new Task() {
                public Integer deleteEach() throws Throwable {
                    int sum = 0;
                    for (Long placementId : placementIds) {
                        sum += deleteByPlacementId(placementId);
                    }
                    return sum;
                }

                @Override
                public Object execute() throws Throwable {
                    return deleteEach();
                }
            });
        }
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readPlacement(cursor);
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "ad_placement";
    }

    protected AdPlacement readPlacement(Cursor cursor) {
        return EntityMapper.toAdPlacement(cursor);
    }

    @Override
    @NonNull
    protected ContentValues getInsertValues(Object o) {
        return buildAllValues((AdPlacement) o);
    }

    @Override
    @NonNull
    protected ContentValues getUpdateValues(Object o) {
        return buildValuesWithoutPlacementId((AdPlacement) o);
    }

    @Override
    @Nullable
    protected ContentValues getKeyValues(Object o) {
        return buildPlacementIdValues((AdPlacement) o);
    }
}
