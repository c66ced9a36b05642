/*
 * Static accessors for flags kept in the private SharedPreferences file named by PREFS_NAME,
 * reached through DalsariaAdManager's application context on every call. They record whether
 * device, terminal and daily app information was uploaded, whether the database lives in internal
 * storage, and whether the SQL status report is suppressed. They also hold an SDK switch status
 * with its expiry time. Writers use apply, so readers in this process see a value at once while
 * the disk write happens in the background.
 */
package com.dalsaria.euthenia.storage.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.TimeUtil;

public final class EutheniaPrefs {
    /**
     * These key strings are what is stored on the device. Changing any of them, spelled as they
     * are, leaves existing saved values unread, and the reader falls back to its default.
     */
    private static final String KEY_SDK_SWITCH_STATUS = "sdkSwitchStatus";
    private static final String KEY_SDK_SWITCH_TIMESTAMP = "sdkSwitchTimeStamp";
    private static final String PREFS_NAME = "dbfile";
    private static final String KEY_UPLOAD_DEVICE_INFOS = "isUploadDeviceInfos";
    private static final String KEY_UPLOAD_TERMINAL_INFO = "isUplodaIterminalInfo";
    private static final String KEY_UPLOAD_APP_INFO_TODAY = "isUplodaAppInfoForToday";

    private static final String KEY_INTERNAL = "isInternal";
    private static final String KEY_REQUEST_SQL = "isRequsetSql";
    private EutheniaPrefs(){}


    /**
     * Returns false until markDeviceInfosUploaded has run, and this class never clears the flag.
     */
    public static boolean isUploadDeviceInfos() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_UPLOAD_DEVICE_INFOS, false);
    }

    public static void markDeviceInfosUploaded() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_UPLOAD_DEVICE_INFOS, true).apply();
    }

    /**
     * Like isUploadDeviceInfos, this stays false until markTerminalInfoUploaded sets it, and
     * nothing here resets it.
     */
    public static boolean isTerminalInfoUploaded() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_UPLOAD_TERMINAL_INFO, false);
    }

    public static void markTerminalInfoUploaded() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_UPLOAD_TERMINAL_INFO, true).apply();
    }

    /**
     * True only when the stored value equals TimeUtil.getToday() at the moment of the call, and
     * before the first mark the default 0 is compared. Once getToday returns a new value the check
     * is false again until markAppInfoUploadedToday stores that value.
     */
    public static boolean isAppInfoUploadedToday() {
        long timeStamp = TimeUtil.getToday();
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return timeStamp == sharedPreferences.getLong(KEY_UPLOAD_APP_INFO_TODAY, 0L);
    }

    public static void markAppInfoUploadedToday() {
        long timeStamp = TimeUtil.getToday();
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(KEY_UPLOAD_APP_INFO_TODAY, timeStamp).apply();
    }

    /**
     * SdCardContext reads this to choose between external storage and the default database
     * location. The default, false, means external storage is tried first.
     */
    public static boolean isInternal() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_INTERNAL, false);
    }

    /**
     * SdCardContext sets this to true when external storage cannot be used, and no code here sets
     * it back.
     */
    @SuppressLint("ApplySharedPref")
    public static void setInternal(boolean isInternal) {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_INTERNAL, isInternal).apply();
    }

    /**
     * When this is true, SdCardContext skips sending its database status report.
     */
    public static boolean isRequestSql() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_REQUEST_SQL, false);
    }

    public static void setRequestSql(boolean isRequestSql) {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_REQUEST_SQL, isRequestSql).apply();
    }

    /**
     * Stores the pair only when both arguments are non-null; otherwise the earlier values stay.
     */
    public static void saveSdkSwitch(Long timestamp, Integer status) {
        if (timestamp != null && status != null) {
            SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                    getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong(KEY_SDK_SWITCH_TIMESTAMP, timestamp).apply();
            sharedPreferences.edit().putInt(KEY_SDK_SWITCH_STATUS, status).apply();
        }
    }

    /**
     * Compares the stored timestamp with the current time in milliseconds, and with nothing saved
     * the default 0 makes the result true. For example, a timestamp of 5,000 is expired at 5,001
     * but not at 5,000.
     */
    public static boolean isSdkSwitchExpired() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long timestamp = sharedPreferences.getLong(KEY_SDK_SWITCH_TIMESTAMP, 0);
        return System.currentTimeMillis() > timestamp;
    }

    /**
     * Only a stored status of 0 counts as on. Any other value counts as off, including the -1
     * default when nothing was saved.
     */
    public static boolean isSdkSwitchOn() {
        SharedPreferences sharedPreferences = DalsariaAdManager.getInstance().getApplicationContext().
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int status = sharedPreferences.getInt(KEY_SDK_SWITCH_STATUS, -1);
        return status == 0;
    }
}
