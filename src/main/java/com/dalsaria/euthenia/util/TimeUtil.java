/*
 * Computes the epoch time of the current day's local midnight.
 */
package com.dalsaria.euthenia.util;

import java.util.Calendar;

public class TimeUtil {

    /**
     * The start of today, in milliseconds.
     */
    public static long getToday() {
        Calendar c = Calendar.getInstance();
        // Fields are cleared from the hour down, so 14:35:12.250 today becomes 00:00:00.000 today
        // in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
