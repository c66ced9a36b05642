/*
 * Lists storage through TvStorageUtils and returns a folder's file names sorted by age.
 */
package prinedor.tv.com.sf.VideoPlay;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 挂载的存储设备和缓存目录的文件
 */
public class DeviceManager {

    /**
     * The context is not stored.
     */
    public DeviceManager(Context context) {
    }

    public List<String> getMountedDevicesList(Context context) {
        return TvStorageUtils.getTvLocalStorageList(context);
    }

    /**
     * 目录下的文件名，最早修改的在前
     */
    public static String[] orderByDate(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            // listFiles gives null when the path is missing or not a folder; an empty array is
            // returned instead.
            return new String[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Ascending modification time, e.g. files changed at 300, 100 and 200 come back in
                // the order 100, 200, 300.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }
}
