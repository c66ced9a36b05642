/*
 * Stores coordinates in the location table. Insert and update values both carry only latitude and
 * longitude, and the id column alone is the key handed to BaseDao.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.storage.db.dao.BaseDao;
import com.dalsaria.euthenia.core.storage.db.dao.LocationApi;
import com.dalsaria.euthenia.core.storage.db.entity.Location;
import com.dalsaria.euthenia.core.storage.db.mapper.EntityMapper;

/**
 * 坐标的持久化
 */
public class LocationDao extends BaseDao implements LocationApi {

    @NonNull
    protected ContentValues buildAllValues(Location l) {

        ContentValues cv = new ContentValues();
        cv.put("location_lat", l.getLat());
        cv.put("location_lng", l.getLng());

        return cv;
    }

    @NonNull
    protected ContentValues buildLocationValues(Location l) {

        ContentValues cv = new ContentValues();
        cv.put("location_lat", l.getLat());
        cv.put("location_lng", l.getLng());

        return cv;
    }

    @Nullable
    protected ContentValues buildIdValues(Location l) {
        ContentValues cv = new ContentValues();
        cv.put("id", l.getId());
        return cv;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readLocation(cursor);
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "location";
    }

    protected Location readLocation(Cursor cursor) {
        return EntityMapper.toLocation(cursor);
    }

    @Override
    @NonNull
    protected ContentValues getInsertValues(Object o) {
        return buildAllValues((Location) o);
    }

    @Override
    @NonNull
    protected ContentValues getUpdateValues(Object o) {
        return buildLocationValues((Location) o);
    }

    @Override
    @Nullable
    protected ContentValues getKeyValues(Object o) {
        return buildIdValues((Location) o);
    }
}
