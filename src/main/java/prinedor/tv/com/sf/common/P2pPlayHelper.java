/*
 * Tracks accumulated P2P play time per URL and per date in tv_p2p_time, and decides whether a URL
 * may still be played on a date under a limit on how many distinct URLs may exceed a time
 * threshold. savePlayP2p adds time to the (url, date) row or creates that row. hasPlayP2p and
 * getPlayedCnt count rows whose playtime is above a threshold. Each method opens its own database
 * handle.
 */
package prinedor.tv.com.sf.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class P2pPlayHelper {
    private DBHelper _dbHelper = null;

    public P2pPlayHelper(Context context) {
        _dbHelper = new DBHelper(context);
    }

    /**
     * Returns the running total for url on date after adding time. For example, a stored 120 plus
     * a time of 30 is written back as 150 and returned. If an exception occurs, it is printed and
     * the value playtime held at that moment is returned.
     */
    public int savePlayP2p(String url, int time,String date) {
        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();
        int playtime = time;
        try {
            Cursor cursor = sqLiteDatabase.query("tv_p2p_time", null,
                    "tv_p2p_url" + " = ? and "+"cdate" +" = ? ",
                    new String[]{url,date},
                    null,
                    null,
                    null);
            // Only the first matching row is read and added to, so the (url, date) pair is treated
            // as one row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                playtime += cursor.getInt(cursor.getColumnIndex("playtime"));
                ContentValues values = new ContentValues();
                values.put("playtime", playtime);
                sqLiteDatabase.update(
                        "tv_p2p_time",
                        values, "tv_p2p_url" + "=? and " + "cdate" + " = ? ", new String[]{url, date});

            } else {
                ContentValues values = new ContentValues();
                values.put("tv_p2p_url", url);
                values.put("cdate",date);
                values.put("playtime", playtime);
                sqLiteDatabase.insert("tv_p2p_time", null, values);
            }
            L.d("p2pplayhelper playtime:"+playtime);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }

        return playtime;
    }

    /**
     * Returns true when url already exceeds time on date, or when fewer than cnt other URLs do.
     * For example, with cnt 2 and two other URLs above time, it returns false. A cnt of -1 means
     * no limit.
     */
    public boolean hasPlayP2p(String url,int cnt, int time,String date) {
        if(cnt==-1)
        {
            return true;
        }
        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("tv_p2p_time", null,
                "cdate" + "= ? ",
                new String[]{date},
                null,
                null,
                null);

        int playedCnt = 0;
        try {
            // When no row has this date, the empty where clause deletes every row in the table,
            // which clears totals left from earlier dates.
            if(cursor.getCount() ==0 )
            {
                sqLiteDatabase.delete("tv_p2p_time","",new String[]{});
            }
            while (cursor.moveToNext()) {
                int playtime = cursor.getInt(cursor.getColumnIndex("playtime"));
                // The comparison is strict: a total equal to time does not count.
                if (playtime > time) {
                    if( cursor.getString(cursor.getColumnIndex("tv_p2p_url")).equals(url))
                    {
                        // Returning here still runs the finally block, which closes the cursor and
                        // the database.
                        return true;
                    }else {
                        playedCnt  = playedCnt +1;
                    }
                }
            }
        } finally {
            cursor.close();
            sqLiteDatabase.close();
        }
        if(playedCnt >= cnt)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Counts the rows on date whose playtime is above time, across all URLs.
     */
    public int getPlayedCnt(String date,int time)
    {
        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("tv_p2p_time", null,
                "cdate" + "= ? and "+ "playtime"+" > ? ",
                new String[]{date,String.valueOf(time)},
                null,
                null,
                null);
        return cursor.getCount();
    }
}
