/*
 * Stores P2P download records as rows of the tv_p2p_download table and converts them to and from
 * JSON objects with the same keys as the columns. add inserts a record stamped with the current
 * time, select reads matching rows back into a JSONArray, update rewrites a record found by its
 * tv_p2p_url, and delete removes by url or trims the oldest rows. Each call gets its own database
 * from the shared DBHelper. add, update and delete close that database when they finish.
 * Exceptions are printed and swallowed, so callers get no failure signal.
 */
package prinedor.tv.com.sf.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadP2pHelper {

    /**
     * Values for the down_state column, which holds a plain int; nothing in this class checks that
     * a stored state is one of 0 to 4.
     */
    public static final int _state_wait = 0;
    public static final int _state_downloading = 1;
    public static final int _state_pause = 2;
    public static final int _state_error = 3;
    public static final int _state_finish = 4;
    /**
     * Opens the database that holds tv_p2p_download; every method below gets its connection from
     * it.
     */
    private DBHelper _dbHelper;

    public DownLoadP2pHelper(Context context) {
        _dbHelper = new DBHelper(context);
    }


    /**
     * Every listed key must be in obj. A missing or mistyped key makes getString, getInt or
     * getLong throw before insert runs, so the whole record is dropped and the error is only
     * printed.
     */
    public void add(JSONObject obj)
    {
        SQLiteDatabase dbw = _dbHelper.getWritableDatabase();
        try
        {
            ContentValues values = new ContentValues();
            // The zero-padded, most-significant-first format makes text order match time order,
            // which is what the cdatetime ordering in select and delete relies on.
            values.put("cdatetime", Common.dateFormat(new Date(),"yyyy-MM-dd HH:mm:ss"));
            values.put("tv_p2p_url",obj.getString("tv_p2p_url"));
            values.put("resource",obj.getInt("resource"));
            values.put("jiindex",obj.getInt("jiindex"));
            values.put("down_state",obj.getInt("down_state"));
            values.put("down_memo",obj.getString("down_memo"));
            values.put("down_progress",obj.getInt("down_progress"));
            values.put("tvid",obj.getInt("tvid"));
            values.put("down_size",obj.getLong("down_size"));
            values.put("down_recsize",obj.getLong("down_recsize"));
            values.put("sub_name",obj.getString("sub_name"));
            values.put("tvname",obj.getString("tvname"));
            values.put("stream_id",obj.getString("stream_id"));
            dbw.insert("tv_p2p_download",null,values);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            dbw.close();
        }
    }

    /**
     * _where and _arg_value go to query as a selection with ? placeholders, so a null _where
     * returns every row. _limit is passed through as the SQL LIMIT text. With no _order, rows come
     * oldest first by cdatetime.
     */
    public JSONArray select(String _where,String[] _arg_value,String _order,String _limit)
    {
        SQLiteDatabase dbr = _dbHelper.getWritableDatabase();
        Cursor cur = dbr.query("tv_p2p_download",null,_where,_arg_value,null,null,(TextUtils.isEmpty(_order) ? "cdatetime ASC " : _order),_limit);
        JSONArray jsry = new JSONArray();
        // If reading a row throws, the loop stops and the rows collected so far are still
        // returned.
        try {
            while (cur.moveToNext())
            {
                JSONObject json = new JSONObject();
                json.put("_id",cur.getInt(cur.getColumnIndex("_id")));
                json.put("cdatetime",cur.getString(cur.getColumnIndex("cdatetime")));
                json.put("tv_p2p_url",cur.getString(cur.getColumnIndex("tv_p2p_url")));
                json.put("resource",cur.getInt(cur.getColumnIndex("resource")));

                json.put("jiindex", cur.getInt(cur.getColumnIndex("jiindex")));
                json.put("down_state", cur.getInt(cur.getColumnIndex("down_state")));
                json.put("down_memo", cur.getString(cur.getColumnIndex("down_memo")));
                json.put("down_progress", cur.getInt(cur.getColumnIndex("down_progress")));
                json.put("tvid", cur.getInt(cur.getColumnIndex("tvid")));
                json.put("down_size", cur.getLong(cur.getColumnIndex("down_size")));
                json.put("down_recsize", cur.getLong(cur.getColumnIndex("down_recsize")));
                json.put("sub_name", cur.getString(cur.getColumnIndex("sub_name")));
                json.put("tvname", cur.getString(cur.getColumnIndex("tvname")));
                json.put("stream_id", cur.getString(cur.getColumnIndex("stream_id")));
                jsry.put(json);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            cur.close();
        }
        return jsry;
    }

    /**
     * Finds the row by obj's tv_p2p_url and overwrites the download fields. cdatetime, tvid and
     * tvname are left as they were, so only add sets them. If no row matches, nothing is changed
     * and no row is inserted.
     */
    public void update(JSONObject obj)
    {
        SQLiteDatabase dbw = _dbHelper.getWritableDatabase();
        try
        {
            ContentValues values = new ContentValues();
            values.put("tv_p2p_url",obj.getString("tv_p2p_url"));
            values.put("resource",obj.getInt("resource"));

            values.put("jiindex",obj.getInt("jiindex"));
            values.put("down_state",obj.getInt("down_state"));
            values.put("down_memo",obj.getString("down_memo"));
            values.put("down_progress",obj.getInt("down_progress"));
            values.put("down_size",obj.getLong("down_size"));
            values.put("down_recsize",obj.getLong("down_recsize"));
            values.put("sub_name",obj.getString("sub_name"));
            values.put("stream_id",obj.getString("stream_id"));
            // The url is both a set value and the match key, so this call cannot move a record to
            // a new url.
            dbw.update("tv_p2p_download",values,"tv_p2p_url=?",new String[]{obj.getString("tv_p2p_url")});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            dbw.close();
        }
    }

    // Deletes the row with the given url, or the oldest 1000 rows when no url is given
    public void delete(String url)
    {
        SQLiteDatabase dbw = _dbHelper.getWritableDatabase();
        StringBuilder sb =new StringBuilder();
        try
        {
            if(!TextUtils.isEmpty(url)) {
                sb.append("tv_p2p_url").append(" = ? ");
                dbw.delete("tv_p2p_download",sb.toString(),new String[]{url});
            }
            else {
                // SQLite's DELETE has no ORDER BY or LIMIT by default, so the oldest rows are
                // chosen in a subquery on _id. With fewer than 1000 rows, every row is removed.
                sb.append(" DELETE FROM ").append("tv_p2p_download").append(" WHERE ");
                sb.append("_id").append(" IN (");
                sb.append(" SELECT ").append("_id").append(" FROM ");
                sb.append("tv_p2p_download").append(" ORDER BY ").append("cdatetime");
                sb.append(" ASC LIMIT 1000) ");
                dbw.execSQL(sb.toString());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            dbw.close();
        }
    }
}
