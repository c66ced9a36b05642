package com.dalsaria.euthenia.util;

import java.io.File;

public class FileUtil {

    /**
     * The file name in dir, the folder made if it is missing.
     */
    public static File getFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name);
    }
}
