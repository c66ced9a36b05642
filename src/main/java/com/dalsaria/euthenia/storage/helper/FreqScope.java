/*
 * Turns a numeric frequency-control type into the scope string it is counted under. Unlimited and
 * device-wide scopes get a fixed marker, and package scope gets the package name reported by
 * DalsariaAdManager.
 */
package com.dalsaria.euthenia.storage.helper;

import android.support.annotation.Nullable;

import com.dalsaria.euthenia.manager.DalsariaAdManager;

public final class FreqScope {
    public static final String UNLIMITED_VALUE = "UNLIMITED";
    private static final int TYPE_UNLIMITED = 0;
    private static final int TYPE_PACKAGE = 1;
    private static final int TYPE_DEVICE = 2;
    private static final String DEVICE_VALUE = "DEVICE";

    private FreqScope() {
    }

    /**
     * 根据频控方式返回作用域标识
     * @param frequencyScope 频控方式{@link FreqScope#TYPE_PACKAGE}，{@link FreqScope#TYPE_DEVICE} and {@link FreqScope#TYPE_UNLIMITED}.
     * @return 结果.
     */
    @Nullable
    public static String toScopeString(Integer frequencyScope) {
        // Both null input and any value other than 0, 1 or 2 give null.
        if (frequencyScope == null) {
            return null;
        }
        switch (frequencyScope) {
            case TYPE_UNLIMITED:
                return UNLIMITED_VALUE;
            case TYPE_PACKAGE:
                return DalsariaAdManager.getInstance().getPackageName();
            case TYPE_DEVICE:
                return DEVICE_VALUE;
        }
        return null;
    }
}
