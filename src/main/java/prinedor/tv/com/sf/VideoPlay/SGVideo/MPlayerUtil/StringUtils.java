/*
 * Formats a millisecond count as a clock string for display.
 */
package prinedor.tv.com.sf.VideoPlay.SGVideo.MPlayerUtil;

import java.util.Locale;

public class StringUtils {

    /**
     * 毫秒转为 mm:ss，满一小时为 hh:mm:ss
     */
    public static String generateTime(int ms) {
        // Integer division drops leftover milliseconds: 3725999 ms gives 3725 s, that is 1 h, 2
        // min and 5 s, printed as 01:02:05.
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 100 hours prints as 100:00:00.
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
