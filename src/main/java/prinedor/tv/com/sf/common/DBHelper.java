/*
 * Creates and migrates the app's SQLite database of four tables: watch history, P2P play-time
 * counts, P2P downloads and a key/value settings table. A new database goes through onCreate,
 * which builds the history table with all its columns and then calls the updateN steps that create
 * or extend the other tables. An existing database goes through onUpgrade, which runs, in
 * ascending order, each updateN step newer than its stored version. Other classes use the public
 * name constants so their queries match this schema, and the _ID_ constants are values stored in
 * the settings key column.
 */
package prinedor.tv.com.sf.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import prinedor.tv.com.sf.SGApplcation;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "yingyingshi.db";   //数据库名字
    /**
     * Raising this makes onUpgrade run on existing databases; a new step needs an oldVersion
     * branch there and, if it changes the schema, a call in onCreate so new and upgraded databases
     * end with the same tables.
     */
    private static final int DB_VERSION = 12;     //版本

    public static final String _TABLE_HISTORY = "tv_history";
    public static final String _TABLE_P2P_CNT = "tv_p2p_time";
    public static final String _TABLE_DOWNLOAD_P2P = "tv_p2p_download";
    public static final String _TABLE_SETTINGS = "tv_settings";
    public static final String _COLUMN_ID = "_id";
    public static final String _COLUMN_TVID = "tvid";
    public static final String _COLUMN_TVNAME = "tvname";
    public static final String _COLUMN_TVFEN = "tvfen";
    public static final String _COLUMN_TVIMG = "tvimg";
    public static final String _COLUMN_CDATE = "cdate";                //日期
    public static final String _COLUMN_CDATETIME = "cdatetime";                //日期
    public static final String _COLUMN_PLAY_TIME = "playtime";
    public static final String _COLUMN_JI = "ji";                //json集数
    public static final String _COLUMN_JI_INDEX = "jiindex";         //第几集
    public static final String _COLUMN_RESOURCE = "resource";         //资源
    public static final String _COLUMN_STATE = "down_state";
    public static final String _COLUMN_P2P_URL = "tv_p2p_url";
    public static final String _COLUMN_KEY = "tvkey";         //key
    public static final String _COLUMN_VLUE_STR1 = "tvvaluestr1";         //value
    public static final String _COLUMN_VLUE_STR2 = "tvvaluestr2";         //value
    public static final String _COLUMN_VLUE_INT1 = "tvvalueint1";         //value
    public static final String _COLUMN_VALUE_DT1 = "tvvaluedt1";         //value
    public static final String _COLUMN_VALUE_DT2 = "tvvaluedt2";         //value
    public static final String _COLUMN_VLUE_INT2 = "tvvalueint2";         //value
    public static final String _COLUMN_MEMO = "down_memo";
    public static final String _COLUMN_PROGRESS = "down_progress";
    public static final String _COLUMN_SIZE = "down_size";
    public static final String _COLUMN_RECSIZE = "down_recsize";
    public static final String _COLUMN_SUBNAME = "sub_name";
    public static final String _COLUMN_STREAMID = "stream_id";
    /**
     * Values for the settings table's tvkey column, each naming one settings row; for example
     * update11 inserts the row with key 6 and update5 resets the row with key 0.
     */
    public static final int _ID_SETTINGS = 0;
    public static final int _ID_AD = 1;
    public static final int _ID_PAGECKAGE = 4;
    public static final int _ID_P2P_PATH = 5;
    public static final int _ID_P2PZZ_PATH = 6;
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // History is created here already holding the columns that update1 to update3 add on
        // upgrade, so onCreate skips those steps; ALTER TABLE ADD COLUMN fails on a column that
        // already exists.
        String sql = "CREATE TABLE " + _TABLE_HISTORY + " (" + _COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + _COLUMN_TVID + " INTEGER,"
                + _COLUMN_TVNAME + " VARCHAR(50),"
                + _COLUMN_TVFEN + " VARCHAR(10),"
                + _COLUMN_TVIMG + " VARCHAR(200),"
                + _COLUMN_CDATE + " DATA,"
                + _COLUMN_PLAY_TIME + " INTEGER, "
                + _COLUMN_JI + " INTEGER, "
                + _COLUMN_JI_INDEX + " INTEGER, "
                + _COLUMN_RESOURCE + " INTEGER, "
                + _COLUMN_CDATETIME + " TIME "
                + ")";
        sqLiteDatabase.execSQL(sql);
        // Order matters: update6 alters the table update4 creates, update10 alters the table from
        // update8, and update11 fills the date columns added by update6. update5 and update9 are
        // not called because they only reset or delete rows, and a new database has none.
        update4(sqLiteDatabase);
        update6(sqLiteDatabase);
        update7(sqLiteDatabase);
        update8(sqLiteDatabase);
        update10(sqLiteDatabase);
        update11(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The checks are independent, so an old database runs every missing step in turn; for
        // example oldVersion 9 runs update9, update10 and update11 and skips the rest.
        if(oldVersion<2) {
            update1(sqLiteDatabase);
        }
        if(oldVersion<3) {
            update2(sqLiteDatabase);
        }
        if(oldVersion<4) {
            update3(sqLiteDatabase);
        }
        if(oldVersion<5) {
            update4(sqLiteDatabase);
        }
        if(oldVersion<6) {
            update5(sqLiteDatabase);
        }
        if(oldVersion<7) {
            update6(sqLiteDatabase);
        }
        if(oldVersion<8) {
            update7(sqLiteDatabase);
        }
        if(oldVersion<9) {
            update8(sqLiteDatabase);
        }
        if(oldVersion<10) {
            update9(sqLiteDatabase);
        }
        if(oldVersion<11) {
            update10(sqLiteDatabase);
        }
        if(oldVersion<12) {
            update11(sqLiteDatabase);
        }
    }
    /**
     * Inserts the settings row keyed _ID_P2PZZ_PATH: str1 is the app cache directory with a
     * trailing slash and both date columns get today as yyyy-MM-dd text. DownLoadP2p reads this
     * row to find its seed folder. The context comes from the application singleton, not from the
     * constructor argument.
     */
    public  void update11(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put(DBHelper._COLUMN_KEY, _ID_P2PZZ_PATH);
        values.put(DBHelper._COLUMN_VLUE_STR1, SGApplcation.getInstace().getApplicationContext().getCacheDir().toString() + "/");
        values.put(DBHelper._COLUMN_VALUE_DT1, Common.dateFormat(new Date(), "yyyy-MM-dd"));
        values.put(DBHelper._COLUMN_VALUE_DT2, Common.dateFormat(new Date(), "yyyy-MM-dd"));
        sqLiteDatabase.insert(_TABLE_SETTINGS, null, values);
    }
    /**
     * Adds stream_id, empty by default, to the download table and then deletes every download row,
     * so after this step the table is empty.
     */
    public  void update10(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_DOWNLOAD_P2P + " ADD COLUMN " + DBHelper._COLUMN_STREAMID +  " VARCHAR(64) DEFAULT '' " );
        sqLiteDatabase.execSQL("delete from "+ DBHelper._TABLE_DOWNLOAD_P2P);
    }
    public void update9(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("delete from "+ DBHelper._TABLE_DOWNLOAD_P2P);
    }
    /**
     * Creates the P2P download table; state, progress, sizes, episode index, resource and tvid
     * default to 0 when an insert omits them.
     */
    public void update8(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE " + _TABLE_DOWNLOAD_P2P + " (" + _COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + _COLUMN_CDATETIME + " TIME,"
                + _COLUMN_P2P_URL + " VARCHAR(200), "
                + _COLUMN_RESOURCE + " INTEGER DEFAULT 0, "
                + _COLUMN_JI_INDEX + " INTEGER DEFAULT 0, "
                + _COLUMN_STATE + " INTEGER DEFAULT 0, "
                + _COLUMN_MEMO + " VARCHAR(200), "
                + _COLUMN_PROGRESS + " INTEGER DEFAULT 0, "
                + _COLUMN_TVID + " INTEGER DEFAULT 0, "
                + _COLUMN_SIZE + " INTEGER DEFAULT 0, "
                + _COLUMN_RECSIZE + " INTEGER DEFAULT 0, "
                + _COLUMN_SUBNAME + " VARCHAR(20), "
                + _COLUMN_TVNAME + " VARCHAR(50) "
                + ")";
        sqLiteDatabase.execSQL(sql);
    }
    public void update7(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE " + _TABLE_P2P_CNT + " (" + _COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + _COLUMN_CDATE + " DATA,"
                + _COLUMN_PLAY_TIME + " INTEGER, "
                + _COLUMN_P2P_URL + " VARCHAR(200) "
                + ")";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Settings rows that existed before this step read 0 in both new date columns.
     */
    public void update6(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_SETTINGS + " ADD COLUMN " + DBHelper._COLUMN_VALUE_DT1 + " TIME DEFAULT 0 ");
        sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_SETTINGS + " ADD COLUMN " + DBHelper._COLUMN_VALUE_DT2 + " TIME DEFAULT 0 ");
    }

    /**
     * Zeroes both integer values of the settings row keyed _ID_SETTINGS, bound as the string "0";
     * if no such row exists nothing changes.
     */
    public void update5(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put(_COLUMN_VLUE_INT1, 0);
        values.put(_COLUMN_VLUE_INT2, 0);
        sqLiteDatabase.update(_TABLE_SETTINGS, values, _COLUMN_KEY + "=?", new String[]{String.valueOf(_ID_SETTINGS)});
    }

    /**
     * Each settings row holds one integer key from the _ID_ constants plus two integer and two
     * string value slots, defaulting to 0 and the empty string.
     */
    public void update4(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE " + _TABLE_SETTINGS + " (" + _COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + _COLUMN_KEY + " INTEGER,"
                + _COLUMN_VLUE_INT1 + " INTEGER DEFAULT 0, "
                + _COLUMN_VLUE_INT2 + " INTEGER DEFAULT 0, "
                + _COLUMN_VLUE_STR1 + " VARCHAR(50) DEFAULT '', "
                + _COLUMN_VLUE_STR2 + " VARCHAR(50) DEFAULT '' "
                + ")";
        sqLiteDatabase.execSQL(sql);
    }

    public  void update3(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_HISTORY + " ADD COLUMN " + DBHelper._COLUMN_CDATETIME + " TIME DEFAULT 0");
    }

    public void update2(SQLiteDatabase sqLiteDatabase) { sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_HISTORY + " ADD COLUMN " + DBHelper._COLUMN_RESOURCE + " INTEGER DEFAULT 0");}

    /**
     * Existing history rows get 0 in each added column.
     */
    public void update1(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_HISTORY + " ADD COLUMN " + DBHelper._COLUMN_PLAY_TIME + " INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_HISTORY + " ADD COLUMN " + DBHelper._COLUMN_JI + " INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL(" ALTER TABLE " + DBHelper._TABLE_HISTORY + " ADD COLUMN " + DBHelper._COLUMN_JI_INDEX + " INTEGER DEFAULT 0");
    }

}
