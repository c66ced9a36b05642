/*
 * Collects the filesystem paths of mounted removable storage volumes by calling StorageManager's
 * volume methods through reflection. getTvLocalStorageList walks each reported volume and keeps it
 * only if its path is an existing directory, its state is MEDIA_MOUNTED and it reports itself
 * removable. When the /mnt/media_rw/ form of that path exists, that form is stored instead.
 */
package prinedor.tv.com.sf.VideoPlay;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TvStorageUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = TvStorageUtils.class.getSimpleName();

    /**
     * Paths come back in the order getVolumeList reports them, and the list is empty when no
     * volume qualifies.
     */
    public static List<String> getTvLocalStorageList(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<String> storageList = new ArrayList<>();
        try {
            // Volume APIs are hidden, so they are reached through reflection
            Method getVolumeListMethod = StorageManager.class.getMethod("getVolumeList");
            getVolumeListMethod.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeListMethod.invoke(storageManager);

            if (volumes != null) {
                int length = volumes.length;
                for (int i = 0; i < length; i++) {
                    Object volume = volumes[i];
                    Method getPathMethod = volume.getClass().getMethod("getPath");
                    getPathMethod.setAccessible(true);
                    String path = (String) getPathMethod.invoke(volume);
                    if(DEBUG) {
                        Log.d(TAG, "1-----path:" + path);
                    }
                    // A null path makes the File constructor throw NullPointerException, which the
                    // catch below absorbs.
                    File file = new File(path);
                    boolean isDirectory = file.exists() && file.isDirectory();
                    if(DEBUG) {
                        Log.d(TAG, "2-----isDirectory:" + isDirectory);
                    }
                    if (isDirectory) {
                        // State is looked up by path on the StorageManager, not on the volume
                        // object, and only the exact MEDIA_MOUNTED value passes, so read-only
                        // mounts are skipped.
                        Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
                        getVolumeState.setAccessible(true);
                        String status = (String) getVolumeState.invoke(storageManager, path);
                        boolean mounted = Environment.MEDIA_MOUNTED.equals(status);
                        if(DEBUG) {
                            Log.d(TAG, "3-----mounted:" + mounted);
                        }
                        if(mounted) {
                            Method isRemovableMethod = volume.getClass().getMethod("isRemovable");
                            isRemovableMethod.setAccessible(true);
                            boolean isRemovable = (boolean) isRemovableMethod.invoke(volume);
                            if (DEBUG) {
                                Log.d(TAG, "5-----isRemovable:"+isRemovable);
                            }
                            if (isRemovable) {
                                // Prefer the raw media_rw mount point when it exists
                                String storagePathNew = path.replaceFirst("/storage/", "/mnt/media_rw/");
                                File file1 = new File(storagePathNew);
                                boolean isExists = file1.exists();
                                if(DEBUG) {
                                    Log.d(TAG, "6-----isExists:"+isExists);
                                }
                                storageList.add(isExists ? storagePathNew : path);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One failure, such as a volume class lacking isRemovable, ends the whole loop, so
            // later volumes are never examined and only the paths gathered so far are returned.
            e.printStackTrace();
        }
        return storageList;
    }
}
