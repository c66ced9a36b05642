/*
 * Keeps at most one toast on screen by cancelling the last one before showing a new one.
 */
package prinedor.tv.com.sf.View;

import android.content.Context;
import android.widget.Toast;

/**
 * 单例提示，新提示替换旧提示
 */
public class CustomerToast {
    private static Toast _toast;

    public static void showText(Context context, String text, int duration) {
        if (_toast != null) {
            _toast.cancel();
        }
        // The application context keeps the static toast from holding the caller's context.
        _toast = Toast.makeText(context.getApplicationContext(), text, duration);
        _toast.show();
    }
}
