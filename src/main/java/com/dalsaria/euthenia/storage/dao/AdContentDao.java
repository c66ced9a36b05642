/*
 * Persists ad content in the ad_content table by giving BaseDao its table name, a cursor reader
 * and three column sets: every column for insert, every column except uuid for update, and uuid
 * alone as the row key. Two further operations work on rows directly. One sets file_md5 on the row
 * found by uuid. The other removes expired rows together with their cached files, then removes the
 * rows of one ad id.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.storage.db.dao.AdContentApi;
import com.dalsaria.euthenia.core.storage.db.dao.BaseDao;
import com.dalsaria.euthenia.core.storage.db.entity.AdContent;
import com.dalsaria.euthenia.core.storage.db.mapper.EntityMapper;
import com.dalsaria.euthenia.core.storage.file.FileCacheManager;
import com.dalsaria.euthenia.util.log.Logger;

import java.util.List;

/**
 * 广告数据的持久化
 */
public class AdContentDao extends BaseDao implements AdContentApi {

    private static final String TAG = "AdContentDao";

    protected AdContentDao() {
    }

    @NonNull
    protected ContentValues buildAllValues(AdContent ac) {

        ContentValues cv = new ContentValues();

        cv.put("uuid", ac.getUuid());
        cv.put("adid", ac.getAdId());
        cv.put("ad_media_url", ac.getAdMediaUrl());
        cv.put("convermd5", ac.getConverMd5());
        cv.put("converurl", ac.getConverUrl());
        cv.put("m3u8url", ac.getM3u8Url());
        cv.put("ad_type", ac.getAdType());
        cv.put("md5", ac.getMd5());
        cv.put("closetime", ac.getCloseTime());
        cv.put("materialbyte", ac.getMaterialByte());

        return cv;
    }

    @NonNull
    protected ContentValues buildValuesWithoutUuid(AdContent ac) {
        ContentValues cv = new ContentValues();

        cv.put("adid", ac.getAdId());
        cv.put("ad_media_url", ac.getAdMediaUrl());
        cv.put("ad_type", ac.getAdType());
        cv.put("md5", ac.getMd5());
        cv.put("m3u8url", ac.getM3u8Url());
        cv.put("convermd5", ac.getConverMd5());
        cv.put("converurl", ac.getConverUrl());
        cv.put("closetime", ac.getCloseTime());
        cv.put("materialbyte", ac.getMaterialByte());

        return cv;
    }

    @Nullable
    protected ContentValues buildUuidValues(AdContent adContent) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", adContent.getUuid());
        return cv;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readEntity(cursor);
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "ad_content";
    }

    protected AdContent readEntity(Cursor cursor) {
        return EntityMapper.toAdContent(cursor);
    }

    @Override
    @NonNull
    protected ContentValues getInsertValues(Object o) {
        return buildAllValues((AdContent) o);
    }

    @Override
    @NonNull
    protected ContentValues getUpdateValues(Object o) {
        return buildValuesWithoutUuid((AdContent) o);
    }

    @Override
    @Nullable
    protected ContentValues getKeyValues(Object o) {
        return buildUuidValues((AdContent) o);
    }

    @Override
    public void updateFileMd5(String uuid, String md5) {
        try {
            ContentValues cv = new ContentValues();
            // file_md5 is in neither the insert nor the update value set, so within this class
            // only this method writes it; any failure is printed and not passed to the caller.
            cv.put("file_md5", md5);

            update("ad_content", cv, "uuid = ?", new String[]{uuid});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByAdId(long adId) {
        //删除时间到的缓存文件
        String where = "closetime < " + System.currentTimeMillis();
        // The first pass selects every row whose closetime is earlier than the current time in
        // epoch milliseconds, whatever its ad id; for example, closetime 1000 qualifies once the
        // time is 2000. Each row's cache file is deleted by its md5 before the rows themselves are
        // removed.
        try {
            List<AdContent> adContentList = query(null, where, null, null);
            for (int i = 0; i < adContentList.size(); i++) {
                FileCacheManager.deleteCacheFile(adContentList.get(i).getMd5());
            }
            // Passes exactly the rows queried above, so a row that expires after the query stays
            // until a later call.
            deleteAll(adContentList);
        } catch (Throwable throwable) {
            // A failure in the expiry pass is logged and does not stop the ad-id delete below.
            Logger.error(TAG, throwable);
        }

        // The second pass removes every row of the given ad id, whether it has expired or not;
        // only the rows are removed here, not their cache files.
        String[] values = {String.valueOf(adId)};
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("adid").append(" = ?");

        try {
            delete(whereBuilder.toString(), values);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
    }
}
