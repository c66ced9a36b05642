/*
 * Keeps per-key values in a tv_settings row: an int count, a date string and an int time, carried
 * in an ADObj. getAd reads the row for a key, and if there is none it inserts one with zeros and
 * today's date. setAd writes an ADObj back, updating the row or inserting it when the update
 * matched nothing. Both methods open the writable database and close it when they finish.
 */
package prinedor.tv.com.sf.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * 广告的播放次数记录
 */
public class ADHelper {

    /**
     * A non-static inner class, so each instance needs an ADHelper. cnt maps to tvvalueint1, date
     * to tvvaluedt1 and time to tvvalueint2.
     */
    public class ADObj
    {
        public int time =0;
        public int cnt =0;
        public String date ="";
        public ADObj(int time,int cnt, String date)
        {
            this.time = time;
            this.cnt = cnt;
            this.date = date;
        }

    }

    private DBHelper _dbHelper = null;

    public ADHelper(Context context) {
        _dbHelper = new DBHelper(context);
    }

    /**
     * Update-then-insert on tvkey: only when no row matched is the key added and a row inserted.
     * Exceptions are printed, not thrown, so a failed write is silent to the caller.
     */
    public void setAd(ADHelper.ADObj obj,int key) {
        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();
        try {
                    ContentValues values = new ContentValues();
                    values.put("tvvalueint1", obj.cnt);
                    values.put("tvvaluedt1", obj.date);
                    values.put("tvvalueint2", obj.time);
                    if (sqLiteDatabase.update(
                            "tv_settings",
                            values, "tvkey" + "=?", new String[]{String.valueOf(key)}) == 0) {
                        values.put("tvkey", key);
                        sqLiteDatabase.insert("tv_settings", null, values);
                    }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     *
     * @param key tv_settings 中的 tvkey
     * @return
     */
    public ADObj getAd(int key) {
        // Defaults when no row exists: time 0, count 0, today as yyyy-MM-dd. The same values are
        // inserted, so the next call finds a row.
        ADObj ad = new ADObj(0,0, Common.dateFormat(new Date(),"yyyy-MM-dd"));

        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();
        //看看库里有没有
        Cursor cs = sqLiteDatabase.query("tv_settings", null, "tvkey" + "=?",
                new String[]{String.valueOf(key)}, null, null, null);
        if (cs.getCount() > 0) {
            //已有记录
            try {
                // Moves from before the first row onto it; if several rows share the key, only the
                // first is read.
                cs.moveToNext();
                ad.date = cs.getString(cs.getColumnIndex("tvvaluedt1"));
                ad.cnt = cs.getInt(cs.getColumnIndex("tvvalueint1"));
                ad.time = cs.getInt(cs.getColumnIndex("tvvalueint2"));

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null) {
                    cs.close();
                }

                sqLiteDatabase.close();
            }

        } else {
            //插入一个新的记录
            ContentValues values = new ContentValues();
            values.put("tvkey", key);
            values.put("tvvalueint1", 0);
            values.put("tvvaluedt1", Common.dateFormat(new Date(),"yyyy-MM-dd"));
            values.put("tvvalueint2", 0);
            // insert reports failure by returning -1, which is ignored here, so the defaults are
            // returned either way.
            sqLiteDatabase.insert("tv_settings", null, values);
            sqLiteDatabase.close();
        }

        return ad;
    }

}
