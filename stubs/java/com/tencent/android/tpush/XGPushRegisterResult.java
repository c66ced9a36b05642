/*
 * Stand-in for the push service client (com.tencent.android.tpush), which can't be had here.
 * Only the members the app calls.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
