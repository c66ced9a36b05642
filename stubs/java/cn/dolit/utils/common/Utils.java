/*
 * Stand-in for the P2P library's helper cn.dolit.utils.common.Utils, which can't be had here.
 * Formats a size as the app's PPeasyService.convertStorage does.
 */
package cn.dolit.utils.common;

public class Utils {

    public static String getDisplayFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        }
        return String.format("%d B", size);
    }
}
