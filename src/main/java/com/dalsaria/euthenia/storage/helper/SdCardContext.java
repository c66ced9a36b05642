/*
 * A ContextWrapper that puts database files under SdkConfig's storage directory on external
 * storage, and falls back to the base context's default location when that fails. getDatabasePath
 * picks the location, and both openOrCreateDatabase overloads share openDatabase, which opens the
 * file and probes it for writes. Any fallback is persisted through EutheniaPrefs.setInternal, so
 * later calls go straight to internal storage. The outcome code and message are sent through
 * SqlStatusReporter unless isRequestSql is set.
 */
package com.dalsaria.euthenia.storage.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.os.Environment;

import com.dalsaria.euthenia.config.SdkConfig;
import com.dalsaria.euthenia.data.remote.request.report.SqlStatusReporter;
import com.dalsaria.euthenia.util.FileUtil;
import com.dalsaria.euthenia.util.log.Logger;

import java.io.File;

public class SdCardContext extends ContextWrapper {
    private static final String TAG = "SdCardContext";

    /**
     * Outcome of the last path or open attempt: 0 means opened on external storage, 1 no mounted
     * storage, 2 path lookup failed, 3 database read-only, and 4 write probe failed for another
     * reason.
     */
    private Integer errorCode;

    private String errorMessage;


    @Override
    public File getDatabasePath(String name) {
        File file = null;
        if (!EutheniaPrefs.isInternal()) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    file = FileUtil.getFile(SdkConfig.getStorageDir()
                            .getAbsolutePath(), name);
                } catch (Throwable throwable) {
                    Logger.warn(TAG, throwable);
                    recordError(2, throwable.getMessage());
                }
            } else {
                Logger.debug(TAG, "Have no available SDCard!");
                recordError(1, "Have no available SDCard!");
            }
            // Either failure above leaves file null. The fallback is then stored in preferences,
            // so the external check is not repeated on later calls.
            if (file == null) {
                EutheniaPrefs.setInternal(true);
            }
        }
        return file == null ? super.getDatabasePath(name) : file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return openDatabase(name, mode, factory, null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return openDatabase(name, mode, factory, errorHandler);
    }

    private SQLiteDatabase openDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Runs first because getDatabasePath may itself switch to internal storage, which the
        // check below then follows. Internal mode returns before any status report is sent.
        String path = getDatabasePath(name).getAbsolutePath();
        if (EutheniaPrefs.isInternal()) {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, factory, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS, errorHandler);
        // Reaching this point means the external path was usable, so any earlier code is
        // overwritten with 0.
        recordError(0, null);
        // Probe whether the database on the SD card is writable
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS euthenia_temp (name TEXT)");
            database.execSQL("DROP TABLE euthenia_temp");
        } catch (SQLiteReadOnlyDatabaseException e) {
            // A read-only file is closed and replaced by a database at the default location, and
            // the fallback is persisted.
            database.close();
            EutheniaPrefs.setInternal(true);
            recordError(3, e.getMessage());
            database = super.openOrCreateDatabase(name, mode, factory, errorHandler);
        } catch (Throwable thr) {
            // Other probe failures are only recorded, and the external database is still returned.
            Logger.error(TAG, thr);
            recordError(4, thr.getMessage());
        }
        try {
            if (!EutheniaPrefs.isRequestSql()) {
                new SqlStatusReporter().report(errorCode, errorMessage);
            }
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return database;
    }

    private void recordError(Integer errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public SdCardContext(Context base) {
        super(base);
    }
}
