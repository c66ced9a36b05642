package com.dalsaria.euthenia.config;

import android.os.Environment;

import com.dalsaria.euthenia.manager.DalsariaAdManager;

import java.io.File;

public class SdkConfig {

    /**
     * The SDK's folder on the shared storage, named by the app's package.
     */
    public static File getStorageDir() {
        return new File(Environment.getExternalStorageDirectory(), ".euthenia/" + DalsariaAdManager.getInstance().getPackageName());
    }
}
