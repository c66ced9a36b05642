/*
 * Stand-in for the push service client (com.tencent.android.tpush), which can't be had here.
 * Only the members the app calls.
 */
package com.tencent.android.tpush;

public class XGPushConfig {

    public static boolean debug = false;

    public static void enableDebug(android.content.Context context, boolean enable) {
        debug = enable;
    }
}
