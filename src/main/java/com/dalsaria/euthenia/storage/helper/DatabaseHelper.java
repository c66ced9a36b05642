/*
 * Creates and versions the SQLite database behind the DAOs, with nine tables for transmit
 * requests, advertisements, placements, ad content, frequency control, monitor caches, monitors,
 * app icons and locations. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. The upgrade drops every table and rebuilds through
 * onCreate, so stored rows are not carried across versions. Each create method puts the
 * createTableSql prefix before its column list and runs it through execSql, and freq_control adds
 * a composite key from buildPrimaryKeyConstraint.
 */
package com.dalsaria.euthenia.storage.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "EutheniaSQLOpenHelper";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes existing installs run onUpgrade, which empties
     * every table.
     */
    private static final int DATABASE_VERSION = 11;
    private static final int SCHEMA_VERSION = 10;

    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = ".D1C593128F43E2D009A968D7C663F774";

    /**
     * These names equal the DAOs' getTableName values, such as transmit_request in
     * TransmitRequestDao, so a rename here has to be mirrored there.
     */
    private static final String TABLE_TRANSMIT_REQUEST = "transmit_request";
    private static final String TABLE_MONITOR = "monitor";
    private static final String TABLE_MONITOR_CACHE = "monitor_cache";
    private static final String TABLE_FREQ_CONTROL = "freq_control";
    private static final String TABLE_AD_CONTENT = "ad_content";
    private static final String TABLE_ADVERTISEMENT = "advertisement";
    private static final String TABLE_AD_PLACEMENT = "ad_placement";
    private static final String TABLE_APP_ICON = "app_icon";


    /**
     * Returns only the start of the statement, and callers append the parenthesised column list.
     * IF NOT EXISTS lets onCreate run again over existing tables without error.
     */
    private String createTableSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName;
    }

    private void execSql(SQLiteDatabase database, String sql) throws Throwable {
        database.execSQL(sql);
    }

    /**
     * The file name and version are fixed, and the null argument selects the default cursor
     * factory.
     */
    public DatabaseHelper(Context context) {
        super(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
    }

    /**
     * All tables are created inside one try block, so a Throwable from one step skips every later
     * table in this call and is not rethrown. The location table is built inline with an
     * autoincrementing integer id and two real coordinates.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            createTransmitRequestTable(sqLiteDatabase);
            createAdvertisementTable(sqLiteDatabase);
            createAdPlacementTable(sqLiteDatabase);
            createAdContentTable(sqLiteDatabase);
            createFreqControlTable(sqLiteDatabase);
            createMonitorCacheTable(sqLiteDatabase);
            createMonitorTable(sqLiteDatabase);
            createAppIconTable(sqLiteDatabase);
            execSql(sqLiteDatabase, createTableSql("location") + " (id integer PRIMARY KEY AUTOINCREMENT, location_lat real, location_lng real)");
        } catch (Throwable throwable) {
        }
    }

    /**
     * Drops all nine tables and then calls onCreate outside the try, so recreation runs even if a
     * drop throws. Any table whose drop failed keeps its old layout, because the create statements
     * use IF NOT EXISTS. oldVersion and newVersion are not read, so every version step gets the
     * same wipe.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_AD_PLACEMENT);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_ADVERTISEMENT);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_AD_CONTENT);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_FREQ_CONTROL);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_MONITOR);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_MONITOR_CACHE);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_TRANSMIT_REQUEST);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS " + TABLE_APP_ICON);
            execSql(sqLiteDatabase, "DROP TABLE IF EXISTS location");
        } catch (Throwable throwable) {
        }
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    /**
     * placement_id is the key, so two placements cannot share an id, and scope_package_name and
     * ad_key are required. Column types named long get NUMERIC affinity under SQLite's type-name
     * rules, which still stores whole numbers as integers.
     */
    private void createAdPlacementTable(SQLiteDatabase database) throws Throwable{
        execSql(database, createTableSql(TABLE_AD_PLACEMENT) + "\n(\n" +
                "placement_id long PRIMARY KEY NOT NULL, \n" +
                "adid long, \n" +
                "from_package_name text, \n" +
                "freq_scope integer, \n" +
                "p_time long, \n" +
                "time_stamp long, \n" +
                "scope_package_name text NOT NULL, \n" +
                "ad_sign text , \n" +
                "app_icon_switch integer, \n" +
                "ad_key text NOT NULL \n" +
                ")");
    }

    /**
     * adid is declared long rather than INTEGER, so it keys the table without being an alias of
     * SQLite's rowid.
     */
    private void createAdvertisementTable(SQLiteDatabase database) throws Throwable {
        execSql(database, createTableSql(TABLE_ADVERTISEMENT) + "\n(\n" +
                "adid long PRIMARY KEY, \n" +
                "ad_type integer, \n" +
                "settlement text, \n" +
                "seconds integer, \n" +
                "open_date long, \n" +
                "close_date long, \n" +
                "clickable integer, \n" +
                "click_params text, \n" +
                "is_fullscreen integer, \n" +
                "is_show_ad integer, \n" +
                "ad_from integer, \n" +
                "skip_time long, \n" +
                "url text, \n" +
                "ad_position integer" +
                "\n)");
    }

    /**
     * Keyed by a text uuid rather than by adid, so one ad can own several content rows, each
     * linked back through adid.
     */
    private void createAdContentTable(SQLiteDatabase database) throws Throwable {
        execSql(database, createTableSql(TABLE_AD_CONTENT) + "\n(\n" +
                "uuid text PRIMARY KEY NOT NULL, \n" +
                "adid long, \n" +
                "ad_media_url text, \n" +
                "md5 text, \n" +
                "file_md5 text, \n" +
                "materialbyte integer, \n" +
                "convermd5 text, \n" +
                "closetime long, \n" +
                "converurl text, \n" +
                "m3u8url text, \n" +
                "ad_type integer\n" +
                ")");
    }

    /**
     * Holds one row per pair of adid and scope package name. The composite constraint appended
     * after the last column rejects a second row for the same pair, which is why the
     * total_freq_count line ends with a comma.
     */
    private void createFreqControlTable(SQLiteDatabase database) throws Throwable {
        execSql(database, createTableSql(TABLE_FREQ_CONTROL) + "\n(\n" +
                "adid long NOT NULL, \n" +
                "scope_package_name text NOT NULL, \n" +
                "freq_scope integer, \n" +
                "daily_freq integer, \n" +
                "daily_freq_count integer, \n" +
                "daily_freq_time long, \n" +
                "total_freq integer, \n" +
                "total_freq_count integer, \n" +
                buildPrimaryKeyConstraint("adid", "scope_package_name") +
                ")");
    }

    /**
     * These five names are the ones MonitorDao writes.
     */
    private void createMonitorTable(SQLiteDatabase database) throws Throwable {
        execSql(database, createTableSql(TABLE_MONITOR) + "\n(\n" +
                "uuid text PRIMARY KEY NOT NULL, \n" +
                "placement_id long, \n" +
                "ad_id long, \n" +
                "click_url text, \n" +
                "view_url text\n" +
                ")");
    }

    /**
     * Has eighteen columns keyed by uuid. TransmitRequestDao writes each by name, and
     * deleteExpired compares close_date with the current time in milliseconds.
     */
    private void createTransmitRequestTable(SQLiteDatabase database) throws Throwable {
        execSql(database, createTableSql(TABLE_TRANSMIT_REQUEST) + "\n(\n" +
                "uuid text PRIMARY KEY NOT NULL, \n" +
                "placement_id long, \n" +
                "display_time long, \n" +
                "duration integer, \n" +
                "ad_from integer, \n" +
                "freq_type integer, \n" +
                "daily_freq integer, \n" +
                "total_freq integer, \n" +
                "ad_position integer, \n" +
                "retry_count integer, \n" +
                "ad_id long, \n" +
                "ad_key text, \n" +
                "app_version text, \n" +
                "package_name text, \n" +
                "ad_sign text, \n" +
                "is_triggered integer, \n" +
                "close_date long, \n" +
                "result_url text \n" +
                ")");
    }

    private void createMonitorCacheTable(SQLiteDatabase database) throws Throwable {
        execSql(database, createTableSql(TABLE_MONITOR_CACHE) + "\n(\n" +
                "uuid text PRIMARY KEY NOT NULL, \n" +
                "placement_id long, \n" +
                "monitor text, \n" +
                "retry_count integer, \n" +
                "package_name text\n" +
                ")");
    }

    /**
     * Keyed by the owning package name, so each package keeps one icon URL and hash.
     */
    private void createAppIconTable(SQLiteDatabase database) throws Throwable{
        execSql(database, createTableSql(TABLE_APP_ICON) + "\n(\n"+
                "from_package_name text PRIMARY KEY NOT NULL, \n" +
                "app_icon_url text, \n"+
                "app_icon_md5 text\n" +
                ")");
    }


    /**
     * Joins the columns with underscores for the constraint name and with comma-space for the key
     * list. The identity flag is true only for the first column, so no separator comes before it.
     * For (adid, scope_package_name) the result is " CONSTRAINT adid_scope_package_name_pk PRIMARY
     * KEY (adid, scope_package_name)" plus a newline. With no columns the result is " CONSTRAINT
     * _pk PRIMARY KEY ()", which SQLite rejects.
     */
    private String buildPrimaryKeyConstraint(@NonNull String... columns) throws Throwable{
        StringBuilder name = new StringBuilder();
        StringBuilder value = new StringBuilder();
        boolean identity = true;
        for(String column : columns){
            if(identity){
                identity = false;
            }else {
                name.append('_');
                value.append(", ");
            }
            name.append(column);
            value.append(column);
        }
        return " CONSTRAINT " + name.toString() + "_pk PRIMARY KEY (" + value.toString() + ")\n";
    }


}
