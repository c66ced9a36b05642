/*
 * Stand-in for the push service client (com.tencent.android.tpush), which can't be had here.
 * Only the members the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/** Binds an account: the callback gets a device token made for this install, on the caller's thread. */
public class XGPushManager {

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        android.content.SharedPreferences sp = context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }
}
