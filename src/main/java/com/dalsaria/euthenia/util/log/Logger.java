/*
 * Sends every log line under one fixed tag, putting the caller's label into the message.
 */
package com.dalsaria.euthenia.util.log;

import android.util.Log;

/**
 * The SDK's log lines, under one tag.
 */
public class Logger {
    private static final String TAG = "euthenia";

    public static void debug(String tag, String msg) {
        // E.g. debug("Ad", "shown") logs "Ad: shown" under the fixed tag.
        Log.d(TAG, tag + ": " + msg);
    }

    public static void warn(String tag, Throwable t) {
        // Here the caller's label becomes the message and the throwable's stack trace follows it.
        Log.w(TAG, tag, t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(TAG, tag, t);
    }
}
