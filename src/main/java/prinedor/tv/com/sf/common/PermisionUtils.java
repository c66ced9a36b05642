/*
 * Checks a fixed list of storage, phone-state, location and overlay permissions and requests all
 * of the missing ones in one call under REQUEST_EXTERNAL_STORAGE. The user's answer arrives later
 * through the activity's permission callback with that request code.
 */
package prinedor.tv.com.sf.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermisionUtils {

        public static final int REQUEST_EXTERNAL_STORAGE = 1;
        public static final int REQUEST_ACCESS_COARSE_LOCATION = 2;
        /**
         * Every entry is checked on each call, so adding a permission here also adds it to the
         * single request.
         */
        public static String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.SYSTEM_ALERT_WINDOW
        };


    // 逐个检查权限，缺少的一并申请（申请未答复时再次申请会被拒绝）；返回是否已有写存储权限
    public static boolean verifyStoragePermissions(Activity activity) {
        boolean has = true;
        List<String> missing = new ArrayList<>();
        for (String permissionName:
             PERMISSIONS_STORAGE) {
            int permission = ActivityCompat.checkSelfPermission(activity, permissionName);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissionName);
            }

        }
        // The request is made only when something is missing, so when everything is already
        // granted the user sees no prompt.
        if (!missing.isEmpty()) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    missing.toArray(new String[0]),
                    REQUEST_EXTERNAL_STORAGE
            );
        }

        // Requesting permissions is asynchronous, so a permission just requested above still reads
        // as not granted here. A false result on first run means the caller has to wait for the
        // permission callback.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permission != PackageManager.PERMISSION_GRANTED)
        {
            has = false;
        }
        return has ;
    }
}
