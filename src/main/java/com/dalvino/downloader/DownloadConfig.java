package com.dalvino.downloader;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where downloads are saved: one file per URL in the app's download folder.
 */
public class DownloadConfig {

    private static DownloadConfig config;

    public static synchronized DownloadConfig getConfig() {
        if (config == null) {
            config = new DownloadConfig();
        }
        return config;
    }

    public File getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The URL's last path segment names the file, prefixed with the URL's hash so that two URLs
     * ending alike don't share a file.
     */
    public File getDownloadFile(String url, Context context) {
        String name = Uri.parse(url).getLastPathSegment();
        return new File(getDownloadDir(context), Integer.toHexString(url.hashCode()) + "_" + (name == null ? "" : name));
    }
}
