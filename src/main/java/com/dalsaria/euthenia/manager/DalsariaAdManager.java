/*
 * Holds one shared instance that keeps the application context and hands out ad containers; init
 * must run before getPackageName, and each create call builds a new AdContainer for its position.
 */
package com.dalsaria.euthenia.manager;

import android.app.Activity;
import android.content.Context;

import com.dalsaria.euthenia.core.ad.type.AdPosition;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.dalsaria.euthenia.ui.ad.AdContainer;

/**
 * The SDK's entry: the app hands it its context, then asks it for ad containers.
 */
public class DalsariaAdManager {

    private static DalsariaAdManager instance;
    private Context applicationContext;

    /**
     * Synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized DalsariaAdManager getInstance() {
        if (instance == null) {
            instance = new DalsariaAdManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context outlives any activity, so the singleton holding it keeps no
        // activity alive.
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getPackageName() {
        // Throws NullPointerException if init has not run, since applicationContext is still null.
        return applicationContext.getPackageName();
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new AdContainer(activity, AdPosition.SPLASH);
    }

    public IAdContainer createVideoPauseAdContainer(Activity activity) {
        return new AdContainer(activity, AdPosition.VIDEO_PAUSE);
    }
}
