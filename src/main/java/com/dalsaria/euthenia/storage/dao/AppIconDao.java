/*
 * Keeps app icons in app_icon under the package name reported by DalsariaAdManager. Inserts store
 * the icon URL and MD5 together with that package name. Updates change only the URL and MD5. Rows
 * are keyed by the manager's package name, never by a field of the AppIcon.
 */
package com.dalsaria.euthenia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.euthenia.core.storage.db.dao.AppIconApi;
import com.dalsaria.euthenia.core.storage.db.dao.BaseDao;
import com.dalsaria.euthenia.core.storage.db.entity.AppIcon;
import com.dalsaria.euthenia.core.storage.db.mapper.EntityMapper;
import com.dalsaria.euthenia.manager.DalsariaAdManager;

/**
 * 应用图标的持久化
 */
public class AppIconDao extends BaseDao implements AppIconApi {

    @NonNull
    protected ContentValues buildAllValues(AppIcon icon) {

        ContentValues cv = new ContentValues();

        cv.put("app_icon_url", icon.getAppIconUrl());
        cv.put("app_icon_md5", icon.getAppIconMd5());
        cv.put("from_package_name", DalsariaAdManager.getInstance().getPackageName());

        return cv;
    }

    @NonNull
    protected ContentValues buildIconValues(AppIcon icon) {

        ContentValues cv = new ContentValues();

        cv.put("app_icon_url", icon.getAppIconUrl());
        cv.put("app_icon_md5", icon.getAppIconMd5());

        return cv;
    }

    /**
     * The row key is the running manager's package, the one each row is inserted under.
     */
    @Nullable
    protected ContentValues buildPackageValues(AppIcon icon) {
        ContentValues cv = new ContentValues();
        cv.put("from_package_name", DalsariaAdManager.getInstance().getPackageName());
        return cv;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readAppIcon(cursor);
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "app_icon";
    }

    protected AppIcon readAppIcon(Cursor cursor) {
        return EntityMapper.toAppIcon(cursor);
    }

    @Override
    @NonNull
    protected ContentValues getInsertValues(Object o) {
        return buildAllValues((AppIcon) o);
    }

    @Override
    @NonNull
    protected ContentValues getUpdateValues(Object o) {
        return buildIconValues((AppIcon) o);
    }

    @Override
    @Nullable
    protected ContentValues getKeyValues(Object o) {
        return buildPackageValues((AppIcon) o);
    }

}
