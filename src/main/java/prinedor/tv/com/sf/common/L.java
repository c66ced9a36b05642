/*
 * Wraps Android logging under one tag. Each level writes only when _debug_level exceeds its
 * threshold: v above 1, w above 3, d above 4, i above 5 and e above 6. The level 7 enables all
 * five, and lowering it silences e first.
 */
package prinedor.tv.com.sf.common;

import android.util.Log;

public class L {
    private static final String TAG = "sgtv";
    private static final int _debug_level= 7;

    public static void v(String msg)
    {
        if(_debug_level >1)
        {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg)
    {
        if(_debug_level >3)
        {
            Log.w(TAG, msg);
        }
    }

    public static void d(String msg)
    {
        if(_debug_level >4)
        {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg)
    {
        if(_debug_level >5)
        {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg)
    {
        if(_debug_level >6)
        {
            Log.e(TAG, msg);
        }
    }
}
