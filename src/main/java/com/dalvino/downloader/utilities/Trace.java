/*
 * Writes the downloader's error lines under one fixed tag.
 */
package com.dalvino.downloader.utilities;

import android.util.Log;

/**
 * The library's log lines.
 */
public class Trace {
    public static final String TAG = "downloader";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
    }
}
