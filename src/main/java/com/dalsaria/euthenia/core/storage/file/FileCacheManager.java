package com.dalsaria.euthenia.core.storage.file;

import com.dalsaria.euthenia.config.SdkConfig;

import java.io.File;

/**
 * The ad media files, cached by their md5 in the SDK's folder.
 */
public class FileCacheManager {

    public static boolean deleteCacheFile(String md5) {
        if (md5 == null) {
            return false;
        }
        File file = new File(SdkConfig.getStorageDir(), md5);
        return file.exists() && file.delete();
    }
}
