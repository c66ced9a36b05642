/*
 * Keeps two integers, a model and a type, in memory and mirrors them in the tv_settings row keyed
 * by DBHelper._ID_SETTINGS. The constructor loads them through refresh(). setModelIndex changes
 * them in memory only, and they reach the database only when flush() is called.
 */
package prinedor.tv.com.sf.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ModelHelper {
    private DBHelper _dbHelper = null;
    public static final int _model_vtm = 0;
    public static final int _type_model_bd = 0;
    public static final int _type_model_system = 1;
    public int _model = _model_vtm;
    public int _type = _type_model_bd;


    public ModelHelper(Context context) {
        _dbHelper = new DBHelper(context);
        refresh();
    }

    public int getModeIndex() {
        return _type;
    }

    /**
     * Unpacks one index into both fields: an index above 1 selects model 1, otherwise model 0, and
     * an odd index selects the system type. For example, 3 gives _model 1 and _type 1, and 2 gives
     * _model 1 and _type 0.
     */
    public void setModelIndex(int index) {
        if (index > _type_model_bd + 1) {
            _model = _model_vtm + 1;
        } else {
            _model = _model_vtm;
        }

        if (index % 2 == 0) {
            _type = _type_model_bd;
        } else {
            _type = _type_model_system;
        }
    }


    public void refresh() {
        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();

        Cursor cs = sqLiteDatabase.query("tv_settings", null, "tvkey" + "=?",
                new String[]{String.valueOf(DBHelper._ID_SETTINGS)}, null, null, null);
        // When the row exists, its two integer columns replace the defaults. A read error is
        // printed and leaves whichever fields were not yet assigned unchanged.
        if (cs.getCount() > 0) {
            try {
                cs.moveToNext();
                _model = cs.getInt(cs.getColumnIndex("tvvalueint1"));
                _type = cs.getInt(cs.getColumnIndex("tvvalueint2"));
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cs != null) {
                    cs.close();
                }

                sqLiteDatabase.close();
            }
        }
        else
        {
            // With no row yet, one holding only the key is inserted, so that flush() later has a
            // row to update. The fields keep their defaults until then.
            ContentValues values = new ContentValues();
            values.put("tvkey",DBHelper._ID_SETTINGS);
            sqLiteDatabase.insert("tv_settings",null,values);
            sqLiteDatabase.close();
        }
    }

    public void flush() {
        SQLiteDatabase sqLiteDatabase = _dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("tvvalueint1", _model);
            values.put("tvvalueint2", _type);
            // An update changes only an existing row, so this relies on refresh() having created
            // the row during construction.
            sqLiteDatabase.update(
                    "tv_settings",
                    values, "tvkey" + "=?", new String[]{String.valueOf(DBHelper._ID_SETTINGS)});

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqLiteDatabase.close();

        }
    }


}
