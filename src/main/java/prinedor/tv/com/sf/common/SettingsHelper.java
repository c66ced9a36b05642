/*
 * Saves and loads one record per integer key in tv_settings, with two string slots, two integer
 * slots and two date slots carried by the inner Settings class. setValue replaces any row for the
 * key with a fresh insert that holds only the slots that are set. getValue reads the row back into
 * a Settings object, or returns null when the key has no row or the read fails. getNewSettgins
 * supplies a starting object for a key.
 */
package prinedor.tv.com.sf.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * tv_settings 按 tvkey 保存一些设置
 */
public class SettingsHelper {
    private DBHelper _dbHelper = null;
    /**
     * An inner (non-static) class, so creating one needs a SettingsHelper instance. In setValue, a
     * null Integer or Date and an empty string all mean that the slot is not set.
     */
    public class Settings{
        public int _key;
        public String _sv1;
        public String _sv2;
        public Integer _iv1;
        public Integer _iv2;
        public Date _dt1;
        public Date _dt2;
        public Settings(int key,String sv1,String sv2, Integer iv1,Integer iv2,Date dt1,Date dt2)
        {
            _key = key;
            _sv1 =sv1;
            _sv2 = sv2;
            _iv1 = iv1;
            _iv2 = iv2;
            _dt1 =dt1;
            _dt2 = dt2;
        }
    }
    public SettingsHelper(Context context) {
        _dbHelper = new DBHelper(context);
    }

    /**
     * Delete-then-insert means slots left unset are not carried over from the old row. For
     * example, saving only _iv1 = 5 over a row whose tvvaluestr1 was "a" drops that string.
     */
    public void setValue(Settings settings) {
        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();
        try {
            // 检查该 key 是否已有记录，有则先删除
            Cursor cs = sqLiteDatabase.query("tv_settings", null, "tvkey" + "=?",
                    new String[]{String.valueOf(settings._key)}, null, null, null);
            if (cs.getCount()> 0) {
                sqLiteDatabase.delete("tv_settings","tvkey" + "=?",
                        new String[]{String.valueOf(settings._key)});
            }
            cs.close();
            //插入一个新的记录
            ContentValues values = new ContentValues();
            List<String> param= new ArrayList<String>();
            values.put("tvkey", settings._key);
            param.add(String.valueOf(settings._key));

            // TextUtils.isEmpty treats null and "" alike, so an empty string is never written as a
            // value.
            if(!TextUtils.isEmpty(settings._sv1))
            {
                values.put("tvvaluestr1", settings._sv1);
                param.add(settings._sv1);
            }
            if(!TextUtils.isEmpty(settings._sv2))
            {
                values.put("tvvaluestr2", settings._sv2);
                param.add(settings._sv2);
            }
            if(settings._iv1!= null)
            {
                values.put("tvvalueint1", settings._iv1);
                param.add(String.valueOf(settings._iv1));
            }
            if(settings._iv2!= null)
            {
                values.put("tvvalueint2", settings._iv2);
                param.add(String.valueOf(settings._iv2));
            }
            if(settings._dt1!= null)
            {
                // Dates are written as yyyy-MM-dd text, and getValue parses them with the same
                // pattern, so the time of day is lost: a Date at 18:30 reads back as the start of
                // that day.
                values.put("tvvaluedt1", Common.dateFormat(settings._dt1,"yyyy-MM-dd"));
                param.add(String.valueOf(settings._dt1));
            }
            if(settings._dt2!= null)
            {
                values.put("tvvaluedt2", Common.dateFormat(settings._dt2,"yyyy-MM-dd"));
                param.add(String.valueOf(settings._dt2));
            }

            sqLiteDatabase.insert("tv_settings", null, values);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Returns null when the key has no row, or when building the object throws. In that case the
     * exception is printed and the cursor and database are still closed.
     */
    public Settings getValue(int key) {
        Settings settings =null;

        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();

        Cursor cs = sqLiteDatabase.query("tv_settings", null, "tvkey" + "=?",
                new String[]{String.valueOf(key)}, null, null, null);

        if (cs.getCount() > 0) {
            //已有记录
            cs.moveToFirst();
            // parse with a ParsePosition returns null instead of throwing when the text does not
            // match the pattern.
            SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd");
            try {
                settings = new Settings(key,
                        cs.getString(cs.getColumnIndex("tvvaluestr1")),
                        cs.getString(cs.getColumnIndex("tvvaluestr2")),
                        cs.getInt(cs.getColumnIndex("tvvalueint1")),
                        cs.getInt(cs.getColumnIndex("tvvalueint2")),
                        // a date that was not saved (the column's default 0) reads as none
                        format.parse(cs.getString(cs.getColumnIndex("tvvaluedt1")), new ParsePosition(0)),
                        format.parse(cs.getString(cs.getColumnIndex("tvvaluedt2")), new ParsePosition(0)));

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null) {
                    cs.close();
                }
                sqLiteDatabase.close();
            }
        } else {
            cs.close();
            sqLiteDatabase.close();
        }
        return settings;


    }

    /**
     * 返回一个默认新的对象
     */
    public Settings getNewSettgins(int key)
    {
        // Both dates are set to now and both integers to 0, so passing this to setValue stores
        // today's date and zeros, while the empty strings are skipped.
        return new Settings(key,"","",0,0,new Date(),new Date());
    }
}
