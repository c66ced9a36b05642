/*
 * Keeps one static update listener shared by every caller; setting a new one replaces the old, and
 * the getter returns null until one is set.
 */
package com.dalvino.downloader.notify;

public class UpdateListenManager {
    private static UpdateListen mUpdateListen;

    public static UpdateListen getDownloaderUpdateListen() {
        return mUpdateListen;
    }

    public static void setDownloaderUpdateListen(UpdateListen mUpdateListen) {
        UpdateListenManager.mUpdateListen = mUpdateListen;
    }
}
